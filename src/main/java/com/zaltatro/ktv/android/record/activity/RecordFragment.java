/*
 * Runs the recording screen: it records the voice either over a downloaded accompaniment with
 * scrolling lyrics, or alone against a five-minute timer, and then hands the take to
 * RecordPlayFragment. When the arguments carry a song, initFromArguments looks for a local
 * accompaniment file or else queries the song status and downloads it, and onDownloadInfoChanged
 * carries the flow on once the matching download finishes. Within this class, recording starts
 * only from the thread launched by startCountdown, which counts 3 to 1 before calling
 * startRecording. Player callbacks, a 60 ms progress runnable on uiHandler, a phone-state listener
 * and two headset receivers all read and change the shared hasSong, isRecording, totalDuration and
 * songPath fields. A take ends with stopRecording followed by goToPlayFragment, and onDestroyView
 * tears down downloads, the countdown, listeners and the wake lock.
 */
package com.zaltatro.ktv.android.record.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.common.base.OfflineSettingDialog;
import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.env.EnvChecker;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.framework.lyric.FullScreenLyricView;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.download.KtvDownloadManager;
import com.zaltatro.ktv.android.common.guide.GuideOverlay;
import com.zaltatro.ktv.android.common.location.CountDownTimer;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.widget.KtvCircleProgress;
import com.zaltatro.ktv.android.common.widget.KtvThreePointView;
import com.zaltatro.ktv.android.notification.KtvNotificationManager;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.api.profile.ReportErrorLyricsRequest;
import com.zaltatro.ktv.android.song2.RecordPlaySongRequest;
import com.zaltatro.ktv.android.song2.SongStatusRequest;
import com.zaltatro.ktv.android.record.controller.AccompanyToneController;
import com.zaltatro.ktv.android.record.controller.AudioSettings;
import com.zaltatro.ktv.android.record.controller.EffectPanelController;
import com.zaltatro.ktv.android.record.controller.RecordReadyController;
import com.zaltatro.ktv.android.song.SongLyricHelper;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;
import com.zaltatro.ktv.framework.service.AskStopListener;
import com.zaltatro.ktv.framework.service.CompletionListener;
import com.zaltatro.ktv.framework.service.ErrorListener;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.KtvServiceUtil;
import com.zaltatro.ktv.framework.service.OnPlayerPreparedListener;
import com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.song.Newsongs;

import java.io.File;

/**
 * 录歌界面
 */
public class RecordFragment extends KtvBaseFragment implements View.OnClickListener {

    /**
     * Kept as a field so onDestroyView can detach phoneStateListener with LISTEN_NONE.
     */
    private TelephonyManager telephonyManager;
    // 录音路径
    private String recordPath;
    /**
     * Used by the countdown thread to re-enable the toolbar 1.5 s after recording starts; it is
     * separate from uiHandler, so uiHandler.removeCallbacksAndMessages(null) does not drop that
     * post.
     */
    private Handler handler = new Handler();
    private int countdownValue;
    /**
     * Tick length in milliseconds for the a cappella CountDownTimer built in startRecording, so
     * the progress bar and time text move once per second in that mode.
     */
    private int countdownInterval = 1 * 1000;

    /**
     * Null when the arguments carry no song; loadLyric, hasLocalFile, reportLyric and the download
     * code dereference it and are reached only on the accompanied path.
     */
    private SongInfo songInfo;
    /**
     * Starts as the download directory plus the hash key, then is replaced by the file that
     * hasLocalFile finds or by the path a FINISHED download reports; repeatRecording and
     * finishRecording refuse to act while this path does not exist.
     */
    private String songPath;
    /**
     * Size of the local accompaniment file as returned by FileUtil.getFileSize, set by
     * hasLocalFile and copied into songInfo by loadSongState.
     */
    private int localTone;

    // 歌词第一个字的起始时间
    private long lyricStartTime;
    private boolean countdownStarted = false;

    /**
     * Every take, with or without accompaniment, is recorded to this single path, and
     * goToPlayFragment passes it on as the record path.
     */
    private static final String tempRecordPath = KtvPaths.recordDir + "temp_m4a";

    /**
     * Exists only for a cappella takes; pausePlayback, resumePlayback and the ask-stop callback
     * check hasSong and null before touching it.
     */
    private com.zaltatro.ktv.android.common.location.CountDownTimer countDownTimer;

    private ImageLoader imageLoader;

    // titlebar
    private TextView titleText;
    private Button titleLeftButton;
    private Button titleRightButton;

    // 歌词面板
    private FullScreenLyricView lyricView;
    /**
     * Holds the parsed lyric data and the current time; lyricView is registered with it in
     * initViews, and updateProgress feeds it the play position.
     */
    private LyricManager lyricController;
    private TextView lrcReportView;

    private View bottomLayout;
    private TextView songText;
    private TextView singerText;
    private TextView timeText;
    private ProgressBar playProgressBar;

    private View recordMainLayout;
    private Button repeatButton;
    private Button pauseButton;
    private Button doneButton;

    private BroadcastReceiver headsetControlReceiver;
    // 总时长
    private long totalDuration;
    // 录音前的倒数线程
    private Thread countThread;
    /**
     * Loop flag of the countdown thread, which checks it once a second; startCountdown and
     * onDestroyView set it false before interrupting the thread.
     */
    private boolean countRunning;

    /**
     * Download progress panel; while isShowing is true, onClick ignores everything but the left
     * title button, tone controls are disabled, and requestExit leaves without a confirm dialog.
     */
    private RecordReadyController recordStatusHelper;

    /**
     * Last download info whose hash matched this song, kept so the retry button in
     * showDownloadErrorDialog can restart that task by id.
     */
    private KtvDownloadInfo downloadInfo;

