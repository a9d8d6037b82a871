/*
 * Shows one player's album as a grid of thumbnails, loading a single page from the server into an
 * adapter that the grid shows. The isHost flag decides the title, the add button, which load
 * request is used and what a long press does: delete for one's own album, report for another's.
 * Uploads run in steps: the upload menu starts a camera or gallery request, onActivityResult
 * decodes and caps the bitmap, uploadPhoto uploads it and then adds its URL to the album, and the
 * new item is put at the front of the grid. One image loader serves both the grid and the photo
 * detail page opened over it, and it is released when this view is destroyed. Server callbacks
 * check isAlive before they touch the views.
 */
package com.zaltatro.ktv.android.zone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.api.profile.AddPlayerAlbumRequest;
import com.zaltatro.ktv.android.api.profile.DeletePlayerAlbumRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerAlbumAltRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerAlbumRequest;
import com.zaltatro.ktv.android.api.profile.ReportAlbumRequest;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.location.BitmapUtil;
import com.zaltatro.ktv.android.common.location.ImageUploader;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.zone.utils.ZoneImageCapture;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Player;

import java.io.File;

/**
 * A player's photos (args play_id; show_upload_menu opens the upload menu at once). A tap opens
 * the photo in {@link PhotoDetailFragment}. In one's own album photos are added from the camera
 * or the gallery (uploaded, then added) and a long press deletes one; in another's album a long
 * press reports it.
 */
public class AlbumFragment extends KtvBaseTitleFragment {

	/** The image type under which album photos are uploaded. */
	public static final String UPLOAD_TYPE = "sing_album";

	/**
	 * Only page 1 is ever requested, so at most this many photos are shown; no further pages are
	 * loaded.
	 */
	private static final int PAGE_SIZE = 100;

	/** The longest side a photo is uploaded with. */
	private static final int UPLOAD_SIZE = 1024;

	/**
	 * The album owner, read from the play_id argument; getInt yields 0 when the argument is
	 * absent.
	 */
	private int playerId;
	private boolean isHost;
	private GridView gridView;
	private EmptyLayout emptyLayout;
	private AlbumAdapter adapter;
	/**
	 * Shared with PhotoDetailFragment through openPhoto, and cancelled and released in
	 * onDestroyView.
	 */
	private ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ktv_zone_album_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		playerId = getArguments().getInt("play_id");
		// True only for a logged-in user viewing their own id; a logged-out viewer always gets the
		// guest behaviour.
		isHost = GlobalUser.isKtvLoggedIn() && playerId == GlobalUser.getKtvUserId();
		initTitleBar();
		getTitleDelegate().setTitle(getString(isHost ? R.string.ktv_zone_album_my_title : R.string.ktv_zone_album_title));
		imageLoader = new ImageLoader(mActivity, "ktv_album");
		imageLoader.setDefaultImage(R.drawable.ktv_album_bg);

