/*
 * Shows one album photo in a zoomable view and saves it to storage on request. onViewCreated reads
 * the AlbumInfo from the "photo" argument. loadImage then draws the photo from a local copy under
 * the ktv_album folder when one exists, and otherwise through the ImageLoader given by
 * setImageLoader; without that loader only the placeholder appears. A long press asks for
 * confirmation, builds a save ActionEvent and passes it to onEventMainThread, which calls
 * saveImage. SaveImageTask then writes the bitmap as a JPEG off the main thread and reports the
 * result in a toast.
 */
package com.zaltatro.ktv.android.zone.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.StorageUtils;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.location.BitmapUtil;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.zone.utils.ImageViewTouch;
import com.zaltatro.ktv.android.zone.utils.KtvImageViewTouchBase;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.proto.sing.Player;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoDetailFragment extends KtvBaseFragment {
	private static final String TAG = PhotoDetailFragment.class.getSimpleName();
	private ImageViewTouch photoView;
	private View progressView;
	private ImageLoader imageLoader;
	private Player.AlbumInfo albumInfo;
	private Toast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ktv_photo_detail_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		albumInfo = (Player.AlbumInfo) getArguments().getSerializable("photo");
		loadImage(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
		}
	}

	private void loadImage(View view) {
		progressView = view.findViewById(android.R.id.progress);
		progressView.setVisibility(View.VISIBLE);
		photoView = (ImageViewTouch) view.findViewById(R.id.photo);
		photoView.setDisplayType(KtvImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		// The placeholder stays until a bitmap arrives, and stays for good if the load fails.
		photoView.setImageResource(R.drawable.ktv_album_bg);
		// A long press offers 保存, as the album's rows offer theirs; it hands on the save event.
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				currentDialog = DialogHelper.showConfirmDialog(mActivity, getString(R.string.ktv_zone_album_save_confirm),
						getString(R.string.ktv_zone_album_save), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActionEvent event = new ActionEvent();
								event.action = "save";
								event.payload = albumInfo;
								onEventMainThread(event);
							}
						}, getString(R.string.ktv_cancel), null);
				return true;
			}
		});
		if (imageLoader != null) {
			// The local file name is the last path segment of the URL: a URL ending in "/x/y.jpg"
			// gives "y.jpg", which is looked up in KtvPaths.ktvDir plus "/ktv_album".
			String[] splitArr = albumInfo.getUrl().split("/");
			final String fileName = splitArr[splitArr.length - 1];
			File file = new File(KtvPaths.ktvDir + "/ktv_album", fileName);
			if (file.exists()) {
				// The local copy bypasses the loader, so the progress view is hidden at once.
				progressView.setVisibility(View.GONE);
				Bitmap bm = BitmapUtil.decodeFile(file, 1024, 1024);
				photoView.setImageBitmap(bm);
				LogUtils.info(TAG, "set image from file:" + albumInfo.getUrl());
			} else {
				progressView.setVisibility(View.VISIBLE);
				// UrlUtil turns the stored URL into the image URL that is requested.
				imageLoader.get(UrlUtil.toImageUrl(albumInfo.getUrl()), new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressView.setVisibility(View.GONE);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						// A response can carry no bitmap yet, as in Volley's immediate callback
						// before a download. In that case the spinner stays until a response with
						// a bitmap arrives.
						if (bitmap != null) {
							photoView.setImageBitmap(response.getBitmap());
							photoView.setBackgroundColor(Color.TRANSPARENT);
							progressView.setVisibility(View.GONE);
						}
					}
				});
				LogUtils.info(TAG, "set image from KGImageLoader:" + albumInfo.getUrl());
			}
		}
	}

	/**
	 * Must be called before onViewCreated, because loadImage skips all loading when this field is
	 * null.
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void saveImage() {
		if (photoView != null) {
			Bitmap bm = null;
			// A plain BitmapDrawable is read directly. For a TransitionDrawable, layer 1 (the
			// second layer) is taken. Any other drawable, or none, saves nothing.
			if (photoView.getDrawable() instanceof BitmapDrawable) {
				bm = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
			} else if (photoView.getDrawable() instanceof TransitionDrawable) {
				bm = ((BitmapDrawable) ((TransitionDrawable) photoView.getDrawable()).getDrawable(1)).getBitmap();
			}
			if (bm != null) {
				new SaveImageTask().execute(bm);
			}
		}
	}

	private class SaveImageTask extends AsyncTask<Bitmap, Void, SaveResult> {

		@Override
		protected SaveResult doInBackground(Bitmap... params) {
			return saveBitmap(params);
		}

		@Override
		protected void onPostExecute(SaveResult result) {
			showResult(result);
		}

		/**
		 * Only the first bitmap passed is written. An empty save directory gives success false and
		 * an empty savePath. Otherwise any missing directories are created, and the file is named
		 * from formatTimestamp plus ".jpg".
		 */
		protected SaveResult saveBitmap(Bitmap... params) {
			SaveResult resultEntity = new SaveResult();
			String dir = StorageUtils.getSaveDir(getActivity());
			if (TextUtils.isEmpty(dir)) {
				resultEntity.success = false;
			} else {
				File saveFilePath = new File(dir);
				if (!saveFilePath.exists()) {
					saveFilePath.mkdirs();
				}
				String savePath = saveFilePath + File.separator + formatTimestamp() + ".jpg";
				boolean isSuccess = BitmapUtil.save(params[0], savePath, Bitmap.CompressFormat.JPEG);
				resultEntity.success = isSuccess;
				resultEntity.savePath = savePath;
			}
			return resultEntity;
		}

		/**
		 * Runs on the main thread after the save. The media scanner is given savePath so that the
		 * image can be listed by galleries.
		 */
		protected void showResult(SaveResult result) {
			ToastUtils.show(
					mActivity,
					result.success ? "保存图片成功 " + result.savePath
							: "保存图片失败，请检查您的储存卡容量");
			MediaScannerConnection.scanFile(getActivity(), new String[] { result.savePath }, null, null);
		}
	}

	private static String formatTimestamp() {
		Date date = new Date();
		// The pattern yyyy-MM-dd_HH-mm-ss has one-second resolution and avoids colons, so it can
		// be used as a file name.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
		String s = simpleDateFormat.format(date);
		return s;
	}

	class SaveResult {
		public boolean success = false;
		public String savePath = "";
		public String message = "";
	}

	class ActionEvent {
		public String action;
		public Object payload;
	}

	/**
	 * Saves only for a "save" action whose AlbumInfo payload equals this fragment's albumInfo.
	 * Anything else, including a null event, is ignored.
	 */
	public void onEventMainThread(ActionEvent event) {
		if (event != null && !TextUtils.isEmpty(event.action)) {
			if ("save".equals(event.action) && event.payload != null && event.payload instanceof Player.AlbumInfo) {
				Player.AlbumInfo info = (Player.AlbumInfo) event.payload;
				if (albumInfo.equals(info)) {
					saveImage();
				}
			}
		}
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

}
