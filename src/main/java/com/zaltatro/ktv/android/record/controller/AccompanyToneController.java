/*
 * Drives the accompaniment tone widget inside the given layout. The constructor finds the toggle
 * button, the plus and minus buttons and the value label, hides the settings panel and shows the
 * stored tone. onClick ignores every click while the ToneEnabledChecker reports disabled.
 * Otherwise it toggles the settings panel with a 200 ms fade, or steps the tone by one. Each step
 * reads the tone from the AudioSettings singleton and writes the new value back there, which
 * clamps it and pushes it to the player. Both labels are then refreshed from the stored value, so
 * they show what was saved rather than what was asked for.
 */
package com.zaltatro.ktv.android.record.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.zaltatro.ktv.R;

public class AccompanyToneController implements View.OnClickListener {
	private View toneLayout = null;
	private TextView toneButton = null;
	private View settingLayout = null;
	private View plusButton = null;
	private View minusButton = null;
	private TextView toneText = null;
	
	/**
	 * Optional gate; when it is null, isAvailable treats the controls as enabled.
	 */
	private ToneEnabledChecker enabledChecker = null;
	
	public interface ToneEnabledChecker {
		boolean isEnabled();
	}
	
	public AccompanyToneController(Context context, View accToneLayout, ToneEnabledChecker enabledChecker) {
		this.toneLayout = accToneLayout;
		this.enabledChecker = enabledChecker;
		toneButton = (TextView)accToneLayout.findViewById(R.id.ktv_accompany_tone_btn);
		settingLayout = accToneLayout.findViewById(R.id.ktv_accompany_tone_setting_layout);
		plusButton = accToneLayout.findViewById(R.id.ktv_accompany_tone_plus);
		minusButton = accToneLayout.findViewById(R.id.ktv_accompany_tone_minus);
		toneText = (TextView)accToneLayout.findViewById(R.id.ktv_accompany_tone_text);
		
		// The panel starts hidden, so the first click on the toggle button goes to showSettings.
		settingLayout.setVisibility(View.GONE);
		// The labels show the persisted tone from the start, before any click.
		updateToneText();
		
		// 防止点击层透过该按钮
		accToneLayout.setOnClickListener(null);
		toneButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
	}
	
	public View getToneButton() {
		return toneButton;
	}
	
	@Override
	public void onClick(View v) {
		// A disabled state swallows every click, including the panel toggle, so the panel cannot
		// be opened or closed from here while disabled.
		if (isAvailable() == false) {
			return;
		}
		int vid = v.getId();
		if (vid == R.id.ktv_accompany_tone_btn) {
			// isShown is true only when the panel and all its ancestors are visible, so a hidden
			// outer layout also counts as not shown.
			if (settingLayout.isShown()) {
				hideSettings();
			} else {
				showSettings();
			}
		} else if (vid == R.id.ktv_accompany_tone_plus) {
			increaseTone();
		} else if (vid == R.id.ktv_accompany_tone_minus) {
			decreaseTone();
		}
	}
	
	private void increaseTone() {
		// Reads from the store rather than the cached field. setAccompanyTone clamps to [-6, 6],
		// so pressing plus at +6 leaves the value at 6 and the labels unchanged.
		int tone = AudioSettings.getInstance().loadAccompanyTone();
		tone += 1;
		AudioSettings.getInstance().setAccompanyTone(tone);
		updateToneText();
	}
	
	private void decreaseTone() {
		int tone = AudioSettings.getInstance().loadAccompanyTone();
		tone -= 1;
		AudioSettings.getInstance().setAccompanyTone(tone);
		updateToneText();
	}
	
	/**
	 * Formats the value with an explicit sign: 3 becomes "+3", -2 becomes "-2" and 0 stays "0".
	 * The button label gets the value appended only when it is non-zero.
	 */
	private void updateToneText() {
		int tone = AudioSettings.getInstance().loadAccompanyTone();
		String text = "0";
		if (tone > 0) {
			text = "+" + tone;
		} else if (tone < 0) {
			text = "" + tone;
		}
		toneText.setText(text);
		if (tone != 0) {
			toneButton.setText("升降调" + text);
		} else {
			toneButton.setText("升降调");
		}
	}
	
	/**
	 * The panel is made visible before the fade-in starts so the animation is drawn. Nothing
	 * happens if it is already shown.
	 */
	public void showSettings() {
		if (settingLayout.isShown() == false) {
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			AnimationSet aniSet = new AnimationSet(true);
			aniSet.addAnimation(alpha);
			aniSet.setDuration(200);
			settingLayout.setVisibility(View.VISIBLE);
			runSettingsAnimation(aniSet);
		}
	}
	
	/**
	 * The panel stays visible while it fades out, and only the end callback sets it to GONE;
	 * hiding it first would skip the visible fade.
	 */
	public void hideSettings() {
		if (settingLayout.isShown()) {
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			AnimationSet aniSet = new AnimationSet(true);
			aniSet.addAnimation(alpha);
			aniSet.setDuration(200);
			aniSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					settingLayout.setVisibility(View.GONE);
				}
			});
			runSettingsAnimation(aniSet);
		}
	}
	
	/**
	 * Starts the new animation only if none is attached or the attached one has ended, so a click
	 * during a running 200 ms fade is ignored.
	 */
	private void runSettingsAnimation(AnimationSet aniSet) {
		Animation anim = settingLayout.getAnimation();
		if (anim == null) {
			settingLayout.startAnimation(aniSet);
		} else if (anim != null && anim.hasEnded()) {
			settingLayout.startAnimation(aniSet);
		}
	}
	
	private boolean isAvailable() {
		// With no checker, the controls are always available.
		return (enabledChecker != null) ? enabledChecker.isEnabled() : true;
	}
	
	public void showToneLayout() {
		if (toneLayout != null && toneLayout.isShown() == false) {
			toneLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideToneLayout() {
		if (toneLayout != null && toneLayout.isShown() == true) {
			toneLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Only the outer layout and the toggle button are switched; the plus and minus buttons keep
	 * their own state.
	 */
	public void setControlsClickable(boolean clickable) {
		toneLayout.setClickable(clickable);
		toneLayout.setEnabled(clickable);
		toneButton.setClickable(clickable);
		toneButton.setEnabled(clickable);
	}
}