		gridView = (GridView) view.findViewById(R.id.ktv_zone_album_grid);
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
		// The empty layout wraps the grid and shows its loading, empty and error states; tapping
		// the error view runs the load again.
		emptyLayout = new EmptyLayout(mActivity, gridView);
		emptyLayout.setEmptyMessage(getString(R.string.ktv_zone_album_empty));
		emptyLayout.setErrorViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAlbum();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openPhoto(adapter.getItemAt(position));
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (isHost) {
					confirmDelete(adapter.getItemAt(position));
				} else {
					confirmReport(adapter.getItemAt(position));
				}
				// Returning true consumes the long press, so a normal item click does not also
				// fire.
				return true;
			}
		});
		View addButton = view.findViewById(R.id.ktv_zone_album_add);
		addButton.setVisibility(isHost ? View.VISIBLE : View.GONE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUploadMenu();
			}
		});
		loadAlbum();
		// The upload menu opens at once only for the owner, and only after the load has been
		// started.
		if (isHost && getArguments().getBoolean("show_upload_menu", false)) {
			showUploadMenu();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending image requests are cancelled before the loader is released, so none can complete
		// on a released loader.
		imageLoader.cancelAll();
		imageLoader.release();
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	/**
	 * Owner and guest use different requests, but both return SGetPlayerAlbum and feed the same
	 * success and failure handlers.
	 */
	private void loadAlbum() {
		emptyLayout.showLoading();
		if (isHost) {
			new GetPlayerAlbumAltRequest(mActivity).getPlayerAlbumAlt(playerId, 1, PAGE_SIZE,
					new GetPlayerAlbumAltRequest.GetPlayerAlbumAltCallback() {
						@Override
						public void onSuccess(Player.SGetPlayerAlbum object) {
							showAlbum(object);
						}

						@Override
						public void onFailure(String msg, ErrorType errorType) {
							showLoadError(msg);
						}
					});
		} else {
			new GetPlayerAlbumRequest(mActivity).getPlayerAlbum(playerId, 1, PAGE_SIZE,
					new GetPlayerAlbumRequest.GetPlayerAlbumCallback() {
						@Override
						public void onSuccess(Player.SGetPlayerAlbum object) {
							showAlbum(object);
						}

						@Override
						public void onFailure(String msg, ErrorType errorType) {
							showLoadError(msg);
						}
					});
		}
	}

	private void showAlbum(Player.SGetPlayerAlbum album) {
		// The reply can arrive after the view is gone; in that case it is dropped rather than
		// touching the adapter.
		if (!isAlive()) {
			return;
		}
		adapter.setData(album.getAlbumInfoList());
		emptyLayout.showEmpty();
	}

	private void showLoadError(String msg) {
		if (!isAlive()) {
			return;
		}
		// A failure without a message falls back to the generic loading failure string.
		emptyLayout.setErrorMessage(TextUtils.isEmpty(msg) ? getString(R.string.ktv_zone_loading_data_fail) : msg);
		emptyLayout.showError();
	}

	/** Opens the photo over this page; the detail page shows it through this page's loader. */
	private void openPhoto(Player.AlbumInfo albumInfo) {
		Bundle args = new Bundle();
		args.putSerializable("photo", albumInfo);
		PhotoDetailFragment fragment = new PhotoDetailFragment();
		fragment.setArguments(args);
		fragment.setImageLoader(imageLoader);
		// The detail page is added over this page's own container rather than replacing it, so the
		// grid stays underneath and Back pops only the detail.
		getFragmentManager().beginTransaction().add(getId(), fragment)
				.addToBackStack(PhotoDetailFragment.class.getName()).commit();
	}

	private void confirmDelete(final Player.AlbumInfo albumInfo) {
		currentDialog = DialogHelper.showConfirmDialog(mActivity, getString(R.string.ktv_zone_album_delete_confirm),
				getString(R.string.ktv_zone_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePhoto(albumInfo);
					}
				}, getString(R.string.ktv_cancel), null);
	}

	private void deletePhoto(final Player.AlbumInfo albumInfo) {
		// The server is given the item's id, time and URL together, all taken from the album entry
		// that was long-pressed.
		new DeletePlayerAlbumRequest(mActivity).deletePlayerAlbum(playerId, albumInfo.getAlbumId(),
				albumInfo.getTime(), albumInfo.getUrl(), new DeletePlayerAlbumRequest.DeletePlayerAlbumCallback() {
					@Override
					public void onSuccess(Boolean object) {
						// The toast goes through mActivity and appears even when the view is gone;
						// only the adapter change waits for isAlive.
						ToastUtils.show(mActivity, "删除照片成功");
						if (isAlive()) {
							adapter.removeItem(albumInfo);
						}
					}

					@Override
					public void onFailure(String msg, ErrorType errorType) {
						ToastUtils.show(mActivity, TextUtils.isEmpty(msg) ? "删除照片失败" : msg);
					}
				});
	}

	private void confirmReport(final Player.AlbumInfo albumInfo) {
		currentDialog = DialogHelper.showConfirmDialog(mActivity, getString(R.string.ktv_zone_album_report_confirm),
				getString(R.string.ktv_zone_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportPhoto(albumInfo);
					}
				}, getString(R.string.ktv_cancel), null);
	}

	private void reportPhoto(Player.AlbumInfo albumInfo) {
		// A report always sends the fixed REPORT_OTHER type, with empty strings for the other two
		// text arguments.
		new ReportAlbumRequest(mActivity).reportAlbum(albumInfo.getAlbumId(), albumInfo.getUrl(),
				albumInfo.getTime(), playerId, "", Opus.ReportType.REPORT_OTHER, "",
				new ReportAlbumRequest.ReportAlbumCallback() {
					@Override
					public void onSuccess(Boolean object) {
						ToastUtils.show(mActivity, "举报成功");
					}

					@Override
					public void onFailure(String msg, ErrorType errorType) {
						ToastUtils.show(mActivity, TextUtils.isEmpty(msg) ? "举报失败" : msg);
					}
				});
	}

	/** The camera or the gallery, as for an avatar. */
	private void showUploadMenu() {
		// The upload menu reuses the avatar dialog layout and its three buttons: camera, gallery
		// and cancel.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.ktv_edit_information_head_dialog_layout, null);
		final Dialog dialog = DialogHelper.showDialog(mActivity, view);
		currentDialog = dialog;
		view.findViewById(R.id.upload_head_select_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ZoneImageCapture.takePhoto(AlbumFragment.this, false);
			}
		});
		view.findViewById(R.id.upload_head_select_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ZoneImageCapture.pickImage(AlbumFragment.this, false);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick or capture is ignored without a toast.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		// A gallery result is read at full size; any exception from a bad or non-image URI leaves
		// the bitmap null, which leads to the failure toast.
		if (requestCode == ZoneImageCapture.REQUEST_PICK && data != null && data.getData() != null) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), data.getData());
			} catch (Exception e) {
				// not an image
			}
			if (bitmap == null) {
				ToastUtils.show(mActivity, "上传照片失败");
			}
		} else if (requestCode == ZoneImageCapture.REQUEST_CAMERA && ZoneImageCapture.hasCapture
				&& FileUtil.exists(ZoneImageCapture.capturePath)) {
			// The flag is cleared before decoding, so a second camera result cannot upload the
			// same file again; decoding is bounded by UPLOAD_SIZE on each side.
			ZoneImageCapture.hasCapture = false;
			bitmap = BitmapUtil.decodeFile(new File(ZoneImageCapture.capturePath), UPLOAD_SIZE, UPLOAD_SIZE);
		}
		if (bitmap != null) {
			// Each side is capped at UPLOAD_SIZE separately: a 3000×2000 bitmap is passed 1024 and
			// 1024, while an 800×600 bitmap keeps its own sizes.
			uploadPhoto(BitmapUtil.scale(bitmap, Math.min(UPLOAD_SIZE, bitmap.getWidth()),
					Math.min(UPLOAD_SIZE, bitmap.getHeight())));
		}
	}

	/** Uploads the photo, then adds it to the album and shows it first. */
	private void uploadPhoto(Bitmap bitmap) {
		// The progress dialog opened here is closed on every outcome: by the add success handler
		// or by onUploadFailure.
		showProgressDialog(getString(R.string.ktv_zone_album_uploading));
		new ImageUploader(mActivity, UPLOAD_TYPE).upload(bitmap, new ImageUploader.UploadCallback() {
			@Override
			public void onSuccess(String fileUrl) {
				new AddPlayerAlbumRequest(mActivity).addPlayerAlbum(playerId, fileUrl,
						new AddPlayerAlbumRequest.AddPlayerAlbumCallback() {
							@Override
							public void onSuccess(Player.SAddPlayerALum object) {
								dismissProgressDialog();
								ToastUtils.show(mActivity, "上传照片成功");
								if (isAlive()) {
									// The new entry goes to the front of the existing list without
									// a reload, matching where the next load is expected to place
									// it.
									adapter.getItems().add(0, object.getAlbumInfo());
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onFailure(String msg, ErrorType errorType) {
								onUploadFailure(msg);
							}
						});
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				onUploadFailure(msg);
			}
		});
	}

	/**
	 * Handles both a failed upload and a failed album add, with one fallback message for each.
	 */
	private void onUploadFailure(String msg) {
		dismissProgressDialog();
		ToastUtils.show(mActivity, TextUtils.isEmpty(msg) ? "上传照片失败" : msg);
	}

	/** The photos as square thumbnails. */
	private class AlbumAdapter extends ViewHolderAdapter<Player.AlbumInfo> {

		AlbumAdapter() {
			super(mActivity);
		}

		@Override
		public int[] getViewIds() {
			return new int[] { R.id.ktv_zone_album_item_image };
		}

		@Override
		public View createView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.ktv_zone_album_item, null);
		}

		@Override
		public void bindView(int position, View convertView, ViewHolder viewHolder) {
			ImageView image = viewHolder.getView(R.id.ktv_zone_album_item_image);
			imageLoader.displayImage(UrlUtil.toLargeThumb(getItemAt(position).getUrl()), image);
		}
	}
}
