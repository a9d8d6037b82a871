/*
 * Shares text and an optional image to Sina Weibo. dispatchShare first hands an ACTION_SEND intent
 * to an installed app from the package it checks for. Failing that, it posts through StatusesAPI
 * with a saved token, or starts StartSinaAuthActivity, whose SinaAuthListener saves the new token
 * and then posts. Posting runs on a new thread, and requestListener reports back through
 * resultHandler, so the ShareListener is called on the handler's thread, with message 1 meaning
 * success and 2 failure. When the installed app takes the intent, the listener is never called.
 */
package com.zaltatro.ktv.android.share.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.share.channel.CompleteMessage;
import com.zaltatro.common.share.channel.ErrorMessage;
import com.zaltatro.common.share.channel.ShareListener;
import com.zaltatro.common.useraccount.SinaTokenKeeper;
import com.zaltatro.ktv.android.findfriend.StartSinaAuthActivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SinaShareHelper {
	
	
	private Activity activity;
	private Weibo weibo;
	private ShareListener shareCallback;
	
	public SinaShareHelper(Activity activity){
		this.activity = activity;
		weibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.app.example/");
	}

	public void share(final File imgfile,final String text,final ShareListener listener){
		this.shareCallback = listener;
		String filePath = "";
		if(imgfile != null){
			filePath = imgfile.getAbsolutePath();
		}
		dispatchShare(filePath, text);
	}
	
	/**
	 * Saved by dispatchShare so that postStatus, which runs later on another thread or after auth,
	 * can read them.
	 */
	private String imagePath;
	private String shareText;
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built this helper.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if (shareCallback != null) {
					CompleteMessage cmsg = new CompleteMessage();
					cmsg.setMessage("success");
					shareCallback.onComplete(cmsg);
				}
				break;
			case 2:
				if (shareCallback != null) {
					ErrorMessage emsg = new ErrorMessage();
					emsg.setMessage("failure");
					shareCallback.onError(emsg);
				}
				break;
			}		
		}
	};
	
	/**
	 * Both kinds of failure become message 2 and completion becomes message 1, which moves the
	 * listener call onto resultHandler's thread.
	 */
	private RequestListener requestListener = new RequestListener() {

		public void onIOException(IOException arg0) {
			arg0.printStackTrace();
			resultHandler.sendEmptyMessage(2);
		}

		public void onError(WeiboException arg0) {
			arg0.printStackTrace();
			resultHandler.sendEmptyMessage(2);
		}

		public void onComplete(String arg0) {
			resultHandler.sendEmptyMessage(1);
		}
	};
	
	
	private void dispatchShare(String imagePath,String shareText){
		this.shareText = shareText;
		this.imagePath = imagePath;
		final File imageFile = new File(imagePath);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (imageFile.exists()) {
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(imageFile));
			intent.setType("image/*");
		} else {
			intent.setType("text/*");
		}
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (matches != null) {
			// The first match from that package is launched and the method returns at once.
			for (ResolveInfo info : matches) {
				String packageName = info.activityInfo.packageName;
				if ("com.sina.weibo".equals(packageName)) {
					// 有微博
					intent.setClassName(packageName, info.activityInfo.name);
					activity.startActivity(intent);
					return;
				}
			}
		}
		// With no such app, a stored valid token posts right away; without one, auth starts on the
		// UI thread and SinaAuthListener posts once a token arrives.
		if (!hasValidToken()) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					StartSinaAuthActivity.setAuthListener(new SinaAuthListener());
					activity.startActivity(new Intent(activity,
							StartSinaAuthActivity.class));
				}
			});
		} else {
			// 直接上传到微博
			new Thread(new Runnable() {

				@Override
				public void run() {
					postStatus();
				}
			}).start();
		}
	}
	
	private boolean hasValidToken(){
		Oauth2AccessToken oauth = SinaTokenKeeper
				.readAccessToken(activity);
		return oauth.isSessionValid();
	}
	
	private void postStatus() {
		Oauth2AccessToken oauth = SinaTokenKeeper
				.readAccessToken(activity);
		StatusesAPI statusesAPI = new StatusesAPI(oauth);
		File pic = new File(imagePath);
		// Without an image file the status is sent as text through update; otherwise upload sends
		// both the text and the image.
		if(!pic.exists()){
			statusesAPI.update(shareText,"","", requestListener);
			return;
		}
		statusesAPI.upload(shareText, imagePath, "", "", requestListener);
	}
	
	class SinaAuthListener implements WeiboAuthListener{

		@Override
		public void onCancel() {
			Toast.makeText(activity, "登陆取消", Toast.LENGTH_LONG)
			.show();
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String mUid = values.getString("uid");
			LogUtils.debug("share sina token received, expires time : "+expires_in);
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// An invalid token is not saved and nothing is posted, so the ShareListener gets no
			// result.
			if (accessToken.isSessionValid()) {
					SinaTokenKeeper
							.keepAccessToken(activity, accessToken,
									mUid);
				new Thread(new Runnable() {

					@Override
					public void run() {
						postStatus();
					}
				}).start();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(activity,
					"登陆失败： " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity,
					"登陆失败：" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
		
	}

}
