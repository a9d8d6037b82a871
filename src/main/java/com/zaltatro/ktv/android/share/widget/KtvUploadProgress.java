/*
 * A horizontal upload progress bar with a white note icon that slides along above it and a gray
 * note pinned to the right edge. setProgress stores a value from 0 to 100, updates the bar, then
 * moves the icon by setting its left margin to the same share of the bar's width. onSizeChanged
 * repeats that move once the bar has a width, and the gray note hides only at 100.
 */
package com.zaltatro.ktv.android.share.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltatro.common.reflect.ReflectUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

public class KtvUploadProgress extends RelativeLayout {

	private KtvUploadImageView uploadIcon = null;
	private ImageView grayNote = null;
	private ProgressBar progressBar = null;
	private int progress = 0;

	public KtvUploadProgress(Context context) {
		super(context, null);
		initViews(context);
	}

	public KtvUploadProgress(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initViews(context);
	}

	public KtvUploadProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {

		uploadIcon = new KtvUploadImageView(context);
		// The id lets the progress bar's BELOW rule point at the icon.
		uploadIcon.setId(1);
		uploadIcon
				.setImageResource(R.drawable.ktv_upload_progress_note_white);
		LayoutParams lyPrams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(uploadIcon, lyPrams);

		grayNote = new ImageView(context);
		grayNote.setImageResource(R.drawable
				.ktv_upload_progress_note_gray);
		LayoutParams lyPrams1 = new LayoutParams(30, 40);
		lyPrams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		addView(grayNote, lyPrams1);

		progressBar = new ProgressBar(context);
		// The framework field is cleared by reflection so the bar accepts determinate mode; while
		// it is true, setIndeterminate(false) has no effect.
		ReflectUtils.setField(progressBar, "mOnlyIndeterminate", false);
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		progressBar.setMax(100);
		progressBar.setProgress(progress);
		final int minHeight = DeviceUtils.dip2px(context, 5.0F);
		LayoutParams lyPrams2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, minHeight);
		lyPrams2.setMargins(15, 15, 15, 0);
		lyPrams2.addRule(RelativeLayout.BELOW, uploadIcon.getId());
		addView(progressBar, lyPrams2);

		// A device-specific drawable, when there is one, replaces the platform horizontal drawable
		// set above.
		Drawable proDrawable = DeviceUtils.getProgressDrawable(context);
		if (proDrawable != null) {
			progressBar.setProgressDrawable(proDrawable);
		}
		applySkin(context);
	}

	public void applySkin(Context context) {
		if (uploadIcon != null) {
			uploadIcon.applySkin(context);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			updateIconPosition();
		}
	}

	public void setProgress(int progress) {
		// Out-of-range values and repeats of the current value are ignored, so the layout is not
		// touched needlessly.
		if (progress < 0 || progress > 100 || this.progress == progress)
			return;

		this.progress = progress;
		progressBar.setProgress(progress);
		updateIconPosition();
	}

	private void updateIconPosition() {
		int prgW = progressBar.getWidth();
		// Before the first layout the bar's width is 0, so nothing moves; onSizeChanged runs this
		// again once sizes are known.
		if (prgW <= 0)
			return;
		// Integer math, multiplied before dividing: progress 40 on a 300 px bar gives 40 * 300 /
		// 100 = 120 px of left margin.
		int marginLeft = progress * prgW / 100;
		LayoutParams lyPrams = (LayoutParams) uploadIcon
				.getLayoutParams();
		lyPrams.setMargins(marginLeft, 0, 0, 0);
		uploadIcon.setLayoutParams(lyPrams);
		if (progress == 100) {
			grayNote.setVisibility(GONE);
		} else {
			grayNote.setVisibility(VISIBLE);
		}
	}
}
