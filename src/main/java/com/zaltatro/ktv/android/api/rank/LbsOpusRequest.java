/*
 * Requests one page of nearby works for a given LBS type, sending optional coordinates in a
 * CLBSOpus message to the rank address configured under the LBS list key. Page, page size and type
 * are always set, but each coordinate is included only when it lies within its accepted range. The
 * response handler records statistic 10029, counting success every time and failure only for
 * non-client errors. It then passes the SLBSOpus response to the callback, and on client errors it
 * swaps the error text for a fixed retry prompt.
 */
package com.zaltatro.ktv.android.api.rank;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.ktv.statistics.StatisticsReporter;
import com.zaltatro.proto.sing.Rank.CLBSOpus;
import com.zaltatro.proto.sing.Rank.LBSType;
import com.zaltatro.proto.sing.Rank.SLBSOpus;

/**
 * 附近作品的请求
 */
public class LbsOpusRequest extends ProtoRequest {
	
	public LbsOpusRequest(Context context) {
		super(context);
	}
	
	public interface LbsOpusCallback extends ResultCallback<SLBSOpus> {}
	
	/**
	 * 获取作品
	 * @param page 请求页码
	 * @param pageSize 每页数量
	 * @param callback LbsOpusCallback
	 */
	public void getLbsOpusList(LBSType type, int page, int pageSize, float lontitude, float latitude, 
			final LbsOpusCallback callback) {
		CLBSOpus.Builder builder = CLBSOpus.newBuilder();
		builder.setType(type);
		builder.setPage(page);
		builder.setPageSize(pageSize);
		// The longitude is set only within -180 to 180 inclusive. For example, 200 leaves the
		// field unset instead of being clamped.
		if (lontitude >= -180 && lontitude <= 180) {
			builder.setLongitude(lontitude);
		}
		// The latitude is set only when it is above -90 and at most 90. So 90 is sent, while -90
		// or 91 leave the field unset.
		if (latitude > -90 && latitude <= 90) {
			builder.setLatitude(latitude);
		}
		
		ConfigKey cfgKey = KtvUrlKeys.lbsListUrl;
		// Rank requests build their address with buildRankUrl, not buildServerUrl.
		String protoUrl = UrlBuilder.buildRankUrl(cfgKey);
		String urlName = ServerUrls.getUrl(cfgKey);
		super.sendRequest(cfgKey, protoUrl, urlName, builder.build(), 
				new ResponseHandler<SLBSOpus>(SLBSOpus.class) {
			
			@Override
			public void onSuccess(SLBSOpus object) {
				// The success statistic is recorded before the callback runs, so it is counted
				// even if the callback throws.
				StatisticsReporter.reportSuccess(LbsOpusRequest.this.context, 10029);
				if (callback != null) {
					callback.onSuccess(object);
				}
			}

			@Override
			public void onFailure(String msg, ErrorType errType) {
				
				// Every error type except client counts as a failure for statistic 10029.
				if (errType != ErrorType.client) {
					StatisticsReporter.reportFail(LbsOpusRequest.this.context, 10029);
				}
				
				if (callback != null) {
					// For client errors the callback receives a fixed network-error retry message
					// in place of the original text. All other error messages pass through
					// unchanged.
					if (errType == ErrorType.client) {
						msg = "网络连接出错，点击屏幕重试";
					}
					callback.onFailure(msg, errType);
				}
			}
		});
	}
	
	
}
