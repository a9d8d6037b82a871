/*
 * Sends a ShareContent to outside share channels from one Activity: webpage messages through
 * WXShareApi, links through QQShare and QZoneShare, and an image file with text through
 * SinaShareHelper. The webpage path runs shareWebpage, then loadImageThenShare when the thumbnail
 * URL is valid, then resolveUrlAndShare to ask for a short URL, then sendWebpage. Each step falls
 * back to the default header drawable or an empty short URL on failure, so the message is still
 * built and sent. Image sharing loads the bitmap, saves it with saveAndShareImage and hands the
 * file to shareFile. Each share call creates new channel objects and stores them in fields,
 * replacing earlier ones.
 */
package com.zaltatro.ktv.android.share.entry;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.zaltatro.common.share.channel.QQShare;
import com.zaltatro.common.share.channel.QZoneShare;
import com.zaltatro.common.share.channel.ShareConstants;
import com.zaltatro.common.share.channel.ShareListener;
import com.zaltatro.common.share.channel.WXShareApi;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.location.BitmapUtil;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.shorturl.ShortUrlProtocol;
import com.zaltatro.ktv.android.request.shorturl.entity.ShortUrlEntity;
import com.zaltatro.ktv.android.share.ShareContent;
import com.zaltatro.common.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

public class ShareEntry {

	private Activity activity;
	private QQShare qqShare;
	private WXShareApi wxApi = null;
	private KTVWXEventHandler wxHandler;
	private QZoneShare kgShare = null;
	private SinaShareHelper imageShare;

	/**
	 * Used by sendWebpage when the caller passes a null callback, so success, auth denial and
	 * cancel each still show a toast built from the activity's string resources.
	 */
	private KTVWXEventHandler.WXEventCallback defaultCallback = new KTVWXEventHandler.WXEventCallback() {

		@Override
		public void onSuccess() {
			ToastUtils.show(
					activity,
					activity.getResources().getString(
							R.string.ktv_share_success));
		}

		@Override
		public void onAuthDenied() {
			ToastUtils.show(
					activity,
					activity.getResources().getString(
							R.string.ktv_share_fail));
		}

		@Override
		public void onCancel() {
			ToastUtils.show(
					activity,
					activity.getResources().getString(
							R.string.ktv_share_cancel));
		}
	};

	public ShareEntry(Activity pActivity) {
		activity = pActivity;
	}

	/**
	 * The short-URL success and failure paths both end in sendWebpage, so the share goes out
	 * whether or not the protocol answers. A null or empty share key skips the request and sends
	 * with an empty short URL. The short URL is written into model, so the caller's ShareContent
	 * is changed.
	 */
	private void resolveUrlAndShare(final boolean timeLine,
			final ShareContent model, final Bitmap bitmap,
			final KTVWXEventHandler.WXEventCallback pCallBack) {
		String shareUrl = model.getShareKey() == null ? "" : model.getShareKey();
		if ("".equals(shareUrl)) {
			model.setShortUrl("");
			sendWebpage(timeLine, model, bitmap, pCallBack);
			return;
		}
		ShortUrlProtocol protocol = new ShortUrlProtocol(activity);
		protocol.request(shareUrl, new ShortUrlProtocol.Callback() {

			@Override
			public void onSuccess(ShortUrlEntity entity) {
				Log.d("ShareEntry", "url: " + entity.url);
				model.setShortUrl(entity.url);
				sendWebpage(timeLine, model, bitmap, pCallBack);
			}

			@Override
			public void onFailure(String erroInfo, ErrorType errorType) {
				Log.d("ShareEntry", "get url fail: " + erroInfo);
				model.setShortUrl("");
				sendWebpage(timeLine, model, bitmap, pCallBack);
			}
		});
	}

	public void shareWebpage(final boolean timeLine, final ShareContent model,
			final KTVWXEventHandler.WXEventCallback pCallBack) {

		String imageUrl = model.getImageUrl();
		// The URL is first turned into its medium thumbnail form; if the result is not a valid
		// URL, a 150x150 decode of the default header is used and no image is loaded.
		imageUrl = UrlUtil.toMediumThumb(imageUrl);
		if (URLUtil.isValidUrl(imageUrl)) {
			loadImageThenShare(timeLine, model, imageUrl, pCallBack);
		} else {
			Bitmap bitmap = BitmapUtil.decodeResource(
					activity,
					R.drawable.ktv_share_default_header,
					150, 150);
			resolveUrlAndShare(timeLine, model, bitmap, pCallBack);
		}

	}

