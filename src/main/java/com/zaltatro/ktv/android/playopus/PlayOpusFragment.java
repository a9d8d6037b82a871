/*
 * Plays one online opus (a recording) and shows its details, guests, lyrics, danmu and a comment
 * or praise list in a single pull-to-refresh list. onViewCreated builds the views and headers,
 * registers player callbacks, receivers and a call-state listener, and onFragmentFirstStart calls
 * refreshOpus. The opus-info response then drives applyOpusInfo, which starts playback through
 * PlayerFacade, loads the song and lyric, danmu, guests, focus/praise state and the first comment
 * page. While playing, the progressUpdater runnable reposts itself on uiHandler every 300 ms to
 * pull the player position into the seek bar and the lyric controller. Scroll position, lifecycle
 * and tab clicks pause or resume the danmu view and photo switcher. Everything registered in
 * onViewCreated is released in onDestroyView.
 */
package com.zaltatro.ktv.android.playopus;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.toast.ImageToast;
import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.env.EnvChecker;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoader;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.SingleRowLyricView;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.anim.AnimationUtils;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.dialog.CommentInputDialog;
import com.zaltatro.ktv.android.common.dialog.CommentInputFragment;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.widget.ClipPopupWindow;
import com.zaltatro.ktv.android.common.widget.KGSeekBar;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.dynamic.ForwardOpusFragment;
import com.zaltatro.ktv.android.notification.KtvNotificationManager;
import com.zaltatro.ktv.android.playopus.adapter.CommentPraiseAdapter;
import com.zaltatro.ktv.android.playopus.danmuku.DanmuItem;
import com.zaltatro.ktv.android.playopus.danmuku.DanmuView;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.friend.FocusApi;
import com.zaltatro.ktv.android.friend.FocusStatusApi;
import com.zaltatro.ktv.android.protocol.opus.CommentProtocol;
import com.zaltatro.ktv.android.protocol.opus.GetOpusInfoV3Protocol;
import com.zaltatro.ktv.android.protocol.opus.GetOpusPrivateInfoProtocol;
import com.zaltatro.ktv.android.protocol.opus.OpusCommentListProtocol;
import com.zaltatro.ktv.android.protocol.opus.OpusPraiseListProtocol;
import com.zaltatro.ktv.android.protocol.opus.PraiseOpusProtocol;
import com.zaltatro.ktv.android.protocol.opus.PraiseStatusProtocol;
import com.zaltatro.ktv.android.protocol.opus.ReportOpusPlayProtocol;
import com.zaltatro.ktv.android.protocol.song.SongInfoProtocol;
import com.zaltatro.ktv.android.share.ShareContent;
import com.zaltatro.ktv.android.share.widget.ShareDialog;
import com.zaltatro.ktv.android.song.SongLyricHelper;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.android.zone.adapter.ZoneTextHelper;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.ktv.framework.common.utils.NumberFormatter;
import com.zaltatro.ktv.framework.common.utils.TimeFormatter;
import com.zaltatro.ktv.framework.service.CompletionListener;
import com.zaltatro.ktv.framework.service.ErrorListener;
import com.zaltatro.ktv.framework.service.ManagerListener;
import com.zaltatro.ktv.framework.service.OnPlayerPreparedListener;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.statistics.StatisticsReporter;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Scommon;
import com.zaltatro.proto.sing.song.Songs;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click of the header, bottom bar and error view in one onClick, dispatched on the
 * view id. It also acts as the adapter's PlayerClickListener, so avatars inside list rows open a
 * zone page the same way header avatars do.
 */
