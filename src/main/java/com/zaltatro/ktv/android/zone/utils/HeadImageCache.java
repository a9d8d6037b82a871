package com.zaltatro.ktv.android.zone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.api.profile.PlayerInfoUpdater;
import com.zaltatro.ktv.android.api.profile.UpdateHeadimgRequest;
import com.zaltatro.ktv.android.common.location.ImageUploader;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.request.ErrorType;

/**
 * Saves the signed-in player's base info: the nickname and sex, and a new avatar (uploaded as an
 * image, then set as the avatar). After a save the player's info is fetched again, which tells
 * the pages (player_base_info_changed, player_info_changed); a failure shows a toast.
 */
public class HeadImageCache {

	/** The image type under which avatars are uploaded. */
	public static final String UPLOAD_TYPE = "sing_img";

	private static HeadImageCache instance;

	private Context context;

	public static synchronized HeadImageCache getInstance() {
		if (instance == null) {
			instance = new HeadImageCache();
		}
		return instance;
	}

	/** Gives the context the next saves use. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void updateBaseInfo(String nickname, int sex) {
		final Context ctx = context;
		new PlayerInfoUpdater(ctx).updateNicknameSex(nickname, sex, new PlayerInfoUpdater.PlayerInfoCallback() {
			@Override
			public void onSuccess(Boolean object) {
				GlobalUser.refreshPlayerInfo(ctx);
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				ToastUtils.show(ctx, TextUtils.isEmpty(msg) ? "修改资料失败" : msg);
			}
		});
	}

	public void uploadHeadImage(Bitmap headBitmap) {
		final Context ctx = context;
		new ImageUploader(ctx, UPLOAD_TYPE).upload(headBitmap, new ImageUploader.UploadCallback() {
			@Override
			public void onSuccess(String fileUrl) {
				new UpdateHeadimgRequest(ctx).updateHeadimg(fileUrl, new UpdateHeadimgRequest.UpdateHeadimgCallback() {
					@Override
					public void onSuccess(Boolean object) {
						ToastUtils.show(ctx, "头像修改成功");
						GlobalUser.refreshPlayerInfo(ctx);
					}

					@Override
					public void onFailure(String msg, ErrorType type) {
						ToastUtils.show(ctx, "头像修改失败");
					}
				});
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				ToastUtils.show(ctx, "头像上传失败");
			}
		});
	}
}
