/*
 * A dialog that cannot be cancelled in the usual way and shows an upload title, message and
 * progress from its own layout. The close button and a first back press both run cancelUpload,
 * which notifies the CancelListener and dismisses; the back-upload button notifies onBackUpload
 * but leaves the dialog open. setProgress clamps values to 0 to 100 before passing them to
 * KtvUploadProgress, and onContentReady lets subclasses finish setup at the end of construction.
 */
package com.zaltatro.ktv.android.share.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.ktv.R;

public class UploadProgressDialog extends Dialog {

	private View contentView;
	private Button closeButton, backUploadButton;
	private ImageView bottomImage;
	private KtvUploadProgress progressBar;
	private TextView titleText, messageText;

	private CancelListener cancelListener;

	protected Context context;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.close_btn) {
				cancelUpload();
			} else if (v.getId() == R.id.back_upload_btn) {
				onBackUpload();
			}
		}
	};

	private OnKeyListener keyListener = new Dialog.OnKeyListener() {
		public boolean onKey(android.content.DialogInterface dialog,
				int keyCode, KeyEvent event) {
			boolean handle = false;
			// getRepeatCount() == 0 limits this to the first back event, so holding the key
			// cancels once; other keys fall through to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				cancelUpload();
				handle = true;
			}
			return handle;
		};
	};

	public interface CancelListener {
		void onCancel();
		void onBackUpload();
	}

	public UploadProgressDialog(Context pContext) {
		super(pContext, R.style.Ktv_Dialog);
		contentView = LayoutInflater.from(pContext).inflate(
				R.layout.ktv_progress_bar_dialog2, null);
		addContentView(contentView,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		closeButton = (Button) contentView
				.findViewById(R.id.close_btn);

		progressBar = (KtvUploadProgress) contentView
				.findViewById(R.id.progressbar);
		titleText = (TextView) contentView
				.findViewById(R.id.dialog_title_text);
		messageText = (TextView) contentView
				.findViewById(R.id.dialog_message_text);
		backUploadButton = (Button) contentView
				.findViewById(R.id.back_upload_btn);
		bottomImage = (ImageView) contentView
				.findViewById(R.id.upload_bottom_image);
		// With default cancel and outside touch off, the user leaves through the key listener and
		// buttons, which notify the listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		setOnKeyListener(keyListener);
		closeButton.setOnClickListener(clickListener);
		backUploadButton.setOnClickListener(clickListener);
		this.context = pContext;

		// Called last, after every view and listener is set, so an override can use them.
		onContentReady();
	}

	public void showUploadButtons() {
		backUploadButton.setVisibility(View.VISIBLE);
		bottomImage.setVisibility(View.VISIBLE);
	}

	protected void onContentReady() {

	}

	public void setTitle(String text) {
		titleText.setText(text);
	}

	public void setMessage(String text) {
		// Null or empty text leaves the message view in whatever state it had.
		if (!TextUtils.isEmpty(text)) {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(text);
		}
	}

	public void setProgress(int progress) {
		// Clamped here, so 130 becomes 100 and -5 becomes 0, because KtvUploadProgress silently
		// ignores out-of-range values.
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		updateProgressBar(progress);
	}

	public void cancelUpload() {
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
		// Dismisses whether or not a listener is set.
		this.dismiss();
	}

	public void onBackUpload(){
		if (cancelListener != null) {
			cancelListener.onBackUpload();
		}
	}
	
	private void updateProgressBar(int progress) {
		progressBar.setProgress(progress);
	}

	public void setCancelListener(CancelListener pCancelListener) {
		this.cancelListener = pCancelListener;
	}
}
