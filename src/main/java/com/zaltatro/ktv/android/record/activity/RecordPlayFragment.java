/*
 * Plays back a recorded vocal track with synced lyrics and an effects panel, and lets the user
 * re-record, save, share or publish it. onViewCreated wires the views and the PlayerFacade
 * listeners, and onFragmentFirstStart reads the arguments and schedules startPlayback. That call
 * only sets the player source; the prepared callback then applies the audio settings, starts
 * playback and starts progressRunnable, which polls the position to drive the seek bar, the lyrics
 * and the play/pause buttons. isSeekTracking and isLyricSliding pause that polling while the user
 * drags. isSaved decides whether leaving asks for confirmation and whether saveRecord writes
 * again.
 */
package com.zaltatro.ktv.android.record.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricLoader;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.SlideLyricView;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.upload.UploadManager;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.notification.KtvNotificationManager;
import com.zaltatro.ktv.android.record.controller.AudioSettings;
import com.zaltatro.ktv.android.record.controller.EffectPanelController;
import com.zaltatro.ktv.android.share.ShareManager;
import com.zaltatro.ktv.android.share.activity.ShareEditFragment;
import com.zaltatro.ktv.android.share.widget.ShareDialog;
import com.zaltatro.ktv.android.song.SongLyricHelper;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.android.zone.activity.CompleteInformationFragment;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.AskStopListener;
import com.zaltatro.ktv.framework.service.CompletionListener;
import com.zaltatro.ktv.framework.service.ErrorListener;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.OnPlayerPreparedListener;
import com.zaltatro.ktv.framework.service.PlayerFacade;

public class RecordPlayFragment extends KtvBaseTitleFragment implements View.OnClickListener {
    private ImageView singerFaceIv;
    private Button repeatBtn;
    private Button saveBtn;
    private Button shareBtn;
    private Button playBtn;
    private Button pauseBtn;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private SeekBar playSeek;
    /**
     * Song metadata from the arguments, or a placeholder built in initData for an unaccompanied
     * recording; it feeds the title, the lyrics lookup, saving and sharing.
     */
    private SongInfo songInfo;
    /**
     * Registered as an ignored view in initViews and unregistered in onDestroyView, so the two
     * calls must stay paired.
     */
    private View bottomLayout;

    /**
     * Lyrics file path derived from the song hash in initData; it is only set when withSong is
     * true.
     */
    private String lyricPath;
    /** 录制的歌曲文件信息 - 用于保存到数据库时使用 */
    private String recordFile;
    /** 是否已保存 */
    private boolean isSaved;
    /** 带歌曲演奏模式 */
    private boolean withSong = false;
    /**
     * Drives the lyric view's highlighted line; its time is set from the player position, the seek
     * bar or a lyric slide, and it is released in onDestroyView.
     */
    private LyricManager lyricManager;
    private ImageLoader volleyHelper;
    private SlideLyricView lyricView;
    /** 播放进度拖动时 - 进行歌词进度同样的处理 */
    private boolean isSeekTracking = false;
    /** 歌词滑动 */
    private boolean isLyricSliding = false;
    /** 时长 - 毫秒 */
    private long duration;
    private TelephonyManager telephonyManager;
    /**
     * Keeps the screen bright during playback; created once in onViewCreated, acquired in onResume
     * and released in onPause and onDestroyView.
     */
    private PowerManager.WakeLock wakeLock;

	private View effect1Text;
	private View effect2Text;
	private View effect3Text;
	private View effect4Text;
	private View effect5Text;
	
	private View effect1CheckLayout;
	private View effect2CheckLayout;
	private View effect3CheckLayout;
	private View effect4CheckLayout;
	private View effect5CheckLayout;
	
    /** 录音音量 */
	private SeekBar recordVolumeSeek;
    /** 播放音量 */
	private SeekBar playVolumeSeek;

    /** 人声移动提示 */
    private View renshengToastLayout;
    private TextView renshengToastText1;
    private TextView renshengToastText2;
    private View renshengToastText4;
    private View renshengPlusBtn;
    private View renshengMinusBtn;
    private SeekBar renshengStepSeek;
    /**
     * Holds the share bundle and performs the share; its callback sets isPublished, which is later
     * passed to each share action.
     */
    private ShareManager shareManager;
    private boolean isPublished = false;

    /** 录制音量 */
    private float recordVolumeRate = 1.0f;
    /** 播放音量 */
    private float playVolumeRate = 1.0f;

