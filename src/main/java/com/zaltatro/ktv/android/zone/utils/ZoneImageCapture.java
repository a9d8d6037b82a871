package com.zaltatro.ktv.android.zone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.ktv.android.common.constant.KtvPaths;

import java.io.File;

/**
 * Gets a picture from the system camera or gallery for a page, which hears the result in its
 * onActivityResult: request code 11 for a picked image (its Uri in the result's data), 12 for a
 * photo taken (written to capturePath), and 13 for the crop that the page starts with
 * {@link #createCropIntent}.
 */
public class ZoneImageCapture {

	public static final int REQUEST_PICK = 11;
	public static final int REQUEST_CAMERA = 12;
	public static final int REQUEST_CROP = 13;

	/** Where the camera writes the last photo asked for. */
	public static String capturePath = "";

	/** True from the start of a capture until the page has taken its photo. */
	public static boolean hasCapture = false;

	/**
	 * Opens the camera; forHead tells an avatar's photo (true) from an album photo, each with its
	 * own file.
	 */
	public static void takePhoto(Fragment fragment, boolean forHead) {
		String dir = KtvPaths.ktvDir + "/ktv_image/";
		FileUtil.ensureDir(dir, 1);
		capturePath = dir + (forHead ? "head_capture.jpg" : "album_capture.jpg");
		new File(capturePath).delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
		hasCapture = true;
		fragment.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** Opens the gallery to pick one image. */
	public static void pickImage(Fragment fragment, boolean forHead) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * The system crop of a square avatar, which returns the bitmap inline; the page sets the
	 * image's Uri as its data.
	 */
	public static Intent createCropIntent(Context context) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		return intent;
	}
}
