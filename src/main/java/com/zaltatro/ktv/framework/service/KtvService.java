/*
 * Android service that gives bound clients access to the player, preferences, song table and
 * recording store through ServiceStub. ServiceStub forwards each call to one of two lazily built
 * delegates: PlayerService2 for playback, recording and conversion, and ServiceDelegates for
 * preferences, songs and records. Calls that start or stop playback or recording first claim or
 * give back an owner id in the shared PlayerOwnerManager: 3 around playback and 4 around
 * recording. onStartCommand handles command strings sent with a start intent and rebroadcasts each
 * one. onCreate and onDestroy register and unregister the headset receiver.
 */
package com.zaltatro.ktv.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.headset.HeadsetManager;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.notification.NotificationCreatorRegistry;
import com.zaltatro.common.notification.PlayerOwnerObserver;
import com.zaltatro.common.player.PlayerOwnerManager;
import com.zaltatro.ktv.android.notification.KtvNotificationManager;
import com.zaltatro.ktv.android.notification.NotificationActions;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.headset.KtvHeadsetReceiver;

import java.util.List;

public class KtvService extends Service {
    /**
     * Created by ensureDelegates and set back to null by releasePlayer on unbind or destroy. Every
     * stub player call re-runs ensureDelegates, so a released player is rebuilt on the next call.
     */
    private PlayerService2 playerDelegate = null;
    /**
     * Built once by ensureDelegates and never cleared in this class, so after onCreate or onBind
     * it is non-null for the preference, song and record calls that skip the null check.
     */
    private ServiceDelegates serviceDelegates = null;
    /**
     * At most one owner observer is registered at a time; addOwnerListener creates it, and
     * removeOwnerListener or onDestroy drops it.
     */
    private PlayerOwnerObserver ownerListener = null;
    private KtvHeadsetReceiver headsetReceiver = null;

    /**
     * Returns a fresh ServiceStub for each bind; all stubs share this service's delegates.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug("KtvService", "KtvService onBind");
        ensureDelegates();
        return new ServiceStub();
    }

    /**
     * Releases and drops the player when clients unbind, so the next bind or call creates a new
     * PlayerService2; the preference and song delegate is kept.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug("KtvService", "KtvService onUnbind");
        releasePlayer();
        return super.onUnbind(intent);
    }

    /**
     * Delegates are built before components are registered and before the service_create broadcast
     * is sent, so they already exist by the time the broadcast goes out.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug("KtvService", "KtvService onCreate");
        ensureDelegates();
        registerServiceComponents();
        sendServiceCreatedBroadcast();
    }

    /**
     * The receiver is kept in a field so onDestroy can unregister the same instance; the
     * notification creator is registered under id 1 in the shared registry.
     */
    private void registerServiceComponents() {
        headsetReceiver = new KtvHeadsetReceiver(getApplicationContext());
        HeadsetManager.getInstance().register(headsetReceiver);
        NotificationActions creator = new NotificationActions(getApplicationContext());
        NotificationCreatorRegistry.getInstance(getApplicationContext()).registerCreator(1, creator);
    }

    private void sendServiceCreatedBroadcast() {
        Intent intent = new Intent("com.zaltatro.ktv.action.service_create");
        sendBroadcast(intent);
    }

