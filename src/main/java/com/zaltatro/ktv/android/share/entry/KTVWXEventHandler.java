/*
 * Receives WeChat SDK responses and forwards them to one callback kept in a static field, so every
 * instance shares it and the last setCallBack wins. onResp maps the OK, user-cancel and
 * auth-denied codes to onSuccess, onCancel and onAuthDenied and ignores all other codes;
 * setCallBack must run before any response arrives.
 */
package com.zaltatro.ktv.android.share.entry;

import android.content.Intent;

import com.zaltatro.android.wxapi.WXEventHandler;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;

public class KTVWXEventHandler implements WXEventHandler {
	
	private static WXEventCallback mCallBack;

	public void onReq(BaseReq arg0) {

	}
	
	public void onNewIntent(Intent arg0) {
		
	}
	

	public void onResp(BaseResp arg0) {
		switch (arg0.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			mCallBack.onSuccess();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			mCallBack.onCancel();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			mCallBack.onAuthDenied();
			break;
		default:
			break;
		}
	}


	
	public WXEventCallback getCallBack() {
		return mCallBack;
	}

	public void setCallBack(WXEventCallback callBack) {
		this.mCallBack = callBack;
	}

	public interface WXEventCallback {
		public void onSuccess();
		public void onAuthDenied();
		public void onCancel();
	}

}
