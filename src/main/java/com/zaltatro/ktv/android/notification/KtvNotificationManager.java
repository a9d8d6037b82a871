/*
 * Keeps one shared notification model for the KTV player and pushes it to the notification
 * service. Showing a notification builds a fresh model and publishes it at once with no image. It
 * then attaches a cached cover PNG, or downloads and saves one asynchronously before publishing
 * again. The last playing state is remembered, so the image callback republishes with the current
 * state rather than the state passed when the download started.
 */
package com.zaltatro.ktv.android.notification;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.notification.INotificationService;
import com.zaltatro.common.notification.NotificationServiceUtil;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.android.common.constant.KtvPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KtvNotificationManager {

	private final static KtvNotificationManager INSTANCE = new KtvNotificationManager();

	private KGNotificationInfo notificationInfo = null;

	/**
	 * Updated on every updateNotification call and read by the download callback.
	 */
	private boolean lastPlaying = false;

	private KtvNotificationManager() {

	}

	public static KtvNotificationManager getInstance() {
		return INSTANCE;
	}

	public void showNotificationKey4(final ImageLoader kgImageLoader,
			String displayName, String imageUrl, boolean isPlaying) {
		showNotification(4, kgImageLoader, displayName, imageUrl, isPlaying);
	}
	
    public void showNotificationKey3(final ImageLoader kgImageLoader,
            String displayName, String imageUrl, boolean isPlaying) {
        showNotification(3, kgImageLoader, displayName, imageUrl, isPlaying);
    }

	private void showNotification(int key, final ImageLoader kgImageLoader,
			String displayName, String imageUrl, boolean isPlaying) {
		LogUtils.debug("KTVNotificationManager", "showNotification->" + "displayName:"
				+ displayName + ",imageUrl:" + imageUrl + ",key:" + key);
		// A new object is made on each call; the download callback compares identity against it to
		// drop stale images.
		notificationInfo = new KGNotificationInfo();
		notificationInfo.setKey(key);
		notificationInfo.setDisplayName(displayName);
		notificationInfo.setImagePath("");
		// Published first with an empty image path, so the notification appears without waiting
		// for the image.
		updateNotification(isPlaying);
		String fileName = FileUtil.getFileName(imageUrl);
		if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(fileName)) {
			// The cache key is the file name taken from the URL, so two URLs with the same file
			// name share one cached PNG.
			final String filePath = KtvPaths.notificationDir + "notify_"
					+ fileName + ".png";
			boolean isFileExist = FileUtil.exists(filePath);
			if (isFileExist) {
				LogUtils.debug("KTVNotificationManager", "showNotification->"
						+ "file has exist,no need download,filePath:"
						+ filePath);
				notificationInfo.setImagePath(filePath);
				updateNotification(isPlaying);
			} else {
				// With a null loader nothing is downloaded, and the notification keeps its empty
				// image.
				downloadImage(kgImageLoader, imageUrl, filePath);
			}
		}
	}

	private void downloadImage(final ImageLoader kgImageLoader,
			final String imageUrl, final String filePath) {
		if (kgImageLoader != null) {
			// Captures the model that is current when the request is made.
			final KGNotificationInfo requestInfo = notificationInfo;
			LogUtils.debug("KTVNotificationManager", "downloadImage->" + "imageUrl:"
					+ imageUrl);
			kgImageLoader.get(imageUrl, new ImageLoader.ImageListener() {

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response != null) {
						Bitmap bitmap = response.getBitmap();
						if (bitmap != null) {
							String saved = saveBitmap(bitmap, filePath);
							LogUtils.debug("KTVNotificationManager",
									"downloadImage->" + "success->" + "filePath:" + filePath);
							// The identity check skips the update when showNotification ran again
							// during the download, so an old cover never lands on a newer
							// notification. The file is still saved for later cache hits.
							if (null != saved && null != notificationInfo
									&& notificationInfo == requestInfo) {
								notificationInfo.setImagePath(filePath);
								updateNotification(lastPlaying);
							}
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.debug("KTVNotificationManager", "downloadImage->" + "fail:" + error.getMessage());
				}
			});
		}
	}

	public void updateNotification(boolean isPlaying) {
		// Stored before the null check, so the state is kept even when no model exists yet.
		lastPlaying = isPlaying;
		if (null != notificationInfo) {
			LogUtils.debug("KTVNotificationManager", "updateNotification");
			try {
				INotificationService ikgNotification = NotificationServiceUtil.getService();
				if (null != ikgNotification) {
					ikgNotification.showNotification(notificationInfo, isPlaying);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the path on success. Returns null when the path is empty, the bitmap is null or
	 * recycled, compression fails, or an I/O error occurs; partial files are deleted on failure.
	 */
	private String saveBitmap(Bitmap bitmap, String path) {
		String result = null;
		if (TextUtils.isEmpty(path)) {
			return result;
		} else {
			result = path;
		}
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}

		File f = new File(path);
		// Any existing file is deleted first, so a failed write leaves no stale image behind.
		if (f.exists()) {
			f.delete();
		}
		try {
			File parent = f.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			if (!compressed) {
				f.delete();
				result = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			f.delete();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			f.delete();
			result = null;
		}
		return result;
	}
}