    /**
     * Handles the command extra of a start intent. With START_STICKY the system can restart the
     * service with a null intent, which the null check skips. Every non-null intent, including one
     * with no command or an unknown command, ends in an action_headset_control broadcast carrying
     * the command string.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("KtvService", "KtvService onStartCommand");
        ensureDelegates();
        if (intent != null) {
            // cmd is null when the intent has no command extra. Each comparison puts the constant
            // first, so a null cmd matches nothing and goes straight to the broadcast.
            String cmd = intent.getStringExtra("command");
            // Toggle: status 3, which isPlaying also counts as playing, pauses playback. Any other
            // status claims owner 3 before starting, so the owner manager learns of playback
            // before it begins.
            if ("togglepause".equals(cmd)
                    || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(cmd)) {
                if (playerDelegate != null) {
                    if (playerDelegate.getPlayStatus() == 3) {
                        playerDelegate.pausePlay();
                    } else {
                        requestPlayerOwner(3);
                        playerDelegate.startPlay();
                    }
                }
            } else if ("pause".equals(cmd)) {
                // Pause acts only while the status is 3, and then refreshes the notification with
                // false; the toggle branch does not refresh it.
                if (playerDelegate != null && playerDelegate.getPlayStatus() == 3) {
                    playerDelegate.pausePlay();
                    KtvNotificationManager.getInstance().updateNotification(false);
                }
            } else if ("stop".equals(cmd)) {
                // Stop also acts only at status 3, and gives up owner 3 before stopping; at any
                // other status the owner is kept.
                if (playerDelegate != null && playerDelegate.getPlayStatus() == 3) {
                    releasePlayerOwner(3);
                    playerDelegate.stopPlay();
                }
            } else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(cmd)) {
                // Exit request from the status bar; the broadcast below is still sent afterwards.
                KGCommonApplication.exitApp(getApplicationContext());
            }
            Intent intent1 = new Intent("com.zaltatro.ktv.action.action_headset_control");
            intent1.putExtra("command", cmd);
            sendBroadcast(intent1);
        }
        return START_STICKY;
    }

    /**
     * Unregisters the same receiver instance created in onCreate, and removes the owner observer
     * so PlayerOwnerManager no longer calls back into a destroyed service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug("KtvService", "KtvService onDestroy");
        releasePlayer();
        removeOwnerListener();
        HeadsetManager.getInstance().unregister(headsetReceiver);
    }

    /**
     * Releases the player and nulls the field so ensureDelegates builds a new one; because of the
     * null check, calling it twice does nothing extra.
     */
    private void releasePlayer() {
        if (playerDelegate != null) {
            playerDelegate.release();
            playerDelegate = null;
        }
    }

    /**
     * Thin wrapper over the shared PlayerOwnerManager; the owner ids passed in this class are 3
     * for playback calls and 4 for recording calls.
     */
    private void requestPlayerOwner(int owner) {
        PlayerOwnerManager.getInstance().requestOwner(owner);
    }

    private void releasePlayerOwner(int owner) {
        PlayerOwnerManager.getInstance().releaseOwner(owner);
    }

    /**
     * Registers one PlayerOwnerManager observer that reports the current owner id to the given
     * remote listener on each change. If an observer is already registered, the new listener is
     * ignored, so a second client must call removeOwnerListener first. A RemoteException from the
     * listener, for example when the client process has died, is caught inside the callback so it
     * never reaches PlayerOwnerManager.
     */
    private void addOwnerListener(final OnPlayerOwnerChangedListener listener) {
        if (ownerListener == null) {
            ownerListener = new PlayerOwnerObserver() {
                @Override
                public void onOwnerChanged() {
                    try {
                        // The listener is checked on every callback because the captured parameter
                        // may be null.
                        if (listener != null) {
                            int currentOwner = PlayerOwnerManager.getInstance().getCurrentOwner();
                            LogUtils.debug("KtvService", "OnPlayerOwnerChanged currentOwner: " + currentOwner);
                            listener.onPlayerOwnerChanged(currentOwner);
                        }
                    } catch (RemoteException e) {
                    }
                }
            };
            PlayerOwnerManager.getInstance().addObserver(ownerListener);
        }
    }

    /**
     * Removing the observer and nulling the field lets addOwnerListener register a new one.
     */
    private void removeOwnerListener() {
        if (ownerListener != null) {
            PlayerOwnerManager.getInstance().removeObserver(ownerListener);
            ownerListener = null;
        }
    }

