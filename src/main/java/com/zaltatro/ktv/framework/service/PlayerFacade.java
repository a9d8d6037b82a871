/*
 * Exposes the KTV playback, recording, conversion and effect controls as static calls. Each call
 * passes its arguments directly to the matching KtvServiceUtil method and returns that method's
 * result unchanged. The class holds no state of its own, so call-order needs and null handling are
 * whatever KtvServiceUtil applies. Listener setters take one of two routes: completion, error,
 * ask-stop, convert-completion and manager listeners all share the single addPlayerListener entry
 * point, while prepared, start-record and start-convert listeners each have their own add method.
 */
package com.zaltatro.ktv.framework.service;

public class PlayerFacade {
	/**
	 * 设置播放完成的监听
	 * @param listener
	 */
	public static void setCompletionListener(CompletionListener listener) {
		// Goes to the general addPlayerListener, which accepts several listener types, rather than
		// to a completion-specific method.
		KtvServiceUtil.addPlayerListener(listener);
	}
	
	/**
	 * 设置播放或转码过程中出现错误
	 * @param listener
	 */
	public static void setErrorListener(ErrorListener listener) {
		KtvServiceUtil.addPlayerListener(listener);
	}

	/**
	 * 设置播放或转码准备完毕的监听
	 * @param listener
	 */
	public static void setPreparedListener(
			OnPlayerPreparedListener listener) {
		// Unlike the completion and error listeners, this one has a dedicated add method on
		// KtvServiceUtil.
		KtvServiceUtil.addOnPlayerPreparedListener(listener);
	}
	
	/**
	 * 设置录音开始的监听
	 * @param listener
	 */
	public static void setStartRecordListener(OnPlayerStartRecordListener listener) {
		KtvServiceUtil.addOnPlayerStartRecordListener(listener);
	}
	
	/**
	 * 获取播放总的时长（ms）
	 * @return
	 */
	public static long getPlayDurationMs() {
		return KtvServiceUtil.getPlayDurationMs();
	}
	
	/**
	 * 获取录音文件当前的录制时长（ms）
	 * @return
	 */
	public static long getPlayPositionMs() {
		// Returns whatever KtvServiceUtil.getPlayPositionMs reports, in milliseconds, with no
		// conversion here; getPlayPosition below gives the seconds form.
		return KtvServiceUtil.getPlayPositionMs();
	}
	
	/**
	 * 获取播放总时长(s)
	 * @return
	 */
	public static int getPlayDuration() {
		return KtvServiceUtil.getPlayDuration();
	}
	
	/**
	 * 获取播放的当前位置(s)
	 * @return
	 */
	public static int getPlayPosition() {
		return KtvServiceUtil.getPlayPosition();
	}
	
	/**
	 * 获取当前的播放状态
	 * @return
	 */
	public static int getPlayStatus() {
		// The int status code from KtvServiceUtil.getStatus is passed through without
		// interpretation.
		return KtvServiceUtil.getStatus();
	}
	
	/**
	 * 获取录制状态
	 * @return
	 */
	public static int getRecordStatus() {
		return KtvServiceUtil.getRecordStatus();
	}
	
	/**
	 * 暂停播放
	 */
	public static void pausePlay() {
		KtvServiceUtil.pause();
	}
	
	/**
	 * 快进到
	 * @param msec
	 */
	public static void seekTo(int msec) {
		// msec is forwarded as is, so the target position is given in milliseconds.
		KtvServiceUtil.seekTo(msec);
	}
	
	/**
	 * 设置本地播放源
	 * @param path
	 */
	public static void setPlaySource(String path) {
		KtvServiceUtil.setLocalPlaySource(path);
	}
	
	/**
	 * 播放在线歌曲
	 * @param musichash
	 */
	public static void playOnline(String musichash) {
		// Selects a network source by handing the hash to setNetPlaySource, the counterpart of the
		// setLocalPlaySource call used by setPlaySource.
		KtvServiceUtil.setNetPlaySource(musichash);
	}
	
	/**
	 * 设置播放的音量大小
	 * @param volume
	 */
	public static void setPlayVolume(int volume) {
		KtvServiceUtil.setPlayVolume(volume);
	}

	/**
	 * 设置录制的音量大小
	 * @param volume
	 */
	public static void setRecordVolume(int volume) {
		KtvServiceUtil.setRecordVolume(volume);
	}
	
	/**
	 * 开始播放
	 */
	public static void startPlay() {
		KtvServiceUtil.startPlay();
	}
	
	/**
	 * 开始录音
	 * @param path
	 */
	public static void startRecord(String path, int format) {
		KtvServiceUtil.startRecord(path, format);
	}
	
