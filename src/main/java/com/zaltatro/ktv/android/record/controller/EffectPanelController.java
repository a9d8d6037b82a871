/*
 * Binds the effect panel's views to AudioSettings. The views are five effect buttons with matching
 * check marks, the record and play volume seek bars, and an optional voice move group: a toast
 * with text, value and hint, plus and minus buttons, and a seek bar. The constructor keeps the
 * views, selects the stored effect index and then binds listeners. The short constructor passes
 * null for the whole voice move group, so every part of that group is skipped. Seek bars write to
 * AudioSettings only when the thumb is released, while the public set methods move the bar and
 * write the setting together.
 */
package com.zaltatro.ktv.android.record.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.ktv.R;

import java.util.ArrayList;

public class EffectPanelController {
	
	/**
	 * Parallel lists: index i in each belongs to effect i and to effectValues[i] in AudioSettings.
	 */
	private ArrayList<View> effectButtons = new ArrayList<View>();
    private ArrayList<View> effectChecks = new ArrayList<View>();
    private SeekBar recordSeek = null;
    private SeekBar playSeek = null;
    private View renshengToastLayout = null;
    private TextView renshengToastText = null;
    private TextView renshengToastValue = null;
    private View renshengToastHint = null;
    private View renshengPlusButton = null;
    private View renshengMinusButton = null;
    private SeekBar renshengSeek = null;
	
    public EffectPanelController(View effect1, View effect2, View effect3, View effect4, View effect5, View effectCheck1,
			View effectCheck2, View effectCheck3, View effectCheck4, View effectCheck5, SeekBar recordSeek, SeekBar playSeek) {
    	this(effect1, effect2, effect3, effect4, effect5, effectCheck1,
				effectCheck2, effectCheck3, effectCheck4, effectCheck5, recordSeek, playSeek, null, null, null, null, null, null, null);
    }
    
	public EffectPanelController(View effect1, View effect2, View effect3, View effect4, View effect5, View effectCheck1,
			View effectCheck2, View effectCheck3, View effectCheck4, View effectCheck5, SeekBar recordSeek, SeekBar playSeek,
			View renshengToastLayout, TextView renshengToastTxt1, TextView renshengToastTxt2,
			View renshengToastText4, View renshengPlus, View renshengMinus, SeekBar renshengSeek) {
		effectButtons.add(effect1);
    	effectButtons.add(effect2);
    	effectButtons.add(effect3);
    	effectButtons.add(effect4);
    	effectButtons.add(effect5);
    	
    	effectChecks.add(effectCheck1);
    	effectChecks.add(effectCheck2);
    	effectChecks.add(effectCheck3);
    	effectChecks.add(effectCheck4);
    	effectChecks.add(effectCheck5);
    	
    	this.recordSeek = recordSeek;
    	this.playSeek = playSeek;
    	
    	this.renshengToastLayout = renshengToastLayout;
    	this.renshengToastText = renshengToastTxt1;
    	this.renshengToastValue = renshengToastTxt2;
    	this.renshengToastHint = renshengToastText4;
    	this.renshengPlusButton = renshengPlus;
    	this.renshengMinusButton = renshengMinus;
    	this.renshengSeek = renshengSeek;
    	
    	// Initial state shows the hint and hides the toast, matching a zero step.
    	if (renshengToastLayout != null && renshengToastText4 != null) {
    		renshengToastLayout.setVisibility(View.INVISIBLE);
    		renshengToastText4.setVisibility(View.VISIBLE);
    	}
    	
    	// selectEffect also calls setEffectIndex, which changes nothing here because
    	// loadEffectIndex has just cached the same index.
    	int index = AudioSettings.getInstance().loadEffectIndex();
    	selectEffect(index);
    	
    	bindListeners();
    }
    
    private void updateRenshengToast(int step) {
    	if (renshengToastLayout != null && renshengToastText != null && renshengToastValue != null
    			&& renshengToastHint != null) {
    		// Progress 55 is the zero point. Progress 56 gives 20 and 54 gives -20; the sign picks
    		// one of two labels and the magnitude is shown. At 55 the hint replaces the toast.
    		step = (step - 55) * 20;
	        if (step == 0) {
	    		renshengToastLayout.setVisibility(View.INVISIBLE);
	    		renshengToastHint.setVisibility(View.VISIBLE);
	    	} else {
	    		renshengToastLayout.setVisibility(View.VISIBLE);
	    		renshengToastHint.setVisibility(View.INVISIBLE);
	    		if (step > 0) {
	    			renshengToastText.setText("人声后移");
	    		} else {
	    			renshengToastText.setText("人声前移");
	    		}
	    		renshengToastValue.setText(String.valueOf(Math.abs(step)));
	    	}
    	}
    }
    
