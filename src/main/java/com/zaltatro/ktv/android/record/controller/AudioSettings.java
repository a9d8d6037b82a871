/*
 * Process-wide singleton holding the audio options of the recording screen: reverb preset index,
 * record and play volume, the voice move step and the accompaniment tone. Each setter compares
 * with its cached field and only on a change pushes the value to PlayerFacade and persists it in
 * KtvDataStore. The load methods refresh a cached field from the store. The apply, reapply and
 * reset methods reload and then push to the player. Because setters compare against the cache,
 * loading first makes that comparison use the stored value.
 */
package com.zaltatro.ktv.android.record.controller;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.PlayerFacade;

public class AudioSettings {
	private static AudioSettings instance = new AudioSettings();
	
	/**
	 * Reverb presets chosen by effectIndex; an index outside 0..4 throws in getEffectValue and
	 * setEffectIndex.
	 */
	private int[] effectValues = new int[]{
			0, 1, 2, 3, 4
	};
	private int effectIndex = 0;
	
	// 录音和播放音量范围[-5, 5]
	private int recordVolume = 0;
	private int playVolume = 0;
	
	private int voiceMoveStep = 0;
	
	private int accompanyTone = 0;
	
	private AudioSettings() {}
	
	public static AudioSettings getInstance() {
		return instance;
	}
	
	public void reapplyEffect() {
		loadEffectIndex();
		PlayerFacade.setReverbPreset(effectValues[effectIndex]);
	}
	
	public int getEffectValue() {
		return effectValues[effectIndex];
	}
	
	public void setEffectIndex(int index) {
		if (effectIndex != index) {
			effectIndex = index;
			PlayerFacade.setReverbPreset(effectValues[effectIndex]);
			KtvDataStore.putInt("DefaultAudioEffectIndex", effectIndex);
		}
	}
	
	public int loadEffectIndex() {
		// Index 2 is the default when nothing is stored.
		effectIndex = KtvDataStore.getInt("DefaultAudioEffectIndex", 2);
		return effectIndex;
	}
	
	private int clampVolume(int volume) {
		if (volume > 5) {
			volume = 5;
		} else if (volume < -5) {
			volume = -5;
		}
		return volume;
	}
	
	private void setRecordVolume(int volume) {
		volume = clampVolume(volume);
		if (recordVolume != volume) {
			recordVolume = volume;
			PlayerFacade.setRecordVolume(recordVolume);
			KtvDataStore.putInt("RecordVolume", recordVolume);
		}
	}
	
	private void setPlayVolume(int volume) {
		volume = clampVolume(volume);
		if (playVolume != volume) {
			playVolume = volume;
			PlayerFacade.setPlayVolume(playVolume);
			KtvDataStore.putInt("PlayVolume", playVolume);
		}
	}
	
	public void applyVolumes() {
		loadRecordVolume();
		loadPlayVolume();
		PlayerFacade.setRecordVolume(recordVolume);
		PlayerFacade.setPlayVolume(playVolume);
	}
	
	public void setRecordVolumePercent(int percent) {
		// Maps a 0..100 percent to -5..5: 0 gives -5, 55 or 59 give 0, and 100 gives 5. Larger
		// values are clamped to 5 by clampVolume.
		int volume = (int)(percent / 10.0) - 5;
		setRecordVolume(volume);
	}
	
	public void setPlayVolumePercent(int percent) {
		int volume = (int)(percent / 10.0) - 5; 
		setPlayVolume(volume);
	}
	
	public int loadRecordVolume() {
		recordVolume = KtvDataStore.getInt("RecordVolume", 0);
		return recordVolume;
	}
	
	public int loadPlayVolume() {
		playVolume = KtvDataStore.getInt("PlayVolume", 0);
		return playVolume;
	}
	
	public int getRecordVolumeLevel() {
		loadRecordVolume();
		// Converts -5..5 back to 0..110 in steps of 11: -5 gives 0, 0 gives 55 and 5 gives 110.
		return (recordVolume + 5) * 11;
	}
	
	public int getPlayVolumeLevel() {
		loadPlayVolume();
		return (playVolume + 5) * 11;
	}
	
	public void setVoiceMoveStep(int step) {
		if (voiceMoveStep != step) {
			voiceMoveStep = step;
			PlayerFacade.setVoiceMoveStep(voiceMoveStep);
			KtvDataStore.putInt("VoiceMoveStep", voiceMoveStep);
		}
	}
	
	public int loadVoiceMoveStep() {
		voiceMoveStep = KtvDataStore.getInt("VoiceMoveStep", 0);
		return voiceMoveStep;
	}
	
	public void resetVoiceMoveStep() {
		loadVoiceMoveStep();
		LogUtils.debug("resetRenshengStep: " + voiceMoveStep);
		PlayerFacade.setVoiceMoveStep(voiceMoveStep);
	}
	
	public void setAccompanyTone(int tone) {
		// The tone is clamped to [-6, 6] before the change check, so out-of-range requests at a
		// limit change nothing.
		if (tone < -6) {
			tone = -6;
		} else if (tone > 6) {
			tone = 6;
		}
		if (accompanyTone != tone) {
			accompanyTone = tone;
			PlayerFacade.setPitch(accompanyTone);
			KtvDataStore.putInt("AccompanyTone", accompanyTone);
		}
	}
	
	public int loadAccompanyTone() {
		accompanyTone = KtvDataStore.getInt("AccompanyTone", 0);
		return accompanyTone;
	}
	
	public void applyAccompanyTone() {
		loadAccompanyTone();
		PlayerFacade.setPitch(accompanyTone);
	}
}