	/**
	 * 开始录音(伴奏)
	 * @param accompanyPath
	 * @param path
	 */
	public static void startRecordWithAccompaniment(String accompanyPath,String path,int format) {
		KtvServiceUtil.startRecordWithAccompaniment(accompanyPath, path, format);
	}
	
	/**
	 * 暂停录音
	 */
	public static void pauseRecord() {
		KtvServiceUtil.pauseRecord();
	}
	
	/**
	 * 恢复录音
	 */
	public static void resumeRecord() {
		KtvServiceUtil.resumeRecord();
	}
	
	/**
	 * 停止转码
	 */
	public static void stopConvert() {
		KtvServiceUtil.stopConvert();
	}
	
	/**
	 * 释放资源
	 */
	public static void release() {
		KtvServiceUtil.release();
	}
	
	/**
	 * 调用音效设置的方法
	 * @param type
	 */
	public static int setReverbPreset(int type) {
		// Returns the int produced by KtvServiceUtil.setEffect for the given preset type.
		return KtvServiceUtil.setEffect(type);
	}
	
	/**
	 * 调用设置音调的方法
	 * @param newPitch
	 * @return
	 */
	public static int setPitch(int newPitch) {
		// Forwards newPitch to setPitchSemiTones and returns its int result unchanged.
		return KtvServiceUtil.setPitchSemiTones(newPitch);
	}
	
	/**
	 * 调用停止播放的监听
	 * @param listener
	 */
	public static void setAskStopListener(AskStopListener listener) {
		KtvServiceUtil.addPlayerListener(listener);
	}
	
	/**
	 * 调用开始转码的监听
	 * @param listener
	 */
	public static void setStartConvertListener(OnPlayerStartConvertListener listener) {
		KtvServiceUtil.addOnPlayerStartConvertListener(listener);
	}
	
	/**
	 * 转码完成的监听
	 * @param listener
	 */
	public static void setConvertCompletionListener(ConvertCompletionListener listener) {
		KtvServiceUtil.addPlayerListener(listener);
	}

	/**
	 * 播放器信息监听
	 * @param listener
	 */
	public static void setManagerListener(ManagerListener listener) {
		KtvServiceUtil.addPlayerListener(listener);
	}
	
	/**
	 * Hands both paths to KtvServiceUtil.convertFile; progress can then be polled with
	 * getConvertPositionMs and getConvertDurationMs.
	 */
	public static void startConvert(String sourcePath, String destPath) {
		KtvServiceUtil.convertFile(sourcePath, destPath);
	}
	
	/**
	 * 获取转码的当前播放时长
	 * @return
	 */
	public static long getConvertPositionMs() {
		return KtvServiceUtil.getConvertPositionMs();
	}
	
	/**
	 * 获取转码的总时长
	 * @return
	 */
	public static long getConvertDurationMs() {
		return KtvServiceUtil.getConvertDurationMs();
	}
	
	/**
	 * 获取录制时的音量大小
	 * @return
	 */
	public static float getRecordVolumeRate() {
		return KtvServiceUtil.getRecordRate();
	}
	
	/**
	 * 获取播放时的音量大小
	 * @return
	 */
	public static float getPlayVolumeRate() {
		return KtvServiceUtil.getPlayRate();
	}
	
	/**
	 * 设置音量
	 * @param recordRate
	 * @param playRate
	 */
	public static void setVolumeRates(float recordRate, float playRate) {
		// Both rates go to setRates in one call, while the getters above read them back separately
		// through getRecordRate and getPlayRate.
		KtvServiceUtil.setRates(recordRate, playRate);
	}
	
	/**
	 * 设置音频移动步数
	 * @param step
	 */
	public static void setVoiceMoveStep(int step) {
		// The step value is forwarded to KtvServiceUtil.setPlaySpeed.
		KtvServiceUtil.setPlaySpeed(step);
	}
	
	/**
	 * 停止播放
	 */
	public static void stopPlay() {
		KtvServiceUtil.stopPlay();
	}
	
	/**
	 * 设置是否为本地
	 * @param isLocal
	 */
	public static void setLocal(boolean isLocal) {
		KtvServiceUtil.setLocalMode(isLocal);
	}
	
	/**
	 * 应用发声
	 */
	public static void getArticulation() {
		// Triggers KtvServiceUtil.applyArticulation; nothing is read back or returned to the
		// caller.
		KtvServiceUtil.applyArticulation();
	}
	
	/**
	 * 设置耳机模式
	 * @param hasheadset
	 */
	public static void setHeadsetMode(int hasheadset) {
		// The int flag is forwarded unchanged to setHeadsetState.
		KtvServiceUtil.setHeadsetState(hasheadset);
	}
}