    public void selectEffect(int index) {
    	int size = effectChecks.size();
    	// Every button is reset first so exactly one ends up marked; an index outside 0..4 throws.
    	for(int idx = 0; idx < size; idx++) {
    		effectChecks.get(idx).setVisibility(View.INVISIBLE);
    		effectButtons.get(idx).setBackgroundResource(R.drawable.ktv_record_effect_bg_normal);
    	}
    	effectChecks.get(index).setVisibility(View.VISIBLE);
    	effectButtons.get(index).setBackgroundResource(R.drawable.ktv_record_effect_bg_check);
        Drawable bg = effectButtons.get(index).getBackground();
        if (bg != null) {
        	// Tints the checked background with the current skin's icon color.
        	bg.setColorFilter(SkinUtils.getIconColorFilter());
        }
    	AudioSettings.getInstance().setEffectIndex(index);
    }
    
	public void setRecordVolume(int volume) {
		if (this.recordSeek != null) {
			this.recordSeek.setProgress(volume);
		}
		// volume is a seek bar progress; AudioSettings converts it to -5..5, e.g. 55 becomes 0.
		AudioSettings.getInstance().setRecordVolumePercent(volume);
	}

	public void setPlayVolume(int volume) {
		if (this.playSeek != null) {
			this.playSeek.setProgress(volume);
		}
		AudioSettings.getInstance().setPlayVolumePercent(volume);
	}
	
	public void setVoiceMoveStep(int step) {
		if (this.renshengSeek != null) {
			// Step 0 maps to progress 55, e.g. step 10 gives 65. The toast is updated with the
			// progress, not the step.
			int progress = 55 + step;
			updateRenshengToast(progress);
			renshengSeek.setProgress(progress);
		}
		// The setting is written even when there is no seek bar to show it.
		AudioSettings.getInstance().setVoiceMoveStep(step);
	}

	public void setAccompanyTone(int tone) {
	}
    
    private void bindListeners() {
    	for(int i = 0; i < effectButtons.size(); i++) {
    		effectButtons.get(i).setOnClickListener(new EffectClickListener(i));
    	}
    	
    	if (this.recordSeek != null) {
    		// Only the release writes the volume; dragging alone changes nothing in AudioSettings.
    		this.recordSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					AudioSettings.getInstance().setRecordVolumePercent(seekBar.getProgress());
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
    	}
    	if (this.playSeek != null) {
    		this.playSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					AudioSettings.getInstance().setPlayVolumePercent(seekBar.getProgress());
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
    	}

    	if (this.renshengPlusButton != null) {
    		renshengPlusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clamped to 110, so the highest step written is 110 - 55 = 55.
					int progress = renshengSeek.getProgress();
					progress += 1;
					if (progress > 110) {
						progress = 110;
					}
					renshengSeek.setProgress(progress);
					updateRenshengToast(progress);
					
					int renshengStep = progress - 55;
					AudioSettings.getInstance().setVoiceMoveStep(renshengStep);
				}
			});
    	}
    	
    	if (renshengMinusButton != null) {
    		renshengMinusButton.setOnClickListener(new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
					int progress = renshengSeek.getProgress();
					progress -= 1;
					// Clamped to 0, so the lowest step written is -55.
					if (progress < 0) {
						progress = 0;
					}
					renshengSeek.setProgress(progress);
					updateRenshengToast(progress);
					
					int renshengStep = progress - 55;
					AudioSettings.getInstance().setVoiceMoveStep(renshengStep);
				}
			});
    	}
    	if (renshengSeek != null) {
    		renshengSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int progress = seekBar.getProgress();
					updateRenshengToast(progress);
					
					// Same conversion as the buttons: progress 60 is written as step 5.
					int renshengStep = progress - 55;
					AudioSettings.getInstance().setVoiceMoveStep(renshengStep);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
    	}
    }
    
    /**
     * Holds its button's position so a click selects that effect.
     */
    class EffectClickListener implements View.OnClickListener {
		int index = 0;
		public EffectClickListener(int index) {
			this.index = index;
		}
    	
    	@Override
    	public void onClick(View v) {
    		selectEffect(this.index);
    	}
    }
    
}