    /**
     * Owns the accompaniment tone controls; its enabled check is the anonymous checker passed in
     * initViews.
     */
    private AccompanyToneController accompanyToneHelper;
    // 倒数的View
    private View timerLayout;
    private KtvCircleProgress timerProgress;
    private TextView timerText;
    /**
     * Refreshed from updateProgress with the time remaining before the first sung word, offset by
     * three seconds.
     */
    private KtvThreePointView readyView;
    /**
     * Screen-bright lock created once in onViewCreated, acquired in onResume and released in
     * onPause, goToPlayFragment and onDestroyView.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set true by startRecording and resumePlayback and false by pausePlayback and stopRecording;
     * HeadsetControlReceiver decides between pause and resume from it.
     */
    private boolean isRecording = false; // 默认为没在录音
    /**
     * True when the arguments contain the song key; it switches between the accompanied path
     * (download, lyrics, player position) and the a cappella path (five-minute timer).
     */
    private boolean hasSong = false;
    private TextView lrcReloadText = null;

    /**
     * Both rates stay at 1.0 until stopRecording reads them from PlayerFacade; goToPlayFragment
     * passes them to the next fragment.
     */
    private float recordVolume = 1.0F;
    private float playVolume = 1.0F;

    /**
     * Guide overlay shown by showToneDialog; the back key dismisses it before doing anything else,
     * and goToPlayFragment closes it when leaving.
     */
    GuideOverlay exitDialog;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory pauses the take (and the a cappella timer) and asks the user to free memory.
        pausePlayback();
        ToastUtils.showLong(mActivity, "内存不足了，请清理一下内存再来唱吧");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_record_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.debug("RecordFragment onViewCreated");

        // When the environment is not ready the fragment finishes before anything is created, so
        // the null checks in onDestroyView skip most cleanup.
        if (!EnvChecker.isReady()) {
            finish();
            return;
        }

        imageLoader = new ImageLoader(mActivity, "ktv_record");