    /** 来自哪里: 1,匹配 2,本地作品库 */
    private int comeFrom = 1;
    /** 当前的本地歌曲信息 */
    private LocalSongInfo localSongInfo = null;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_record_play_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the environment check fails the fragment finishes before any field is set up, so
        // onDestroyView has to tolerate null members.
        if (!com.zaltatro.common.utils.env.EnvChecker.isReady()) {
            finish();
            return;
        }

        volleyHelper = new ImageLoader(mActivity, "ktv_record");
        lyricManager = new LyricManager();
        telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // The null check keeps a re-created view from replacing a lock that already exists.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    RecordFragment.class.getName());
        }
        // Missing "come_from" defaults to 1; only value 2 reads a stored LocalSongInfo, which
        // later seeds the effect panel and the change check in saveRecord.
        comeFrom = getArguments().getInt("come_from", 1);
        if (comeFrom == 2) {
            localSongInfo = getArguments().getParcelable(KtvIntent.localSongInfoFlag);
        }

        // initViews must run before initLayerType, because that method uses lyricView, which
        // initViews assigns.
        initViews(view);
        // Unregistered with LISTEN_NONE in onDestroyView; without that the listener would keep
        // firing after the view is gone.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        initLayerType();

        initShareHelper();

        // 跟随媒体播放的
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        KtvStatistics.onEvent(mActivity, "ktv_record_play");
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Reading the arguments and starting playback happens here rather than in onViewCreated,
        // so it runs once on the first start.
        initData();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initLayerType() {
        // Applies only to API levels 11 through 19; on other versions the lyric view keeps its
        // default layer type.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 20) {
            // 该版本区间内歌词控件使用软件层绘制
            lyricView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void initShareHelper() {
        shareManager = new ShareManager(getActivity(), this, new ShareManager.ShareCallback() {

            @Override
            public void onPublished(long opusid) {
                // Remembered so later share actions on this screen report the work as already
                // published.
                isPublished = true;
            }

            @Override
            public void onPublishFailed() {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeIgnoredView(bottomLayout);
        if (lyricManager != null) {
            lyricManager.release();
        }
        if (volleyHelper != null) {
            volleyHelper.cancelAll();
            volleyHelper.release();
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Stops the 60 ms polling loop so it cannot touch views after they are destroyed.
        uiHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ktv_common_title_back) {
            // An unsaved recording asks for confirmation before leaving; once isSaved is true,
            // back closes the screen at once.
            if (!isSaved) {
                showExitDialog();
            } else {
                finish();
            }
        } else if (id == R.id.repeate_btn) {// 重录
            showRepeatDialog();
        } else if (id == R.id.pause_btn) {// 暂停
            pausePlayback();
        } else if (id == R.id.play_btn) {// 播放
            // Status 6 reloads the source through startPlayback, which goes through the prepared
            // callback again; any other status just resumes in place.
            if (PlayerFacade.getPlayStatus() == 6) {
                startPlayback();
            } else {
                resumePlayback();
            }
        } else if (id == R.id.share_btn) {// 分享
            // Saving comes first so shareLocalOpus can find the database row by recordFile, which
            // saving may have switched to the copied path.
            saveRecord();
            shareOpus();
        } else if (id == R.id.save_btn) {// 保存之后
            KtvStatistics.onEvent(mActivity, "ktv_record_save");
            saveRecord();
            // The dialog is shown only when this save or an earlier one succeeded; a failed copy
            // or database write leaves isSaved false and shows nothing.
            if (isSaved) {
                showSaveDialog();
            }
        }
    }

    /**
     * 保存成功之后提供保存的bundle
     */
    private Bundle buildShareArgs(LocalSongInfo songinfo) {
        // Builds the extras for the share and publish screens from the stored row, the current
        // audio settings and the playback volume rates.
        AudioSettings audioHelper = AudioSettings.getInstance();
        // 分享 - 得到的数据
        Bundle args = new Bundle();
        // An empty file hash marks the work as not yet uploaded, and no "fileHash" key is written;
        // a non-empty hash sets "hasUploaded" true and passes the hash.
        if (TextUtils.isEmpty(songinfo.getFileHash())) {
            args.putBoolean("hasUploaded", false);
        } else {
            args.putBoolean("hasUploaded", true);
            args.putString("fileHash", songinfo.getFileHash());
        }
        args.putString("recordFile", recordFile);
        args.putInt("id", songinfo.getId());
        args.putLong("opusid", songinfo.getOpusId());
        // These keys come from the songInfo field, while the id, opus id and file hash come from
        // the songinfo parameter.
        args.putString("songHash", songInfo.getHashKey());
        args.putString("songName", songInfo.getSongName());
        args.putParcelable("songInfo", songInfo);
        args.putInt("audioeffect", audioHelper.getEffectValue());
        args.putInt("audio_record_volume", audioHelper.loadRecordVolume());
        args.putInt("audio_play_volume", audioHelper.loadPlayVolume());
        // 录制与回放音量
        args.putFloat("audio_play_record_volume_rate", recordVolumeRate);
        args.putFloat("audio_play_play_volume_rate", playVolumeRate);
        // 人声移动
        args.putInt("audio_rensheng_move", audioHelper.loadVoiceMoveStep());
        // 升降调 - 伴奏
        args.putInt("audio_accompany_tone", audioHelper.loadAccompanyTone());
        return args;
    }

    /**
     * Time of the last accepted share click, in epoch milliseconds; shareOpus uses it to throttle
     * clicks.
     */
    long lastShareClickTime = 0;

    private void shareOpus() {
        // A throttle of 2000 ms. With an accepted click at t, a click at t+1500 is rejected
        // without updating the timestamp, so a click at t+2100 is accepted.
        if (System.currentTimeMillis() - lastShareClickTime < 2000) {
            ToastUtils.show(mActivity, "你点的太频繁啦~");
            return;
        }
        lastShareClickTime = System.currentTimeMillis();

        // duration is in milliseconds, so recordings under 20 seconds are refused; for example
        // 19,500 ms gets the "too short" toast.
        if (duration < 20 * 1000) {
            ToastUtils.show(mActivity, "哎呦，太短啦，多唱两句再上传吧");
            return;
        }

        // Sharing needs a logged-in user; the actual share runs only after login succeeds.
        LoginHelper.runAfterLogin(mActivity, new Runnable() {
            @Override
            public void run() {
                shareLocalOpus();
            }
        });
    }

    /**
     * 分享作品
     */
    private void shareLocalOpus() {
        // Looks up the stored row by the current recordFile path; if nothing is found, no dialog
        // appears.
        LocalSongInfo songinfo = KtvDataStore.findLocalSong(mActivity, recordFile);
        if (songinfo != null) {
            Bundle bundle = buildShareArgs(songinfo);
            shareManager.setBundle(bundle);
            ShareDialog sharebarDialog = new ShareDialog(getActivity(), false, null) {
                @Override
                public void onItemSelected(int itemId) {
                    // The item id picked in the dialog selects the share target; the song name and
                    // published flag come from this fragment.
                    RecordPlayFragment.this.shareManager.share(mActivity,
                            RecordPlayFragment.this.songInfo.getSongName(), 0,
                            RecordPlayFragment.this.isPublished, itemId, null);
                }
            };
            sharebarDialog.show();
        }
    }

    /**
     * 用户点击了发布
     */
    private void goToPublish() {
        LoginHelper.runAfterLogin(mActivity, new Runnable() {
            @Override
            public void run() {
                LocalSongInfo songinfo = KtvDataStore.findLocalSong(mActivity, recordFile);
                if (songinfo != null) {
                    Bundle bundle = buildShareArgs(songinfo);
                    // With a complete profile the publish editor replaces this screen; otherwise
                    // the profile completion screen opens on top, with no arguments.
                    if (shareManager.isProfileComplete()) {
                        replaceFragment(ShareEditFragment.class, bundle);
                    } else {
                        startFragment(CompleteInformationFragment.class, null);
                    }
                }
            }
        });
    }

    /**
     * Records the effect statistic and stops playback, then, only if not saved yet, writes the
     * recording according to comeFrom. Repeated calls after a successful save do nothing beyond
     * the statistic and the stop.
     */
    private void saveRecord() {
        // 统计 - 发布歌曲/保存
        reportReverbStat();
        // 停止
        stopPlayback();
        if (!isSaved) {
            showProgressDialog("正在保存...");
            int userid = GlobalUser.getKtvUserId();
            AudioSettings audioHelper = AudioSettings.getInstance();
            // 音效
            int effene = audioHelper.getEffectValue();
            // aygValue - 播放音量
            // ayhValue - 录音音量
            int aygValue = audioHelper.loadPlayVolume();
            int ayhValue = audioHelper.loadRecordVolume();
            int renshengmove = audioHelper.loadVoiceMoveStep();
            // 升降调
            int tone = audioHelper.loadAccompanyTone();

            // For a new recording, the file is copied into the records directory under a
            // millisecond-timestamp .m4a name. recordFile is switched to the copy only when the
            // copy succeeds, and the database row then points at the copy.
            if (comeFrom == 1) {
                // From 1
                String folds = KtvPaths.recordDir + System.currentTimeMillis() + ".m4a";
                if (FileUtil.copyFile(recordFile, folds)) {
                    this.recordFile = folds;
                    isSaved = KtvDataStore.saveRecord(userid, recordFile, this.duration, effene, aygValue, ayhValue,
                            recordVolumeRate, playVolumeRate, renshengmove, tone, this.songInfo);
                }
            } else if (comeFrom == 2) {
                // From 2
                if (true == hasReverbChanged(effene, aygValue, ayhValue, renshengmove)) {
                    isSaved = KtvDataStore.saveRecordSimple(userid, recordFile, this.duration, effene, aygValue,
                            ayhValue, recordVolumeRate, playVolumeRate, renshengmove, this.songInfo);
                } else {
                    // 无改变
                    isSaved = true;
                }
                // save then upload
                UploadManager.getInstance(mActivity).upload(recordFile);
            }
            if (songInfo != null) {
                // The duration is stored in milliseconds, narrowed to int.
                songInfo.setDuration((int) duration);
            }
            dismissProgressDialog();
        }
    }

    private boolean hasReverbChanged(int effectCode, int aygValue, int ayhValue, int renshengmove) {
        // A missing localSongInfo counts as changed, so a stored work opened without its info is
        // always written back.
        return localSongInfo == null || localSongInfo.getReverb() != effectCode
                || localSongInfo.getRecordVolume() != ayhValue
                || localSongInfo.getPlayVolume() != aygValue || localSongInfo.getRenshengMove() != renshengmove;
    }

    /**
     * 发送效果音统计
     */
    private void reportReverbStat() {
        // Maps effect indexes 0 to 4 to one statistics event each; any other index sends no event.
        int effene = AudioSettings.getInstance().loadEffectIndex();
        if (effene == 0)
            KtvStatistics.onEvent(mActivity, "ktv_comfort_mix");
        else if (effene == 1)
            KtvStatistics.onEvent(mActivity, "ktv_natural_mix");
        else if (effene == 2)
            KtvStatistics.onEvent(mActivity, "ktv_fresh_mix");
        else if (effene == 3)
            KtvStatistics.onEvent(mActivity, "ktv_hearty_mix");
        else if (effene == 4)
            KtvStatistics.onEvent(mActivity, "ktv_bold_mix");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null) {
            // With reference counting off, repeated acquires across resumes are undone by the
            // single release in onPause.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isAlive()) {
            // Back is intercepted only while the fragment is alive and unsaved; otherwise the base
            // class handles the key.
            if (keyCode == KeyEvent.KEYCODE_BACK && !isSaved) {
                showExitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        initTitleBar();
        // The title bar's menu area is hidden, which matches hasMenu returning false.
        getTitleDelegate().getMenuView().setVisibility(View.GONE);
        getTitleDelegate().refreshLayout();

        singerFaceIv = (ImageView) view.findViewById(R.id.singer_face_iv);
        repeatBtn = (Button) view.findViewById(R.id.repeate_btn);
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        shareBtn = (Button) view.findViewById(R.id.share_btn);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        addIgnoredView(bottomLayout);
        startTimeTv = (TextView) view.findViewById(R.id.start_tv);
        endTimeTv = (TextView) view.findViewById(R.id.end_tv);
        playSeek = (SeekBar) view.findViewById(R.id.play_seek);

        playSeek.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));

        playBtn = (Button) view.findViewById(R.id.play_btn);
        pauseBtn = (Button) view.findViewById(R.id.pause_btn);
        lyricView = (SlideLyricView) view.findViewById(R.id.lyric_view);
        lyricView.setRowMargin(DeviceUtils.dip2px(mActivity, 10.0f));
        lyricView.setTextSize(DeviceUtils.dip2px(mActivity, 20.0f));
        lyricView.setFrontColor(getResources().getColor(R.color.ktv_common_yellow));
        lyricManager.addLyricView(lyricView);

        getTitleDelegate().getBackView().setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        pauseBtn.setOnClickListener(this);
        // A work opened from the local library can't be re-recorded here, so its repeat button is
        // hidden.
        if (comeFrom == 2) {
            repeatBtn.setVisibility(View.GONE);
        }
        initEffectViews(view);

        PlayerFacade.setLocal(true);
        // The callback is a Stub that can throw RemoteException, so it may arrive off the main
        // thread. Player-side setup runs directly, and view updates are posted through
        // runOnUiThread.
        PlayerFacade.setPreparedListener(new OnPlayerPreparedListener.Stub() {
            @Override
            public void onPlayerPrepared() throws RemoteException {
                // 播放与录制的音量
                PlayerFacade.setVolumeRates(recordVolumeRate, playVolumeRate);
                // 设置音效、音强
                AudioSettings.getInstance().reapplyEffect();
                AudioSettings.getInstance().applyVolumes();
                // 人声移动
                AudioSettings.getInstance().resetVoiceMoveStep();
                // 升降调
                AudioSettings.getInstance().applyAccompanyTone();

                PlayerFacade.startPlay();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // duration is known only once the source is prepared;
                        // updateDurationDisplay then sizes the seek bar and seeks to its current
                        // progress.
                        duration = PlayerFacade.getPlayDurationMs();
                        updateDurationDisplay();
                        // Removing before posting keeps a single polling loop even when prepare
                        // fires again after a restart.
                        uiHandler.removeCallbacks(progressRunnable);
                        uiHandler.postDelayed(progressRunnable, 100);
                        updateShareInfo();
                    }
                });
            }
        });

        PlayerFacade.setCompletionListener(new CompletionListener.OnCompletionListener() {

            @Override
            public void onCompletion() throws RemoteException {
                // stopPlayback posts its reset to uiHandler, so calling it from this callback
                // needs no thread switch.
                stopPlayback();
            }
        });
        PlayerFacade.setErrorListener(new ErrorListener.OnPlayErrorListener() {

            @Override
            public void onError(final int what, int extra) throws RemoteException {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error codes 1, 2, 3 and 5 each show a toast; any other code is ignored
                        // silently.
                        if (what == 1) {
                            ToastUtils.show(mActivity, "文件不存在");
                        } else if (what == 2) {
                            ToastUtils.show(mActivity, "不支持的格式");
                        } else if (what == 3) {
                            ToastUtils.show(mActivity, "连接失败");
                        } else if (what == 5) {
                            ToastUtils.show(mActivity, "打开失败");
                        }
                    }
                });
            }
        });
        PlayerFacade.setAskStopListener(new AskStopListener.OnStopListener() {

            @Override
            public void onAskStop() throws RemoteException {
                pausePlayback();
            }
        });
        // 进度条变化
        playSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Updated on every progress change, including programmatic ones from progressRunnable;
            // the player seeks only when the touch ends, so dragging doesn't flood seek calls.
            int seekPosition = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerFacade.seekTo(seekPosition);
                isSeekTracking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.seekPosition = progress;
                startTimeTv.setText(String.format("%s", TimeFormatter.formatDuration(progress)));
                // During a drag the lyrics follow the thumb; outside a drag progressRunnable
                // drives them instead.
                if (isSeekTracking && withSong) {
                    lyricManager.setCurrentTime(progress);
                    lyricManager.refresh();
                }
            }
        });

        lyricView.setSlidingListener(new SlideLyricView.SlidingListener() {

            @Override
            public void onSlideEnd(long position) {
                long ms = position;
                // Sliding the lyrics past the end clamps the position to the track length and
                // stops playback. stopPlayback's delayed reset then moves the seek bar back to 0.
                if (position >= playSeek.getMax()) {
                    // 在快速拉动时 - 如果歌曲要结束
                    ms = playSeek.getMax();
                    stopPlayback();
                } else {
                    if (PlayerFacade.getPlayStatus() == 6) {

                    } else if (PlayerFacade.getPlayStatus() == 4) {

                    }
                    PlayerFacade.seekTo((int) position);
                }
                playSeek.setProgress((int) ms);
                // isLyricSliding is cleared only after the final lyric update, so progressRunnable
                // can't overwrite the slide position in between.
                if (isLyricSliding && withSong) {
                    lyricManager.setCurrentTime(ms);
                    lyricManager.refresh();
                }
                isLyricSliding = false;
            }

            @Override
            public void onSlideStart() {
                isLyricSliding = true;
            }

            @Override
            public long getCurrentPosition() {
                // The slide view reads position and length from the seek bar, which is in the same
                // milliseconds as the player.
                return playSeek.getProgress();
            }

            @Override
            public long getDuration() {
                return playSeek.getMax();
            }
        });
    }

    /** 定时刷新播放进度与歌词 */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Polling is skipped while the user drags the seek bar or slides the lyrics, so the
            // player position doesn't fight the user's input; the loop still reschedules itself.
            if (!isSeekTracking && !isLyricSliding) {
                long postion = PlayerFacade.getPlayPositionMs();
                if (withSong) {
                    lyricManager.setCurrentTime(postion);
                    lyricManager.refresh();
                }
                playSeek.setProgress((int) postion);
                updatePlayButtons();
            }
            // Reposts itself every 60 ms until removed by stopPlayback, by re-prepare, or in
            // onDestroyView.
            uiHandler.postDelayed(this, 60);
        }
    };

    /**
     * 更新分享的相关信息
     */
    private void updateShareInfo() {
        // pictureUrl stays empty when no user is logged in, so the notification gets no avatar.
        String title, nick, pictureUrl = "";
        if (GlobalUser.isKtvLoggedIn()) {
            nick = GlobalUser.getCurrentUser().nickname;
            if (withSong) {
                // The title is "nickname - song name" when logged in; a recording without a song
                // uses the fixed unaccompanied title in its place.
                title = nick + " - " + songInfo.getSongName();
            } else {
                title = nick + " - 清唱五分钟";
            }
            pictureUrl = UrlUtil.toMediumThumb(GlobalUser.getCurrentUser().headImg);
        } else {
            if (withSong) {
                title = songInfo.getSongName();
            } else {
                title = "清唱五分钟";
            }
        }
        // 通知栏
        KtvNotificationManager.getInstance().showNotificationKey3(volleyHelper, title, pictureUrl,
                false);
    }

    /**
     * 调音效
     */
    private void initEffectViews(View view) {
        // The panel controller takes every effect, volume and voice-move view, so all of them must
        // be looked up before it is built.
        if (view == null)
            return;

        effect1Text = view.findViewById(R.id.effect1_text);
        effect2Text = view.findViewById(R.id.effect2_text);
        effect3Text = view.findViewById(R.id.effect3_text);
        effect4Text = view.findViewById(R.id.effect4_text);
        effect5Text = view.findViewById(R.id.effect5_text);

        effect1CheckLayout = view.findViewById(R.id.effect1_check_layout);
        effect2CheckLayout = view.findViewById(R.id.effect2_check_layout);
        effect3CheckLayout = view.findViewById(R.id.effect3_check_layout);
        effect4CheckLayout = view.findViewById(R.id.effect4_check_layout);
        effect5CheckLayout = view.findViewById(R.id.effect5_check_layout);

        recordVolumeSeek = (SeekBar) view.findViewById(R.id.record_volume_seek);
        playVolumeSeek = (SeekBar) view.findViewById(R.id.play_volume_seek);

        renshengToastLayout = view.findViewById(R.id.record_rensheng_toast_layout);
        renshengToastText1 = (TextView) view.findViewById(R.id.record_rensheng_toast_text1);
        renshengToastText2 = (TextView) view.findViewById(R.id.record_rensheng_toast_text2);
        renshengToastText4 = view.findViewById(R.id.record_rensheng_toast_text4);

        renshengPlusBtn = view.findViewById(R.id.record_rensheng_plus_btn);
        renshengMinusBtn = view.findViewById(R.id.record_rensheng_minus_btn);
        // 人声的设置
        renshengStepSeek = (SeekBar) view.findViewById(R.id.record_rensheng_step_seek);
        
        recordVolumeSeek.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));
        playVolumeSeek.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));
        renshengStepSeek.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));
        // 初始化音效pannel
        final EffectPanelController helper = new EffectPanelController(
                effect1Text, effect2Text, effect3Text, effect4Text, effect5Text,
                effect1CheckLayout, effect2CheckLayout, effect3CheckLayout, effect4CheckLayout, effect5CheckLayout,
                recordVolumeSeek, playVolumeSeek, renshengToastLayout, renshengToastText1, renshengToastText2,
                renshengToastText4, renshengPlusBtn, renshengMinusBtn, renshengStepSeek);
        AudioSettings audioHelper = AudioSettings.getInstance();
        int effectCode, aygValue, ayhValue, person_sing_move;
        // A stored work restores its own settings, and its accompaniment tone is pushed into
        // AudioSettings. Any other case uses the current AudioSettings values.
        if (comeFrom == 2) {
            if (localSongInfo != null) {
                effectCode = localSongInfo.getReverb();
                aygValue = localSongInfo.getRecordVolume();
                ayhValue = localSongInfo.getPlayVolume();
                person_sing_move = localSongInfo.getRenshengMove();
                int accTone = localSongInfo.getAccompanyTone();
                // Stored volumes are rescaled for the sliders: a stored 0 becomes (0+5)*11 = 55, 5
                // becomes 110 and -5 becomes 0.
                aygValue = (aygValue + 5) * 11;
                ayhValue = (ayhValue + 5) * 11;
                audioHelper.setAccompanyTone(accTone);
            } else {
                effectCode = audioHelper.loadEffectIndex();
                aygValue = audioHelper.getRecordVolumeLevel();
                ayhValue = audioHelper.getPlayVolumeLevel();
                person_sing_move = audioHelper.loadVoiceMoveStep();
            }
        } else {
            effectCode = audioHelper.loadEffectIndex();
            // aygValue表示 排麦录制的volume
            aygValue = audioHelper.getRecordVolumeLevel();
            // ayhValue表示 排麦回放的volume
            ayhValue = audioHelper.getPlayVolumeLevel();
            // person_sing_move表示人声的调整
            person_sing_move = audioHelper.loadVoiceMoveStep();
        }
        helper.selectEffect(effectCode);
        helper.setRecordVolume(aygValue);
        helper.setPlayVolume(ayhValue);
        helper.setVoiceMoveStep(person_sing_move);

    }

    private void initData() {
        // Whether this is an accompanied recording depends only on the presence of the song key;
        // that flag gates every lyric update in this class.
        withSong = getArguments().containsKey(KtvIntent.songInfoKey);
        recordFile = getArguments().getString(KtvIntent.recordPathKey);
        recordVolumeRate = getArguments().getFloat(KtvIntent.recordVolumeRateFlag);
        playVolumeRate = getArguments().getFloat(KtvIntent.recordPlayVolumeRateFlag);

        if (withSong) {
            songInfo = getArguments().getParcelable(KtvIntent.songInfoKey);
            if (songInfo == null) {
                // A song key with a null value closes the screen instead of falling back to the
                // unaccompanied placeholder.
                finish();
                return;
            }
            // 为了对接歌词
            lyricPath = SongLyricHelper.getLyricPath(songInfo.getHashKey());
            // 实例化歌词加载器
            LyricLoader lyricLoader = new LyricLoader();
            // 加载歌词
            LyricLoadResult lyricData = lyricLoader.load(lyricPath);
            // A null load result leaves the lyric view empty while playback still goes ahead.
            if (lyricData != null) {
                lyricManager.setLyricData(lyricData.lyricData);
                lyricView.setLyricData(lyricData.lyricData);
            }

            if (!TextUtils.isEmpty(songInfo.getSingerImg())) {
                // The singer image is made a square as wide as the screen, and only when an image
                // URL exists.
                int w = DeviceUtils.getScreenWidth(mActivity);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) singerFaceIv.getLayoutParams();
                lp.width = w;
                lp.height = w;
                singerFaceIv.setLayoutParams(lp);
            }
        } else {
            // Placeholder for a recording without a song: id -1, a fixed hash key and the
            // unaccompanied title, so later save and share calls get a non-null songInfo.
            songInfo = new SongInfo();
            songInfo.setSongId(-1);
            songInfo.setHashKey("kgsingqc");
            songInfo.setSongName("清唱五分钟");
        }

        getTitleDelegate().setTitle(songInfo.getSongName());

        // The first playback is delayed 200 ms after the data setup.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        }, 200);
    }

    public void startPlayback() {
        // With an empty path only a toast is shown; the player is never given a source.
        if (TextUtils.isEmpty(recordFile)) {
            ToastUtils.show(mActivity, "录音地址不能空");
        } else {
            // 开始播放录制的歌曲
            PlayerFacade.setPlaySource(recordFile);
        }
    }

    public void resumePlayback() {
        PlayerFacade.startPlay();
        // The 50 ms delay gives the player time to change status before the buttons read it. The
        // polling loop is restarted because stopPlayback may have removed it.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePlayButtons();
                uiHandler.removeCallbacks(progressRunnable);
                uiHandler.post(progressRunnable);
            }
        }, 50);

    }

    public void pausePlayback() {
        PlayerFacade.pausePlay();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePlayButtons();
            }
        }, 50);

    }

    /**
     * The pause button is shown only for status 3, the same value the call listener pauses on;
     * every other status shows the play button.
     */
    private void updatePlayButtons() {
        // 点击播放 暂停 的按钮 显示/隐藏
        if (PlayerFacade.getPlayStatus() == 3) {
            playBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
        } else {
            playBtn.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        PlayerFacade.stopPlay();
        // After 50 ms the seek bar and lyrics rewind to the start and polling stops. The next play
        // click then takes the startPlayback path or the resume path, depending on the status
        // check in onClick.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetProgressToStart();
                uiHandler.removeCallbacks(progressRunnable);
            }
        }, 50);

    }

    private void updateDurationDisplay() {
        if (withSong) {
            lyricManager.reset();
            lyricManager.setCurrentTime(playSeek.getProgress());
            lyricManager.refresh();
        }
        playSeek.setMax((int) duration);
        // A duration of 0 or 1 ms is shown as 1 ms.
        endTimeTv.setText(String.format("%s", TimeFormatter.formatDuration(duration <= 1 ? 1 : duration)));
        // 更新播放 暂停按钮的状态
        PlayerFacade.seekTo(playSeek.getProgress());
        updatePlayButtons();
    }

    /**
     * 恢复到开头
     */
    private void resetProgressToStart() {
        if (withSong) {
            // The lyric state is reset before rewinding to time 0, so the highlighted line starts
            // from the top.
            lyricManager.reset();
            lyricManager.setCurrentTime(0);
            lyricManager.refresh();
        }
        playSeek.setProgress(0);

        playSeek.setMax((int) duration);
        endTimeTv.setText(String.format("%s", TimeFormatter.formatDuration(duration)));

        updatePlayButtons();
    }

    /**
     * 重新录歌
     */
    private void showRepeatDialog() {
        currentDialog = DialogHelper.showConfirmDialog(mActivity,
                "歌曲还没保存呢，确定要重唱吗？", getString(R.string.ktv_repeate),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 停止播放
                        stopPlayback();
                        // The current recording is left unsaved, and the recording screen replaces
                        // this one.
                        reRecord();
                    }
                }, getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 用户确认离开
     */
    private void showExitDialog() {
        currentDialog = DialogHelper.showConfirmDialog(mActivity,
                "歌曲尚未保存，确定退出吗？", getString(R.string.ktv_exit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopPlayback();
                        finish();
                    }
                }, getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 显示本地作品库的信息
     */
    private void showSaveDialog() {
        // Returns early if another dialog is already showing, so repeated save clicks don't stack
        // save dialogs.
        if (currentDialog != null && currentDialog.isShowing())
            return;

        currentDialog = DialogHelper
                .showConfirmDialog(mActivity,
                        "已保存到\"本地作品\"，公开作品让小伙伴们也听听吧",
                        "公开作品", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same 20-second rule as shareOpus, checked again because
                                // publishing bypasses that method.
                                if (duration < 20 * 1000) {
                                    ToastUtils.show(mActivity,
                                            "哎呦，太短啦，多唱两句再上传吧");
                                    return;
                                }

                                goToPublish();
                            }
                        }, "下次再说", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Bundle args = new Bundle();
                                // The negative choice opens the song main screen on tab 2 instead
                                // of staying here.
                                args.putInt(KtvIntent.songMainTabKey, 2);
                                replaceFragment(SongMainFragment.class, args);
                            }
                        });
    }

    /**
     * 重录
     */
    private void reRecord() {
        Bundle bundle = new Bundle();
        // Only an accompanied recording passes its song on; without it the recording screen gets
        // no song key.
        if (withSong) {
            bundle.putParcelable(KtvIntent.songInfoKey, songInfo);
        }
        // 升降调伴奏
        int accTone = AudioSettings.getInstance().loadAccompanyTone();
        // The current accompaniment tone is carried over so the new take keeps the same key shift.
        bundle.putInt(KtvIntent.recordAccompanyToneFlag, accTone);
        replaceFragment(RecordFragment.class, bundle);
    }

    /** 通话状态变化时暂停/恢复播放 */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Set only when this listener paused playback itself, so ending a call never resumes audio
        // the user had paused.
        boolean wasPlaying = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Ringing followed by off-hook pauses just once: at the second event the
                    // status is no longer 3, and wasPlaying stays true from the first.
                    if (PlayerFacade.getPlayStatus() == 3) {
                        wasPlaying = true;
                        PlayerFacade.pausePlay();
                    }
                    updatePlayButtons();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (wasPlaying) {
                        wasPlaying = false;
                        // Resumes 1000 ms after the call goes idle, and only when this listener
                        // was the one that paused.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlayerFacade.startPlay();
                            }
                        }, 1000);
                    }
                    // The buttons update right away on idle, before the delayed resume has run.
                    updatePlayButtons();
                    break;
                default:
                    break;
            }
        }
    };
}
