/*
 * Defines the calls KtvService answers: control of playback, recording and conversion, tuning of
 * voice and effects, reading of settings keys, and writes to the song and saved-take tables.
 * BinderStub ties an implementation to its descriptor so that asInterface can find it again from
 * the IBinder a client is given. The preference, song and record methods have the same parameters
 * as those in ServiceDelegates. Because a client gets the stub object itself, every call is a
 * direct method call on the caller's thread.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.ktv.framework.common.entity.SongInfo;

import java.util.List;

/**
 * Binder interface of KtvService; KtvService.ServiceStub implements it and KtvServiceUtil calls it.
 * It has no Proxy: KtvService runs in the app's own process, so asInterface hands back the stub
 * itself and the listeners and SongInfo objects pass by reference.
 */
public abstract interface PlayerService extends IInterface {
	/**
	 * The listener setters hand binder callback objects to the service; each one replaces the one
	 * set before it.
	 */
	public abstract void setCompletionListener(CompletionListener listener) throws RemoteException;

	public abstract void setErrorListener(ErrorListener listener) throws RemoteException;

	public abstract void setPreparedListener(OnPlayerPreparedListener listener) throws RemoteException;

	public abstract void setStartRecordListener(OnPlayerStartRecordListener listener) throws RemoteException;

	public abstract void setStartConvertListener(OnPlayerStartConvertListener listener) throws RemoteException;

	public abstract void setConvertCompletionListener(ConvertCompletionListener listener) throws RemoteException;

	public abstract void setManagerListener(ManagerListener listener) throws RemoteException;

	public abstract void setAskStopListener(AskStopListener listener) throws RemoteException;

	public abstract int getPlayDuration() throws RemoteException;

	public abstract int getPlayPosition() throws RemoteException;

	/**
	 * These return long, while getPlayDuration and getPlayPosition return int.
	 */
	public abstract long getPlayDurationMs() throws RemoteException;

	public abstract long getPlayPositionMs() throws RemoteException;

	public abstract int getPlayStatus() throws RemoteException;

	public abstract int getRecordStatus() throws RemoteException;

	public abstract boolean isPlaying() throws RemoteException;

	public abstract void pausePlay() throws RemoteException;

	public abstract void release() throws RemoteException;

	public abstract void seekTo(int msec) throws RemoteException;

	/**
	 * This plays a local path, while playOnline takes only the opus hash and builds the URL from
	 * it.
	 */
	public abstract void setPlaySource(String path) throws RemoteException;

	public abstract void playOnline(String musichash) throws RemoteException;

	public abstract void setPlayVolume2(int volume) throws RemoteException;

	public abstract void setRecordVolume2(int volume) throws RemoteException;

	public abstract void startPlay() throws RemoteException;

	public abstract void startRecord2(String path, int format) throws RemoteException;

	/**
	 * This records over an accompaniment file; the other record calls take the destination path
	 * and format.
	 */
	public abstract void startRecordWithAccompaniment(String accompanyPath, String path, int format) throws RemoteException;

	public abstract void stopPlay() throws RemoteException;

	public abstract void stopRecord2() throws RemoteException;

	public abstract void pauseRecord() throws RemoteException;

	public abstract void resumeRecord() throws RemoteException;

	public abstract void startConvert(String sourcePath, String destPath) throws RemoteException;

	public abstract void stopConvert() throws RemoteException;

	/**
	 * These report how far startConvert has got; ConvertCompletionListener signals the end.
	 */
	public abstract long getConvertPositionMs() throws RemoteException;

	public abstract long getConvertDurationMs() throws RemoteException;

	public abstract float getRecordVolumeRate() throws RemoteException;

	public abstract float getPlayVolumeRate() throws RemoteException;

	/**
	 * These set the two values that getRecordVolumeRate and getPlayVolumeRate read back, and that
	 * saveRecord and saveRecordSimple store with a take.
	 */
	public abstract void setVolumeRates(float recordRate, float playRate) throws RemoteException;

	public abstract void setVoiceMoveStep2(int step) throws RemoteException;

	public abstract int setReverbPreset(int type) throws RemoteException;

	public abstract int applyArticulation() throws RemoteException;

	public abstract int setPitch(int newPitch) throws RemoteException;

	public abstract void setLocal(boolean isLocal) throws RemoteException;

	public abstract void setHeadsetMode(int hasheadset) throws RemoteException;

	public abstract int getPlayerOwner() throws RemoteException;

	/**
	 * These key-value calls have the same parameters as ServiceDelegates.Preferences;
	 * putStringList returns whether the write was stored.
	 */
	public abstract String getString(String key, String defaultValue) throws RemoteException;

	public abstract void putString(String key, String value) throws RemoteException;

	public abstract int getInt(String key, int defaultValue) throws RemoteException;

	public abstract void putInt(String key, int value) throws RemoteException;

	public abstract long getLong(String key, long defaultValue) throws RemoteException;

	public abstract void putLong(String key, long value) throws RemoteException;

	public abstract boolean getBoolean(String key, boolean defaultValue) throws RemoteException;

	public abstract void putBoolean(String key, boolean value) throws RemoteException;

	public abstract boolean putStringList(String key, List<String> value) throws RemoteException;

	public abstract List getStringList(String key) throws RemoteException;

	public abstract List<SongInfo> getAllSongs() throws RemoteException;

	public abstract SongInfo getSongById(int songId) throws RemoteException;

	/**
	 * This takes the same argument as Songs.addSong, which returns the rows updated, or else the
	 * new row id, or -1.
	 */
	public abstract int addSong(SongInfo songInfo) throws RemoteException;

	/**
	 * Deletes the song row with this song id; returns the number of rows deleted.
	 */
	public abstract int removeSong(int songId) throws RemoteException;

	/**
	 * acctone is the extra argument that saveRecordSimple does not take.
	 */
	public abstract boolean saveRecord(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshen_move, int acctone, SongInfo songInfo) throws RemoteException;

	/**
	 * With Records.saveRecordSimple, a take whose path already has a row gets only its mix columns
	 * changed; otherwise a new row is added.
	 */
	public abstract boolean saveRecordSimple(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshen_move, SongInfo songInfo) throws RemoteException;

	/**
	 * Deletes the saved take's rows and its file; true when either was there.
	 */
	public abstract boolean deleteRecordFile(String recordFilePath) throws RemoteException;

	/**
	 * These four take the row id of the take, not a song id, and return false when no row has that
	 * id.
	 */
	public abstract boolean updateOpusHash(int id, String opusHash) throws RemoteException;

	public abstract boolean updateOpusId(int id, long opusId) throws RemoteException;

	public abstract boolean updateShareDescription(int id, String shareDescrip) throws RemoteException;

	public abstract boolean updateOpusState(int id, int state) throws RemoteException;

	/**
	 * This removes by published opus id and returns true when at least one row went.
	 */
	public abstract boolean removeOpus(long opusId) throws RemoteException;

	public static abstract class BinderStub extends Binder implements PlayerService {
		/**
		 * attachInterface and asInterface both use this one string, so changing it here changes it
		 * on both sides.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.PlayerService";

		public BinderStub() {
			// Registers this object under the descriptor so that asInterface finds it.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the stub behind the binder KtvService.onBind gave out, or null for null or for
		 * a binder of another process.
		 */
		public static PlayerService asInterface(IBinder obj) {
			if (obj == null) return null;
			// The cast holds because only this stub is attached under the descriptor, and it
			// implements PlayerService.
			return (PlayerService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