        // Must exist before initViews, which registers lyricView with it.
        lyricController = new LyricManager();
        // 监听电话状态
        telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state events are watched for the whole life of the view so a ringing or answered
        // call can pause the take.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // Only created when missing; ON_AFTER_RELEASE keeps the screen on briefly after release.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, RecordFragment.class.getName());
        }

        // The tone from the arguments is stored in AudioSettings now and pushed to the player
        // later, in onPlayerPrepared, by applyAccompanyTone.
        applyArgumentTone();
        initViews(view);
        setLyricLayerType();

        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (!DeviceUtils.isHeadsetPlugged(mActivity)) {
            ToastUtils.showLong(mActivity, "戴上耳机，录歌效果更好哦~");
        }

        // Stops any playback that was already running before this screen starts its own countdown
        // and recording.
        PlayerFacade.stopPlay();

        registerHeadsetReceivers();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Arguments are read and the flow (download or countdown) is started first; click
        // listeners are bound only afterwards.
        initFromArguments();
        bindClickListeners();
    }

    @TargetApi(11)
    private void setLyricLayerType() {
        // Lyric drawing falls back to a software layer only on API levels 11 through 19.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 20) {
            lyricView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("RecordFragment onResume");
        if (wakeLock != null) {
            // With reference counting off, acquiring on every resume still needs only one release
            // to free the lock.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        // 延时一秒再注册播放器监听
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerPlayerListeners();
            }
        }, 1000);
        // When the record status is 3 on resume, the now-playing notification is shown again.
        if (PlayerFacade.getRecordStatus() == 3) {
            reportNowPlaying();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("RecordFragment onPause");

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        LogUtils.debug("RecordFragment onFragmentResume");
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        LogUtils.debug("RecordFragment onFragmentPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtils.debug("RecordFragment onDestroyView");
        removeIgnoredView(recordMainLayout);
        removeIgnoredView(bottomLayout);
        // 取消正在进行的伴奏下载
        if (songInfo != null) {
            KtvDownloadManager instance = KtvDownloadManager.getInstance(mActivity);
            KtvDownloadInfo downloadingInfo = instance.getDownloadingInfo(songInfo.getHashKey());
            if (downloadingInfo != null) {
                if (downloadingInfo.getId() > 0) {
                    instance.cancelTask(downloadingInfo.getId());
                }
            }
        }

        // 停止倒数线程
        if (countThread != null) {
            countRunning = false;
            countThread.interrupt();
        }

        // 清除歌词
        if (lyricController != null) {
            lyricController.release();
        }
        if (imageLoader != null) {
            imageLoader.cancelAll();
            imageLoader.release();
        }

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        unregisterHeadsetReceivers();

        // Recording is stopped and every pending uiHandler post (progress loop, delayed listener
        // registration, title button re-enable) is dropped before the download panel is released.
        KtvServiceUtil.stopRecord();
        uiHandler.removeCallbacksAndMessages(null);
        if (recordStatusHelper != null) {
            recordStatusHelper.release();
        }
    }

    @Override
    public void onClick(View v) {

        // Any click first closes the tone settings popup.
        if (accompanyToneHelper != null) {
            accompanyToneHelper.hideSettings();
        }

        int id = v.getId();
        // While the download panel is visible, every click except the left title button is
        // ignored, so effects, pause, repeat and done cannot act before the accompaniment is
        // ready.
        if (!recordStatusHelper.isShowing() // 已经下载完成
                || id == R.id.common_title_left_btn) { // 强制退出
            if (id == R.id.common_title_left_btn) {
                requestExit();
            } else if (id == R.id.common_title_right_btn) {

                // The effects button is disabled for two seconds so quick repeated taps do not
                // open several effect dialogs.
                titleRightButton.setEnabled(false);
                showEffectDialog();
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        titleRightButton.setEnabled(true);
                    }
                }, 2000);

            } else if (id == R.id.repeate_btn) {
                repeatRecording();
            } else if (id == R.id.pause_btn) {
                // The button toggles on the record status: status 2 pauses and relabels to
                // continue, status 3 resumes and relabels to pause, and any other status does
                // nothing.
                int status = PlayerFacade.getRecordStatus();
                if (status == 2) {
                    pausePlayback();
                    pauseButton.setText(R.string.ktv_continue);
                } else if (status == 3) {
                    resumePlayback();
                    pauseButton.setText(R.string.ktv_pause);
                }
            } else if (id == R.id.done_btn) {
                finishRecording();
            } else if (id == R.id.ktv_lrc_report_view) {
                // Lyric reports are blocked while the countdown circle is on screen.
                boolean isCountdownShown = timerLayout != null && timerLayout.isShown();
                if (!isCountdownShown) {
                    showLyricReportDialog();
                }
            } else if (id == R.id.ktv_lrc_reload_text) {
                // The view is hidden during reload; loadLyric's callbacks show either the lyrics
                // or the reload text again.
                lyricView.setVisibility(View.GONE);
                loadLyric();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst = false;

        // The back key is always consumed: an open guide overlay is dismissed first, otherwise
        // requestExit decides between leaving and asking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitDialog != null && exitDialog.isShowing()) {
                rst = true;
                exitDialog.dismissGuide();
            } else {
                rst = true;
                requestExit();
            }
        } else {
            rst = super.onKeyDown(keyCode, event);
        }

        return rst;
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    private void applyArgumentTone() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing tone key resets the accompaniment tone to 0.
            int tone = arguments.getInt(KtvIntent.recordAccompanyToneFlag, 0);
            AudioSettings.getInstance().setAccompanyTone(tone);
        }
    }

    private void initViews(View view) {

        titleText = (TextView) view.findViewById(R.id.common_title_text);
        titleLeftButton = (Button) view.findViewById(R.id.common_title_left_btn);
        titleRightButton = (Button) view.findViewById(R.id.common_title_right_btn);
        titleText.setText("");

        recordMainLayout = view.findViewById(R.id.record_main_layout);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        addIgnoredView(recordMainLayout);
        addIgnoredView(bottomLayout);

        repeatButton = (Button) view.findViewById(R.id.repeate_btn);
        pauseButton = (Button) view.findViewById(R.id.pause_btn);
        doneButton = (Button) view.findViewById(R.id.done_btn);

        songText = (TextView) view.findViewById(R.id.song_tv);
        singerText = (TextView) view.findViewById(R.id.singer_tv);
        timeText = (TextView) view.findViewById(R.id.time_tv);

        lrcReportView = (TextView) view.findViewById(R.id.ktv_lrc_report_view);
        lyricView = (FullScreenLyricView) view.findViewById(R.id.lyric_view);
        // Row margin and text size are given in dp and converted to pixels for this device.
        lyricView.setRowMargin(DeviceUtils.dip2px(mActivity, 10.0F));
        lyricView.setTextSize(DeviceUtils.dip2px(mActivity, 20.0F));
        lyricView.setFrontColor(getResources().getColor(R.color.ktv_common_yellow));
        lyricView.setBackgroundColor(Color.WHITE);
        lyricController.addLyricView(lyricView);

        lrcReloadText = (TextView) view.findViewById(R.id.ktv_lrc_reload_text);
        lrcReloadText.setText(Html.fromHtml(""));

        View accToneLayout = view.findViewById(R.id.ktv_acc_tone_layout);
        accompanyToneButton = (TextView) view.findViewById(R.id.ktv_accompany_tone_btn);
        // Tone controls are enabled only when neither the download panel nor the countdown circle
        // is on screen.
        accompanyToneHelper = new AccompanyToneController(mActivity, accToneLayout, new AccompanyToneController.ToneEnabledChecker() {

            @Override
            public boolean isEnabled() {
                boolean isDownloadShown = recordStatusHelper != null && recordStatusHelper.isShowing();
                boolean isCountdownShown = timerLayout != null && timerLayout.isShown();
                boolean enabled = !isDownloadShown && !isCountdownShown;
                return enabled;
            }
        });

        playProgressBar = (ProgressBar) view.findViewById(R.id.play_bar);
        Drawable progressDrawable = DeviceUtils.getProgressDrawable(mActivity);
        playProgressBar.setProgressDrawable(progressDrawable);

        timerProgress = (KtvCircleProgress) view.findViewById(R.id.timer_progress);
        timerText = (TextView) view.findViewById(R.id.timer_tv);
        timerLayout = view.findViewById(R.id.timer_layout);

        readyView = (KtvThreePointView) view.findViewById(R.id.ready_view);
        readyView.setVisibility(View.GONE);

        // Pause stays disabled until the countdown thread calls setControlsEnabled(true) after
        // recording starts.
        pauseButton.setEnabled(false);

        // The download panel starts hidden; loadSongState shows it only when no local
        // accompaniment is found.
        recordStatusHelper = new RecordReadyController(mActivity, view);
        recordStatusHelper.hide();
        view.findViewById(R.id.lyric_mask_view).setOnClickListener(this);
    }

    private void showToneDialog() {
        // The tone guide is shown only for accompanied takes that have a tone button, and only
        // while the fragment is alive; it is stored in exitDialog so back and goToPlayFragment can
        // close it.
        if (!hasSong || accompanyToneHelper.getToneButton() == null || !isAlive())
            return;
        exitDialog = new GuideOverlay(getActivity(), "");
        exitDialog.showGuide(accompanyToneHelper.getToneButton(), true, -21);
    }

    private void bindClickListeners() {

        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        lrcReportView.setOnClickListener(this);
        lrcReloadText.setOnClickListener(this);
    }

    private void registerPlayerListeners() {
        // Sets every PlayerFacade callback this screen relies on: errors, completion, prepared,
        // ask-stop and record start.
        PlayerFacade.setLocal(true);
        PlayerFacade.setErrorListener(new ErrorListener.OnPlayErrorListener() {

            @Override
            public void onError(int what, int extra) throws RemoteException {
                // Each error posts a toast to the UI thread; codes other than 1, 2, 3 and 5 are
                // only logged.
                LogUtils.error("RecordFragment Player Error:what=" + what + ",extra=" + extra);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (what == 1) {
                            ToastUtils.show(mActivity, "");
                        } else if (what == 2) {
                            ToastUtils.show(mActivity, "不支持的格式");
                        } else if (what == 3) {
                            ToastUtils.show(mActivity, "");
                        } else if (what == 5) {
                            ToastUtils.show(mActivity, "");
                        }
                    }
                });

            }
        });

        PlayerFacade.setCompletionListener(new CompletionListener.OnCompletionListener() {

            @Override
            public void onCompletion() throws RemoteException {
                LogUtils.debug("");
                KtvStatistics.onEvent(mActivity, "ktv_record_finished");
                LogUtils.debug("", "KTV_RECORD_FINISHED");

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopRecording();
                        goToPlayFragment();
                    }
                });
            }

        });

        PlayerFacade.setPreparedListener(new OnPlayerPreparedListener.Stub() {

            @Override
            public void onPlayerPrepared() throws RemoteException {
                LogUtils.debug("RecordFragment setOnPreparedListener");
                AudioSettings.getInstance().reapplyEffect();
                AudioSettings.getInstance().applyVolumes();
                AudioSettings.getInstance().applyAccompanyTone();

                totalDuration = PlayerFacade.getPlayDurationMs();
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        playProgressBar.setMax((int) totalDuration);
                        playProgressBar.setProgress(0);
                    }
                });
                // Clearing uiHandler first drops any queued progressRunnable, so only one 60 ms
                // progress loop runs after each prepare; it also drops any other pending uiHandler
                // post.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.post(progressRunnable);
            }
        });

        PlayerFacade.setAskStopListener(new AskStopListener.OnStopListener() {

            @Override
            public void onAskStop() throws RemoteException {
                LogUtils.debug("RecordFragment askStop 被叫停了");
                // 如果是清唱录制
                if (!hasSong && countDownTimer != null) {
                    countDownTimer.pause();
                }
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pauseButton.setText(R.string.ktv_continue);
                    }
                });
            }
        });

        PlayerFacade.setStartRecordListener(new OnPlayerStartRecordListener.Stub() {

            @Override
            public void onPlayerStartRecord() throws RemoteException {
                // The headset mode is 1 when a headset is plugged in at record start and 0
                // otherwise; HeadsetPlugReceiver updates it on later plug events.
                PlayerFacade.setHeadsetMode(DeviceUtils.isHeadsetPlugged(mActivity) ? 1 : 0);
            }
        });
    }

    private void initFromArguments() {

        // Only the presence of the key decides the mode; a present key with a null parcelable
        // still takes the accompanied branch and then finishes.
        hasSong = getArguments().containsKey(KtvIntent.songInfoKey);

        recordPath = tempRecordPath;

        // The record directory is created before any take is written to tempRecordPath.
        FileUtil.ensureDir(KtvPaths.recordDir, 1);
        if (hasSong) { // 伴奏演唱
            lrcReportView.setVisibility(View.VISIBLE);
            if (accompanyToneHelper != null) {
                accompanyToneHelper.showToneLayout();
            }

            showToneDialog();
            songInfo = getArguments().getParcelable(KtvIntent.songInfoKey);
            if (songInfo == null) {
                finish();
            } else {
                RecordPlaySongRequest r = new RecordPlaySongRequest(mActivity);
                // Reports that this song is being recorded; the a cappella branch reports ids -1
                // and -1 instead.
                r.recordPlaySong(songInfo.getSongId(), songInfo.getSingerId(), null);
                // 保存唱过的歌手名
                KtvDataStore.addStringToList("keySingerNameHistory", songInfo.getSingerName(), 20);

                // Default accompaniment path, replaced later by the actual file that loadSongState
                // or a finished download supplies.
                songPath = KtvPaths.downloadDir + songInfo.getHashKey() + "";
                songText.setText(songInfo.getSongName());
                singerText.setText(songInfo.getSingerName());

                loadSongState();
            }
        } else { // 清唱
            RecordPlaySongRequest r = new RecordPlaySongRequest(mActivity);
            r.recordPlaySong(-1, -1, null);
            lrcReportView.setVisibility(View.GONE);
            songText.setText("");
            singerText.setVisibility(View.GONE);
            if (accompanyToneHelper != null) {
                accompanyToneHelper.hideToneLayout();
            }
            // A cappella takes need no download, so the countdown starts at once.
            startCountdown();
        }
    }

    private void loadSongState() {
        // With no local file, the download panel is shown, the title, report and tone controls are
        // blocked, and the lyrics stay hidden until startCountdown runs.
        if (!hasLocalFile()) { // 本地不存在，先下载
            recordStatusHelper.show();
            // 有下载任务就不能直接开启录音
            setRecordButtonsClickable(false);
            lyricView.setVisibility(View.GONE);
            // Song ids below 1000000000 have their status queried before downloading; other ids go
            // straight to the download.
            if (songInfo.getSongId() < 1000000000) {
                checkSongStatus();
            } else {
                useRemoteSong();
            }
        } else {
            // A local file found by hasLocalFile marks the song as local, stores it in
            // KtvDataStore and goes directly to the countdown.
            songInfo.setLocal(1);
            songInfo.setFileSize(localTone);
            KtvDataStore.addSong(songInfo);
            startCountdown();

        }
    }

    /*
     * 下载远端伴奏
     */
    private void useRemoteSong() {
        // Playback is stopped, the song is stored as not local and the download is requested;
        // progress then arrives through onDownloadInfoChanged.
        PlayerFacade.stopPlay();
        songInfo.setLocal(0);
        KtvDataStore.addSong(songInfo);
        downloadSong();
    }

    /**
     * Scans the download directory and returns true for the first file whose name contains the
     * song's hash key and does not end in ".download", setting songPath and localTone as a side
     * effect; a missing or empty directory returns false. Example: for hash key abc, abc.mp3
     * matches, while abc.mp3.download does not.
     */
    private boolean hasLocalFile() {
        boolean exist = false;
        if (FileUtil.exists(KtvPaths.downloadDir)) {
            File file = new File(KtvPaths.downloadDir);
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return exist;
            }
            for (File f : files) {
                // A partial download (the same name plus ".download") is not the accompaniment.
                if (f.getName().contains(songInfo.getHashKey()) && !f.getName().endsWith(".download")) {
                    songPath = f.getAbsolutePath();
                    localTone = FileUtil.getFileSize(songPath);
                    return true;
                }
            }
        }
        return exist;
    }

    private void checkSongStatus() {
        SongStatusRequest query = new SongStatusRequest(mActivity);
        query.querySongStatus(songInfo.getSongId(), new SongStatusRequest.SongStatusCallback() {

            @Override
            public void onSuccess(Newsongs.RespSongStatus object) {
                LogUtils.debug("RecordFragment GetSongStatusProtocol success");

                // A status of 0 ends in the unavailable dialog; any other status goes on to the
                // download.
                if (object.getStatus() == 0) { // 下架
                    showSongUnavailable();
                } else { // 上架
                    useRemoteSong();
                }
            }

            @Override
            public void onFailure(String message, ErrorType error) {
                // A failed status query does not block recording; the download is attempted
                // anyway.
                LogUtils.debug("RecordFragment GetSongStatusProtocol fail:" + message);
                useRemoteSong();
            }
        });
    }

    private void showSongUnavailable() {
        // The dialog's only button closes it and finishes the fragment.
        DialogHelper.showConfirmDialog(mActivity, "这首歌的伴奏已下架，试试别的歌吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * The network is checked first and online mode second; either failure opens a dialog whose
     * retry path can call downloadSong again.
     */
    private void downloadSong() {
        // check netstate
        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
            showNetworkErrorDialog();
            return;
        }
        // check offline set
        if (!CommonSettings.isOnlineMode()) {
            showOfflineSettingDialog();
            return;
        }
        KtvDownloadManager.getInstance(mActivity).download(songInfo);
    }

    private void showOfflineSettingDialog() {
        OfflineSettingDialog dialog = new OfflineSettingDialog(mActivity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Online mode is checked again when the dialog closes: if it is now on the
                // download is retried, otherwise the fragment finishes.
                if (CommonSettings.isOnlineMode())
                    downloadSong();
                else
                    finish();
            }
        });
        dialog.show();
    }

    private void loadLyric() {
        // 取值
        String singerName = songInfo.getSingerName();
        String songName = songInfo.getSongName();
        long playTime = songInfo.getPlayTime();
        String hashKey = songInfo.getHashKey();
        // Reload text and lyric visibility are switched only when krcId is positive; otherwise the
        // callbacks leave visibility as it is.
        final int krcId = songInfo.getKrcId();

        SongLyricHelper.loadLyric(mActivity, singerName, songName, playTime, hashKey, new SongLyricHelper.LyricCallback() {
            @Override
            public void onError() {
                if (krcId > 0) {
                    lrcReloadText.setVisibility(View.VISIBLE);
                    lyricView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLyricLoaded(String krcFilePath) {
                if (krcId > 0) {
                    lrcReloadText.setVisibility(View.GONE);
                    lyricView.setVisibility(View.VISIBLE);
                }

                LyricLoader loader = new LyricLoader();
                LyricLoadResult parser = loader.load(krcFilePath);
                // A lyric file that fails to parse is deleted, and the lyric view keeps no data
                // for this take.
                if (parser == null || parser.hasError) {
                    FileUtil.delete(krcFilePath);
                    return;
                }

                LyricData lyricData = parser.lyricData;
                if (lyricData != null) {
                    lyricController.setLyricData(lyricData);

                    // 绑定到view
                    lyricView.setLyricData(lyricData);

                    // lyricStartTime becomes the start of the first word in the first row that has
                    // words and a positive start: row begin time plus that word's begin offset.
                    // Example: row 0 is empty, row 1 begins at 15000 ms with its first word at
                    // offset 200, giving 15200.
                    String[][] datas = lyricData.getWords();
                    long[] sBT = lyricData.getRowBeginTimes();
                    long[][] words = lyricData.getWordBeginTimes();
                    // 取第一句有效歌词首字的起始时间
                    for (int i = 0; i < datas.length; i++) {
                        String[] data = datas[i];
                        if (data.length > 0) {
                            lyricStartTime = sBT[i] + words[i][0];
                        }
                        if (lyricStartTime > 0) {
                            break;
                        }
                    }
                }
            }
        });

    }

    private void showLyricReportDialog() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.ktv_lrc_report_dialog, null);
        // Each of the three buttons dismisses the dialog; the error button reports type "1", the
        // async button type "2", and cancel sends nothing.
        final Dialog dialog = DialogHelper.showDialog(mActivity, dialogView);
        TextView error = (TextView) dialogView.findViewById(R.id.ktv_lrc_report_error);
        TextView async = (TextView) dialogView.findViewById(R.id.ktv_lrc_report_async);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ktv_lrc_report_error) {
                    reportLyric("1");
                } else if (v.getId() == R.id.ktv_lrc_report_async) {
                    reportLyric("2");
                }
                dialog.dismiss();
            }
        };
        error.setOnClickListener(onClick);
        async.setOnClickListener(onClick);
        cancel.setOnClickListener(onClick);
        dialog.show();
    }

    private void reportLyric(String type) {
        ReportErrorLyricsRequest request = new ReportErrorLyricsRequest(mActivity);
        // The report carries the user id and nickname with the song id and name; success and
        // failure each only show a toast.
        request.reportErrorLyrics(GlobalUser.getKtvUserId(), GlobalUser.getCurrentUser().nickname, songInfo.getSongId(), songInfo.getSongName(), type, new ReportErrorLyricsRequest.ReportErrorLyricsCallback() {

            @Override
            public void onSuccess(Boolean object) {
                ToastUtils.show(mActivity, "");
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
                ToastUtils.show(mActivity, "");
            }
        });
    }

    /**
     * Called every 60 ms with the player position on the accompanied path, or once a second from
     * the timer on the a cappella path, where lyrics are skipped.
     */
    private void updateProgress(long position) {
        if (hasSong) {
            lyricController.setCurrentTime(position);
            lyricController.refresh();

            // The value reaches zero three seconds before the first word. Example: lyricStartTime
            // 12000 and position 9000 give 0; position 5000 gives -4000.
            readyView.refresh(position + 3000 - lyricStartTime);
        }

        timeText.setText(String.format("", TimeFormatter.formatDuration(position),
                TimeFormatter.formatDuration(totalDuration)));
        // Progress is in milliseconds, matching the maximum set from totalDuration.
        playProgressBar.setProgress((int) position);
    }

    @Override
    protected void onDownloadInfoChanged(KtvDownloadInfo downloadInfo) {
        super.onDownloadInfoChanged(downloadInfo);
        // Updates are ignored once the fragment is no longer alive, and when they belong to
        // another file.
        if (!isAlive()) {
            return;
        }

        if (downloadInfo == null || songInfo == null) {
            return;
        }

        // Downloads are matched to this song by comparing the song's hash key with the file hash.
        boolean sameId = StringUtil.isEqual(songInfo.getHashKey(), downloadInfo.getFileDownloadInfo().getFileHash());
        if (!sameId) {
            return;
        }
        this.downloadInfo = downloadInfo;
        DownloadState stateNow = downloadInfo.getFileDownloadInfo().getState();
        switch (stateNow) {
            case DOWNLOADING: // 下载中
                updateDownloadProgress(downloadInfo);
                break;
            case FINISHED: // 下载完毕
                // On finish, songPath takes the downloaded file's path, the panel shows the final
                // progress, and startCountdown hides the panel and begins the take.
                songPath = downloadInfo.getFileDownloadInfo().getFilePath();
                updateDownloadProgress(downloadInfo);
                startCountdown();
                break;
            case ERROR: // 下载出错
                // ERROR and STOPPED both lead to the same retry dialog.
                showDownloadErrorDialog();
                break;
            case STOPPED: // 下载停止
                showDownloadErrorDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Confirming a repeat stops the current take and runs the countdown again.
     */
    DialogInterface.OnClickListener repeatOklistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            restartRecording();
        }
    };

    private void repeatRecording() {
        // 还没有下载完成
        if (hasSong && !FileUtil.exists(songPath)) {
            ToastUtils.show(mActivity, "还没下载完成伴奏，不能重唱");
        } else {
            currentDialog = DialogHelper.showConfirmDialog(mActivity, "歌曲还没录完呢，确定要重唱吗？",
                    getString(R.string.ktv_repeate), repeatOklistener,
                    getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void updateDownloadProgress(KtvDownloadInfo downloadInfo) {
        KGFileDownloadInfo download = downloadInfo.getFileDownloadInfo();
        // The size check guards the division; the long product is divided after multiplying by
        // 100. Example: 2500000 of 10000000 bytes gives 25.
        if (download != null && download.getFileSize() > 0) {
            int progress = (int) (download.getDownloadedSize() * 100 / download.getFileSize());
            recordStatusHelper.showProgress(progress);
        }
    }

    private void showDownloadErrorDialog() {
        // Any dialog held in currentDialog is dismissed before the error dialog replaces it.
        hideCountdownShim();

        String msg = "下载出错，是否重试？";
        // Without an SD card the retry message is replaced.
        if (!DeviceUtils.hasSdCard()) {
            msg = "";
        }

        currentDialog = DialogHelper.showConfirmDialog(mActivity, msg, getString(R.string.ktv_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Retry re-checks the network first, then restarts the stored download by
                        // id; when no download info was stored, retry only closes the dialog.
                        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
                            showNetworkErrorDialog();
                            return;
                        }

                        if (downloadInfo != null) { // restart download
                            KtvDownloadManager.getInstance(mActivity).restartDownload(downloadInfo.getId());
                        }
                    }
                }, getString(R.string.ktv_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    private void showNetworkErrorDialog() {
        hideCountdownShim();

        currentDialog = DialogHelper.showConfirmDialog(mActivity, "网络断开啦，连上网络再重试吧",
                getString(R.string.ktv_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // While still offline, retry opens the network dialog again and leaves the
                        // current one up; once online it closes and calls downloadSong.
                        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
                            showNetworkErrorDialog();
                            return;
                        }
                        dialog.dismiss();
                        downloadSong();
                    }
                },
                getString(R.string.ktv_cancel), cancelOnClickListener);
    }

    /**
     * Shared cancel action that closes the dialog and finishes the screen.
     */
    DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    private void requestExit() {
        hideCountdownShim();

        // 伴奏还在下载，或下载没有开始（断网）
        if (recordStatusHelper.isShowing()) {
            finish();
        } else {
            currentDialog = DialogHelper.showConfirmDialog(mActivity, "歌曲还没录完呢，确定放弃并退出吗？",
                    getString(R.string.ktv_exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            stopRecording();
                            finish();
                        }
                    },
                    getString(R.string.ktv_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void finishRecording() {
        // An accompanied take cannot be saved while the accompaniment file is missing; otherwise
        // the take is stopped and handed to the play screen.
        if (hasSong && !FileUtil.exists(songPath)) {
            ToastUtils.show(mActivity, "还没下载完成伴奏，不能保存录音");
        } else {
            KtvStatistics.onEvent(mActivity, "ktv_record_finished");
            LogUtils.debug("", "KTV_RECORD_FINISHED");
            stopRecording();
            goToPlayFragment();
        }
    }

    /**
     * Every take starts here: it hides the download panel, re-enables the title, report and tone
     * controls, reloads lyrics for accompanied takes, replaces any running countdown thread and
     * shows the countdown circle.
     */
    private void startCountdown() {

        recordStatusHelper.hide();
        setRecordButtonsClickable(true);

        countdownStarted = true;
        // The lyric view is shown only when the reload text is not on screen.
        if (!lrcReloadText.isShown()) {
            lyricView.setVisibility(View.VISIBLE);
        }

        readyView.setVisibility(View.GONE);

        if (hasSong) {
            loadLyric();
            // The lyric position is reset so a repeated take starts from the first line.
            lyricController.reset();
            lyricController.refresh();
        }

        if (countThread != null) {
            countRunning = false;
            countThread.interrupt();
        }

        // 倒数三秒后开始录音
        countThread = new Thread(new Runnable() {
            public void run() {
                countdownValue = 3;
                countRunning = true;
                while (countRunning && countdownValue > 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerProgress.play(1000L, 20L);
                            timerText.setText(String.valueOf(countdownValue));

                            // 倒数期间，不允许点击工具条
                            setControlsEnabled(false);
                        }
                    });
                    SystemClock.sleep(1000);
                    countdownValue--;
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAlive()) {
                            timerLayout.setVisibility(View.INVISIBLE);
                            startRecording();
                        }
                    }
                });

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAlive()) {
                            setControlsEnabled(true);
                        }
                    }
                }, 1500);
            }
        });
        countThread.start();
        // Playback is stopped and the countdown UI reset on the UI thread right after the thread
        // starts, before its first posted update arrives.
        PlayerFacade.stopPlay();
        showCountdownUI();
    }

    private void setRecordButtonsClickable(boolean clickable) {
        // Covers title, report and tone controls; the repeat, pause and done buttons are handled
        // separately by setControlsEnabled.
        titleRightButton.setClickable(clickable);
        titleRightButton.setEnabled(clickable);
        lrcReportView.setClickable(clickable);
        lrcReportView.setEnabled(clickable);
        accompanyToneHelper.setControlsClickable(clickable);
    }

    private void reportNowPlaying() {
        // The notification title is the user's nickname plus the song name when logged in, and
        // only the song name otherwise; the head image thumbnail is sent only for logged-in users.
        String title;
        String headUrl = "";
        if (GlobalUser.isKtvLoggedIn()) {
            if (hasSong) {
                title = GlobalUser.getCurrentUser().nickname + " - " + songInfo.getSongName();
            } else {
                title = GlobalUser.getCurrentUser().nickname  + "";
            }
            headUrl = UrlUtil.toMediumThumb(GlobalUser.getCurrentUser().headImg);
        } else {
            if (hasSong) {
                title = songInfo.getSongName();
            } else {
                title = "";
            }
        }
        KtvNotificationManager.getInstance().showNotificationKey4(imageLoader, title, headUrl, false);
    }

    private void showCountdownUI() {
        // Resets the circle, the number and the progress bar, and shows the not-ready icon with
        // zero times.
        timerLayout.setVisibility(View.VISIBLE);
        timerProgress.setMainProgress(0);
        timerText.setText(String.valueOf(0));
        playProgressBar.setProgress(0);
        showNotReadyState();
    }

    private void setControlsEnabled(boolean isEnable) {
        repeatButton.setEnabled(isEnable);
        pauseButton.setEnabled(isEnable);
        doneButton.setEnabled(isEnable);
        titleRightButton.setEnabled(isEnable);
    }

    public void startRecording() {
        // recordPath is set to tempRecordPath in initFromArguments; the empty check stops a take
        // that has no target path.
        if (TextUtils.isEmpty(recordPath)) {
            ToastUtils.show(mActivity, "录音地址不能空");
            return;
        }

        if (hasSong) {
            // On the accompanied path, duration and progress come from the player through
            // onPlayerPrepared and progressRunnable.
            PlayerFacade.startRecordWithAccompaniment(songPath, recordPath, 1);
        } else {
            PlayerFacade.startRecord(recordPath, 1);
            AudioSettings.getInstance().reapplyEffect();
            AudioSettings.getInstance().applyVolumes();
            // 清唱时进度条自己走，最长五分钟
            totalDuration = 5 * 60 * 1000;
            countDownTimer = new com.zaltatro.ktv.android.common.location.CountDownTimer(totalDuration, countdownInterval) {
                @Override
                public void onTick(long millisUntilFinished, int currentLap) {
                    // Elapsed time is total minus remaining. Example: 295000 ms left gives a
                    // position of 5000 ms.
                    updateProgress(totalDuration - millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // When the five minutes run out, the take ends like the done button.
                    stopRecording();
                    goToPlayFragment();
                }
            };
            countDownTimer.start();
        }
        KtvStatistics.onEvent(mActivity, "ktv_record_song");
        // The progress maximum is set from totalDuration; on accompanied takes this is the value
        // onPlayerPrepared last stored.
        showReadyState();
        isRecording = true;
        reportNowPlaying();
    }

    private void showReadyState() {
        Drawable drawable = getResources().getDrawable(R.drawable.ktv_ic_record_ready_ok);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        timeText.setCompoundDrawables(drawable, null, null, null);
        timeText.setText(String.format("", TimeFormatter.formatDuration(0L),
                TimeFormatter.formatDuration(totalDuration)));
        playProgressBar.setMax((int) totalDuration);
    }

    private void showNotReadyState() {
        Drawable drawable = getResources().getDrawable(R.drawable.ktv_ic_record_ready_no);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        timeText.setCompoundDrawables(drawable, null, null, null);
        timeText.setText(String.format("", TimeFormatter.formatDuration(0L), TimeFormatter.formatDuration(0L)));
    }

    private void stopRecording() {
        // The volume rates are read before the recorder stops, so goToPlayFragment can pass them
        // on.
        recordVolume = PlayerFacade.getRecordVolumeRate();
        playVolume = PlayerFacade.getPlayVolumeRate();

        KtvServiceUtil.stopRecord();
        if (hasSong) {
            // Only the accompanied path uses progressRunnable; the a cappella timer is cancelled
            // just below instead.
            uiHandler.removeCallbacks(progressRunnable);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isRecording = false;
    }

    /**
     * Dismisses whichever dialog currentDialog holds, if it is showing.
     */
    private void hideCountdownShim() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    private void restartRecording() {
        stopRecording();
        // The pause button label is reset because a paused take would otherwise keep showing
        // continue.
        pauseButton.setText(R.string.ktv_pause);
        startCountdown();
    }

    // 混音（混响，人声与伴奏的音量调节）
    private void showEffectDialog() {
        // The panel starts from the effect index, the two volume levels and the tone stored in
        // AudioSettings.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.ktv_record_fix_fragment, null);
        currentDialog = DialogHelper.showDialog(mActivity, view);

        // When the dialog could not be shown, the panel is left unwired.
        if (currentDialog != null && currentDialog.isShowing()) {
            View effect1 = view.findViewById(R.id.effect1_text);
            View effect2 = view.findViewById(R.id.effect2_text);
            View effect3 = view.findViewById(R.id.effect3_text);
            View effect4 = view.findViewById(R.id.effect4_text);
            View effect5 = view.findViewById(R.id.effect5_text);

            View effectCheck1 = view.findViewById(R.id.effect1_check_layout);
            View effectCheck2 = view.findViewById(R.id.effect2_check_layout);
            View effectCheck3 = view.findViewById(R.id.effect3_check_layout);
            View effectCheck4 = view.findViewById(R.id.effect4_check_layout);
            View effectCheck5 = view.findViewById(R.id.effect5_check_layout);

            SeekBar recordVolumeSeek = (SeekBar) view.findViewById(R.id.record_volume_seek);
            SeekBar playVolumeSeek = (SeekBar) view.findViewById(R.id.play_volume_seek);

            final View close_btn = view.findViewById(R.id.close_btn);

            recordVolumeSeek.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));
            playVolumeSeek.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));

            EffectPanelController viewHelper = new EffectPanelController(
                    effect1, effect2, effect3, effect4, effect5,
                    effectCheck1, effectCheck2, effectCheck3, effectCheck4, effectCheck5,
                    recordVolumeSeek, playVolumeSeek);

            AudioSettings reverbHelper = AudioSettings.getInstance();
            int reverbIndex = reverbHelper.loadEffectIndex();
            int recordVolume = reverbHelper.getRecordVolumeLevel();
            int playVolume = reverbHelper.getPlayVolumeLevel();
            int tone = reverbHelper.loadAccompanyTone();

            viewHelper.selectEffect(reverbIndex);
            viewHelper.setRecordVolume(recordVolume);
            viewHelper.setPlayVolume(playVolume);
            viewHelper.setAccompanyTone(tone);

            close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button dismisses the panel through currentDialog.
                    hideCountdownShim();
                }
            });

        }
    }

    private void goToPlayFragment() {
        // Navigation happens only while the fragment is alive, so a late completion or timer
        // callback does nothing.
        if (isAlive()) {
            Bundle args = new Bundle();

            if (songInfo != null) {
                args.putParcelable(KtvIntent.songInfoKey, songInfo);
            }

            // The next fragment receives the temporary record path and both volume rates; the song
            // is included only for accompanied takes.
            args.putString(KtvIntent.recordPathKey, recordPath);
            args.putFloat(KtvIntent.recordVolumeRateFlag, recordVolume);
            args.putFloat(KtvIntent.recordPlayVolumeRateFlag, playVolume);

            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }

            // 关闭引导弹窗
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismissGuide();
                    }
                }
            });
            // The guide overlay is dismissed in a post queued before the fragment is replaced.
            replaceFragment(RecordPlayFragment.class, args);
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress(PlayerFacade.getPlayPositionMs());
            // Reschedules itself every 60 ms until stopRecording removes it or uiHandler is
            // cleared.
            uiHandler.postDelayed(this, 60);
        }
    };

    private TextView accompanyToneButton;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        boolean wasInCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // When a call that interrupted a take returns to idle, pausePlayback is posted
                    // one second later.
                    if (wasInCall) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pausePlayback();
                            }
                        }, 1000);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    // wasInCall is true only when the record status was 2 at ring or pick-up; the
                    // programmatic click then goes through onClick, which pauses for status 2
                    // unless the download panel is showing.
                    wasInCall = (PlayerFacade.getRecordStatus() == 2);

                    if (wasInCall) {
                        pauseButton.performClick();
                    }
                    break;
                default:
            }
        }
    };

    private void pausePlayback() {
        // The a cappella timer is paused along with the recorder and player so the progress stops
        // too.
        if (!hasSong && countDownTimer != null) {
            countDownTimer.pause();
        }

        isRecording = false;
        PlayerFacade.pauseRecord();
        PlayerFacade.pausePlay();
    }

    private void resumePlayback() {
        // The a cappella timer resumes where it paused, keeping the five-minute cap measured from
        // recording time.
        if (!hasSong && countDownTimer != null) {
            countDownTimer.resume();
        }
        isRecording = true;
        PlayerFacade.resumeRecord();
        PlayerFacade.startPlay();
    }

    /**
     * 监听耳机插拔
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extra state 0 sets headset mode 0 and state 1 sets mode 1; intents without the
            // extra, or with other values, are ignored.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    LogUtils.debug("RecordFragment->拔出耳机");
                    PlayerFacade.setHeadsetMode(0);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    LogUtils.debug("RecordFragment->插入耳机");
                    PlayerFacade.setHeadsetMode(1);
                }
            }
        }
    }

    private HeadsetPlugReceiver headsetPlugReceiver = null;

    private class HeadsetControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the headset control action is handled: togglepause (from either command string)
            // flips between pause and resume by isRecording, pause acts only while recording, and
            // stop ends a running take without leaving the screen.
            if (TextUtils.equals(intent.getAction(),
                    "com.zaltatro.ktv.action.action_headset_control")) {
                String cmd = intent.getStringExtra("command");
                if ("togglepause".equals(cmd)
                        || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(cmd)) {
                    if (isRecording) {
                        pausePlayback();
                        pauseButton.setText(R.string.ktv_continue);
                    } else {
                        resumePlayback();
                        pauseButton.setText(R.string.ktv_pause);
                    }
                } else if ("pause".equals(cmd)) {
                    if (isRecording) {
                        pausePlayback();
                        pauseButton.setText(R.string.ktv_continue);
                    }
                } else if ("stop".equals(cmd)) {
                    if (isRecording) {
                        stopRecording();
                    }
                }
            }
        }
    }

    /**
     * Both receivers are registered in onViewCreated and removed in onDestroyView through
     * unregisterHeadsetReceivers.
     */
    private void registerHeadsetReceivers() {
        // 耳机线控广播
        headsetControlReceiver = new HeadsetControlReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.ktv.action.action_headset_control");
        registerBroadcastReceiver(headsetControlReceiver, filter);

        // 耳机插拔广播
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerBroadcastReceiver(headsetPlugReceiver, headsetFilter);
    }

    private void unregisterHeadsetReceivers() {
        // Fields are nulled after unregistering, so a second call skips receivers that are already
        // removed.
        if (headsetControlReceiver != null) {
            unregisterBroadcastReceiver(headsetControlReceiver);
            headsetControlReceiver = null;
        }

        if (headsetPlugReceiver != null) {
            unregisterBroadcastReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }
}
