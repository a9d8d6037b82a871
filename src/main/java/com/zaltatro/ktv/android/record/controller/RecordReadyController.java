/*
 * Runs the pre-recording ready screen: a frame animation on the ready image, a download progress
 * arc with percent text, and a tip line that changes every 3 seconds. The constructor starts the
 * animation and a tip loop driven by a Handler message that re-posts itself. show and hide toggle
 * the view and the animation, and release stops the loop. showProgress writes the same value to
 * the arc and the text.
 */
package com.zaltatro.ktv.android.record.controller;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.widget.seekbar.ProgressArc;

import java.util.Random;

public class RecordReadyController {
	private View readyView = null;
	
	private TextView progressText = null;
	private ProgressArc progressArc = null;
	private ImageView readyAnimView = null;
	private Activity activity = null;
	
	
	private TextView tipText = null;
	
	private int tipCount = 0;
	private String[] tips = null;
	private Random random = null;
	/**
	 * -1 means no tip shown yet, so the first pick is never shifted.
	 */
	private int lastTipIndex = -1;
	
	public RecordReadyController(Activity activity, View parentView) {
		this.activity = activity;
		progressArc = (ProgressArc) parentView.findViewById(R.id.ktv_download_progress);
		readyView = parentView.findViewById(R.id.ktv_ready_record_view);
		progressText = (TextView)parentView.findViewById(R.id.ktv_download_progress_text);
		readyAnimView = (ImageView) parentView.findViewById(R.id.ktv_record_ready_anim);
		tipText = (TextView) parentView.findViewById(R.id.ktv_record_tip);
		startReadyAnimation();
		
		tips = activity.getResources().getStringArray(R.array.record_tips);
		tipCount = tips.length;
		random = new Random();
		// Starts the tip loop at once; each message schedules the next, and only release(), not
		// hide(), removes them.
		tipHandler.sendEmptyMessage(1001);
	}
	
	public void release() {
		tipHandler.removeMessages(1001);
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists when the
	 * constructor posts the first message. The no-argument Handler binds to the constructing
	 * thread's Looper.
	 */
	private Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				int index = pickRandomTip();
				if (index >= 0 && index < tipCount) {
					tipText.setText(tips[index]);
				}
				// Re-posting here keeps the loop running until release removes the pending
				// message.
				tipHandler.sendEmptyMessageDelayed(1001, 3000);
			}
		}
	};
	
	private int pickRandomTip() {
		// A repeat of the previous tip moves to the next index, wrapping round: with 4 tips and
		// last index 3, a repeated 3 becomes 0. With a single tip, the repeat wraps to 0 again.
		int index = random.nextInt(tipCount);
		if (index != lastTipIndex) {
			lastTipIndex = index;
		} else {
			index += 1;
			if (index == tipCount) {
				index = 0;
			}
			lastTipIndex = index;
		}
		return index;
	}
	
	private void startReadyAnimation() {
		// Only an AnimationDrawable background is started; any other background, or none, is left
		// alone.
		Drawable bg = readyAnimView.getBackground();
		if (bg != null) {
			if (bg instanceof AnimationDrawable) {
				AnimationDrawable ad = (AnimationDrawable) bg;
				ad.start();
			}
		}
	}
	
	private void stopReadyAnimation() {
		Drawable bg = readyAnimView.getBackground();
		if (bg != null) {
			if (bg instanceof AnimationDrawable) {
				AnimationDrawable ad = (AnimationDrawable) bg;
				ad.stop();
			}
		}
	}
	
	public void show() {
		readyView.setVisibility(View.VISIBLE);
		startReadyAnimation();
	}
	
	public void hide() {
		stopReadyAnimation();
		readyView.setVisibility(View.GONE);
	}
	
	public boolean isShowing() {
		return readyView.isShown();
	}
	
	public void showProgress(int progress) {
		this.progressArc.setProgress(progress);
		// The text is the raw value with a percent sign, e.g. 42 shows "42%".
		this.progressText.setText(new StringBuffer().append(progress).append("%"));
	}
	
}
