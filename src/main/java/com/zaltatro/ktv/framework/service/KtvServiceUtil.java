/*
 * Exposes a bound player service through static calls so any code can drive karaoke playback,
 * recording, file conversion, key-value settings and the song and recording store without holding
 * the binder itself. bindToService starts the service and asks to bind, but the binder arrives
 * later in BindConnection.onServiceConnected, which stores it in the shared static service field
 * under lock and then broadcasts that the background service has started. Each method that
 * forwards to the service first calls checkServiceBound, and while the field is null it skips the
 * call, returns a fallback value and begins a rebind unless the app is marked as exited.
 * Exceptions thrown by the service call are caught and printed, so callers get the same fallback
 * as when unbound.
 */
package com.zaltatro.ktv.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.framework.data.LocalSongLoader;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.entity.SongInfo;

import java.util.ArrayList;
import java.util.List;

public class KtvServiceUtil {
	/**
	 * Last context given to bindToService; onServiceConnected sends its broadcast through it,
	 * which is why bindToService stores it before anything else.
	 */
	private static Context context;
	/**
	 * Kept so unbindFromService stops the same service that bindToService started.
	 */
	private static Intent serviceIntent = null;
	/**
	 * Created once and reused across rebinds; only unbindFromService clears it.
	 */
	private static BindConnection connection = null;
	/**
	 * Binder interface set by onServiceConnected and cleared on disconnect or unbind; while it is
	 * null every forwarding call returns its fallback.
	 */
	private static PlayerService service;
	/**
	 * Zero-length array used only as a monitor for binding, unbinding and the connect callback.
	 */
	private static byte[] lock = new byte[0];
	/**
	 * Once true, checkServiceBound no longer begins rebinds; set by unbindFromService and by
	 * setExited.
	 */
	private static boolean exited = false;

	/**
	 * Returns true at once when a binder is already held, yet still replaces the stored context.
	 * Otherwise a true result only means the bind request was accepted; service stays null until
	 * onServiceConnected runs.
	 */
	public static boolean bindToService(Context context) {
		synchronized (KtvServiceUtil.lock) {
			KtvServiceUtil.context = context;
			if (KtvServiceUtil.service != null) {
				return true;
			}
			LogUtils.info("KtvServiceUtil", "bindToService");

			serviceIntent = new Intent(context, KtvService.class);
			// Started before binding because bindService below passes flags 0, which does not
			// create the service; the started service also keeps running until stopService.
			context.startService(serviceIntent);
			if (connection == null) {
				connection = new BindConnection();
			}
			// On false, service stays null and the next forwarding call tries again through
			// checkServiceBound.
			boolean result = context.bindService(serviceIntent, connection, 0);
			return result;
		}
	}

	/**
	 * Sets exited before tearing down so calls made afterwards return fallbacks instead of binding
	 * again; with no connection only the flag changes. Automatic rebinding stays off until
	 * setExited(false), though an explicit bindToService still binds.
	 */
	public static void unbindFromService(Context context) {
		LogUtils.info("KtvServiceUtil", "unbindFromService");
		synchronized (lock) {
			exited = true;
			if (connection != null) {
				// Failures from unbinding or stopping are ignored so the two fields below are
				// still cleared, and a later bindToService creates a fresh connection.
				try {
					context.unbindService(connection);
					context.stopService(serviceIntent);
				} catch (Exception e) {
				}
				service = null;
				connection = null;
			}
			return;
		}
	}

	// Returns whether the service is bound; if not, starts a rebind unless the app has exited.
	private static boolean checkServiceBound() {
		// Binding is asynchronous, so the call that begins a rebind still gets false and its
		// action is dropped. For example, getPlayPosition right after a disconnect returns 0, and
		// only a call made after onServiceConnected reaches the service.
		boolean ready = true;
		boolean isRunning = service != null;
		if (!isRunning) {
			ready = false;
			LogUtils.info("KtvServiceUtil", "checkServiceBinded: service not bind ,need rebind->isExited:" + exited);
			if (!exited) {
				// Uses the application context, which bindToService stores in place of any earlier
				// one, so the connect broadcast is then sent through it.
				bindToService(KGCommonApplication.getContext());
			}
		}
		return ready;
	}

	/**
	 * Turns automatic rebinding on or off without binding or unbinding.
	 */
	public static void setExited(boolean flag) {
		KtvServiceUtil.exited = flag;
	}