	private void loadImageThenShare(final boolean timeLine,
			final ShareContent model, String url,
			final KTVWXEventHandler.WXEventCallback pCallBack) {
		ImageLoader mKgImageLoader;
		mKgImageLoader = new ImageLoader(activity, "ktv");
		mKgImageLoader.get(url, new ImageLoader.ImageListener() {
			public void onErrorResponse(VolleyError error) {

				Bitmap bitmap = BitmapUtil.decodeResource(
						activity,
						R.drawable.ktv_share_default_header,
						150, 150);
				resolveUrlAndShare(timeLine, model, bitmap, pCallBack);
			}

			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();

				// The listener can be called synchronously with isImmediate true and a null bitmap
				// on a cache miss, then again when loading ends; this skips only that immediate
				// empty call. A later call always proceeds, and a null or recycled bitmap there is
				// replaced by the default header in sendWebpage.
				if (!isImmediate || bitmap != null && !bitmap.isRecycled()) {
					resolveUrlAndShare(timeLine, model, bitmap, pCallBack);
				}
			}
		});
	}

	private void sendWebpage(boolean timeLine, ShareContent model,
			final Bitmap bitmap, KTVWXEventHandler.WXEventCallback pCallBack) {

		// Falls back to defaultCallback so the user still gets a toast when the caller passes
		// null.
		KTVWXEventHandler.WXEventCallback currCallback = pCallBack == null ? defaultCallback
				: pCallBack;
		wxApi = new WXShareApi(ShareConstants.WECHAT_APP_ID);
		wxHandler = new KTVWXEventHandler();
		wxHandler.setCallBack(currCallback);
		wxApi.handleIntent(activity.getIntent(), wxHandler);
		// Both checks post the same install prompt on the UI thread and return without sending;
		// runOnUiThread matters because sendWebpage can be reached from the short-URL or image
		// callbacks.
		if (!wxApi.isInstalled()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(activity, "请安装最新版本的微信!");
				}
			});
			return;
		} else if (timeLine && wxApi.getSupportApi() < 0x21020001) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(activity, "请安装最新版本的微信!");
				}
			});
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = model.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = model.getTitle();
		msg.description = "";

		Bitmap thumb = bitmap;
		// A recycled bitmap cannot be drawn, so it is treated like a missing one and replaced by a
		// full-size decode of the default header.
		if (thumb == null || thumb.isRecycled()) {
			thumb = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.ktv_share_default_header);
		}
		// Scaled only when a side exceeds 150: a 300x200 image goes through
		// BitmapUtil.scale(thumb, 150, 150), while a 120x150 image is kept unchanged.
		thumb = (thumb.getWidth() > 150 || thumb.getHeight() > 150) ? BitmapUtil
				.scale(thumb, 150, 150) : thumb;
		msg.setThumbImage(thumb);
		wxApi.sendMessage(timeLine, msg);
	}

	/**
	 * Shares the title, share URL and image URL through QZoneShare. A null or empty image URL is
	 * first replaced in the model by a fixed fallback image URL, and nothing is sent when QQ is
	 * missing.
	 */
	public void shareViaKg(ShareContent model, ShareListener listener) {

		if (model.getImageUrl() == null || "".equals(model.getImageUrl())) {
			model.setImageUrl("http://images.example/sing_img/20140818165030416678.jpg");
		}

		if (checkQqInstalled()) {
			kgShare = new QZoneShare();
			kgShare.init();
			kgShare.share(activity, listener, model.getTitle(), "",
					model.getShareUrl(), model.getImageUrl());
		}
	}

	/**
	 * 通过手机QQ分享
	 */
	public void shareViaQq(ShareContent model, ShareListener listener) {

		if (model.getImageUrl() == null || "".equals(model.getImageUrl())) {
			model.setImageUrl("http://images.example/sing_img/20140818165030416678.jpg");
		}

		// Same fallback image and install check as shareViaKg, but the share goes through QQShare.
		if (checkQqInstalled()) {
			qqShare = new QQShare();
			qqShare.init();
			qqShare.share(activity, listener, model.getTitle(), "",
					model.getShareUrl(), model.getImageUrl());
		}
	}

	/**
	 * Returns false and posts an install prompt on the UI thread when QQShare reports QQ missing;
	 * both the QQ and QZone paths depend on this.
	 */
	private boolean checkQqInstalled() {
		boolean bool = true;
		if (!QQShare.isQQInstalled(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(activity, "请安装最新版本手机QQ!");
				}
			});
			bool = false;
		}
		return bool;
	}

	/**
	 * With an image URL, the image is loaded and saved to a file before sharing; with none,
	 * shareFile is called with a null file.
	 */
	public void shareImage(final ShareContent model, final ShareListener listener) {
		if (!TextUtils.isEmpty(model.getImageUrl())) {
			ImageLoader mKgImageLoader = new ImageLoader(activity, "ktv");
			mKgImageLoader.get(model.getImageUrl(), new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean immediate) {
					// Skips the synchronous cache-miss call, which carries no bitmap; the later
					// call delivers the loaded image.
					if (immediate && response.getBitmap() == null) {
						return;
					}

					Bitmap bitmap = response.getBitmap();

					if (bitmap.isRecycled())
						return;
					saveAndShareImage(model, listener, bitmap);
				}
			});
		} else {
			shareFile(model, listener, null);
		}
	}

	private void saveAndShareImage(ShareContent model,
			ShareListener listener, Bitmap bitmap) {
		// The bitmap is written as JPEG to the shared save path; if saving fails, file stays null
		// and sharing still goes ahead with a null file.
		String saveImagePath = StorageUtils.getImageSavePath();
		File file = null;
		if (bitmap != null) {
			boolean flag = BitmapUtil.save(bitmap, saveImagePath,
					Bitmap.CompressFormat.JPEG);
			if (flag) {
				file = new File(saveImagePath);
			}
		}

		shareFile(model, listener, file);
	}

	private void shareFile(ShareContent model, ShareListener listener,
			File file) {
		imageShare = new SinaShareHelper(activity);
		// The share text is the content, a space, then the share URL; content "Listen" and URL u
		// give "Listen u".
		imageShare.share(file, model.getContent() + " " + model.getShareUrl(), listener);
	}
}
