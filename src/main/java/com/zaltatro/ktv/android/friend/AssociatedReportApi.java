/*
 * Sends a player's linked open-platform account details to the relation server. The first overload
 * packs a Sina uid, access token and expiry into an AssociatedInfo for OpenPlatform.SINA and
 * delegates to the second. The second builds CReportAssociated and sends it, handing the
 * SReportAssociated reply to the callback unchanged.
 */
package com.zaltatro.ktv.android.friend;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Friend.AssociatedInfo;
import com.zaltatro.proto.sing.Friend.CReportAssociated;
import com.zaltatro.proto.sing.Friend.OpenPlatform;
import com.zaltatro.proto.sing.Friend.SReportAssociated;

public class AssociatedReportApi extends ProtoRequest {

	public AssociatedReportApi(Context context) {
		super(context);
	}

	/**
	 * 上报关联信息
	 */
	public void reportAssociated(int playerId,String sinaUid,String accessToken,long expiredTs,
			AssociatedReportCallback associatedCallback){
		
		// Each value is copied as given: expiredTs goes into expiresIn with no conversion, and
		// null strings would be rejected by the builder setters.
		AssociatedInfo.Builder associatedInfo = AssociatedInfo.newBuilder();
		associatedInfo.setOpenId(sinaUid);
		associatedInfo.setAccessToken(accessToken);
		associatedInfo.setExpiresIn(expiredTs);
		
		// The platform is fixed to SINA here; other platforms must call the general overload with
		// a prebuilt AssociatedInfo.
		reportAssociated(playerId, OpenPlatform.SINA, associatedInfo.build(), associatedCallback);
	}
	
	/**
	 * General form. associatedInfo must be non-null because the builder setter rejects null;
	 * unlike ChangeAssociatedApi, nothing here skips the field.
	 */
	public void reportAssociated(int playerId,OpenPlatform openPlatform,AssociatedInfo associatedInfo,AssociatedReportCallback callback){
		ConfigKey configKey = KtvUrlKeys.reportAssocUrl;
		String url = UrlBuilder.buildRelationUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CReportAssociated.Builder builder = CReportAssociated.newBuilder();
		builder.setPlayerId(playerId);
		builder.setOpenPlatform(openPlatform);
		builder.setAssociatedInfo(associatedInfo);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SReportAssociated>(SReportAssociated.class) {
			
			@Override
			public void onSuccess(SReportAssociated response) {
				if(callback != null){
					callback.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(String message, ErrorType error) {
				if(callback != null){
					callback.onFailure(message, error);
				}
			}
		});
		
	}
	
	/**
	 * Fixes ResultCallback's result type to SReportAssociated and adds no methods.
	 */
	public interface AssociatedReportCallback extends ResultCallback<SReportAssociated>{
		
	}
}