	/**
	 * When unbound the listener is never handed to the service, so it must be registered again
	 * once the connection arrives; the other listener methods below work the same way.
	 */
	public static void addPlayerListener(CompletionListener listener) {
		if (checkServiceBound()) {
			try {
				service.setCompletionListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addPlayerListener(ErrorListener listener) {
		if (checkServiceBound()) {
			try {
				service.setErrorListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addOnPlayerPreparedListener(OnPlayerPreparedListener listener) {
		if (checkServiceBound()) {
			try {
				service.setPreparedListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addOnPlayerStartRecordListener(OnPlayerStartRecordListener listener) {
		if (checkServiceBound()) {
			try {
				service.setStartRecordListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addOnPlayerStartConvertListener(OnPlayerStartConvertListener listener) {
		if (checkServiceBound()) {
			try {
				service.setStartConvertListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addPlayerListener(ConvertCompletionListener listener) {
		if (checkServiceBound()) {
			try {
				service.setConvertCompletionListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addPlayerListener(ManagerListener listener) {
		if (checkServiceBound()) {
			try {
				service.setManagerListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 both when unbound and when the call throws, so a 0 result does not show whether
	 * the service answered.
	 */
	public static int getPlayDuration() {
		if (checkServiceBound()) {
			try {
				return service.getPlayDuration();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static int getPlayPosition() {
		if (checkServiceBound()) {
			try {
				return service.getPlayPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Millisecond forms of the two getters above, with 0L as fallback.
	 */
	public static long getPlayDurationMs() {
		if (checkServiceBound()) {
			try {
				return service.getPlayDurationMs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0L;
	}

	public static long getPlayPositionMs() {
		if (checkServiceBound()) {
			try {
				return service.getPlayPositionMs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0L;
	}

	/**
	 * Service's play status code, or 0 when unbound or on failure; getRecordStatus below follows
	 * the same rule.
	 */
	public static int getStatus() {
		if (checkServiceBound()) {
			try {
				return service.getPlayStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static int getRecordStatus() {
		if (checkServiceBound()) {
			try {
				return service.getRecordStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static void pause() {
		if (checkServiceBound()) {
			try {
				service.pausePlay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * msec goes to the service unchanged; no range check happens here.
	 */
	public static void seekTo(int msec) {
		if (checkServiceBound()) {
			try {
				service.seekTo(msec);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the source on a new thread, so this returns before the service has taken the path and
	 * no failure reaches the caller.
	 */
	public static void setLocalPlaySource(final String path) {
		LogUtils.debug("KtvServiceUtil", "setLocalPlaySource1");
		if (checkServiceBound()) {
			// Copied to a local so the thread uses the binder held at this moment, even if the
			// static field is cleared by a disconnect or unbind before it runs.
			final PlayerService service = KtvServiceUtil.service;
			Thread playThread = new Thread(new Runnable() {
				public void run() {
					try {
						LogUtils.debug("KtvServiceUtil", "setLocalPlaySource2");
						service.setPlaySource(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			playThread.setName("PlayerServiceUtil setLocalPlaySource");
			// 10 is Thread.MAX_PRIORITY.
			playThread.setPriority(10);
			playThread.start();
		}
	}

	/**
	 * Same threading and local copy as setLocalPlaySource, passing musichash to playOnline.
	 */
	public static void setNetPlaySource(final String musichash) {
		LogUtils.debug("KtvServiceUtil", "setNetPlaySource1");
		if (checkServiceBound()) {
			LogUtils.debug("KtvServiceUtil", "setNetPlaySource2");
			final PlayerService service = KtvServiceUtil.service;
			Thread playThread = new Thread(new Runnable() {
				public void run() {
					try {
						service.playOnline(musichash);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			playThread.setName("PlayerServiceUtil setNetPlaySource");
			playThread.setPriority(10);
			playThread.start();
		}
	}

	public static void setPlayVolume(int volume) {
		if (checkServiceBound()) {
			try {
				service.setPlayVolume2(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setRecordVolume(int volume) {
		if (checkServiceBound()) {
			try {
				service.setRecordVolume2(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only forwards the call; nothing here checks that a source was set first.
	 */
	public static void startPlay() {
		LogUtils.info("KtvServiceUtil", "startPlay1");
		if (checkServiceBound()) {
			try {
				LogUtils.info("KtvServiceUtil", "startPlay2");
				service.startPlay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * format and path are passed through without checks.
	 */
	public static void startRecord(String path, int format) {
		LogUtils.info("KtvServiceUtil", "startRecord1");
		if (checkServiceBound()) {
			try {
				LogUtils.info("KtvServiceUtil", "startRecord2");
				service.startRecord2(path, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the accompaniment path and the output path in that order.
	 */
	public static void startRecordWithAccompaniment(String accompanyPath, String path, int format) {
		LogUtils.info("KtvServiceUtil", "startRecord f1");
		if (checkServiceBound()) {
			try {
				LogUtils.info("KtvServiceUtil", "startRecord f2");
				service.startRecordWithAccompaniment(accompanyPath, path, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopRecord() {
		if (checkServiceBound()) {
			try {
				service.stopRecord2();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void pauseRecord() {
		if (checkServiceBound()) {
			try {
				service.pauseRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void resumeRecord() {
		if (checkServiceBound()) {
			try {
				service.resumeRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopConvert() {
		if (checkServiceBound()) {
			try {
				service.stopConvert();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a conversion from sourcePath to destPath; progress can be read through
	 * getConvertPositionMs and getConvertDurationMs.
	 */
	public static void convertFile(String sourcePath, String destPath) {
		if (checkServiceBound()) {
			try {
				service.startConvert(sourcePath, destPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Even release needs a bound service; while unbound it only begins a rebind.
	 */
	public static void release() {
		if (checkServiceBound()) {
			try {
				service.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static long getConvertPositionMs() {
		if (checkServiceBound()) {
			try {
				return service.getConvertPositionMs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0L;
	}

	public static long getConvertDurationMs() {
		if (checkServiceBound()) {
			try {
				return service.getConvertDurationMs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0L;
	}

	/**
	 * Returns 0.0F when unbound or on failure, as getPlayRate below does.
	 */
	public static float getRecordRate() {
		if (checkServiceBound()) {
			try {
				return service.getRecordVolumeRate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0.0F;
	}

	public static float getPlayRate() {
		if (checkServiceBound()) {
			try {
				return service.getPlayVolumeRate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0.0F;
	}

	/**
	 * Sends both rates in one call, record rate first.
	 */
	public static void setRates(float recordRate, float playRate) {
		if (checkServiceBound()) {
			try {
				service.setVolumeRates(recordRate, playRate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * step goes unchanged to setVoiceMoveStep2.
	 */
	public static void setPlaySpeed(int step) {
		if (checkServiceBound()) {
			try {
				service.setVoiceMoveStep2(step);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Service's result for the preset, or 0 when unbound or on failure.
	 */
	public static int setEffect(int type) {
		if (checkServiceBound()) {
			try {
				return service.setReverbPreset(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static int setPitchSemiTones(int newTone) {
		if (checkServiceBound()) {
			try {
				// Logged before the call, so the requested tone shows in the log even when the
				// call throws.
				LogUtils.info("KtvServiceUtil", "setPitchSemiTones: " + newTone);
				return service.setPitch(newTone);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static void addPlayerListener(AskStopListener listener) {
		if (checkServiceBound()) {
			try {
				service.setAskStopListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopPlay() {
		if (checkServiceBound()) {
			try {
				service.stopPlay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setLocalMode(boolean isLocal) {
		if (checkServiceBound()) {
			try {
				service.setLocal(isLocal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isPlaying() {
		if (checkServiceBound()) {
			try {
				return service.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void applyArticulation() {
		if (checkServiceBound()) {
			try {
				service.applyArticulation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setHeadsetState(int hasheadset) {
		if (checkServiceBound()) {
			try {
				service.setHeadsetMode(hasheadset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When unbound or on failure this returns null, not defaultValue; defaultValue is only passed
	 * to the service.
	 */
	public static String getString(String key, String defaultValue) {
		if (checkServiceBound()) {
			try {
				return service.getString(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void putString(String key, String value) {
		if (checkServiceBound()) {
			try {
				service.putString(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Likewise 0 rather than defaultValue when unbound; getLong and getBoolean below fall back to
	 * 0L and false the same way.
	 */
	public static int getInt(String key, int defaultValue) {
		if (checkServiceBound()) {
			try {
				return service.getInt(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static void putInt(String key, int value) {
		if (checkServiceBound()) {
			try {
				service.putInt(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static long getLong(String key, long defaultValue) {
		if (checkServiceBound()) {
			try {
				return service.getLong(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0L;
	}

	public static void putLong(String key, long value) {
		if (checkServiceBound()) {
			try {
				service.putLong(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		if (checkServiceBound()) {
			try {
				return service.getBoolean(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void putBoolean(String key, boolean value) {
		if (checkServiceBound()) {
			try {
				service.putBoolean(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean putStringList(String key, List<String> value) {
		if (checkServiceBound()) {
			try {
				// The service is not called when key is null or empty or when CollectionUtils
				// reports the list empty; the method then returns false, as it does when unbound.
				if ((!TextUtils.isEmpty(key)) && (!CollectionUtils.isEmpty(value))) {
					return service.putStringList(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Unlike getString and getSongList, the fallback is a new empty list, so callers may iterate
	 * it without a null check.
	 */
	public static List getStringList(String key) {
		if (checkServiceBound()) {
			try {
				return service.getStringList(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList();
	}

	/**
	 * Null when unbound or on failure, so callers must check before iterating.
	 */
	public static List<SongInfo> getSongList() {
		if (checkServiceBound()) {
			try {
				return service.getAllSongs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static SongInfo getSongInfo(int songId) {
		if (checkServiceBound()) {
			try {
				return service.getSongById(songId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * -1 when unbound or on failure; otherwise whatever the service returns.
	 */
	public static int addSong(SongInfo songInfo) {
		if (checkServiceBound()) {
			try {
				return service.addSong(songInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Same -1 fallback as addSong.
	 */
	public static int removeSong(int songId) {
		if (checkServiceBound()) {
			try {
				return service.removeSong(songId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Variant that also passes acctone; saveRecordSimple below omits it. Both return false when
	 * unbound or on failure.
	 */
	public static boolean saveRecord(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshenMove, int acctone, SongInfo song) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.saveRecord(userId, recordFilePath, songTime, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshenMove, acctone, song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public static boolean saveRecordSimple(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshenMove, SongInfo song) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.saveRecordSimple(userId, recordFilePath, songTime, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshenMove, song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * False when unbound, on failure, or when the service reports false.
	 */
	public static boolean deleteRecordFile(String recordFilePath) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.deleteRecordFile(recordFilePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Does not touch the bound service, so it works before binding and after unbind; a new loader
	 * is built for each call.
	 */
	public static LocalSongInfo loadLocalSongInfo(Context context, String recordPath) {
		return new LocalSongLoader(context).load(recordPath);
	}

	/**
	 * The update methods below share this shape: false when unbound or on failure, else the
	 * service's own result.
	 */
	public static boolean updateOpusHash(int id, String opusHash) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.updateOpusHash(id, opusHash);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public static boolean updateOpusId(int id, long opusId) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.updateOpusId(id, opusId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public static boolean updateShareDescription(int id, String shareDescrip) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.updateShareDescription(id, shareDescrip);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Forwards to updateOpusState.
	 */
	public static boolean updateState(int id, int state) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.updateOpusState(id, state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Deletes by opusId through removeOpus, while the update methods above take an int id.
	 */
	public static boolean deleteOpus(long opusId) {
		boolean flag = false;
		if (checkServiceBound()) {
			try {
				flag = service.removeOpus(opusId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 0 when unbound or on failure.
	 */
	public static int getPlayerOwner() {
		if (checkServiceBound()) {
			try {
				return service.getPlayerOwner();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Receives bind callbacks from the system; one instance, held in connection, serves every
	 * rebind.
	 */
	private static class BindConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogUtils.info("KtvServiceUtil", "onServiceConnected");
			synchronized (KtvServiceUtil.lock) {
				// The broadcast is sent only after the binder is stored, so code reacting to it
				// finds service already set.
				KtvServiceUtil.service = PlayerService.BinderStub.asInterface(service);
				KtvServiceUtil.context.sendBroadcast(new Intent("com.zaltatro.ktv.action.backgroundStarted"));
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// The connection object is kept, and the next forwarding call begins a rebind through
			// checkServiceBound unless exited.
			KtvServiceUtil.service = null;
		}
	}
}