    /**
     * Creates whichever delegate is missing. The unlocked check skips the lock on the common path,
     * and the second checks inside the lock stop two binder threads from each building a delegate.
     * The lock is the class object, so it is shared by every instance of this service.
     */
    private void ensureDelegates() {
        if (playerDelegate == null || serviceDelegates == null) {
            LogUtils.debug("KtvService", "checkHasInitDelegates need reInit");
            synchronized (KtvService.class) {
                if (playerDelegate == null) {
                    playerDelegate = new PlayerService2(this);
                }
                if (serviceDelegates == null) {
                    serviceDelegates = new ServiceDelegates(this);
                }
            }
        }
    }

    /**
     * Binder implementation returned from onBind. Player methods call ensureDelegates, then guard
     * on playerDelegate and return 0, 0f or false when there is none. Preference, song and record
     * methods go straight to serviceDelegates.
     */
    private class ServiceStub extends PlayerService.BinderStub {

        /**
         * Listeners are handed to the current PlayerService2 instance; the service itself keeps no
         * copy of them.
         */
        @Override
        public void setCompletionListener(CompletionListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setCompletionListener(listener);
            }
        }

        @Override
        public void setErrorListener(ErrorListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setErrorListener(listener);
            }
        }

        public void setInfoListener(InfoListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setInfoListener(listener);
            }
        }

        @Override
        public void setPreparedListener(OnPlayerPreparedListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setPreparedListener(listener);
            }
        }

        @Override
        public void setStartRecordListener(OnPlayerStartRecordListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setStartRecordListener(listener);
            }
        }

        @Override
        public void setStartConvertListener(OnPlayerStartConvertListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setStartConvertListener(listener);
            }
        }

        @Override
        public void setConvertCompletionListener(ConvertCompletionListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setConvertCompletionListener(listener);
            }
        }

        @Override
        public void setManagerListener(ManagerListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setManagerListener(listener);
            }
        }

        /**
         * Getters fall back to 0 when no player exists, and a caller cannot tell that apart from a
         * real zero.
         */
        @Override
        public int getPlayDuration() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getPlayDuration() : 0;
        }

        @Override
        public int getPlayPosition() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getPlayPosition() : 0;
        }

        /**
         * The Ms variants return long values from the player, while getPlayDuration and
         * getPlayPosition return int.
         */
        @Override
        public long getPlayDurationMs() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getPlayDurationMs() : 0;
        }

        @Override
        public long getPlayPositionMs() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getPlayPositionMs() : 0;
        }

        @Override
        public int getPlayStatus() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getPlayStatus() : 0;
        }

        public int getRecordPitch() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getRecordPitch() : 0;
        }

        /**
         * Derived from getPlayStatus, so it goes through ensureDelegates there and is false when
         * no player exists, because the fallback status is 0.
         */
        @Override
        public boolean isPlaying() throws RemoteException {
            return getPlayStatus() == 3;
        }

        @Override
        public int getRecordStatus() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getRecordStatus() : 0;
        }

        public int getVideoHeight() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getVideoHeight() : 0;
        }

        public int getVideoWidth() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getVideoWidth() : 0;
        }

        /**
         * Pausing keeps owner 3; stopPlay and the stop command are the ones that release it.
         */
        @Override
        public void pausePlay() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.pausePlay();
            }
        }

        /**
         * Releases the delegate but leaves the field set, unlike the service's releasePlayer.
         * ensureDelegates therefore does not build a new player, and later calls go to the
         * released one.
         */
        @Override
        public void release() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.release();
            }
        }

        /**
         * The video calls render2 and setArea2 are forwarded unchanged and claim no owner id.
         */
        public void render2() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.render2();
            }
        }

        @Override
        public void seekTo(int msec) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.seekTo(msec);
            }
        }

        /**
         * Command codes go to the player unchanged; this layer does not check them.
         */
        public void sendCommand(int cmd) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.sendCommand(cmd);
            }
        }

        public void setArea2(int x, int y, int width, int height) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setArea2(x, y, width, height);
            }
        }

        /**
         * Setting a source claims owner 3 before the path reaches the player, as playOnline and
         * startPlay also do.
         */
        @Override
        public void setPlaySource(String path) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                requestPlayerOwner(3);
                playerDelegate.setPlaySource(path);
            }
        }

        @Override
        public void playOnline(String musichash) throws RemoteException {
            //在线播放
            LogUtils.debug("KtvService", "setNetPlaySource:" + musichash);
            ensureDelegates();
            if (playerDelegate != null) {
                requestPlayerOwner(3);
                playerDelegate.playOnline(musichash);
            }
        }

        @Override
        public void setPlayVolume2(int volume) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setPlayVolume2(volume);
            }
        }

        @Override
        public void setRecordVolume2(int volume) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setRecordVolume2(volume);
            }
        }

        @Override
        public void startPlay() throws RemoteException {
            LogUtils.debug("KtvService", "startPlay");
            ensureDelegates();
            if (playerDelegate != null) {
                requestPlayerOwner(3);
                playerDelegate.startPlay();
            }
        }

        /**
         * Recording claims owner 4 rather than 3, and resumeRecord claims it again; pauseRecord
         * keeps it, and stopRecord2 gives it back.
         */
        @Override
        public void startRecord2(String path, int format) throws RemoteException {
            LogUtils.debug("KtvService", "startRecord");
            ensureDelegates();
            if (playerDelegate != null) {
                requestPlayerOwner(4);
                playerDelegate.startRecord2(path, format);
            }
        }

        @Override
        public void startRecordWithAccompaniment(String accompanyPath, String path, int format) throws RemoteException {
            LogUtils.debug("KtvService", "startRecordWithAcc");
            ensureDelegates();
            if (playerDelegate != null) {
                requestPlayerOwner(4);
                playerDelegate.startRecordWithAccompaniment(accompanyPath, path, format);
            }
        }

        /**
         * Owner 3 is released before the player stops, so the release has already happened even if
         * stopPlay throws.
         */
        @Override
        public void stopPlay() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                releasePlayerOwner(3);
                playerDelegate.stopPlay();
            }
        }

        @Override
        public void stopRecord2() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                releasePlayerOwner(4);
                playerDelegate.stopRecord2();
            }
        }

        @Override
        public void pauseRecord() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.pauseRecord();
            }
        }

        @Override
        public void resumeRecord() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                requestPlayerOwner(4);
                playerDelegate.resumeRecord();
            }
        }

        /**
         * Starting and stopping a conversion claim no owner id, unlike playback and recording.
         */
        @Override
        public void startConvert(String sourcePath, String destPath) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.startConvert(sourcePath, destPath);
            }
        }

        @Override
        public void stopConvert() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.stopConvert();
            }
        }

        /**
         * Conversion progress is reported through these two getters, which return 0 when no player
         * exists.
         */
        @Override
        public long getConvertPositionMs() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getConvertPositionMs() : 0;
        }

        @Override
        public long getConvertDurationMs() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getConvertDurationMs() : 0;
        }

        @Override
        public float getRecordVolumeRate() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getRecordVolumeRate() : 0f;
        }

        /**
         * This getter, applyArticulation and setPitch do not call ensureDelegates, unlike the
         * others. After releasePlayer they return 0f or 0 until some other call rebuilds the
         * player.
         */
        @Override
        public float getPlayVolumeRate() throws RemoteException {
            return playerDelegate != null ? playerDelegate.getPlayVolumeRate() : 0f;
        }

        @Override
        public void setVolumeRates(float recordRate, float playRate) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setVolumeRates(recordRate, playRate);
            }
        }

        @Override
        public void setVoiceMoveStep2(int step) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setVoiceMoveStep2(step);
            }
        }

        @Override
        public int setReverbPreset(int type) throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.setReverbPreset(type) : 0;
        }

        @Override
        public int applyArticulation() throws RemoteException {
            return playerDelegate != null ? playerDelegate.applyArticulation() : 0;
        }

        @Override
        public int setPitch(int newPitch) throws RemoteException {
            return playerDelegate != null ? playerDelegate.setPitch(newPitch) : 0;
        }

        @Override
        public void setAskStopListener(AskStopListener listener) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setAskStopListener(listener);
            }
        }

        /**
         * stopOtherPlayers only forwards to the player and does not touch PlayerOwnerManager.
         */
        public void stopOtherPlayers() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.stopOtherPlayers();
            }
        }

        @Override
        public void setLocal(boolean isLocal) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setLocal(isLocal);
            }
        }

        public boolean isLocal() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.isLocal() : false;
        }

        public int getManagerState() throws RemoteException {
            ensureDelegates();
            return playerDelegate != null ? playerDelegate.getManagerState() : 0;
        }

        /**
         * releaseManager goes to the player without releasing any owner id.
         */
        public void releaseManager() throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.releaseManager();
            }
        }

        @Override
        public void setHeadsetMode(int hasheadset) throws RemoteException {
            ensureDelegates();
            if (playerDelegate != null) {
                playerDelegate.setHeadsetMode(hasheadset);
            }
        }

        /**
         * Preference calls use the store from ServiceDelegates, which exists from onBind on
         * because serviceDelegates is never cleared; these calls and the song calls below run
         * without ensureDelegates.
         */
        @Override
        public String getString(String key, String defaultValue) throws RemoteException {
            return serviceDelegates.getPreferences().getString(key, defaultValue);
        }

        @Override
        public void putString(String key, String value) throws RemoteException {
            serviceDelegates.getPreferences().putString(key, value);
        }

        @Override
        public int getInt(String key, int defaultValue) throws RemoteException {
            return serviceDelegates.getPreferences().getInt(key, defaultValue);
        }

        @Override
        public void putInt(String key, int value) throws RemoteException {
            serviceDelegates.getPreferences().putInt(key, value);
        }

        @Override
        public long getLong(String key, long defaultValue) throws RemoteException {
            return serviceDelegates.getPreferences().getLong(key, defaultValue);
        }

        @Override
        public void putLong(String key, long value) throws RemoteException {
            serviceDelegates.getPreferences().putLong(key, value);
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) throws RemoteException {
            return serviceDelegates.getPreferences().getBoolean(key, defaultValue);
        }

        @Override
        public void putBoolean(String key, boolean value) throws RemoteException {
            serviceDelegates.getPreferences().putBoolean(key, value);
        }

        public float getFloat(String key, float defaultValue) throws RemoteException {
            return serviceDelegates.getPreferences().getFloat(key, defaultValue);
        }

        public void putFloat(String key, float value) throws RemoteException {
            serviceDelegates.getPreferences().putFloat(key, value);
        }

        @Override
        public boolean putStringList(String key, List<String> value) throws RemoteException {
            return serviceDelegates.getPreferences().putStringList(key, value);
        }

        @Override
        public List getStringList(String key) throws RemoteException {
            return serviceDelegates.getPreferences().getStringList(key);
        }

        /**
         * Song table calls pass straight through to the songs delegate and return its results
         * unchanged.
         */
        @Override
        public List<SongInfo> getAllSongs() throws RemoteException {
            return serviceDelegates.getSongs().getAllSongs();
        }

        @Override
        public SongInfo getSongById(int songId) throws RemoteException {
            return serviceDelegates.getSongs().getSongById(songId);
        }

        @Override
        public int addSong(SongInfo songInfo) throws RemoteException {
            return serviceDelegates.getSongs().addSong(songInfo);
        }

        /**
         * addSongWithId returns a long from the songs delegate, whereas addSong returns an int.
         */
        public long addSongWithId(SongInfo songInfo) throws RemoteException {
            return serviceDelegates.getSongs().addSongWithId(songInfo);
        }

        public void setDownloadId(String hashKey, int downloadId) throws RemoteException {
            serviceDelegates.getSongs().setDownloadId(hashKey, downloadId);
        }

        /**
         * Removal by hash and clearSongHash return nothing, so callers get no result for the
         * change.
         */
        public void removeSongByHash(String hashKey) throws RemoteException {
            serviceDelegates.getSongs().removeSongByHash(hashKey);
        }

        public void removeSongsByHash(List<String> hashKeys) throws RemoteException {
            serviceDelegates.getSongs().removeSongsByHash(hashKeys);
        }

        public int updateSong(SongInfo songInfo) throws RemoteException {
            return serviceDelegates.getSongs().updateSong(songInfo);
        }

        @Override
        public int removeSong(int songId) throws RemoteException {
            return serviceDelegates.getSongs().removeSong(songId);
        }

        public void clearSongHash(String hashKey) throws RemoteException {
            serviceDelegates.getSongs().clearSongHash(hashKey);
        }

        /**
         * saveRecordLegacy and saveRecord call ensureDelegates before reaching the records
         * delegate; the other record calls do not, and rely on serviceDelegates having been set up
         * at bind time.
         */
        @Deprecated
        public boolean saveRecordLegacy(long userId, String recordFilePath, long songTime, int audioEffect, int volume, SongInfo songInfo) throws RemoteException {
            ensureDelegates();
            return serviceDelegates.getRecords().saveRecordLegacy(userId, recordFilePath, songTime, audioEffect, volume, songInfo);
        }

        @Override
        public boolean saveRecord(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshen_move, int acctone, SongInfo songInfo) throws RemoteException {
            ensureDelegates();
            return serviceDelegates.getRecords().saveRecord(userId, recordFilePath, songTime, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshen_move, acctone, songInfo);
        }

        @Override
        public boolean saveRecordSimple(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshen_move, SongInfo songInfo) throws RemoteException {
            return serviceDelegates.getRecords().saveRecordSimple(userId, recordFilePath, songTime, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshen_move, songInfo);
        }

        @Deprecated
        public boolean saveRecordBasic(long userId, String recordFilePath, long songTime, SongInfo songInfo) throws RemoteException {
            return serviceDelegates.getRecords().saveRecordBasic(userId, recordFilePath, songTime, songInfo);
        }

        @Override
        public boolean deleteRecordFile(String recordFilePath) throws RemoteException {
            return serviceDelegates.getRecords().deleteRecordFile(recordFilePath);
        }

        @Override
        public boolean updateOpusHash(int id, String opusHash) throws RemoteException {
            return serviceDelegates.getRecords().updateOpusHash(id, opusHash);
        }

        @Override
        public boolean updateOpusId(int id, long opusId) throws RemoteException {
            return serviceDelegates.getRecords().updateOpusId(id, opusId);
        }

        @Override
        public boolean updateShareDescription(int id, String shareDescrip) throws RemoteException {
            return serviceDelegates.getRecords().updateShareDescription(id, shareDescrip);
        }

        @Override
        public boolean updateOpusState(int id, int state) throws RemoteException {
            return serviceDelegates.getRecords().updateOpusState(id, state);
        }

        @Override
        public boolean removeOpus(long opusId) throws RemoteException {
            return serviceDelegates.getRecords().removeOpus(opusId);
        }

        /**
         * Client-facing wrappers for the service's single owner observer, so the one-listener rule
         * of the outer addOwnerListener applies here too.
         */
        public void addOwnerListener(OnPlayerOwnerChangedListener listener) throws RemoteException {
            KtvService.this.addOwnerListener(listener);
        }

        public void removeOwnerListener() throws RemoteException {
            KtvService.this.removeOwnerListener();
        }

        /**
         * Reads the current owner id directly from PlayerOwnerManager without touching the
         * delegates, so it answers even when no player exists.
         */
        @Override
        public int getPlayerOwner() throws RemoteException {
            return PlayerOwnerManager.getInstance().getCurrentOwner();
        }
    }


}
