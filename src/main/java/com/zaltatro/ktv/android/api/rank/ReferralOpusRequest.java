/*
 * Requests recommended works of a given ReferralType in a CReferralOpus message sent to the server
 * address configured under the referral key. getReferralOpusList is the cursor-mode shortcut and
 * delegates to getReferralOpusListPaged, which sets all five request fields on every call. On
 * success only the base-info list from the SReferralOpus response is handed to the optional
 * callback. Errors are forwarded unchanged.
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
import com.zaltatro.proto.sing.Rank.CReferralOpus;
import com.zaltatro.proto.sing.Rank.ReferralOpus;
import com.zaltatro.proto.sing.Rank.ReferralType;
import com.zaltatro.proto.sing.Rank.SReferralOpus;
import com.zaltatro.proto.sing.Scommon.Pageway;

import java.util.List;

/**
 * 推荐作品的请求
 */
public class ReferralOpusRequest extends ProtoRequest {
	
	public ReferralOpusRequest(Context context) {
		super(context);
	}
	
	public interface ReferralOpusCallback extends ResultCallback<List<ReferralOpus>> {}
	
	/**
	 * 获取推荐作品(游标分页模式)
	 * @param pageSize 每页数量
	 * @param cursor 游标
	 * @param callback ReferralOpusCallback
	 */
	public void getReferralOpusList(ReferralType type, int pageSize, long cursor, final ReferralOpusCallback callback) {
		// Cursor mode fixes page to 0 and pageway to CURSOR. For example, (type, 20, 12345L) sends
		// page 0, pageSize 20, pageway CURSOR and cursor 12345.
		getReferralOpusListPaged(type, 0, pageSize, Pageway.CURSOR, cursor, callback);
	}

	/**
	 * 获取推荐作品
	 * @param page 请求页码
	 * @param pageSize 每页数量
	 * @param callback ReferralOpusCallback
	 */
	public void getReferralOpusListPaged(ReferralType type, int page, int pageSize, Pageway pageway, long cursor, 
			final ReferralOpusCallback callback) {
		// The page, pageway and cursor fields are all written on every call whatever the pageway,
		// so a page-mode caller still supplies a cursor value.
		CReferralOpus.Builder builder = CReferralOpus.newBuilder();
		builder.setType(type);
		builder.setPage(page);
		builder.setPageSize(pageSize);
		builder.setPageway(pageway);
		builder.setCursor(cursor);
		
		ConfigKey cfgKey = KtvUrlKeys.referralListUrl;
		// Unlike the other rank requests in this package, this one builds its address with
		// buildServerUrl.
		String protoUrl = UrlBuilder.buildServerUrl(cfgKey);
		String urlName = ServerUrls.getUrl(cfgKey);
		super.sendRequest(cfgKey, protoUrl, urlName, builder.build(), new ResponseHandler<SReferralOpus>(SReferralOpus.class) {
			@Override
			public void onSuccess(SReferralOpus object) {
				// The callback receives only the list read with getBaseInfoList, and the rest of
				// the response is not exposed.
				List<ReferralOpus> list = object.getBaseInfoList();
				if (callback != null) {
					callback.onSuccess(list);
				}
			}

			@Override
			public void onFailure(String msg, ErrorType errType) {
				if(callback != null){
					callback.onFailure(msg, errType);
				}
			}
		});
	}
	
}