public class PlayOpusFragment extends KtvBaseTitleFragment implements View.OnClickListener,
		CommentPraiseAdapter.PlayerClickListener {

	@Override
	public boolean hasMenu() {
		return false;
	}

	/**
	 * Chooses which list the shared CommentPraiseAdapter shows. tabType holds the current value,
	 * and only switchTab changes it.
	 */
	public enum TabType {
		COMMENT, FORWARDING, PRAISE
	}

	/**
	 * On a successful load, NORMAL and REFRESH replace the adapter's list and LOADMORE appends to
	 * it. Each tab keeps its own mode, and pull-up sets LOADMORE before it requests the next page.
	 */
	private enum LoadMode {
		NORMAL, REFRESH, LOADMORE
	}

	private KtvPullToRefreshListView listView;
	private ListViewCompat innerListView;
	private View headerView;
	private View floatTabHeader;
	private View footerView;
	private View floatTabLayout;
	private TextView floatCommentHeader;
	private TextView floatPraiseHeader;
	private TextView floatCommentText;
	private TextView floatPraiseText;
	private ImageView floatArrow1Header;
	private ImageView floatArrow3Header;
	private ImageView floatArrow1;
	private ImageView floatArrow3;
	private View bottomBar;
	private View barComment;
	private View barForwarding;
	private View barPraiseText;
	private View barSing;
	private ImageView barPraiseImage;
	private TextView barPraiseTv;
	private View playerLayout;
	private View controlLayout;
	private SingleRowLyricView lyricView;
	private ImageView singerPicture;
	private View playLoadingView;
	private TextView danmuButton;
	private DanmuView danmuView;
	private View playButton;
	private View pauseButton;
	private KGSeekBar seekBar;
	private TextView startTimeText;
	private TextView endTimeView;
	private ProgressBar progressBar;
	private NetworkImageView userHeadImage;
	private TextView nicknameText;
	private View authFxIcon;
	private View authStarIcon;
	private ImageView sexImage;
	private ImageButton followButton;
	private TextView describeText;
	private TextView createTimeText;
	private TextView playCountText;
	private TextView forwardCountText;
	private TextView feedbackText;
	private View guests1Layout;
	private View guests2Layout;
	private View guests3Layout;
	private View guests4Layout;
	private View guests5Layout;
	private NetworkImageView guests1Image;
	private NetworkImageView guests2Image;
	private NetworkImageView guests3Image;
	private NetworkImageView guests4Image;
	private NetworkImageView guests5Image;
	private TextView guestsEmptyText;
	/**
	 * Filled in initHeaderPlayer in slot order 1 to 5, so index i of these lists lines up with
	 * guests.get(i) in updateGuests and with the guest click handlers.
	 */
	private List<View> guestLayouts = new ArrayList<View>();
	private List<NetworkImageView> guestImages = new ArrayList<NetworkImageView>();
	private TextView progressText;
	private TextView totalText;
	private ImageView speedBackImage;
	private View gestureProgressPrompt;
	/**
	 * Read once in onViewCreated. The width sizes the player area to 4:3, and the height is the
	 * budget for the footer padding in updateFooterHeight.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;
	private CommentPraiseAdapter listAdapter;
	private TabType tabType = TabType.COMMENT;
	private long duration;
	/**
	 * True while the user drags the seek bar. progressUpdater skips polling during that time so
	 * the player position does not pull the thumb back, and onProgressChanged drives the lyric
	 * instead.
	 */
	private boolean seeking = false;
	private boolean playbackPaused = false;
	private TelephonyManager telephonyManager;

	private String extraText = "";

	// opus id
	private long opusId = 0;
	// opus hash
	private String opusHash;
	// opus changed
	private boolean opusChanged = false;
	// song id
	private int songId = 0;
	// song hash
	private String songHash = "kgsingqc";
	// has a song
	private boolean hasSong = false;

	// 关注状态，0未关注，1单关注，2互相关注
	private int focusState = 0;
	// 用户ID
	private int ownerId = 0;
	/**
	 * Drives the bottom-bar praise label and icon through updatePraiseState. It is set from the
	 * server, set true after a successful praise, and cleared on logout.
	 */
	private boolean praised = false;

	/**
	 * Stays null until the first opus-info response with a playable status. The notification,
	 * share dialog, praise request and follow statistics all read it, so those paths check it or
	 * run only after load.
	 */
	private Opus.OpusBaseInfo opusBaseInfo;
	private Songs.Song song = null;
	private ImageLoader imageLoader;

	private CommentInputFragment commentDialog;

	/**
	 * Shown in both copies of the tab header by updateCounts. A successful comment or praise adds
	 * 1 locally instead of reloading the counts.
	 */
	private int commentCount = 0;
	private int forwardCount = 0;
	private int praiseCount = 0;
	/**
	 * Read by the list callbacks to decide between replace and append. Pull-up sets LOADMORE for
	 * the current tab before it requests the next page.
	 */
	private LoadMode commentLoadMode = LoadMode.NORMAL;
	private LoadMode forwardLoadMode = LoadMode.NORMAL;
	private LoadMode praiseLoadMode = LoadMode.NORMAL;

	private PhotoSwitchController photoSwitcher;

	private View dataView;
	private View loadingView;
	private View errorView;
	
	/**
	 * Guards against overlapping list requests: loadCommentList and loadPraiseList drop a call
	 * while their flag is true. Tab clicks also read the flag to decide whether the footer loading
	 * indicator belongs to the tab being shown.
	 */
	private boolean loadingComments = false;
	private boolean commentsLoaded = false;
	private boolean loadingPraises = false;

	/**
	 * Saved by the scroll listener when scrolling stops, per tab. The in-list tab headers restore
	 * them, so each tab returns to where the user left it.
	 */
	private int commentScrollPosition = 0;
	private int commentScrollTop = 0;
	private int forwardScrollPosition = 0;
	private int forwardScrollTop = 0;
	private int praiseScrollPosition = 0;
	private int praiseScrollTop = 0;

	// 浮动tab header离顶的距离
	private int floatTabTop = 0;
	/**
	 * Set when a PAUSE_PLAY_ACTION broadcast arrives, which a newly created instance of this
	 * fragment sends from onViewCreated. While it is set, onDestroyView leaves the player running.
	 * Each onFragmentResume clears it.
	 */
	private boolean newOpusFlag = false;

	/**
	 * Players shown as guest avatars. Only the first five are displayed, and a successful praise
	 * inserts the current user at index 0.
	 */
	private List<Scommon.PlayerBase> guests = new ArrayList<Scommon.PlayerBase>();
	private LyricManager lyricController;

	/**
	 * Creation timestamp, used only to tag log lines so entries from different instances can be
	 * told apart.
	 */
	private long startTime = 0;
	/**
	 * Player position saved when the network returns while the app is offline. The prepared
	 * callback seeks back to it. updateProgress ignores zero positions until a nonzero one
	 * arrives, then clears it.
	 */
	private long resumeProgress = 0;
	/**
	 * Makes the prepared callback reset the progress UI only on the first prepare. Later prepares,
	 * such as the replay after completion, keep the bars as they are.
	 */
	private boolean firstPrepare = true;
	/**
	 * Mirrors the DANMU_SWITCH preference (1 on, 2 off), and is forced false below API 14.
	 * toggleDanmu is the only place that flips it at runtime.
	 */
	private boolean danmuEnabled = true;
	/**
	 * Threshold of adapter rows below which updateFooterHeight computes padding. Longer lists get
	 * a zero-height footer.
	 */
	private int pageSize = 10;
	private boolean unused=false;
	private int unusedIndex=-1;

	/**
	 * The loading, data and error views are mutually exclusive; each of these three helpers shows
	 * one and hides the other two.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}


	private void showContent() {
		dataView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	private void showError() {
		errorView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		dataView.setVisibility(View.GONE);
	}

	/**
	 * Binds the root-level views: the three state views, the title bar, the pull-to-refresh list,
	 * the pinned tab copy and the bottom bar. It also installs the list item click and long-click
	 * handlers.
	 */
	private void initViews(View view) {
		
		dataView=view.findViewById(R.id.data_view);
		loadingView=view.findViewById(R.id.ktv_loading_view);
		errorView=view.findViewById(R.id.ktv_error_view);
		errorView.setOnClickListener(this);
		
		// Runs before the getTitleDelegate calls below. The title bar is then given the top
		// gradient and brought to front so it overlays the player header.
		initTitleBar();
		
		getTitleDelegate().getTitleBar().setBackgroundResource(
				R.drawable.ktv_theme_text_bg_top);
		getTitleDelegate().setSkinBackgroundEnabled(false);
		getTitleDelegate().getTitleBar().bringToFront();
		view.findViewById(R.id.ktv_common_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Back from the title bar stops playback before finishing, matching the
						// hardware back key in onKeyDown.
						LogUtils.debug("PlayOpusFragment BACK ");
						PlayerFacade.stopPlay();
						finish();
					}

				});

		listView = (KtvPullToRefreshListView) view.findViewById(R.id.playopus_listview);
		innerListView = listView.getRefreshableView();
		listView.setLoadMoreEnable(false);
		// Pull-down refresh and load-more both start off. The comment and praise callbacks turn
		// load-more on only when a page comes back full.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		floatTabLayout = view.findViewById(R.id.playopus_floattab_layout);
		floatCommentText = (TextView) view.findViewById(R.id.float_comment);
		floatPraiseText = (TextView) view.findViewById(R.id.float_praise);
		floatArrow1 = (ImageView) floatTabLayout.findViewById(R.id.float_arrow1);
		floatArrow3 = (ImageView) floatTabLayout.findViewById(R.id.float_arrow3);
		// switchTab restyles only when the tab changes, and tabType already starts as COMMENT. The
		// call in onViewCreated therefore leaves these views alone, so hiding the praise arrow
		// here is what gives the pinned copy its comment-tab look.
		floatArrow3.setVisibility(View.GONE);

		bottomBar = view.findViewById(R.id.bottom_bar);
		barComment = view.findViewById(R.id.bar_comment);
		barForwarding = view.findViewById(R.id.bar_forwarding);
		barPraiseText = view.findViewById(R.id.bar_praise_text);
		barSing = view.findViewById(R.id.bar_sing);
		barPraiseImage = (ImageView) view.findViewById(R.id.bar_praise_img);
		barPraiseTv = (TextView) view.findViewById(R.id.bar_praise_tv);
		
		
		
		//弹幕
		initDanmuButton(view);
		
		barComment.setOnClickListener(this);
		barForwarding.setOnClickListener(this);
		barPraiseText.setOnClickListener(this);
		barSing.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The cast follows the current tab, because the same adapter serves praise and
				// comment rows. A tap on a praise row opens that player's zone when the row
				// carries a player.
				if (tabType == TabType.PRAISE) {
					Opus.PraiseInfo pi = (Opus.PraiseInfo) arg0.getItemAtPosition(arg2);
					if (pi != null && pi.getPlayerBase() != null) {
						LogUtils.debug("item click nick:" + pi.getPlayerBase().getNickname());
						openZone(pi.getPlayerBase().getPlayerId());
					}
				} else if (tabType == TabType.COMMENT) {
					Opus.CommentData cd = (Opus.CommentData) arg0.getItemAtPosition(arg2);
					if (cd != null) {
						// A reply is timed at the parent comment's air time plus 100 ms; an air
						// time of 0 uses the current play position instead. Example: air time
						// 42000 gives 42100.
						int time=0;
						if(cd.getAirTime()==0){
							time=(int) PlayerFacade.getPlayPositionMs();
						}else{
							time= cd.getAirTime() + 100;
						}
						showCommentInput(cd.getCommentId(), cd.getPlayerId(), cd.getPlayerNick(), time);
					}
				}
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press works only on comment rows and shows a popup that copies the comment
				// text to the clipboard. Returning true consumes the press; returning false lets
				// other rows behave normally.
				if (tabType == TabType.COMMENT) {
					final Opus.CommentData cd = (Opus.CommentData) parent.getItemAtPosition(position);
					if (cd != null) {
						final ClipPopupWindow clipPopupWindow = ClipPopupWindow.getInstance(mActivity);
						clipPopupWindow.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(cd.getContent());
								ToastUtils.show(mActivity, "已复制");

							}
						});
						// The x offset is half the row width. A y offset of minus the row height
						// moves the popup from the row's bottom edge up to its top. Example: a 120
						// px row gives yoff -120.
						clipPopupWindow.showAsDropDown(view, view.getWidth() / 2, -(view.getHeight()));
						return true;
					}
				}
				return false;
			}

		});

	}
	// API 11 到 19 上歌词控件使用软件绘制
	@TargetApi(11)
	private void setLayerTypeSoftware(){
		// Applies only to API 11 through 19; other versions keep the lyric view's default layer
		// type.
		if (Build.VERSION.SDK_INT >= 11&&Build.VERSION.SDK_INT<20) {
			lyricView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	private void disableDanmuForOldDevices() {
		// Below API 14, danmu is switched off for the whole session and its button hidden. The
		// lyric view is also put on a software layer.
		if (Build.VERSION.SDK_INT < 14) {
			danmuEnabled = false;
			setDanmuSwitch(false);
			danmuButton.setVisibility(View.GONE);

			lyricView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 0x100:
			hidePlayerControls();
			break;
		default:
			break;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ktv_playopus_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The order matters here. imageLoader and lyricController must exist before initViews and
		// initHeaderPlayer, because DanmuView and the lyric view use them. The header and footer
		// are added before setAdapter, and switchTab runs only after listAdapter exists.
		super.onViewCreated(view, savedInstanceState);
		startTime = System.currentTimeMillis();
		LogUtils.debug("PlayOpusFragment onViewCreated()" + startTime);
		opusId = getArguments().getLong("PLAY_OPUS_ID_KEY", 0);
		// A missing or zero opus id, or an environment that is not ready, ends the page.
		if (opusId == 0) {
			finish();
		}
		if (!EnvChecker.isReady()) {
			finish();
		}
		// The broadcast goes out before registerReceivers, so this instance never hears its own.
		// Other instances pause their player and set newOpusFlag.
		sendPausePlayBroadcast();

		screenHeight = DeviceUtils.getScreenHeight(mActivity);
		screenWidth = DeviceUtils.getScreenWidth(mActivity);
		imageLoader = new ImageLoader(mActivity, "ktv_record");
		imageLoader.setDefaultImage(R.drawable.ktv_circular_head_size_148);
		lyricController = new LyricManager();

		// 监听来电状态
		telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes pause and later resume playback. onDestroyView unregisters this
		// listener with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		initViews(view);
		initHeaderPlayer();
		initFooter();
		bindTabClicks();
		initListListeners();
		initPlayer();
		setLayerTypeSoftware();
		disableDanmuForOldDevices();

		// This adapter also answers the PlayerClickListener callbacks through this fragment. It is
		// attached after both header views and the footer are added.
		listAdapter = new CommentPraiseAdapter(mActivity, imageLoader);
		listAdapter.setPlayerClickListener(this);
		listAdapter.clear();
		listView.setAdapter(listAdapter);
		switchTab(TabType.COMMENT);

		registerReceivers();
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		KtvStatistics.onEvent(mActivity, "ktv_av_play");
		ListViewUtils.setup(innerListView);
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		// load opus info
		refreshOpus();
	}

	@Override
	public void onResume() {
		super.onResume();

		int status = PlayerFacade.getPlayStatus();
		LogUtils.warn("PlayOpusFragment onResume PlayStatus: " + status);
		// Re-posts the player notification when the player reports status 4.
		if (status == 4) {
			showPlayerNotification();
		}

	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();

		LogUtils.debug("PlayOpusFragment onFragmentResume()" + startTime);
		setScrollableView(innerListView);
		// resume record
		scheduleResume();

		// load focus and praise state
		if (GlobalUser.isKtvLoggedIn() && ownerId > 0) {
			// checkFocusState.
			checkFocusState(GlobalUser.getKtvUserId(), ownerId);
			// 获得点赞状态
			checkPraiseState(opusId, GlobalUser.getKtvUserId());
		}

		newOpusFlag = false;

		startPhotoSwitcher();

		if (danmuEnabled) {
			danmuView.resume();
		}
	}

	@Override
	public void startFragment(Class<? extends Fragment> clazz, Bundle bundle) {

		stopPhotoSwitcher();
		danmuView.pause();

		super.startFragment(clazz, bundle);
	}

	@Override
	protected void onSkinChanged(int color) {
		super.onSkinChanged(color);

		if (color == 2 || color == 0) {

			if (progressBar != null && seekBar != null) {
				progressBar.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));
				seekBar.onSkinChanged(mActivity);
			}
			updatePraiseState();
		}

	}

	private void startPhotoSwitcher() {
		if (photoSwitcher != null) {
			photoSwitcher.start(ownerId);
		}
	}

	private void stopPhotoSwitcher() {
		if (photoSwitcher != null) {
			photoSwitcher.stop();
		}
	}

	@Override
	public void onNewBundle(Bundle arguments) {
		super.onNewBundle(arguments);
		if (arguments != null) {
			long newOpusId = arguments.getLong("PLAY_OPUS_ID_KEY", 0);
			if (newOpusId != 0 && newOpusId != opusId) {
				opusId = newOpusId;
				opusChanged = true;

				LogUtils.debug("PlayOpusFragment onNewBundle newOpusId" + newOpusId);
				// update opus info

				PlayerFacade.stopPlay();

				if (listAdapter != null) {
					listAdapter.clear();
				}
				refreshOpus();
			}
		}
	}

	private void scheduleResume() {
		// Waits 1 s, then re-registers the player callbacks and picks a path from the player
		// status. Status 3 restarts playback, status 4 goes through resumePlayback, and any other
		// status starts the opus from scratch. Skipped entirely while a new opus is still loading.
		if (!opusChanged) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtils.debug("PlayOpusFragment resumePlay");
					// resume playback
					initPlayer();
					if (PlayerFacade.getPlayStatus() == 3) {
						LogUtils.debug("PlayOpusFragment onFragmentResume() playing continue play" + startTime);
						PlayerFacade.startPlay();
						showPlayerNotification();
						// Removing the runnable before posting keeps a single 300 ms progress loop
						// running, instead of one extra loop per resume.
						uiHandler.removeCallbacks(progressUpdater);
						uiHandler.postDelayed(progressUpdater, 300);
					} else if (PlayerFacade.getPlayStatus() == 4) {
						LogUtils.debug("PlayOpusFragment onFragmentResume() pause continue play" + startTime);
						resumePlayback();
						showPlayerNotification();
						uiHandler.removeCallbacks(progressUpdater);
						uiHandler.postDelayed(progressUpdater, 300);
					} else {
						LogUtils.debug("PlayOpusFragment onFragmentResume() restart play" + startTime);
						playOpus();
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onFragmentPause() {
		// Stops the header animations and the progress loop, but does not pause the player itself.
		super.onFragmentPause();
		LogUtils.debug("PlayOpusFragment onFragmentPause()" + startTime);
		stopPhotoSwitcher();
		danmuView.pause();
		uiHandler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onHiddenChanged(boolean ishidden) {
		super.onHiddenChanged(ishidden);
		LogUtils.debug("PlayOpusFragment onHiddenChanged()->ishidden->" + ishidden);
	}


	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
		LogUtils.debug("PlayOpusFragment onFragmentStop()" + startTime);
	}

	private void initHeaderPlayer() {
		// Builds the list's first header (player, owner info, guests) and its second header (the
		// in-list tab copy). Position 1 of the list is that tab header, which onScroll and the
		// pinned tab clicks rely on.
		headerView = mActivity.getLayoutInflater().inflate(R.layout.ktv_playopus_head_player, null);

		// player
		playerLayout = headerView.findViewById(R.id.playopus_player_layout);
		controlLayout = headerView.findViewById(R.id.playopus_playcontroll_layout);
		// The player area is 4:3 from the screen width; for example, a 1080 px wide screen gives
		// an 810 px high player.
		playerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, (screenWidth * 3 / 4)));

		singerPicture = (ImageView) headerView.findViewById(R.id.singer_pictures);

		playLoadingView = headerView.findViewById(R.id.play_loading_view);
		playLoadingView.setVisibility(View.VISIBLE);

		// init lyric view
		lyricView = (SingleRowLyricView) headerView.findViewById(R.id.lyric_view);
		lyricView.setRowMargin(DeviceUtils.dip2px(mActivity, 10));
		lyricView.setTextSize(DeviceUtils.dip2px(mActivity, 20));
		lyricView.setFrontColor(getResources().getColor(R.color.ktv_common_yellow));
		lyricView.setBackgroundColor(Color.WHITE);

		// Registered so that setCurrentTime and refresh on the controller redraw this view.
		lyricController.addLyricView(lyricView);

		gestureProgressPrompt = headerView.findViewById(R.id.ktv_gesture_progress_prompt);
		speedBackImage = (ImageView) headerView.findViewById(R.id.speed_and_back);
		progressText = (TextView) headerView.findViewById(R.id.progress);
		totalText = (TextView) headerView.findViewById(R.id.total);

		playButton = headerView.findViewById(R.id.play_btn);
		pauseButton = headerView.findViewById(R.id.pause_btn);
		startTimeText = (TextView) headerView.findViewById(R.id.start_tv);
		endTimeView = (TextView) headerView.findViewById(R.id.end_tv);
		seekBar = (KGSeekBar) headerView.findViewById(R.id.play_seek);
		progressBar = (ProgressBar) headerView.findViewById(R.id.play_progressbar);
		progressBar.setProgressDrawable(DeviceUtils.getProgressDrawable(mActivity));
		seekBar.onSkinChanged(mActivity);

		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		playerLayout.setOnClickListener(this);

		userHeadImage = (NetworkImageView) headerView.findViewById(R.id.user_head_img);
		nicknameText = (TextView) headerView.findViewById(R.id.nickname_text);
		sexImage = (ImageView) headerView.findViewById(R.id.sex_img);
		followButton = (ImageButton) headerView.findViewById(R.id.follow_btn);
		describeText = (TextView) headerView.findViewById(R.id.user_describe);
		createTimeText = (TextView) headerView.findViewById(R.id.create_time);
		playCountText = (TextView) headerView.findViewById(R.id.play_count);
		forwardCountText = (TextView) headerView.findViewById(R.id.forward_count);
		feedbackText = (TextView) headerView.findViewById(R.id.feedback);
		userHeadImage.setDefaultImageResId(R.drawable.ktv_circular_head_size_148);
		userHeadImage.setErrorImageResId(R.drawable.ktv_circular_head_size_148);
		authFxIcon = headerView.findViewById(R.id.ktv_auth_icon_fx);
		authStarIcon = headerView.findViewById(R.id.ktv_auth_icon_star);

		userHeadImage.setOnClickListener(this);
		nicknameText.setOnClickListener(this);
		followButton.setOnClickListener(this);
		feedbackText.setOnClickListener(this);

		guests1Layout = headerView.findViewById(R.id.playopus_guests1_layout);
		guests2Layout = headerView.findViewById(R.id.playopus_guests2_layout);
		guests3Layout = headerView.findViewById(R.id.playopus_guests3_layout);
		guests4Layout = headerView.findViewById(R.id.playopus_guests4_layout);
		guests5Layout = headerView.findViewById(R.id.playopus_guests5_layout);
		guests1Image = (NetworkImageView) headerView.findViewById(R.id.playopus_guests1_img);
		guests2Image = (NetworkImageView) headerView.findViewById(R.id.playopus_guests2_img);
		guests3Image = (NetworkImageView) headerView.findViewById(R.id.playopus_guests3_img);
		guests4Image = (NetworkImageView) headerView.findViewById(R.id.playopus_guests4_img);
		guests5Image = (NetworkImageView) headerView.findViewById(R.id.playopus_guests5_img);
		guestsEmptyText = (TextView) headerView.findViewById(R.id.playopus_guests_empty);

		guests1Image.setOnClickListener(this);
		guests2Image.setOnClickListener(this);
		guests3Image.setOnClickListener(this);
		guests4Image.setOnClickListener(this);
		guests5Image.setOnClickListener(this);
		guestsEmptyText.setOnClickListener(this);

		guestLayouts.clear();
		guestLayouts.add(guests1Layout);
		guestLayouts.add(guests2Layout);
		guestLayouts.add(guests3Layout);
		guestLayouts.add(guests4Layout);
		guestLayouts.add(guests5Layout);

		guestImages.clear();
		guestImages.add(guests1Image);
		guestImages.add(guests2Image);
		guestImages.add(guests3Image);
		guestImages.add(guests4Image);
		guestImages.add(guests5Image);

		for (NetworkImageView nimg : guestImages) {
			nimg.setDefaultImageResId(R.drawable.ktv_circular_head_size_96);
			nimg.setErrorImageResId(R.drawable.ktv_circular_head_size_96);
		}

		// The header is added before the adapter is set in onViewCreated.
		innerListView.addHeaderView(headerView);

		// float tab header
		floatTabHeader = mActivity.getLayoutInflater().inflate(R.layout.ktv_playopus_floattab, null);
		floatTabHeader.setLayoutParams(new AbsListView.LayoutParams(-1, DeviceUtils.dip2px(mActivity, 50)));
		innerListView.addHeaderView(floatTabHeader);

		floatCommentHeader = (TextView) floatTabHeader.findViewById(R.id.float_comment);
		floatPraiseHeader = (TextView) floatTabHeader.findViewById(R.id.float_praise);
		floatArrow1Header = (ImageView) floatTabHeader.findViewById(R.id.float_arrow1);
		floatArrow3Header = (ImageView) floatTabHeader.findViewById(R.id.float_arrow3);
		// Hidden for the same reason as the pinned praise arrow in initViews: the initial
		// switchTab does not restyle.
		floatArrow3Header.setVisibility(View.GONE);

		// init photo switcher
		photoSwitcher = new PhotoSwitchController(mActivity, imageLoader, headerView.findViewById(R.id.photo_switch_layout),
				(ImageSwitcher) headerView.findViewById(R.id.photo_switcher));

		addIgnoredView(playerLayout);
	}

	private void initDanmuButton(View view) {

		danmuButton = (TextView) view.findViewById(R.id.ktv_danmu_btn);
		danmuButton.setOnClickListener(this);
		danmuButton.setMaxHeight(getTitleDelegate().getTitleBar().getHeight());
		danmuView = new DanmuView(this, imageLoader);
		int DANMU_SWITCH = getActivity().getSharedPreferences("DANMU_SWITCH", Context.MODE_PRIVATE)
				.getInt("DANMU_SWITCH", 1);
		// 低版本不开启弹幕
		if (DANMU_SWITCH == 1 && (Build.VERSION.SDK_INT >= 14)) {
			danmuEnabled = true;
			setDanmuSwitch(true);
		} else {
			danmuEnabled = false;
			setDanmuSwitch(false);
		}
	}

	private void attachDanmuView() {
		// Posted so that the lyric view and title bar have been laid out before their heights
		// become the danmu padding. Any previous danmu view is removed first, so loading a new
		// opus does not stack views.
		if (Build.VERSION.SDK_INT >= 14) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					FrameLayout layout = (FrameLayout) headerView.findViewById(R.id.ktv_danmu);
					layout.bringToFront();

					danmuView.loadDanmu(opusId);
					danmuView.setPaddingBottom(lyricView.getHeight());
					danmuView.setPaddingTop(getTitleDelegate().getTitleBar().getHeight());
					danmuView.setOpusOwerId(ownerId);
					if (layout.getChildCount() > 0) {
						layout.removeAllViews();
					}
					if (Build.VERSION.SDK_INT >= 14) {
						layout.addView(danmuView, -1, -1);
					} else {
						danmuButton.setVisibility(View.GONE);
						danmuView.release();
					}
				}
			});
		}
	}

	private void toggleDanmu() {
		// Persists 2 for off and 1 for on with a synchronous commit. It then flips danmuEnabled,
		// so the flag and the stored value always change together.
		if (danmuEnabled) {
			danmuButton.setText("弹幕OFF");
			danmuButton.setBackgroundResource(R.drawable.ktv_danmu_off);
			getActivity().getSharedPreferences("DANMU_SWITCH", Context.MODE_PRIVATE).edit().putInt("DANMU_SWITCH", 2)
					.commit();
			danmuView.pause();
		} else {
			danmuButton.setText("弹幕ON");
			danmuButton.setBackgroundResource(R.drawable.ktv_danmu_on);
			getActivity().getSharedPreferences("DANMU_SWITCH", Context.MODE_PRIVATE).edit().putInt("DANMU_SWITCH", 1)
					.commit();
			danmuView.resume();
		}
		danmuEnabled = !danmuEnabled;
	}

	private void setDanmuSwitch(boolean open) {
		// Changes only the button and the view, not the preference or danmuEnabled. Callers keep
		// those in step themselves.
		if (!open) {
			danmuButton.setText("弹幕OFF");
			danmuButton.setBackgroundResource(R.drawable.ktv_danmu_off);
			danmuView.pause();
		} else {
			danmuButton.setText("弹幕ON");
			danmuButton.setBackgroundResource(R.drawable.ktv_danmu_on);
			danmuView.resume();
		}
	}

	private void addDanmu(String commentText, String nick, String replyUser) {

		DanmuItem item = new DanmuItem();
		if (GlobalUser.getKtvUserId() == ownerId) {
			item.setBackgroundResId(R.drawable.ktv_danmu_item_bg_1);
		} else {
			item.setBackgroundResId(R.drawable.ktv_danmu_item_bg_2);
		}
		item.setHeadImg(GlobalUser.getCurrentUser().headImg);
		item.setPlayerId((long) GlobalUser.getKtvUserId());
		item.setContent(commentText);
		item.setReplyNick(replyUser);
		item.setNickname(nick);
		item.setType(1);
		danmuView.addItem(item);
	}

	private void initFooter() {
		// A blank list footer whose height updateFooterHeight adjusts. It starts at zero height.
		footerView = new View(mActivity);
		setFooterHeight(0);
		footerView.setBackgroundColor(mActivity.getResources().getColor(R.color.ktv_bg_white));
		innerListView.addFooterView(footerView);
	}

	private void initPlayer() {
		// Installs the prepared, completion, error and buffer callbacks on PlayerFacade. It runs
		// at creation and again in every scheduled resume. View updates inside the callbacks go
		// through runOnUiThread.
		LogUtils.debug("PlayOpusFragment initPlayer" + startTime);

		PlayerFacade.setLocal(false);

		PlayerFacade.setPreparedListener(new OnPlayerPreparedListener.Stub() {

			@Override
			public void onPlayerPrepared() throws RemoteException {

				LogUtils.debug("PlayOpusFragment setOnPreparedListener..." + startTime);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showPlayerNotification();
						duration = PlayerFacade.getPlayDurationMs();
						LogUtils.debug("PlayOpusFragment setOnPreparedListener:" + duration);

						// Seeks back to the position saved by the network receiver before the
						// progress loop starts.
						if (resumeProgress != 0) {
							PlayerFacade.seekTo((int) resumeProgress);
						}

						// 只有初次运行需要重置进度
						if (firstPrepare) {
							// Later prepares, such as the replay from onCompletion, skip this
							// reset.
							resetProgress();
							firstPrepare = false;
						}
						uiHandler.removeCallbacks(progressUpdater);
						uiHandler.postDelayed(progressUpdater, 300);
					}
				});

				// The play report is sent 5 s after each prepare, so a replay after completion
				// reports again.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reportOpusPlayed();
					}
				}, 5000);
				StatisticsReporter.reportSuccess(getActivity(), 10023);
			}
		});

		PlayerFacade.setCompletionListener(new CompletionListener.OnCompletionListener() {

			@Override
			public void onCompletion() throws RemoteException {
				LogUtils.debug("PlayOpusFragment playOnCompletion");
				// On completion the same opus plays again from the start and the danmu restarts,
				// so playback loops.
				playOpus();
				danmuView.restart();
				StatisticsReporter.reportSuccess(getActivity(), 10024);
			}
		});

		PlayerFacade.setErrorListener(new ErrorListener.OnPlayErrorListener() {

			@Override
			public void onError(final int what, int extra) throws RemoteException {
				LogUtils.warn("RecordFragment Player Error:what=" + what + ",extra=" + extra);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Error 104 without an SD card gets the SD message. Otherwise, with a
						// network connection, a generic failure (or the SD message) is shown and
						// the spinner hidden; without a connection, the spinner stays visible.
						if (what == 104 && !DeviceUtils.hasSdCard()) {
							ToastUtils.showLong(mActivity, "未检测到SD卡，请检查是否正确插入");
						} else {
							if (DeviceUtils.isNetworkAvailable(getActivity())) {
								String errmsg = "作品播放失败！";
								if (!DeviceUtils.hasSdCard()) {
									errmsg = "未检测到SD卡，请检查是否正确插入";
								}
								ToastUtils.showLong(mActivity, errmsg);
								if (playLoadingView.getVisibility() == View.VISIBLE) {
									playLoadingView.setVisibility(View.GONE);
								}
							} else {
								ToastUtils.showLong(mActivity, "未找到可用网络连接");
								playLoadingView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				StatisticsReporter.reportFail(getActivity(), 10023);
			}
		});

		PlayerFacade.setManagerListener(new ManagerListener.Stub() {

			@Override
			public void onBufferEnoughStart() throws RemoteException {
				LogUtils.debug("PlayOpusFragment onBufferEnoughStart()");
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Buffer events only toggle the loading overlay; buffer progress is
						// ignored.
						if (playLoadingView.getVisibility() == View.VISIBLE) {
							playLoadingView.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onBufferNotEnoughPause() throws RemoteException {
				LogUtils.debug("PlayOpusFragment onBufferNotEnoughPause()");
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (playLoadingView.getVisibility() == View.GONE) {
							playLoadingView.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			public void onBufferProgress(int process) throws RemoteException {
			}
		});

	}

	private void showPlayerNotification() {
		// Needs opusBaseInfo; before the opus info loads it does nothing. The avatar URL is the
		// medium thumbnail of the owner's head image.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				String headUrl = "";

				if (opusBaseInfo != null) {
					if (opusBaseInfo.getPlayer() != null) {
						headUrl = UrlUtil.toMediumThumb(opusBaseInfo.getPlayer().getHeadImg());
					}
					String displayName = opusBaseInfo.getPlayer().getNickname() + " - "
							+opusBaseInfo.getOpusName();
					KtvNotificationManager.getInstance().showNotificationKey3(imageLoader, displayName, headUrl, true);
				}
			}
		});
	}

	private Runnable progressUpdater = new Runnable() {
		// Reposts itself every 300 ms for as long as the fragment is alive. The chain stops when
		// the fragment dies or when a caller removes it from uiHandler.
		@Override
		public void run() {
			if (isAlive()) {

				if (!seeking && !playbackPaused) {
					long position = PlayerFacade.getPlayPositionMs();
					// The lyric follows the player only when the opus has a song. Without one, no
					// lyric data is ever loaded.
					if (hasSong) {
						lyricController.setCurrentTime(position);
						lyricController.refresh();
					}
					updateProgress((int) PlayerFacade.getPlayDurationMs(), (int) position);

					updatePlayButtons();
				}
				uiHandler.postDelayed(this, 300);
			}

		}
	};

	private void resetProgress() {
		// Sets the lyric to the seek bar's current value before updateProgress zeroes the bars.
		if (hasSong) {
			lyricController.reset();
			lyricController.setCurrentTime(seekBar.getProgress());
			lyricController.refresh();
		}

		updateProgress(0, 0);
		updatePlayButtons();
	}

	private void updateProgress(int duration, int position) {

		// While a resume position is pending, ticks at position 0 are ignored so the bar does not
		// flash back to zero before the seek lands. The first nonzero tick clears the pending
		// value. Example: resumeProgress 60000, then a tick at 0 is ignored and a tick at 60300 is
		// drawn.
		if (resumeProgress != 0) {
			if (position == 0) {
				return;
			} else {
				resumeProgress = 0;
			}
		}

		// Skips ticks where the duration is still unknown but the position has moved, such as
		// duration 0 and position 500. A zero position is always drawn, as in resetProgress.
		if (duration != 0 || position == 0) {
			seekBar.setProgress(position);
			progressBar.setProgress(position);
			seekBar.setMax(duration);
			progressBar.setMax(duration);
			endTimeView.setText(String.format("%s", TimeFormatter.formatDuration(duration)));
		}
	}

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		// Remembers whether this listener was the one that paused the player, so that idle resumes
		// only a playback it interrupted.
		boolean resumeAfterCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				// Pauses only when the player reports status 3 as ringing or off-hook begins. The
				// buttons are refreshed in either case.
				if (PlayerFacade.getPlayStatus() == 3) {
					resumeAfterCall = true;
					PlayerFacade.pausePlay();
				}
				updatePlayButtons();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Playback restarts 1 s after the call ends, not immediately.
				if (resumeAfterCall) {
					resumeAfterCall = false;
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PlayerFacade.startPlay();
						}
					}, 1000);
				}
				updatePlayButtons();
				break;
			default:
				break;
			}
		}
	};

	private void bindTabClicks() {

		floatCommentHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchTab(TabType.COMMENT);
				// 更新footer位置
				if (commentLoadMode == LoadMode.LOADMORE && loadingComments) {
					// The footer spinner shows only if this tab's own load-more request is still
					// running.
					listView.showFootLoading();
				} else {
					listView.hiddenFootLoading();
				}
				updateFooterHeight();
				// Restores the comment tab's saved scroll, recorded the last time scrolling
				// stopped on that tab.
				innerListView.setSelectionFromTop(commentScrollPosition, commentScrollTop);
				// 首次点击装载数据
				if (!listAdapter.isCommentLoaded()) {
					// load comment list
					loadCommentList(opusId, 0, 0);
				}
			}
		});
		floatPraiseHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchTab(TabType.PRAISE);
				// 更新footer位置
				if (praiseLoadMode == LoadMode.LOADMORE && loadingPraises) {
					listView.showFootLoading();
				} else {
					listView.hiddenFootLoading();
				}
				updateFooterHeight();
				innerListView.setSelectionFromTop(praiseScrollPosition, praiseScrollTop);
				// 首次点击装载数据
				if (!listAdapter.isPraiseLoaded()) {
					// load praise list
					loadPraiseList(opusId, 0);
				}
			}
		});
		floatCommentText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchTab(TabType.COMMENT);
				// 更新footer位置
				if (commentLoadMode == LoadMode.LOADMORE && loadingComments) {
					listView.showFootLoading();
				} else {
					listView.hiddenFootLoading();
				}
				updateFooterHeight();
				// Jumps to list position 1, the tab header, at its last recorded top. When that
				// top is 0 or negative, -1 is used instead, leaving the header 1 px above the list
				// top, so the pinned copy stays shown.
				innerListView.setSelectionFromTop(1, floatTabTop > 0 ? floatTabTop : -1);
				// 首次点击装载数据
				if (!listAdapter.isCommentLoaded()) {
					// load comment list
					loadCommentList(opusId, 0, 0);
				}
			}
		});
		floatPraiseText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchTab(TabType.PRAISE);
				// 更新footer位置
				if (praiseLoadMode == LoadMode.LOADMORE && loadingPraises) {
					listView.showFootLoading();
				} else {
					listView.hiddenFootLoading();
				}
				updateFooterHeight();
				innerListView.setSelectionFromTop(1, floatTabTop > 0 ? floatTabTop : -1);
				// 首次点击装载数据
				if (!listAdapter.isPraiseLoaded()) {
					// load praise list
					loadPraiseList(opusId, 0);
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Holds the last value from onProgressChanged, because the seek is applied only when
			// the finger lifts.
			int lastProgress = 0;

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks once on release rather than on every move. If the player reports status 4
				// and the thumb sits at the maximum, the opus is started again.
				PlayerFacade.seekTo(lastProgress);
				seeking = false;

				LogUtils.debug("onStopTrackingTouch lastprogress:" + lastProgress);
				LogUtils.debug("onStopTrackingTouch max:" + seekBar.getMax());
				// 需要处理拖动到结尾时需要attach到services
				if (PlayerFacade.getPlayStatus() == 4 && lastProgress == seekBar.getMax()) {
					playOpus();
				}

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				lastProgress = progress;
				if (startTimeText != null) {
					// Updated for both user and programmatic changes, so the start label also
					// follows the 300 ms progress loop.
					startTimeText.setText(String.format("%s", TimeFormatter.formatDuration(progress)));
				}
				// During a drag the lyric previews the thumb position, because progressUpdater is
				// paused while seeking.
				if (seeking && hasSong) {
					lyricController.setCurrentTime(progress);
					lyricController.refresh();
				}
			}

		});
	}

	private void switchTab(TabType state) {
		// The adapter's tab is set on every call. The arrows and colours change only on a real
		// change; FORWARDING greys out both labels and hides every arrow.
		listAdapter.setTabType(state);
		if (tabType != state) {
			tabType = state;
			if (TabType.COMMENT == state) {
				floatArrow1Header.setVisibility(View.VISIBLE);
				floatArrow3Header.setVisibility(View.GONE);
				floatArrow1.setVisibility(View.VISIBLE);
				floatArrow3.setVisibility(View.GONE);
				floatCommentHeader.setTextColor(Color.parseColor("#333333"));
				floatPraiseHeader.setTextColor(Color.parseColor("#848484"));
				floatCommentText.setTextColor(Color.parseColor("#333333"));
				floatPraiseText.setTextColor(Color.parseColor("#848484"));
			} else if (TabType.FORWARDING == state) {
				floatArrow1Header.setVisibility(View.GONE);
				floatArrow3Header.setVisibility(View.GONE);
				floatArrow1.setVisibility(View.GONE);
				floatArrow3.setVisibility(View.GONE);
				floatCommentHeader.setTextColor(Color.parseColor("#848484"));
				floatPraiseHeader.setTextColor(Color.parseColor("#848484"));
				floatCommentText.setTextColor(Color.parseColor("#848484"));
				floatPraiseText.setTextColor(Color.parseColor("#848484"));
			} else if (TabType.PRAISE == state) {
				floatArrow1Header.setVisibility(View.GONE);
				floatArrow3Header.setVisibility(View.VISIBLE);
				floatArrow1.setVisibility(View.GONE);
				floatArrow3.setVisibility(View.VISIBLE);
				floatCommentHeader.setTextColor(Color.parseColor("#848484"));
				floatPraiseHeader.setTextColor(Color.parseColor("#333333"));
				floatCommentText.setTextColor(Color.parseColor("#848484"));
				floatPraiseText.setTextColor(Color.parseColor("#333333"));
			}
		}
	}

	private void initListListeners() {
		// The scroll listener records each tab's position and pins or unpins the tab header. The
		// refresh listener reloads the opus on pull-down and pages the current tab on pull-up.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// 停止滚动时记录当前tab的滚动位置
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Runs only when scrolling stops (idle). An empty list records a top of 0.
					View first = innerListView.getChildAt(0);
					int top = first == null ? 0 : first.getTop();
					if (tabType == TabType.COMMENT) {
						commentScrollPosition = innerListView.getFirstVisiblePosition();
						commentScrollTop = top;
					} else if (tabType == TabType.FORWARDING) {
						forwardScrollPosition = innerListView.getFirstVisiblePosition();
						forwardScrollTop = top;
					} else if (tabType == TabType.PRAISE) {
						praiseScrollPosition = innerListView.getFirstVisiblePosition();
						praiseScrollTop = top;
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// fragmentPaused belongs to the base fragment. Scroll events while the page is
				// paused change nothing.
				if (!fragmentPaused) {
					floatTabTop = floatTabHeader.getTop();
					// A first visible item past 0 means the player header is fully off screen. The
					// pinned tab shows, the title bar turns solid, and the danmu and photo
					// switcher stop.
					if (firstVisibleItem > 0) {
						floatTabLayout.setVisibility(View.VISIBLE);
						floatTabLayout.bringToFront();
						getTitleDelegate().getTitleBar().setBackgroundColor(SkinUtils.getThemeColor());
						danmuView.pause();
						stopPhotoSwitcher();
						if (Build.VERSION.SDK_INT >= 14) {
							danmuButton.setVisibility(View.INVISIBLE);
						}
					} else {
						floatTabLayout.setVisibility(View.GONE);
						View v = absListView.getChildAt(0);
						if (v != null) {
							// The header still counts as visible while it has scrolled up by less
							// than the player height minus the lyric, control and title heights.
							// Example: 810 - 100 - 120 - 150 = 440, so at 300 px the bar stays
							// transparent and at 500 px it turns solid.
							int top = v.getTop();
							// 播放区域仍可见时恢复透明标题栏和弹幕
							if (Math.abs(top) < playerLayout.getHeight() - lyricView.getHeight()
									- controlLayout.getHeight() - getTitleDelegate().getTitleBar().getHeight()) {
								getTitleDelegate().getTitleBar().setBackgroundResource(R.drawable.ktv_theme_text_bg_top);
								if (danmuEnabled) {
									danmuView.resume();
								}
								if (Build.VERSION.SDK_INT >= 14) {
									danmuButton.setVisibility(View.VISIBLE);
								}
								startPhotoSwitcher();
							} else {
								if (Build.VERSION.SDK_INT >= 14) {
									danmuButton.setVisibility(View.INVISIBLE);
								}
								danmuView.pause();
								getTitleDelegate().getTitleBar().setBackgroundColor(SkinUtils.getThemeColor());
							}
						}
						// Child 1 is the in-list tab header. Once its top passes under the title
						// bar, the pinned copy is shown over it.
						View v2 = absListView.getChildAt(1);
						if (v2 != null) {
							int top = v2.getTop();
							if (top < getTitleDelegate().getTitleBar().getHeight()) {
								floatTabLayout.setVisibility(View.VISIBLE);
								floatTabLayout.bringToFront();
							}
						}
					}
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
				LogUtils.debug("PlayOpusFragment onPullDownToRefresh");
				// Pull-down stops a running player, returns to the comment tab, clears the lists
				// and reloads the opus without the full-screen loading view.
				if (PlayerFacade.getPlayStatus() == 3) {
					PlayerFacade.stopPlay();
				}
				switchTab(TabType.COMMENT);
				listAdapter.clear();
				loadOpusInfo(opusId, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
				LogUtils.debug("PlayOpusFragment onPullUpToRefresh");
				if (tabType == TabType.COMMENT && !loadingComments) {
					int size = listAdapter.getComments().size();
					// A further page is requested only when the loaded list holds at least 100
					// items, the page size asked for. Comments page by the last comment id,
					// praises by the last praise time. Example: with 100 comments, the 100th
					// comment's id is sent.
					if (size >= 100) {
						commentLoadMode = LoadMode.LOADMORE;
						loadCommentList(opusId,
								((Opus.CommentData) listAdapter.getComments().get(size - 1)).getCommentId(), 0);
					}
				} else if (tabType == TabType.PRAISE && !loadingPraises) {
					int size = listAdapter.getPraises().size();
					if (size >= 100) {
						praiseLoadMode = LoadMode.LOADMORE;
						loadPraiseList(opusId,
								((Opus.PraiseInfo) listAdapter.getPraises().get(size - 1)).getPraiseTime());
					}
				} else {
					listView.setLoadMoreEnable(false);
					listView.onRefreshComplete();
				}
			}
		});
	}

	private void hidePlayerControls() {
		// Swaps the control bar back to the thin progress bar; does nothing if the controls are
		// already hidden.
		if (controlLayout.getVisibility() == View.VISIBLE) {
			controlLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	// 作品详情
	private void refreshOpus() {
		// Entry point for a full reload: on first start, from the error view, and on a new opus
		// id. It shows the loading view.
		initRequests();
		loadOpusInfo(opusId, true);
	}

	private void loadOpusInfo(long opusId, final boolean isShowLoading) {
		// false comes from pull-down refresh, where the list's own indicator shows progress
		// instead.
		if(isShowLoading){
			showLoading();
		}

		LogUtils.debug("PlayOpusFragment getOpusInfo()");

		GetOpusInfoV3Protocol getOpusInfoV3Protocol = new GetOpusInfoV3Protocol(mActivity);
		getOpusInfoV3Protocol.request(opusId,
			new GetOpusInfoV3Protocol.Callback() {
				@Override
				public void onSuccess(Opus.SGetOpusInfo_V3 object) {
					LogUtils.debug("PlayOpusFragment getOpusInfo() success");
					// A response that arrives after the fragment has died finishes the page
					// instead of binding views.
					if (!isAlive()) {
						LogUtils.debug("PlayOpusFragment isAlive false");
						finish();
					} else {
						applyOpusInfo(object);
					}
				}

				@Override
				public void onFailure(String errorMessage, ErrorType type) {
					LogUtils.debug("getOpusInfo() fail:" + errorMessage);
					onOpusInfoFailed(errorMessage, type);
				}
			});
	}
	
	
	private void applyOpusInfo(Opus.SGetOpusInfo_V3 object) {
		// Completes the pull-down indicator first, since a pull-down refresh ends here whatever
		// the response holds. A null response or base info changes nothing else.
		listView.onRefreshComplete();
		
		if (object != null && object.getBaseInfo() != null) {
			LogUtils.debug("getOpusInfo success");
			//有作品信息时让content可见
			showContent();
			// Statuses 0 and -1 mean the opus cannot be played here and lead to the dialog. Any
			// other status binds the page.
			if (object.getBaseInfo().getStatus() != 0 && object.getBaseInfo().getStatus() != -1) {
				opusBaseInfo = object.getBaseInfo();
				
				opusHash = object.getBaseInfo().getOpusHash();
				// Playback starts before the rest of the page is bound. An empty hash only shows a
				// failure toast.
				if (!TextUtils.isEmpty(opusHash)) {
					playOpus();
				} else {
					ToastUtils.showLong(mActivity, "获取作品信息失败!");
				}
				
				//updatename in top_tab
				getTitleDelegate().setTitle(opusBaseInfo.getOpusName());

				songId = object.getBaseInfo().getSongId();
				songHash = object.getBaseInfo().getSongHash();
				// Clearing opusChanged lets scheduleResume run again on the next resume.
				opusChanged = false;

				// A song hash equal to the sentinel that songHash starts with means the opus has
				// no song. Lyrics are then skipped, and the sing button opens the general sing
				// page.
				if ("kgsingqc".equals(songHash)) {
					hasSong = false;
				} else {
					hasSong = true;
					loadSongInfo(songId, songHash);
				}
				// bind opus info
				bindOpusInfo(object);

				// load danmu
				attachDanmuView();

				// update guests
				guests.clear();
				// Replaces rather than appends, so a reload after pull-down does not duplicate
				// guests.
				if (object.getPlayerinfoList() != null) {
					guests.addAll(object.getPlayerinfoList());
				}
				updateGuests();
				// 更新关注，点赞状态
				loadFocusAndPraiseState();

				// update counts
				commentCount = object.getCommentNum();
				forwardCount = object.getForwardNum();
				praiseCount = object.getPraiseNum();
				updateCounts();

				// The first page of comments, with both offsets 0. It is dropped if a comment
				// request is already running.
				loadCommentList(object.getBaseInfo().getOpusId(), 0, 0);

				startPhotoSwitcher();
				innerListView.invalidate();
				
			} else {
				showDeletedDialog(object.getBaseInfo().getStatus());
			}
		}
	}
	
	private void onOpusInfoFailed(String msg, ErrorType type) {
		LogUtils.debug("getOpusInfo fail:" + msg);
		listView.onRefreshComplete();
		showError();
	}
	
	private void showDeletedDialog(int status) {
		// Status -1 gets its own message; every other status that reaches here gets the default
		// one. Confirming finishes the page.
		String str = "作品被主人狠心的删除啦";

		if (status == -1) {
			str = "作品违规,被送进小黑屋出不来啦";
		}
		DialogHelper.showConfirmDialog(mActivity, str,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
	}

	private void bindOpusInfo(Opus.SGetOpusInfo_V3 object) {

		opusBaseInfo = object.getBaseInfo();
		if (opusBaseInfo != null && opusBaseInfo.getPlayer() != null) {
			Scommon.PlayerBase pb = opusBaseInfo.getPlayer();
			ownerId = pb.getPlayerId();
			nicknameText.setText(pb.getNickname());
			loadAvatar(userHeadImage, imageLoader, pb.getHeadImg(), R.drawable.ktv_circular_head_size_148);
			// Only one badge shows and star wins. A badge made visible earlier is hidden when
			// the other one turns on.
			if (FlagUtils.isStar(pb.getIsStar())) {
				// Only one badge shows, and the star badge takes priority over the other one.
				authStarIcon.setVisibility(View.VISIBLE);
				authFxIcon.setVisibility(View.GONE);
			} else if (FlagUtils.isFxShown(pb.getIsFx(), pb.getShowFxIcon().getNumber())) {
				authFxIcon.setVisibility(View.VISIBLE);
				authStarIcon.setVisibility(View.GONE);
			}else{
				authStarIcon.setVisibility(View.GONE);
				authFxIcon.setVisibility(View.GONE);
			}
			if (pb.getSex() == 0) {
				sexImage.setImageResource(R.drawable.ktv_female_icon);
			} else {
				sexImage.setImageResource(R.drawable.ktv_male_icon);
			}
			// Viewers can't follow themselves, so the button is hidden on their own opus.
			// onUserLoginSuccess re-evaluates this after a login.
			if (GlobalUser.getKtvUserId() == ownerId) {
				followButton.setVisibility(View.GONE);
			}
		}

		if (opusBaseInfo != null) {
			//updatename in top_tab
			getTitleDelegate().setTitle(opusBaseInfo.getOpusName());
			
			// author talk
			ZoneTextHelper.setText(mActivity, describeText, "简介:" + opusBaseInfo.getDescr());
			
			// create time
			createTimeText.setText(TimeFormatter.formatDate(opusBaseInfo.getCreateTime()));
		}

		// A listen count of 0 is shown as 1, for example "1" instead of "0".
		int listenCount = object.getListenNum() == 0 ? 1 : object.getListenNum();
		playCountText.setText(NumberFormatter.format((long) listenCount) + "人听过");
		forwardCountText.setText(NumberFormatter.format((long) object.getForwardNum()) + "次转发");
	}

	private void loadFocusAndPraiseState() {
		// Does nothing when logged out. One request returns both the praise flag and the focus
		// state.
		if (GlobalUser.isKtvLoggedIn()) {
			LogUtils.debug("getFocusAndPraiseState()");

			GetOpusPrivateInfoProtocol getOpusPrivateInfoProtocol = new GetOpusPrivateInfoProtocol(mActivity);
			getOpusPrivateInfoProtocol.request(
				opusId,
				GlobalUser.getKtvUserId(),
				new GetOpusPrivateInfoProtocol.Callback() {
					@Override
					public void onSuccess(Opus.SGetOpusPrivateInfo object) {
						LogUtils.debug("getFocusAndPraiseState() success");
						if (object != null) {
							praised = object.getIsPraise();
							updatePraiseState();

							focusState = object.getIsFocus();
							updateFocusButton();
						}
					}

					@Override
					public void onFailure(String errorMessage, ErrorType type) {
						LogUtils.debug("getFocusAndPraiseState() fail:" + errorMessage);
						
						ToastUtils.show(mActivity, "获取作品的关注和点赞状态失败！");
					}
				});
		}
	}

	private void updateFocusButton() {
		// Focus state 1 and 2 get their own backgrounds and every other value the none state. The
		// theme colour filter is applied after the background is set, so it reaches the drawable
		// actually shown.
		if (focusState == 1) {
			followButton.setBackgroundResource(R.drawable.ktv_btn_one_focus_selector);

		} else if (focusState == 2) {
			followButton.setBackgroundResource(R.drawable.ktv_btn_each_focus_selector);

		} else {
			followButton.setBackgroundResource(R.drawable.ktv_btn_none_focus_selector);
		}
		Drawable bg = followButton.getBackground();
		bg.setColorFilter(SkinUtils.getIconColorFilter());
	}

	private void updateGuests() {
		// 只显示最多5个嘉宾
		int visibleCount = Math.min(guests.size(), 5);
		// With 7 guests, slots 0 to 4 are shown. With 2 guests, slots 2 to 4 become INVISIBLE,
		// keeping their space. With none, the empty prompt appears and it also acts as a praise
		// button.
		LogUtils.debug("PlayOpusFragment guest size:" + visibleCount);
		if(visibleCount==0){
			guestsEmptyText.setVisibility(View.VISIBLE);
		}else{
			guestsEmptyText.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < visibleCount; i++) {
			guestLayouts.get(i).setVisibility(View.VISIBLE);
			loadAvatar(guestImages.get(i), imageLoader, guests.get(i).getHeadImg(),R.drawable.ktv_circular_head_size_96);
		}

		int unVisibleCount = 5 - visibleCount;
		if (unVisibleCount > 0) {
			for (int i = visibleCount; i < guestLayouts.size(); i++) {
				guestLayouts.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateCounts() {	
		floatCommentText.setText("评论 " + commentCount);
		floatPraiseText.setText("赞 " + praiseCount);
		floatCommentHeader.setText("评论 " + commentCount);
		floatPraiseHeader.setText("赞 " + praiseCount);
	}

	private void updatePraiseState() {
		if (praised) {
			barPraiseTv.setText("已赞");
			barPraiseImage.setImageResource(R.drawable.ktv_opus_praised);
			barPraiseImage.setColorFilter(SkinUtils.getIconColorFilter());
			barPraiseTv.setTextColor(SkinUtils.getThemeColor());
		} else {
			barPraiseTv.setText("点赞");
			barPraiseImage.setImageResource(R.drawable.ktv_playopus_praise_selector);
			barPraiseTv.setTextColor(mActivity.getResources().getColor(R.color.ktv_playopus_bottombar_text_selector));
		}
	}

	private void playOpus() {
		// Does nothing without an opus hash. A player at status 3 is paused before the new stream
		// starts by hash.
		if (!TextUtils.isEmpty(opusHash)) {
			LogUtils.debug("PlayOpusFragment play:" + opusHash);
			
			if (PlayerFacade.getPlayStatus() == 3) {
				PlayerFacade.pausePlay();
			}
			PlayerFacade.playOnline(opusHash);
			showPlayerNotification();
		}
	}

	private void loadSongInfo(int sId, String sHash) {
		LogUtils.debug("getSongInfo");

		SongInfoProtocol sp = new SongInfoProtocol(mActivity);
		// Failure is only logged. On success the song is kept for the sing button and its lyric is
		// requested.
		sp.request(sId, sHash, new SongInfoProtocol.Callback() {
			@Override
			public void onSuccess(Songs.RespSongSpecify object) {
				LogUtils.debug("getSongInfo success");
				if (object != null) {
					song = object.getSong();

					loadLyric(song);
				}
			}

			@Override
			public void onFailure(String errorMessage, ErrorType type) {
				LogUtils.debug("getSongInfo fail:" + errorMessage);
			}
		});
	}

	private void loadLyric(final Songs.Song song) {
		LogUtils.debug("loadLyric");
		SongLyricHelper.loadLyric(mActivity, song.getSingerName(), song.getSongName(),
				song.getPlayTime(), song.getHashKey(), new SongLyricHelper.LyricCallback() {

					@Override
					public void onError() {

					}

					@Override
					public void onLyricLoaded(final String krcFilePath) {
						LogUtils.debug("loadLyric success filePath:" + krcFilePath);

						LyricLoader loader = new LyricLoader();
						LyricLoadResult info=null;
						// A NoClassDefFoundError from the lyric loader is caught, so info stays
						// null and the page simply shows no lyrics.
						try{
						 info = loader.load(krcFilePath);
						} catch (NoClassDefFoundError e) {
							//so load fail
						}
						if (info != null) {
							LyricData lyricData = info.lyricData;
							// lyricData is null when parsing fails, and the error line details are
							// only logged.
							if (lyricData == null) {
								ToastUtils.show(mActivity, "歌词解析失败");
								LogUtils.debug("loadLyric parse fail errorLine:" + info.errorLine);
								LogUtils.debug("loadLyric parse fail errorLineNum:"
												+ info.errorLineNumber);
							} else {

								// Both the controller, which drives timing, and the view get the
								// data. The danmu bottom padding is refreshed to the lyric view's
								// current height.
								lyricController.setLyricData(lyricData);
								lyricView.setLyricData(info.lyricData);
								danmuView.setPaddingBottom(lyricView.getHeight());
								String[][] words = lyricData.getWords();
								lyricData.getRowTimes();
								lyricData.getWordTimes();
								for (int j = 0, w = words.length; j < w; j++) {
									String[] wordLine = words[j];
									int i = 0;
									if (i < wordLine.length) {
									}

								}

							}
						}
					}
				});
	}

	private void followUser(int uid,final int type) {
		// The clickable tag works as an in-flight flag. 0 blocks new requests, and null or 1
		// allows them; both callbacks set it back to 1. Type 0 follows and type 1 unfollows.
		Object tag= followButton.getTag(R.id.ktv_view_clickable_tag);
		if (tag == null || !(tag instanceof Integer) || ((Integer) tag).intValue() != 0) {
			
			followButton.setTag(R.id.ktv_view_clickable_tag, 0);
			//star统计数据
			Scommon.PlayerBase pb = opusBaseInfo.getPlayer();
			int isStar = pb.getIsStar();
			int isFx=pb.getIsFx();
			// Extra statistics are sent only for follows (type 0), split by the owner's star flag
			// or other flag.
			if(isStar==1&&type==0){
				
				KtvStatistics.onEvent(mActivity,"ktv_star_follow");
			}else if(isFx==1&&type==0){
				
				KtvStatistics.onEvent(mActivity,"ktv_anchor_follow");
			}
			
			if(GlobalUser.getKtvUserId()!=uid){
				LogUtils.info("关注："+type);
				FocusApi fp = new FocusApi(mActivity);
				 fp.addFocusEvent("ktv_av_follow");
				fp.requestFocus(uid,type,new FocusApi.FocusCallback() {
					@Override
					public void onSuccess(Friend.SFocus object) {

						
						followButton.setTag(R.id.ktv_view_clickable_tag, 1);
						// Result 0 means success. The new focus state is taken from the response
						// rather than worked out locally.
						if (object != null && object.getResult() == 0) {
							if (type == 1) {
								ToastUtils.showLong(mActivity, "取消关注成功");

							} else {
								ToastUtils.showLong(mActivity, "关注成功");
							}
							focusState = object.getIsFocus();
							updateFocusButton();
						} else if (type == 1) {
							ToastUtils.showLong(mActivity, "取消关注失败");
						}
					}

					@Override
					public void onFailure(String errorMessage, ErrorType errorType) {
						followButton.setTag(R.id.ktv_view_clickable_tag, 1);

						if (type == 1) {
							ToastUtils.show(mActivity, TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
							
						} else {
							ToastUtils.show(mActivity, TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
						}
					}
				});
			}
		}
	}

	private void loadCommentList(long opusId, long offsetId, long offsetTime) {
		LogUtils.debug("getOpusCommentList");
		// Overlapping calls are dropped while a request is in flight. Each request asks for 100
		// comments after the given offsets.
		if (loadingComments) {
			
		} else {
			loadingComments = true;

			OpusCommentListProtocol cp = new OpusCommentListProtocol(mActivity);
			cp.request(opusId, 100, offsetId, offsetTime, 0,
					new OpusCommentListProtocol.Callback() {

						@Override
						public void onSuccess(List<Opus.CommentData> object) {
							LogUtils.debug("getOpusCommentList success:" + object.size());
							listAdapter.setCommentLoaded(true);
							listAdapter.setCommentLoadFailed(false);
							if (object != null) {
								// 会有手动点击Tab立即加载更多，因此需要确保在评论Tab情况下
								if (tabType == TabType.COMMENT) {
									// Load-more is enabled only when a full page of 100 comes
									// back, for example 100 enables it and 37 disables it. Only
									// the comment tab changes this flag, because the user may have
									// switched tabs meanwhile.
									listView.setLoadMoreEnable(object.size() < 100 ? false : true);
								}
								// Replaces the list for a NORMAL or REFRESH load and appends for
								// LOADMORE.
								if (commentLoadMode == LoadMode.NORMAL
										|| commentLoadMode == LoadMode.REFRESH) {
									listAdapter.setComments(object);
								} else {
									listAdapter.addComments(object);
								}
							}
							if (tabType == TabType.COMMENT) {
								listView.onRefreshComplete();
							}
							loadingComments = false;
							updateFooterHeight();
							innerListView.invalidate();
						}

						@Override
						public void onFailure(String errorMessage, ErrorType type) {
							LogUtils.debug("getOpusCommentList fail:" + errorMessage);
							
							// The list is still marked loaded, with a failed flag, so the adapter
							// can show its failure state instead of loading forever.
							listAdapter.setCommentLoaded(true);
							listAdapter.setCommentLoadFailed(true);
							listAdapter.notifyDataSetChanged();

							loadingComments = false;

							if (tabType == TabType.COMMENT) {
								listView.onRefreshComplete();
							}

							updateFooterHeight();
							innerListView.invalidate();
							//第一次加载不提示
							if(listAdapter.getCount()>0){
								// The toast appears only when the list already shows rows. A
								// failure on the first, empty load relies on the adapter's failure
								// state alone.
								String errorText=TextUtils.isEmpty(errorMessage)?"数据加载失败":errorMessage;
								ToastUtils.show(mActivity, errorText);
							}
						}
					});
		}
	}

	private void loadPraiseList(long opusId, long offsetTime) {
		LogUtils.debug("getOpusPraiseList");
		if (loadingPraises) {
			
			
		} else {
			loadingPraises = true;

			OpusPraiseListProtocol opp = new OpusPraiseListProtocol(mActivity);
			// Praises page by time: offsetTime is the praise time of the last loaded item, or 0
			// for the first page.
			opp.request(opusId, offsetTime, 100,
					new OpusPraiseListProtocol.Callback() {

						@Override
						public void onSuccess(List<Opus.PraiseInfo> object) {

							LogUtils.debug("getOpusPraiseList success:" + object.size());
							listAdapter.setPraiseLoaded(true);
							listAdapter.setPraiseLoadFailed(false);
							if (object != null) {
								// 会有手动点击Tab立即加载更多，因此需要确保在赞Tab情况下
								if (tabType == TabType.PRAISE) {
									// Same full-page rule as comments, limited to the praise tab.
									listView.setLoadMoreEnable(object.size() < 100 ? false : true);
								}
								if (praiseLoadMode == LoadMode.NORMAL
										|| praiseLoadMode == LoadMode.REFRESH) {
									listAdapter.setPraises(object);
								} else {
									listAdapter.addPraises(object);
								}
							}
							// Unlike the comment path, this completes the refresh indicator
							// whichever tab is showing.
							listView.onRefreshComplete();
							loadingPraises = false;

							updateFooterHeight();

						}

						@Override
						public void onFailure(String errorMessage, ErrorType type) {
							LogUtils.debug("getOpusPraiseList fail:" + errorMessage);

							listAdapter.setPraiseLoaded(true);
							listAdapter.setPraiseLoadFailed(true);
							listAdapter.notifyDataSetChanged();

							loadingPraises = false;

							if (tabType == TabType.PRAISE) {
								listView.onRefreshComplete();
							}
							updateFooterHeight();
							//第一次加载不提示
							if(listAdapter.getCount()>0){
								String errorText=TextUtils.isEmpty(errorMessage)?"数据加载失败":errorMessage;
								ToastUtils.show(mActivity, errorText);
							}

						}
					});
		}
	}

	private void reportOpusPlayed() {

		// A fire-and-forget request with a null callback; the prepared callback schedules it 5 s
		// after each prepare.
		ReportOpusPlayProtocol rp = new ReportOpusPlayProtocol(mActivity);
		rp.request(opusId, songId, songHash, null);

	}

	private void checkFocusState(int playerId, int friendPlayerId) {
		// The result only restyles the follow button, and failure is logged without telling the
		// user.
		LogUtils.debug("getFocusState");

		FocusStatusApi fp = new FocusStatusApi(mActivity);
		fp.queryFocusStatus(playerId, friendPlayerId,new FocusStatusApi.FocusStatusCallback() {
			@Override
			public void onSuccess(Friend.SGetFocusStatus object) {
				LogUtils.debug("getFocusState success");
				if (object != null) {
					focusState = object.getIsFocus();

					updateFocusButton();

				}
			}

			@Override
			public void onFailure(String errorMessage, ErrorType type) {
				LogUtils.debug("getFocusState fail:" + errorMessage);
			}

		});

	}

	/**
	 * Timestamps for the 1.5 s click throttles in showShareDialog and showCommentInput.
	 */
	long lastShareTime=0;
	long lastCommentTime=0;
	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.play_btn) {
			resumePlayback();
			showPlayerNotification();
		} else if (id == R.id.pause_btn) {
			pausePlayback();
		} else if (id == R.id.playopus_player_layout) {
			LogUtils.debug("play layout click");
			// A tap on the player shows the controls and queues their auto-hide after 3 s. A
			// second tap hides them at once.
			if (controlLayout.getVisibility() == View.GONE) {
				controlLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				uiHandler.removeMessages(0x100);
				uiHandler.sendEmptyMessageDelayed(0x100, 3000);
			} else {
				controlLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.follow_btn) {
			LoginHelper.runAfterLogin(mActivity,new Runnable() {
						@Override
						public void run() {
							// Focus state 0 sends a follow (type 0), and 1 or 2 sends an unfollow
							// (type 1).
							if (focusState == 0) {
								followUser(ownerId, 0);
							} else {
								followUser(ownerId, 1);
							}
						}
					});
		} else if (id == R.id.user_head_img) {
			openZone(ownerId);
		} else if (id == R.id.nickname_text) {
			openZone(ownerId);
		} else if (id == R.id.feedback) {
			Bundle args = new Bundle();
			args.putInt("report_cate", 1);
			args.putLong("PLAY_OPUS_ID_KEY", opusId);
			startFragment(FeedBackFragment.class, args);
		} else if (id == R.id.playopus_guests1_img) {
			// Guards against a guest slot whose guest is missing. The statistics event is sent for
			// every guest tap.
			if(guests.size()>0&&guests.get(0)!=null){
				openZone(guests.get(0).getPlayerId());
			}
			KtvStatistics.onEvent(mActivity,"ktv_av_vip");
		} else if (id == R.id.playopus_guests2_img) {
			
			if(guests.size()>1&&guests.get(1)!=null){
				openZone(guests.get(1).getPlayerId());
			}
			KtvStatistics.onEvent(mActivity,"ktv_av_vip");
		} else if (id == R.id.playopus_guests3_img) {
			
			if(guests.size()>2&&guests.get(2)!=null){
				openZone(guests.get(2).getPlayerId());
			}
			KtvStatistics.onEvent(mActivity,"ktv_av_vip");
		} else if (id == R.id.playopus_guests4_img) {
			
			if(guests.size()>3&&guests.get(3)!=null){
				openZone(guests.get(3).getPlayerId());
			}
			KtvStatistics.onEvent(mActivity,"ktv_av_vip");
		} else if (id == R.id.playopus_guests5_img) {
			
			if(guests.size()>4&&guests.get(4)!=null){
				openZone(guests.get(4).getPlayerId());
			}
			KtvStatistics.onEvent(mActivity,"ktv_av_vip");
		} else if (id == R.id.playopus_guests_empty) {
			//赞
			LoginHelper.runAfterLogin(mActivity, new Runnable() {
				
				@Override
				public void run() {
					// Disables the empty-guest prompt until praiseOpus re-enables it, so quick
					// double taps send only one praise.
					if(opusBaseInfo==null){
						ToastUtils.show(mActivity, "获取作品信息失败");
					}else{
						//防止快速多次点击造成多次加入vip
						guestsEmptyText.setClickable(false);
						
						praiseOpus();
						
					}
				}
			});
			
		} else if (id == R.id.bar_comment) {
			// A new top-level comment has no parent id or reply target and takes the current play
			// position as its air time.
			showCommentInput(0, 0, "",(int)PlayerFacade.getPlayPositionMs());
		} else if (id == R.id.bar_forwarding) {
			
			LoginHelper.runAfterLogin(mActivity,new Runnable() {
						@Override
						public void run() {
							showShareDialog();
						}
					});
		} else if (id == R.id.bar_praise_text) {
			// After login, the praised icon and animation are shown before the request. praiseOpus
			// puts the original icon back on failure.
			if(praised){
				ToastUtils.show(mActivity, "你已经赞过啦!");
			}else {
				LoginHelper.runAfterLogin(mActivity,new Runnable() {
						@Override
						public void run() {
							//防止快速多次点击造成多次点赞
							barPraiseText.setClickable(false);
							barPraiseImage.setImageResource(R.drawable.ktv_opus_praised);
							barPraiseImage.setColorFilter(SkinUtils.getIconColorFilter());
							AnimationUtils.playPraiseAnimation(barPraiseImage);
							
							praiseOpus();
						}
					});
			}
		} else if (id == R.id.bar_sing) {

			 KtvStatistics.onEvent(mActivity,"ktv_av_sing");
			// hasSong with a null song means the song-info request has not succeeded, so singing
			// along is refused. In both branches the player is paused before the next page opens.
			if (hasSong) {
				if(song==null){
					ToastUtils.showLong(mActivity,"该伴奏已下架");
				}else{
					LogUtils.debug("PlayOpusFragment ->I sing -> stop play");
					PlayerFacade.pausePlay();
					startSing(this, song);
				}

			} else {
				PlayerFacade.pausePlay();
				openSingPage(this);
			}

		}else if (id == R.id.ktv_error_view) {
			refreshOpus();
			
		}else if (id == R.id.ktv_danmu_btn) {
			// Toggle errors are caught and printed, so the click does nothing instead of crashing.
			try {
				toggleDanmu();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void showShareDialog() {
		
		//防止狂点
		if(System.currentTimeMillis()-lastShareTime<1500){
			// The timestamp is updated only when a click passes the throttle. Example: a click at
			// t, then t+1000 ms gets the toast, and t+1600 ms goes through.
			ToastUtils.show(mActivity, "点的太频繁啦");
		}else{
			lastShareTime=System.currentTimeMillis();
			if(opusBaseInfo==null){
				ToastUtils.show(mActivity, "作品信息有误");
			}else{
				ShareDialog shareDialog = new ShareDialog(mActivity,true,new ShareDialog.ItemSelectListener() {
					@Override
					public void onSelect(int vId) {

						// Option 1 opens the forward page with the opus info serialized as
						// protobuf bytes; other options are left to the dialog.
						if (vId == 1) {
							Bundle bundle = new Bundle();
							bundle.putByteArray(KtvIntent.songMainTabAltKey,
									opusBaseInfo.toByteArray());
							startFragment(ForwardOpusFragment.class, bundle);
						}
					}
				});
				//分享内容
				ShareContent sm = ShareContent.fromOpusInfo(opusBaseInfo);
				//不是自己 我在KTV后显示
				if (GlobalUser.getKtvUserId() != ownerId) {
					// Viewers who are not the owner share a text built from the opus name instead
					// of the default content.
					sm.setContent(ShareContent.formatPhoneShareText(opusBaseInfo.getOpusName()));
				}
				shareDialog.setShareModel(sm);
				shareDialog.show();
			}
		}
		
	}

	private void openZone(int playerId) {
		// Ids below 1, such as an ownerId not yet loaded, are ignored.
		if(playerId>=1){
			Bundle args = new Bundle();
			args.putInt("zone_player_id", playerId);
			args.putBoolean("flag_new_instance", true);
			startFragment(ZoneFragment.class, args);
		}
	}

	private void showCommentInput(final long commentId, final int replyPlayerId,final String playerNick, final int airTime) {
		
		//防止狂点
		if(System.currentTimeMillis()-lastCommentTime<1500){
			
			ToastUtils.show(mActivity, "点的太频繁啦");
		}else{
			// Throttled to one dialog per 1.5 s, then gated by login. The dialog is kept in
			// commentDialog so sendComment can dismiss it after a send.
			lastCommentTime=System.currentTimeMillis();
			LoginHelper.runAfterLogin(mActivity,new Runnable() {
						@Override
						public void run() {

							FragmentManager fragMgr = getFragmentManager();
							if (fragMgr != null) {
								// input dialog
								commentDialog = CommentInputFragment.newInstance(mActivity,
										new CommentInputDialog.OnCommentSendListener() {
											@Override
											public void onSend(View v, String content) {
												sendComment(content, commentId, replyPlayerId,playerNick,airTime);
											}
										});
								// When replying, the hint names the player being replied to.
								if (!TextUtils.isEmpty(playerNick)) {
									commentDialog.setHintText(mActivity.getString(
											R.string.ktv_reply_commend_hint,
											playerNick));
								}
								commentDialog.show(fragMgr, "dialog");
							}
						}
					});
			
		}
	}

	/**
	 * Sends nothing unless the opus info is loaded and its type is at least 1; then only the
	 * praise entry points are re-enabled. The request sends type minus one.
	 */
	private void praiseOpus() {
		// On success the current user is added locally as the first guest and the first praise
		// row, a heart danmu is shown when danmu is on, and the count goes up by one. Every
		// outcome re-enables both praise entry points.
		LogUtils.debug("praiseOpus");
		if (opusBaseInfo != null && opusBaseInfo.getType() >= 1) {
			PraiseOpusProtocol pp = new PraiseOpusProtocol(mActivity);
			 pp.setStatisticsTag("ktv_av_praise");
			pp.request(opusId,
				opusBaseInfo.getType() - 1,
				0,
				new PraiseOpusProtocol.Callback() {
					@Override
					public void onSuccess(Boolean object) {
						LogUtils.debug("praiseOpus success");
						// A false result changes nothing on screen except re-enabling the buttons.
						if (object) {
							praised = true;
							updatePraiseState();

							// 更新嘉宾本地数据
							Scommon.PlayerBase.Builder builder = Scommon.PlayerBase
									.newBuilder();
							builder.setNickname(GlobalUser.getCurrentUser().nickname);
							builder.setHeadImg(GlobalUser.getCurrentUser().headImg);
							builder.setPlayerId(GlobalUser.getCurrentUser().playerId);
							// Inserted at index 0, so with more than five guests the last one
							// shown drops out of view.
							guests.add(0, builder.build());
							updateGuests();

							Opus.PraiseInfo.Builder praiseBuilder = Opus.PraiseInfo.newBuilder();
							praiseBuilder.setPlayerBase(builder.build());

							listAdapter.getPraises().add(0, praiseBuilder.build());
							listAdapter.notifyDataSetChanged();
							if (danmuEnabled) {
								addDanmu("[/爱心]", GlobalUser.getCurrentUser().nickname, null);
							}

							praiseCount+=1;
							updateCounts();
						}
						barPraiseText.setClickable(true);
						guestsEmptyText.setClickable(true);
					}
					@Override
					public void onFailure(String errorMessage, ErrorType type) {
						LogUtils.debug("praiseOpus fail:" + errorMessage);
						barPraiseText.setClickable(true);
						guestsEmptyText.setClickable(true);
						barPraiseImage.setImageResource(R.drawable.ktv_playopus_praise_selector);
						ToastUtils.show(mActivity, "点赞失败："+errorMessage);
					}
				});
		} else {
			barPraiseText.setClickable(true);
			guestsEmptyText.setClickable(true);
			barPraiseImage.setImageResource(R.drawable.ktv_playopus_praise_selector);
		}
	}

	private void sendComment(final String content1, final long commentId, final int replyPlayerId,final String playerNick, final int airTime) {
		// Empty or whitespace-only text shows a toast and leaves the dialog open. Otherwise the
		// dialog closes before the request is sent.
		if (!TextUtils.isEmpty(content1) && content1.trim().length() != 0) {
			final String content = content1;
			commentDialog.dismiss();

			CommentProtocol cp = new CommentProtocol(mActivity);
		    cp.setStatisticsTag("ktv_av_comment");
			
			cp.request(opusId, content, commentId, GlobalUser.getKtvUserId(), replyPlayerId, 2, airTime
					,new CommentProtocol.Callback() {
						@Override
						public void onSuccess(Opus.SAddOpusComment object) {
							//评论成功
							if(object.getCommentId()>0&&!danmuEnabled){
								
								// The toast shows only when danmu is off, because with danmu on
								// the comment itself appears on screen as a danmu.
								ImageToast.makeText(mActivity, R.drawable.ktv_feedback_success,"评论成功", 0).show();
							}
							// Builds the new comment locally from the current user and prepends
							// it, so it shows at once without reloading the list.
							Opus.CommentData.Builder builder = Opus.CommentData.newBuilder();
							builder.setPlayerId(GlobalUser.getCurrentUser().playerId);
							builder.setContent(content);
							builder.setPlayerHeadimg(GlobalUser.getCurrentUser().headImg);
							builder.setPlayerNick(GlobalUser.getCurrentUser().nickname);
							builder.setTime(System
									.currentTimeMillis());
							
							builder.setIsFx(GlobalUser.getCurrentUser().isFx);
							builder.setIsStar(GlobalUser.getCurrentUser().isStar);
							
							// showFxIcon values 0 and 1 map to PRIVATE and PUBLIC; any other value
							// leaves the field unset.
							if (GlobalUser.getCurrentUser().showFxIcon == 0)
							{
								builder.setShowFxIcon(Scommon.SecretType.PRIVATE);
							}
							else if (GlobalUser.getCurrentUser().showFxIcon == 1)
							{
								builder.setShowFxIcon(Scommon.SecretType.PUBLIC);
							}
								
								
							
							// A reply carries a player base holding only the nickname being
							// replied to.
							if(!TextUtils.isEmpty(playerNick)){
								Scommon.PlayerBase.Builder pb=Scommon.PlayerBase.newBuilder();
								pb.setNickname(playerNick);
								builder.setReplyPlayerBase(pb.build());
							}
							listAdapter.getComments().add(0, builder.build());
							listAdapter.notifyDataSetChanged();

							if (danmuEnabled) {
								addDanmu(content, GlobalUser.getCurrentUser().nickname, playerNick);
							}

							commentCount+=1;
							updateCounts();
						}
						@Override
						public void onFailure(String errorMessage, ErrorType type) {
							ToastUtils.show(mActivity, "评论失败:"+errorMessage);
						}
					});
		}else{
			 ToastUtils.show(mActivity, "什么都没写呢");
		}
	}

	private void checkPraiseState(long opusId, int playerId) {
		// Failures are ignored silently. On success only the praise label changes.
		LogUtils.debug("getPraiseState ->opusId =" + opusId + ",playerId=" + playerId);

		PraiseStatusProtocol sp = new PraiseStatusProtocol(mActivity);
		sp.request(opusId, playerId,
				new PraiseStatusProtocol.Callback() {
					@Override
					public void onSuccess(Opus.SPraiseStatus object) {
						if (object != null) {
							praised = object.getIsPraise();

							updatePraiseState();

						}
					}

					@Override
					public void onFailure(String errorMessage, ErrorType type) {
						
					}
				});
	}

	private void updateFooterHeight() {
		// Pads short lists so the tab header can still scroll up to the title bar. Padding is
		// computed only when the adapter count is below pageSize, otherwise the footer height is
		// 0.
		int listHeight = 0;
		int footerHeight = 0;

		// 评论和点赞列表少于10条时候才进行动态计算footer的高度
		if (innerListView.getAdapter().getCount() < pageSize) {
			// 计算列表高度
			listHeight = measureListItemsHeight(innerListView);
			if (listHeight < screenHeight) {
				// Example: screen 1920, rows 600, tab header 150, status bar 75, bottom bar 140,
				// title 150 gives a footer of 805 px. When the rows are at least the screen
				// height, the footer is 0.
				footerHeight = screenHeight - listHeight - floatTabHeader.getHeight()
						- DeviceUtils.getStatusBarHeight(mActivity) - bottomBar.getHeight()-getTitleDelegate().getTitleBar().getHeight();
			}
		}
		setFooterHeight(footerHeight);
	}

	private void setFooterHeight(int height) {
		footerView.setLayoutParams(new AbsListView.LayoutParams(-1, height));
		footerView.invalidate();
	}

	public int measureListItemsHeight(ListViewCompat listview) {
		// Measures each row at its natural size, skipping the header and footer positions at both
		// ends. Example: count 9 with 2 headers and 1 footer measures positions 2 to 7. Every row
		// view is created afresh, with no recycling.
		ListAdapter mAdapter = listview.getAdapter();
		int listViewElementsHeight = 0;
		int items = mAdapter.getCount();
		int headViewCount = listview.getHeaderViewsCount();
		int footViewCount = listview.getFooterViewsCount();
		for (int i = headViewCount; i < items - footViewCount; i++) {
			View childView = mAdapter.getView(i, null, listView);
			if (childView != null) {
				childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				listViewElementsHeight += childView.getMeasuredHeight();
			}
		}
		return listViewElementsHeight;
	}

	public void pausePlayback() {
		// The buttons are read from the player status 50 ms after the call, not straight away.
		PlayerFacade.pausePlay();

		danmuView.pause();

		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updatePlayButtons();
			}
		}, 50);
	}

	public void resumePlayback() {
		// The danmu restarts only when it is enabled; the buttons are refreshed the same 50 ms
		// later as in pausePlayback.
		PlayerFacade.startPlay();

		if (danmuEnabled) {
			danmuView.resume();
		}

		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updatePlayButtons();
			}
		}, 50);
	}

	private void updatePlayButtons() {
		// Status 3 shows the pause button and hides the loading overlay, and any other status
		// shows the play button. Calls made before the header views exist do nothing.
		if (playButton != null && pauseButton != null && playLoadingView != null) {
			if (PlayerFacade.getPlayStatus() == 3) {
				playButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);

				if (playLoadingView.getVisibility() == View.VISIBLE) {
					playLoadingView.setVisibility(View.GONE);
				}
			} else {
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back stops playback, then passes the key on to the base class unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.debug("PlayopusFragment keyback");
			PlayerFacade.stopPlay();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.info("PlayOpusFragment:onDestroyView");
		cancelRequests();
		LogUtils.info("PlayOpusFragment:onDestroyView mHaveNewFlayOpus is " + newOpusFlag);
		// The player is left running when another instance of this fragment has taken over, as
		// signalled by newOpusFlag.
		if (!newOpusFlag) {
			// stop play
			PlayerFacade.stopPlay();
		}

		unregisterReceivers();

		if (lyricController != null) {
			lyricController.release();
		}

		if (imageLoader != null) {
			imageLoader.cancelAll();
			imageLoader.release();
		}

		// 听电话
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		uiHandler.removeCallbacksAndMessages(null);
		stopPhotoSwitcher();

		danmuView.release();
	}


	public boolean checkLogin() {
		// Returns false and shows the offline hint when the app is not in online mode; the login
		// state itself is not checked.
		if (!CommonSettings.isOnlineMode()) {
			InputMethodUtils.showOfflineHint(mActivity);
			return false;
		}
		return true;
	}

	private void sendPausePlayBroadcast() {
		// Sent on the local broadcast manager, so only receivers registered in this app process,
		// such as stopPlayReceiver in other instances, receive it.
		LogUtils.debug("PlayOpusFragment sendPausePlayBroadcast ");
		Intent intent = new Intent("PAUSE_PLAY_ACTION");
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	private BroadcastReceiver stopPlayReceiver = new BroadcastReceiver() {
		// Marks that another instance now owns playback, and pauses the player if it reports
		// status 3.
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug("PlayOpusFragment stopPlayReceiver pausePlay " + PlayerFacade.getPlayStatus());
			newOpusFlag = true;
			if (PlayerFacade.getPlayStatus() == 3) {
				LogUtils.debug("PlayOpusFragment stopPlayReceiver pausePlay " + startTime);
				PlayerFacade.pausePlay();
			}
		}

	};

	/* network connecvity change receiver */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the network returns in offline mode, the position is saved and playback paused.
			// In online mode with a saved position, the opus restarts and the prepared callback
			// seeks back. A switch to online mode with a connection restarts the opus unless the
			// player reports status 3.
			if ((ConnectivityManager.CONNECTIVITY_ACTION).equals(intent.getAction())) {
				if (DeviceUtils.isNetworkAvailable(context)) {
					LogUtils.info("PlayOpusFragment:网络连接");
					// network available
					if (!checkLogin()) {
						resumeProgress = PlayerFacade.getPlayPositionMs();
						pausePlayback();
					} else {
						if (resumeProgress != 0) {
							LogUtils.info("PlayOpusFragment:retryPlayCurrentSong");
							playOpus();
						}
					}
				} else {
					LogUtils.info("PlayOpusFragment:网络断开");
				}
			} else if (("com.zaltatro.android.action.net_mode_changed").equals(intent.getAction())) {
				LogUtils.info("PlayOpusFragment:联网模式改变");
				boolean islogin = CommonSettings.isOnlineMode();

				if (islogin) {
					LogUtils.info("PlayOpusFragment:online");
					if (DeviceUtils.isNetworkAvailable(context)) {
						if (PlayerFacade.getPlayStatus() != 3) {
							playOpus();
						}
					}
				}
			}
		}
	};

	/**
	 * ktv service create
	 */
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug("PlayOpusFragment:ktvServiceCreateReceiver");
			if (!fragmentPaused) {
				scheduleResume();
			}
		}
	};

	public void registerReceivers() {
		// The pause action uses the local broadcast manager, and the network and service actions
		// use the activity. unregisterReceivers must undo each registration in the same way.
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(stopPlayReceiver,
				new IntentFilter("PAUSE_PLAY_ACTION"));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.zaltatro.android.action.net_mode_changed");
		// register network
		mActivity.registerReceiver(networkReceiver, filter);
		// register ktv service create
		mActivity.registerReceiver(serviceReceiver, new IntentFilter("com.zaltatro.ktv.action.service_create"));
	}

	public void unregisterReceivers() {
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(stopPlayReceiver);
		
		mActivity.unregisterReceiver(networkReceiver);
		mActivity.unregisterReceiver(serviceReceiver);
	}

	@Override
	public void onUserLoginSuccess() {
		super.onUserLoginSuccess();
		LogUtils.debug("userLoginSuccess() ");
		if (GlobalUser.isKtvLoggedIn() && ownerId > 0) {



			if (GlobalUser.getKtvUserId() == ownerId) {
				followButton.setVisibility(View.GONE);
			} else {
				followButton.setVisibility(View.VISIBLE);
				// checkFocusState
				checkFocusState(GlobalUser.getKtvUserId(), ownerId);
			}

			checkPraiseState(opusId, GlobalUser.getKtvUserId());
		}
	}

	@Override
	public void onUserLogoutSuccess() {
		// After logout the follow button is shown again and the focus and praise states reset
		// locally to their not-following and not-praised looks.
		super.onUserLogoutSuccess();
		LogUtils.debug("userLogoutSuccess() ");
		followButton.setVisibility(View.VISIBLE);
		focusState = 0;

		updateFocusButton();

		praised = false;
		updatePraiseState();
	}

	@Override
	public void onPlayerClick(int playerId) {
		openZone(playerId);
	}
	
	/**
	 * load circle avatar
	 * 
	 * @param userAvatar
	 * @param imageLoader
	 * @param url
	 */
	private void loadAvatar(NetworkImageView userAvatar, ImageLoader imageLoader, String url,int defResId) {
		// The default image is shown at once and kept for loading and error states. A remote URL
		// is loaded only when both a loader and a non-empty URL are present.
		if (userAvatar != null) {
			userAvatar.setImageRound(true);
			userAvatar.setImageResource(defResId);
			userAvatar.setDefaultImageResId(defResId);
			userAvatar.setErrorImageResId(defResId);
			if (imageLoader != null && !TextUtils.isEmpty(url)) {
				userAvatar.setImageUrl(UrlUtil.toImageUrl(url), imageLoader);
			}
		}
	}
}
