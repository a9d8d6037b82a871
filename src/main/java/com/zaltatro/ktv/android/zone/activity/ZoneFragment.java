/*
 * Builds a user's personal zone page as one pull-to-refresh list. The info, album, certification,
 * tab and empty-state headers sit on top, and the adapter under them is swapped between works (tab
 * 1), forwarded events (tab 2) and profile details (tab 0). The zone owner's id comes from the
 * arguments, and whether it matches the logged-in user decides the HOST or GUEST role, which picks
 * the request classes and which controls are shown. Network callbacks fill the shared playerInfo
 * entity, the adapters and the album slots. PlayerFacade listeners and a broadcast receiver keep
 * the floating play bar, the event player and the certification switch in step. A blank footer is
 * sized so the tab bar can always scroll to the top.
 */
package com.zaltatro.ktv.android.zone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.env.EnvChecker;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.event.PlayerForwardEventApi;
import com.zaltatro.ktv.android.friend.FocusApi;
import com.zaltatro.ktv.android.friend.FocusStatusApi;
import com.zaltatro.ktv.android.message2.SendMessageRequest;
import com.zaltatro.ktv.android.api.opus.DeleteOpusProtocol;
import com.zaltatro.ktv.android.api.opus.GetGuestOpusListProtocol;
import com.zaltatro.ktv.android.api.opus.GetOpusListProtocol;
import com.zaltatro.ktv.android.api.profile.DetailInfoUpdater;
import com.zaltatro.ktv.android.api.profile.GetFxStarInfoRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerAlbumAltRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerAlbumRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoAltRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoDetailRequest;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoDetailV2Request;
import com.zaltatro.ktv.android.api.profile.GetPlayerInfoRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.GeoUtils;
import com.zaltatro.ktv.android.common.location.LbsLocator;
import com.zaltatro.ktv.android.common.location.LocationModels;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.user.KtvPlayerInfoEntity;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.widget.DrawableCenterTextView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.dynamic.adapter.DynamicFloatView;
import com.zaltatro.ktv.android.dynamic.adapter.DynamicPlayerAdapter;
import com.zaltatro.ktv.android.dynamic.adapter.FriendDynamicAdapter;
import com.zaltatro.ktv.android.findfriend.FindFriendFragment;
import com.zaltatro.ktv.android.playopus.PlayOpusFragment;
import com.zaltatro.ktv.android.zone.adapter.FxStarInfoPanel;
import com.zaltatro.ktv.android.zone.adapter.PlayerInfoAdapter;
import com.zaltatro.ktv.android.zone.adapter.ZoneOpusAdapter;
import com.zaltatro.ktv.android.zone.entity.OpusEntity;
import com.zaltatro.ktv.android.zone.utils.HeadImageCache;
import com.zaltatro.ktv.android.zone.utils.ZoneImageCapture;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.framework.common.utils.DialogHelper;
import com.zaltatro.ktv.framework.service.AskStopListener;
import com.zaltatro.ktv.framework.service.CompletionListener;
import com.zaltatro.ktv.framework.service.ErrorListener;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.framework.service.KtvServiceUtil;
import com.zaltatro.ktv.framework.service.OnPlayerPreparedListener;
import com.zaltatro.ktv.framework.service.PlayerFacade;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Event;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Player;
import com.zaltatro.proto.sing.Scommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人空间主页
 */
public class ZoneFragment extends KtvBaseTitleFragment implements View.OnClickListener {

	/**
	 * Created and registered at the end of onViewCreated, then unregistered and set to null in
	 * onDestroyView.
	 */
	private ZoneBroadcastReceiver receiver;

	/**
	 * One loader shared by the head image, album slots, the works and events adapters and the head
	 * preview dialog; it is created before initViews so the adapters built there get a loader that
	 * is not null, and it is released in onDestroyView.
	 */
	private ImageLoader imageLoader;

	/**
	 * Adapter for tab 1, holding pages of 10 works each; its item count drives calcNextPage and
	 * the empty state.
	 */
	private ZoneOpusAdapter opusAdapter;
	/**
	 * Adapter for tab 0; it can be rebuilt by rebuildInfoAdapter and loadMyPlayerDetail, so other
	 * code must read this field again rather than keep an old reference.
	 */
	private PlayerInfoAdapter infoAdapter;

	/**
	 * 空间角色
	 */
	public enum ZoneRole {
		/**
		 * HOST when playerId equals the logged-in user's id, GUEST otherwise; initRole sets it and
		 * it is re-derived on login and logout.
		 */
		HOST, GUEST
	}

	/**
	 * Defaults to HOST until initRole runs in onViewCreated.
	 */
	private ZoneRole role = ZoneRole.HOST;

	/**
	 * 个人信息头
	 */
	private View userInfoHeader;
	/**
	 * Shown only for GUEST; its R.id.ktv_view_clickable_tag tag is 0 while a follow request is in
	 * flight and 1 once it returns.
	 */
	private DrawableCenterTextView followButton;
	private Button fansCountButton; // 粉丝量
	private Button followCountButton; // 关注量
	private Button editButton; // 编辑按钮
	private NetworkImageView headImage; // 头像ImageView
	private View fxAuthIcon;
	private View starAuthIcon;
	private TextView nickNameText;
	private TextView listenedCountText; // 被听数

	/**
	 * 悬浮栏中的tab
	 */
	private RadioButton floatOpusTab;
	private RadioButton floatDynamicTab;
	private RadioButton floatInfoTab;
	/**
	 * 列表头中的tab
	 */
	private RadioButton headerInfoTab;
	private RadioButton headerOpusTab;
	private RadioButton headerDynamicTab;

	/**
	 * Follow relation from the server: 0 not followed, 1 followed, 2 mutual; doFollow sends a
	 * follow when it is 0 and an unfollow for any other value.
	 */
	private int focusStatus = 0;

	/**
	 * 认证信息
	 */
	private View authLayout;
	private View authTextShowLayout;
	private TextView authStarText;
	private TextView authFxText;
	private TextView authText;
	private View fxPrerogativeView;
	private View authFxLayout;
	private View authNormalLayout;
	private View myPrivilegeText;

	private View addAlbumView; // 空相册
	private View albumLayout; // 非空，相册内容
	private View requestAlbumLayout; // 空相册状态下的请求布局

	private View userAlbumLayout;
	private View addAlbumImage;

	/**
	 * 相册
	 */
	private NetworkImageView albumImage1;
	private NetworkImageView albumImage2;
	private NetworkImageView albumImage3;
	private NetworkImageView albumImage4;
	private List<NetworkImageView> albumImages = new ArrayList<>();

	private View userAlbumClickLayout;

	private AlbumAddClickListener albumAddListener = new AlbumAddClickListener();

	private AlbumClickListener albumClickListener = new AlbumClickListener();

	private View albumHeader;
	/**
	 * 列表头中的tab栏
	 */
	private View tabHeaderView;
	/**
	 * 用于悬停显示的tab栏
	 */
	private View floatTabBar;

	/**
	 * Offset handed to setSelectionFromTop when scrolling the tab header to the top;
	 * scrollToHeaderTop overwrites it with the tab header's current top.
	 */
	private int headerTop = 0;

	private FriendDynamicAdapter dynamicAdapter;
	private DynamicPlayerAdapter dynamicPlayer;

	/**
	 * Blank footer whose height updateFooterHeight recomputes so a short list can still scroll the
	 * tab header up to the top.
	 */
	private View footerSpace; // 空白占位view, 用来实现列表可以滑到顶部
	private KtvPullToRefreshListView listView;

	private EmptyLayout emptyView;

	private DynamicFloatView floatView;

	private FxStarInfoPanel fxStarPanel;

	private Opus.OpusBaseInfo playingOpus;
	/**
	 * Position inside the events adapter, without headers; onLocateClick adds the header count
	 * before it selects the row.
	 */
	private int playingPosition; // 当前播放到的item

	/**
	 * 1 asks for the first page of events, 2 for any later page; the next page is found by
	 * lastDynamicOpusId, not by the page number.
	 */
	private int dynamicPage = 1;
	/**
	 * Opus id of the last event loaded; 0 means nothing is loaded yet, and pull-up loading is
	 * skipped while it is 0.
	 */
	private long lastDynamicOpusId = 0L;

	private TextView distanceText;
	private TextView requestNoticeText;
	/**
	 * 发起请求
	 */
	private View requestButton;

	private View countInfoLine;

	private KtvPlayerInfoEntity playerInfo;

	/**
	 * 空间主人的ID
	 */
	private int playerId = 0;

	/**
	 * From the "replace_open_fragment" argument; when true, onFragmentFirstStart loads the data
	 * and the first switchTabContent skips scrolling, then clears it.
	 */
	private boolean replaceOpen = false;

	/**
	 * Only created when FlagUtils.showStarDefault is false; it then gets every touch on the inner
	 * list.
	 */
	private GestureDetector gestureDetector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment's container does not apply its layout params
		// to the root view here.
		return inflater.inflate(R.layout.ktv_zone_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// If the environment is not ready the fragment closes itself before any view is set up,
		// and none of the later initialisation runs.
		if (!EnvChecker.isReady()) {
			finish();
			return;
		}
		// Order matters: the image loader must exist before initViews hands it to adapters,
		// initViews creates listView, dynamicPlayer and dynamicAdapter that initDynamicPlayer
		// wires together, and initListeners needs the views and floatView built by initViews.
		initTitleBar();
		initImageLoader();
		initViews(view);
		initDynamicPlayer(view);
		initListeners(view);
		headerTop = DeviceUtils.dip2px(mActivity, -1.0F);
		// A fresh entity holding only the owner id; applyPlayerInfo fills in the rest once the
		// profile request returns.
		playerInfo = new KtvPlayerInfoEntity();
		playerId = getArguments().getInt("zone_player_id");
		playerInfo.playerId = playerId;
		replaceOpen = getArguments().getBoolean("replace_open_fragment", false);
		// Runs after playerId is read because the role comes from comparing it with the logged-in
		// id, and initRole already starts an album load.
		initRole();
		setTitle(getResources().getString(R.string.ktv_zone_my_title));
		// emptyView stays in the loading state until a tab's data arrives or an error state
		// replaces it.
		showLoading();
		registerZoneReceiver();
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		// When opened as a replacement, data is loaded here as well as in onFragmentResume.
		if (replaceOpen) {
			loadPlayerInfo(mActivity, playerId);
			loadPlayerAlbums(mActivity, playerId);
			loadPlayerDetail(mActivity, playerId);
		}
		// Tab 1 (works) is the initial tab; selecting it triggers the first works load if its
		// adapter is empty.
		selectTab(1);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// The player listeners are set again on every resume, so the PlayerFacade callbacks point
		// at this fragment while it is visible.
		registerPlayerCallbacks();
		loadPlayerInfo(mActivity, playerId);
		loadPlayerAlbums(mActivity, playerId);
		loadPlayerDetail(mActivity, playerId);
		// Re-clicking the info tab runs selectTab(0) again, which re-binds infoAdapter and resizes
		// the footer after the detail reload.
		if (floatInfoTab.isChecked()) {
			floatInfoTab.performClick();
		}
		dynamicPlayer.refresh();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		// Event playback is paused when the page leaves the foreground, so audio does not keep
		// playing in the background.
		if (dynamicPlayer.isPlaying()) {
			dynamicPlayer.pause();
		}
	}

	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
		// Null-checked because onViewCreated can finish early when the environment is not ready,
		// leaving dynamicPlayer unset.
		if (dynamicPlayer != null && dynamicPlayer.isPlaying()) {
			dynamicPlayer.pause();
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
			// Message 1 is posted 2000 ms after playback starts; if floatView then reports itself
			// not visible, its view is removed from layout.
			case 1 :
				if (!floatView.isVisible()) {
					floatView.getFloatView().setVisibility(View.GONE);
				}
				break;

			default :
				break;
		}
	}

	private void initDynamicPlayer(View view) {
		// Links the event player with the list and adapter, so it can locate and animate the row
		// being played.
		dynamicPlayer.setListView(listView);
		dynamicPlayer.setListAdapter(dynamicAdapter);
		dynamicPlayer.setPlayListener(new DynamicPlayerAdapter.DynamicPlayListener() {

			@Override
			public void onPlay(int position, Opus.OpusBaseInfo opusBaseInfo) {
				// Position and opus are kept for onLocateClick, openPlayOpusFragment and the
				// prepared callback that marks the row started.
				playingPosition = position;
				playingOpus = opusBaseInfo;

				// Any current playback is stopped before the new opus hash is streamed, so two
				// tracks never overlap.
				PlayerFacade.stopPlay();
				PlayerFacade.playOnline(opusBaseInfo.getOpusHash());

				floatView.showOpus(playingOpus.getOpusName());
				// Drops a pending hide message before posting a new one, so the float bar gets a
				// full 2000 ms after each new track.
				uiHandler.removeMessages(1);
				uiHandler.sendEmptyMessageDelayed(1, 2000L);
			}

			@Override
			public void onStop() {
				PlayerFacade.stopPlay();
				floatView.showPausedState();
			}
		});
	}

	/**
	 * 填充列表头部布局
	 */
	private void inflateHeaders() {
		// Each header is inflated without a parent; ListView wraps it in its own header layout
		// params when it is added.
		userInfoHeader = LayoutInflater.from(mActivity).inflate(R.layout.ktv_zone_user_info_layout, null);
		albumHeader = LayoutInflater.from(mActivity).inflate(R.layout.ktv_zone_user_album, null);
		tabHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.ktv_zone_float_tab_layout, null);
		emptyView = (EmptyLayout) LayoutInflater.from(mActivity).inflate(R.layout.ktv_empty_layout, null);
		authLayout = LayoutInflater.from(mActivity).inflate(R.layout.ktv_zone_auth_layout, null);
		// emptyView starts with all its states hidden; showLoading in onViewCreated then displays
		// the loading state.
		emptyView.hideAllView();
		ListViewCompat refreshableView = listView.getRefreshableView();
		// Add order fixes the header order: user info, certification, album, tab bar, then empty
		// view last; scrollToHeaderTop counts on the tab header sitting just before the last
		// header.
		refreshableView.addHeaderView(userInfoHeader);
		refreshableView.addHeaderView(authLayout);
		refreshableView.addHeaderView(albumHeader);
		refreshableView.addHeaderView(tabHeaderView);
		refreshableView.addHeaderView(emptyView);
	}

	private void initViews(View view) {
		listView = (KtvPullToRefreshListView) view.findViewById(R.id.list_view);
		// Loading more is enabled from the start; later loads switch it off when a page comes back
		// short.
		listView.setLoadMoreEnable(true);

		// Headers must be added before the first setAdapter call so ListView wraps every adapter
		// set later with these headers.
		inflateHeaders();

		/**
		 * 数据适配器
		 */
		dynamicPlayer = new DynamicPlayerAdapter(this);
		// dynamicAdapter forwards play requests to dynamicPlayer through its delegate.
		dynamicAdapter = new FriendDynamicAdapter(this);
		dynamicAdapter.setImageLoader(imageLoader);
		dynamicAdapter.setDelegate(dynamicPlayer);

		// dynamicAdapter is set first, and opusAdapter replaces it further down; switchTabContent
		// later swaps adapters per tab.
		listView.setAdapter(dynamicAdapter);
		ListViewUtils.setup(listView.getRefreshableView());

		countInfoLine = userInfoHeader.findViewById(R.id.zone_count_info_line);
		distanceText = (TextView) userInfoHeader.findViewById(R.id.zone_distance_text);

		/**
		 * 悬浮顶部tab
		 */
		floatTabBar = view.findViewById(R.id.zone_float_tab_root);
		floatOpusTab = (RadioButton) floatTabBar.findViewById(R.id.zone_opus_rb);
		floatDynamicTab = (RadioButton) floatTabBar.findViewById(R.id.zone_dynamic_rb);
		floatInfoTab = (RadioButton) floatTabBar.findViewById(R.id.zone_info_rb);

		// The same ids appear in both bars, so onClick cannot tell them apart, and selectTab keeps
		// both bars checked the same way.
		headerInfoTab = (RadioButton) tabHeaderView.findViewById(R.id.zone_info_rb);
		headerOpusTab = (RadioButton) tabHeaderView.findViewById(R.id.zone_opus_rb);
		headerDynamicTab = (RadioButton) tabHeaderView.findViewById(R.id.zone_dynamic_rb);

		editButton = (Button) view.findViewById(R.id.zone_edit_btn);
		followButton = (DrawableCenterTextView) view.findViewById(R.id.zone_follow_btn);

		/**
		 * 头像
		 */
		headImage = (NetworkImageView) view.findViewById(R.id.zone_head_img);
		// The same round placeholder is used before loading, while loading and on error, so the
		// head area never shows blank.
		headImage.setImageResource(R.drawable.ktv_circular_head_size_160);
		headImage.setDefaultImageResId(R.drawable.ktv_circular_head_size_160);
		headImage.setErrorImageResId(R.drawable.ktv_circular_head_size_160);

		fxAuthIcon = view.findViewById(R.id.ktv_auth_icon_fx);
		starAuthIcon = view.findViewById(R.id.ktv_auth_icon_star);
		/**
		 * 显示粉丝和关注数量
		 */
		fansCountButton = (Button) view.findViewById(R.id.zone_fans_count_btn);
		followCountButton = (Button) view.findViewById(R.id.zone_follow_count_btn);

		/**
		 * 昵称
		 */
		nickNameText = (TextView) view.findViewById(R.id.zone_nick_name_text);
		/**
		 * 被收听数量
		 */
		listenedCountText = (TextView) view.findViewById(R.id.zone_listened_count_text);

		// Counts start at "0" until applyPlayerInfo formats the real numbers.
		followCountButton.setText(getResources().getString(R.string.ktv_zone_follow, "0"));
		fansCountButton.setText(getResources().getString(R.string.ktv_zone_fans, "0"));

		// 个人空间--->用户相册
		addAlbumView = albumHeader.findViewById(R.id.ktv_zone_add_album);
		albumLayout = albumHeader.findViewById(R.id.ktv_ablum_layout);
		requestAlbumLayout = albumHeader.findViewById(R.id.ktv_zone_request_album_layout);
		// userAlbumLayout and userAlbumClickLayout both hold the view with id
		// R.id.ktv_user_album_layout.
		userAlbumLayout = albumHeader.findViewById(R.id.ktv_user_album_layout);
		addAlbumImage = albumHeader.findViewById(R.id.ktv_zone_add_album_image);

		/**
		 * 个人相册4个图标位置view
		 */
		albumImage1 = (NetworkImageView) albumHeader.findViewById(R.id.ktv_user_album_img1);
		albumImage2 = (NetworkImageView) albumHeader.findViewById(R.id.ktv_user_album_img2);
		albumImage3 = (NetworkImageView) albumHeader.findViewById(R.id.ktv_user_album_img3);
		albumImage4 = (NetworkImageView) albumHeader.findViewById(R.id.ktv_user_album_img4);
		userAlbumClickLayout = albumHeader.findViewById(R.id.ktv_user_album_layout);

		requestButton = albumHeader.findViewById(R.id.ktv_zone_request_btn);
		requestNoticeText = (TextView) albumHeader.findViewById(R.id.ktv_zone_request_notice_text);

		// The list is cleared before it is filled, so it always holds exactly the four slot views
		// in display order; bindAlbums indexes into it by album position.
		albumImages.clear();
		albumImages.add(albumImage1);
		albumImages.add(albumImage2);
		albumImages.add(albumImage3);
		albumImages.add(albumImage4);

		authTextShowLayout = authLayout.findViewById(R.id.ktv_zone_auth_text_show_layout);
		authStarText = (TextView) authLayout.findViewById(R.id.ktv_zone_auth_star);
		authFxText = (TextView) authLayout.findViewById(R.id.ktv_zone_auth_fx);
		authText = (TextView) authLayout.findViewById(R.id.ktv_zone_auth_text);
		fxPrerogativeView = authLayout.findViewById(R.id.ktv_zone_fx_prerogative);
		authFxLayout = authLayout.findViewById(R.id.ktv_zone_auth_fx_layout);
		authNormalLayout = authLayout.findViewById(R.id.ktv_zone_auth_nor_layout);
		myPrivilegeText = authLayout.findViewById(R.id.ktv_zone_my_privilege_text);

		/**
		 * 作品列表适配器
		 */
		opusAdapter = new ZoneOpusAdapter(mActivity, opusDeleteListener,
				opusItemClickListener, imageLoader);
		listView.setAdapter(opusAdapter);
		ListViewUtils.setup(listView.getRefreshableView());

		// 个人信息适配器
		infoAdapter = new PlayerInfoAdapter(mActivity, this);
		// The adapter shares the playerInfo entity created in onViewCreated... this call passes
		// the current field, which is still null at this point, and later calls pass the filled
		// entity.
		infoAdapter.setPlayerInfo(playerInfo);

		// 悬浮播放条
		floatView = new DynamicFloatView(mActivity, view);
		fxStarPanel = new FxStarInfoPanel(mActivity, view);

		// Added last, after all the headers, so the footer sits below every adapter's items.
		addFooterSpace();
	}

	private void initListeners(View view) {
		// Every click goes to onClick, which dispatches on the view id.
		editButton.setOnClickListener(this);
		fansCountButton.setOnClickListener(this);
		followCountButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
		followButton.setOnClickListener(this);
		userAlbumClickLayout.setOnClickListener(this);
		floatOpusTab.setOnClickListener(this);
		floatDynamicTab.setOnClickListener(this);
		headerOpusTab.setOnClickListener(this);
		headerDynamicTab.setOnClickListener(this);
		floatInfoTab.setOnClickListener(this);
		headerInfoTab.setOnClickListener(this);
		authFxLayout.setOnClickListener(this);
		authNormalLayout.setOnClickListener(this);
		authText.setOnClickListener(this);
		myPrivilegeText.setOnClickListener(this);
		requestButton.setOnClickListener(this);

		// Pull refresh starts with the works listener, matching the initial tab 1;
		// switchTabContent replaces it per tab.
		listView.setOnRefreshListener(opusRefreshListener);
		listView.setOnScrollListener(scrollListener);
		// The gesture detector is installed only when FlagUtils.showStarDefault is false;
		// loadFxStarInfo uses the same check.
		if (!FlagUtils.showStarDefault) {
			gestureDetector = new GestureDetector(mActivity, gestureListener);
			listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns the detector's result; onDown returns false, so the list keeps
					// receiving the touch and still scrolls.
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		/**
		 * 列表为空的占位符  >>空状态
		 */
		emptyView.setErrorViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emptyView.showLoading();
				// 如果获取回来的用户信息为空则重新获取
				if (playerInfo.playerId == 0L) {
					loadPlayerInfo(mActivity, playerId);
				}

				// Retries only what the checked tab shows: the works tab reloads profile, works
				// page 1 and albums, the info tab reloads details, and otherwise events are
				// reloaded.
				if (floatOpusTab.isChecked()) {
					loadPlayerInfo(mActivity, playerId);
					loadOpusList(playerId, 1);
					loadPlayerAlbums(mActivity, playerId);
				} else if (floatInfoTab.isChecked()) {
					loadPlayerDetail(mActivity, playerId);
				} else {
					loadDynamicList();
				}
			}
		});

		/**
		 * 悬浮播放条
		 */
		floatView.setListener(new DynamicFloatView.DynamicFloatListener() {

			@Override
			public void onPlayClick(View v) { // 播放或暂停歌曲
				// Cancels the pending hide so the bar stays on screen while the user interacts
				// with it.
				uiHandler.removeMessages(1);
				boolean isVisibility = floatView.isVisible();
				// A tap on a hidden bar only shows it in its current play state; only a tap on a
				// visible bar pauses or resumes.
				if (!isVisibility) {
					floatView.showPlayState(dynamicPlayer.isPlaying());
				} else if (dynamicPlayer.isPlaying()) // 正处于播放，暂停歌曲，点击变成暂停icon
				{
					dynamicPlayer.pause();
					floatView.setPlayButtonIcon(R.drawable.ktv_dynamic_float_pause_selector);
				} else // 正处于暂停，播放歌曲
				{
					dynamicPlayer.resume(playingPosition);
					floatView.setPlayButtonIcon(R.drawable.ktv_dynamic_float_play_selector);
				}
			}

			@Override
			public void onCloseClick(View v) {
				floatView.close();
			}

			@Override
			public void onLocateClick(View v) {
				ListViewCompat list = listView.getRefreshableView();
				int position = playingPosition; // 悬浮view点击返回到原位
				// Headers come before adapter items, so the header count is added to the event
				// position, and the row is placed below the floating tab bar by offsetting it by
				// the bar's height.
				list.setSelectionFromTop(
						listView.getRefreshableView().getHeaderViewsCount() + position,
						floatTabBar.getHeight()); // 置顶的y值为悬浮view的高度
			}

			@Override
			public void onTitleClick(TextView view) {
				floatView.close();
				openPlayOpusFragment();
			}
		});
	}

	private void openPlayOpusFragment() {
		// Set before pause so the event player can tell this pause apart from a user pause while
		// PlayOpusFragment takes over.
		dynamicPlayer.suppressPause = true;
		dynamicPlayer.pause();
		Bundle bund = new Bundle();
		long opusId = playingOpus.getOpusId();
		// For type 2 the parent opus id is opened instead of the opus's own id.
		if (playingOpus.getType() == 2) {
			opusId = playingOpus.getOpusParentId();
		}
		bund.putLong("PLAY_OPUS_ID_KEY", opusId);
		bund.putString("PLAY_OPUS_NAME_KEY", playingOpus.getOpusName());
		startFragment(PlayOpusFragment.class, bund);
	}

	private void registerPlayerCallbacks() {
		// setLocal(false) puts the shared player in online mode, matching the playOnline calls
		// made in onPlay.
		PlayerFacade.setLocal(false);
		// The listeners are binder stubs, so each callback may arrive off the main thread and
		// posts its view work through runOnUiThread.
		PlayerFacade.setPreparedListener(new OnPlayerPreparedListener.Stub() {

			@Override
			public void onPlayerPrepared() throws RemoteException {
				LogUtils.info("onPrepared...");
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int curOwner = KtvServiceUtil.getPlayerOwner();
						// The row is marked started only when KtvServiceUtil.getPlayerOwner()
						// returns 3; the prepared notice and the playing state of the float bar
						// follow in any case.
						if (dynamicPlayer != null && curOwner == 3) {
							dynamicPlayer.markStarted(playingPosition);
						}
						if (dynamicPlayer != null) {
							dynamicPlayer.notifyPrepared(); // 刷新动画
						}
						floatView.showPlayingState();
					}
				});
			}
		});
		PlayerFacade.setCompletionListener(new CompletionListener.OnCompletionListener() {

			@Override
			public void onCompletion() throws RemoteException {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LogUtils.info("onCompletion...");
						dynamicPlayer.resetPlayState();
						floatView.showPausedState();
					}
				});
			}
		});
		PlayerFacade.setErrorListener(new ErrorListener.OnPlayErrorListener() {

			@Override
			public void onError(final int what, int extra) throws RemoteException {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						floatView.showPausedState();
						dynamicPlayer.pause();
						// what values 1, 2 and 104 each get their own message, and 104 shows one
						// only when no SD card is found; any other value shows a playback failure,
						// or an SD card message, when the network is up, and a no-network message
						// when it is not.
						if (what == 1) {
							ToastUtils.show(mActivity, "文件不存在");
						} else if (what == 2) {
							ToastUtils.show(mActivity, "格式不支持");
						} else if (what == 104) {
							if (!DeviceUtils.hasSdCard()) {
								ToastUtils.show(mActivity, "未检测到SD卡，请检查是否正确插入");
							}
						} else if (DeviceUtils.isNetworkAvailable(getActivity())) {
							String errMsg = "作品播放失败！";
							if (!DeviceUtils.hasSdCard()) {
								errMsg = "未检测到SD卡，请检查是否正确插入";
							}
							ToastUtils.showLong(mActivity, errMsg);
						} else {
							ToastUtils.showLong(mActivity, "未找到可用网络连接");
						}
					}
				});
			}
		});
		// Called when the player service asks this page to stop, so the row and the float bar go
		// back to the idle state.
		PlayerFacade.setAskStopListener(new AskStopListener.OnStopListener() {

			@Override
			public void onAskStop() throws RemoteException {
				LogUtils.info("DynamicFragment askStop 被叫停了");
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dynamicPlayer.resetPlayState();
						floatView.showPausedState();
					}
				});
			}
		});
	}

	private void refreshFloatPlayState() {
		// The float bar's play state only matters while the events tab is showing.
		if (floatDynamicTab.isChecked()) {
			floatView.showPlayState(dynamicPlayer.isPlaying());
		}
	}

	private class ZoneBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Profile changes are reapplied only for HOST, whose data is GlobalUser's current
			// user; a GUEST page keeps its own fetched entity.
			if ("com.zaltatro.ktv.action.player_info_changed".equals(action)) {
				if (role == ZoneRole.HOST) {
					// Replaces the shared entity, so later reads of playerInfo see the global user
					// object instead of the one built in onViewCreated.
					playerInfo = GlobalUser.getCurrentUser();
					// Views are bound only while the fragment is alive; the adapter is still
					// rebuilt in either case.
					if (isAlive()) {
						bindPlayerInfo(GlobalUser.getCurrentUser());
					}
					rebuildInfoAdapter();
				}
				// switchingIdentity, set in onClick when a certification layout is tapped, is
				// cleared here and the progress dialog dismissed; onClick ignores those taps until
				// this broadcast arrives.
				if (switchingIdentity) {
					switchingIdentity = !switchingIdentity;
					dismissProgressDialog();
				}
			} else if (TextUtils.equals(action, "com.zaltatro.ktv.action.action_headset_control")) {
				String cmd = intent.getStringExtra("command");
				// Both toggle commands flip between pause and resume and update the float bar to
				// match.
				if ("togglepause".equals(cmd) || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(cmd)) {
					if (dynamicPlayer.isPlaying()) {
						dynamicPlayer.pauseByHeadset();
						floatView.showPausedState();
					} else {
						dynamicPlayer.resumeByHeadset();
						floatView.showPlayingState();
					}
				} else if ("pause".equals(cmd) || "stop".equals(cmd)) {
					if (dynamicPlayer.isPlaying()) {
						dynamicPlayer.resetPlayState();
						floatView.showPausedState();
					}
				} else if ("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar".equals(cmd)) {
					KGCommonApplication.exitApp(mActivity.getApplicationContext());
				}
			} else if ("com.zaltatro.ktv.action.my_detail_info_change".equals(action)) {
				// A detail change broadcast reloads the detail; loadPlayerDetail picks the own or
				// other request by role.
				loadPlayerDetail(mActivity, playerId);
			}
		}
	}

	/**
	 * 根据空间主人是否为当前用户确定角色，并初始化对应视图
	 */
	private void initRole() {
		// If the logged-in id equals the zone owner the page is HOST; after logout
		// GlobalUser.getKtvUserId may no longer match, so the same zone can flip to GUEST.
		if (playerId == GlobalUser.getKtvUserId()) {
			KtvStatistics.onEvent(mActivity, "ktv_self_information");
			role = ZoneRole.HOST;
		} else {
			KtvStatistics.onEvent(mActivity, "ktv_theirs_information");
			role = ZoneRole.GUEST;
		}
		// Albums load right after the role is set, because loadPlayerAlbums chooses the own or
		// guest request by role.
		loadPlayerAlbums(mActivity, playerId);
		if (role == ZoneRole.HOST) {
			// HOST hides the floating tab bar here; updateFloatTabVisibility shows it again once
			// the list scrolls.
			floatTabBar.setVisibility(View.GONE); // 悬浮框
			editButton.setVisibility(View.VISIBLE);
			followButton.setVisibility(View.GONE);
			listView.setAdapter(opusAdapter); // 首页优先显示作品
			userAlbumLayout.setVisibility(View.VISIBLE);
			addAlbumView.setVisibility(View.VISIBLE);
			addAlbumView.setOnClickListener(albumClickListener);
			addAlbumImage.setOnClickListener(albumAddListener); // 相册添加图标点击监听

			albumLayout.setVisibility(View.GONE);
			requestAlbumLayout.setVisibility(View.GONE);

			// loadDistance(true) only hides the distance views; an owner never sees a distance to
			// themselves.
			loadDistance(true);
		} else {
			editButton.setVisibility(View.GONE);
			followButton.setVisibility(View.VISIBLE);
			tabHeaderView.findViewById(R.id.zone_float_tab).setVisibility(View.VISIBLE);
			// GUEST needs the follow state so the follow button shows the right label.
			loadFocusStatus();
			userAlbumLayout.setVisibility(View.GONE);
			addAlbumView.setVisibility(View.GONE);
			addAlbumView.setOnClickListener(albumClickListener);
			albumLayout.setVisibility(View.GONE);
		}
		// Both adapters get the role so they can change what they show for owner and visitor.
		opusAdapter.setZoneType(role);
		infoAdapter.setZoneType(role);
	}

	/**
	 * 0 is info, 1 is works, 2 is events; the same index checks one button in each bar, so both
	 * tab bars always agree.
	 */
	private void selectTab(int tabOpus) {
		floatOpusTab.setChecked(tabOpus == 1);
		floatDynamicTab.setChecked(tabOpus == 2);
		floatInfoTab.setChecked(tabOpus == 0);

		headerInfoTab.setChecked(tabOpus == 0);
		headerOpusTab.setChecked(tabOpus == 1);
		headerDynamicTab.setChecked(tabOpus == 2);

		// The float bar stays only when switching to events while a track plays; any other case
		// hides it.
		if (tabOpus == 2 && dynamicPlayer.isPlaying()) {
			refreshFloatPlayState();
		} else {
			floatView.hide();
		}

		switchTabContent(tabOpus);
	}

	private void switchTabContent(int tabOpus) {
		if (tabOpus == 1) {
			// Each tab sets its adapter and its own pull refresh listener together, so pulls
			// always reload the data being shown.
			listView.setAdapter(opusAdapter);
			listView.setOnRefreshListener(opusRefreshListener);
			// Data is fetched only when the adapter is empty; a tab that already has items is
			// shown at once without a request.
			if (opusAdapter.isEmpty()) {
				loadOpusList(playerId, 1);
			} else {
				emptyView.hideAllView();
			}
			// The number passed is the most items for which the footer still fills the screen: 6
			// for works and info rows, 3 for the taller event rows.
			updateFooterHeight(6);
			listView.setLoadMoreEnable(true);
		} else if (tabOpus == 2) {
			listView.setAdapter(dynamicAdapter);
			listView.setOnRefreshListener(dynamicRefreshListener);
			if (dynamicAdapter.isEmpty()) {
				// An empty events list restarts from page 1; lastDynamicOpusId is left as it is
				// here.
				dynamicPage = 1;
				loadDynamicList();
			} else {
				emptyView.hideAllView();
			}
			updateFooterHeight(3);
			listView.setLoadMoreEnable(true);
		} else if (tabOpus == 0) {
			listView.setAdapter(infoAdapter);
			listView.setOnRefreshListener(infoRefreshListener);
			// 如果没有数据
			if (infoAdapter.isEmpty() || infoAdapter.getCount() == 0) {
				emptyView.hideAllView();
				emptyView.showLoading();
				loadPlayerDetail(mActivity, playerId);
			} else {
				emptyView.hideAllView();
			}
			updateFooterHeight(6);
			listView.setLoadMoreEnable(false);
		}
		// The first tab switch after a replace open keeps the list where it is; later switches
		// scroll the tab header to the top.
		if (replaceOpen) {
			replaceOpen = false;
		} else {
			scrollToHeaderTop();
		}
	}

	private void scrollToHeaderTop() {
		ListViewCompat lv = listView.getRefreshableView();
		// With the headers added in inflateHeaders, emptyView is last and the tab header is just
		// before it, so getHeaderViewsCount() - 2 stays on the tab header even after
		// bindAuthLayout removes authLayout; a top of 0 or less falls back to -1.
		headerTop = tabHeaderView.getTop();
		lv.setSelectionFromTop(lv.getHeaderViewsCount() - 2,
				headerTop > 0 ? headerTop : -1);
	}

	/**
	 * 根据滑动的位置悬浮显示tab栏
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Every scroll, including scrolls caused by setSelection, rechecks whether the
			// floating tab bar should show.
			updateFloatTabVisibility(firstVisibleItem);
		}
	};

	/**
	 * 上下滑动时展开或收起认证面板
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false from onDown leaves the touch unconsumed, so the list itself still
			// handles scrolling.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 != null && e2 != null) {
				// fy is start Y minus current Y: a negative value means the finger moved down and
				// opens the Fx panel, a positive value means it moved up and closes it, for
				// example start 300 and end 420 gives -120, which opens the panel.
				float fy = e1.getY() - e2.getY();
				// The panel reacts only when FlagUtils.isFxShown is true for the current entity.
				if (FlagUtils.isFxShown(playerInfo.isFx, playerInfo.showFxIcon) && fy < 0.0F) {
					fxStarPanel.showFxInfo();
				} else if (FlagUtils.isFxShown(playerInfo.isFx, playerInfo.showFxIcon) && fy > 0.0F) {
					fxStarPanel.hideFxInfo();
				}
			}
			// Returning false lets the list also fling normally.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The same rule as onFling, applied while the finger is still dragging, so the panel
			// follows the drag direction before release.
			if (e1 != null && e2 != null) {
				float fy = e1.getY() - e2.getY();
				if (FlagUtils.isFxShown(playerInfo.isFx, playerInfo.showFxIcon) && fy < 0.0F) {
					fxStarPanel.showFxInfo();
				} else if (FlagUtils.isFxShown(playerInfo.isFx, playerInfo.showFxIcon) && fy > 0.0F) {
					fxStarPanel.hideFxInfo();
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * 处理身份切换过程中的标识
	 */
	private boolean switchingIdentity = false;

	/**
	 * Whether authText is currently expanded to several lines; toggleAuthText flips it.
	 */
	private boolean authExpanded = false;
	/**
	 * Holds the result of isAuthTextOverflow, measured 500 ms after the text is set;
	 * toggleAuthText only acts while it is true, and it starts true.
	 */
	private boolean authTextFits = true;

	/**
	 * fx is checked before star, so a player flagged both ways shows the Fx certification; when
	 * neither flag is 1 the certification header is taken out of the list.
	 */
	private void bindAuthLayout(int fx, int star, String adv, int showFxIcon) {
		if (fx == 1) {
			// 显示个人认证
			authLayout.setVisibility(View.VISIBLE);
			authStarText.setVisibility(View.GONE);
			authFxText.setVisibility(View.VISIBLE);
			authText.setText(adv);
			// Measured after a 500 ms delay so authText has been laid out and getWidth returns a
			// real width; when the text is found not to overflow, the arrow drawable is removed.
			authText.postDelayed(new Runnable() {

				@Override
				public void run() {
					authTextFits = isAuthTextOverflow();
					if (!authTextFits) {
						authText.setCompoundDrawables(null, null, null, null);
					}
				}
			}, 500L);
			// A public Fx icon shows the Fx layout and fetches the Fx star info; otherwise the
			// normal layout is shown and the explanation text is hidden.
			if (showFxIcon == Scommon.SecretType.PUBLIC.getNumber()) {
				authFxLayout.setVisibility(View.VISIBLE);
				authNormalLayout.setVisibility(View.GONE);
				authTextShowLayout.setVisibility(View.VISIBLE);
				loadFxStarInfo(playerId);
			} else {
				authTextShowLayout.setVisibility(View.GONE);
				authFxLayout.setVisibility(View.GONE);
				authNormalLayout.setVisibility(View.VISIBLE);
			}
			// The privilege link appears only on the owner's page and only when
			// FlagUtils.showFxDefault is false.
			if (ZoneRole.HOST == role && !FlagUtils.showFxDefault) {
				fxPrerogativeView.setVisibility(View.VISIBLE);
			} else {
				fxPrerogativeView.setVisibility(View.GONE);
			}
		} else if (star == 1) {
			// 显示明星认证
			authLayout.setVisibility(View.VISIBLE);
			fxPrerogativeView.setVisibility(View.GONE);
			authStarText.setVisibility(View.VISIBLE);
			authTextShowLayout.setVisibility(View.VISIBLE);
			authFxText.setVisibility(View.GONE);
			authText.setText(adv);
			authText.postDelayed(new Runnable() {

				@Override
				public void run() {
					authTextFits = isAuthTextOverflow();
					if (!authTextFits) {
						authText.setCompoundDrawables(null, null, null, null);
					}
				}
			}, 500L);
		} else {
			// Removing the header, not just hiding it, means the list no longer reserves space for
			// it; scrollToHeaderTop still finds the tab header because it counts from the end.
			listView.getRefreshableView().removeHeaderView(authLayout);
			authLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Available width is the view width minus left and right padding minus the width of every
	 * compound drawable that is present; for example 600 px width, 20 + 20 padding and one 40 px
	 * arrow leave 520 px.
	 */
	private int getAuthTextAvailableWidth() {
		int ret = 0;
		Drawable[] dArr = authText.getCompoundDrawables();
		for (int i = 0; (dArr != null && i < dArr.length); i++) {
			if (dArr[i] != null) {
				ret += dArr[i].copyBounds().right
						- dArr[i].copyBounds().left;
			}
		}

		return authText.getWidth()
				- authText.getPaddingLeft()
				- authText.getPaddingRight() - ret;
	}

	private boolean isAuthTextOverflow() {
		Paint p = authText.getPaint();
		// Measures the full text on one line with the view's Paint and compares it with the width
		// left for text.
		float width = p.measureText(authText.getText().toString());
		return width > getAuthTextAvailableWidth();
	}

	private void toggleAuthText() {
		// Only an overflowing text can be toggled; expanding goes to many lines with no ellipsis
		// and the hide arrow, collapsing goes back to one ellipsized line and the show arrow.
		if (authTextFits) {
			if (authExpanded) {
				authText.setSingleLine(true);
				authText.setEllipsize(TextUtils.TruncateAt.END);
				Drawable nav_up = getResources().getDrawable(R.drawable.ktv_zone_auth_text_show_btn);
				// setCompoundDrawables needs explicit bounds, so the drawable is bounded to its
				// minimum size first.
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				authText.setCompoundDrawables(null, null, nav_up, null);
			} else {
				authText.setSingleLine(false);
				authText.setEllipsize(null);
				Drawable nav_up = getResources().getDrawable(R.drawable.ktv_zone_auth_text_hide_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				authText.setCompoundDrawables(null, null, nav_up, null);
			}
			authExpanded = !authExpanded;
		}
	}

	private void showFxDialog() {
		Resources res = getResources();
		// Only the cancel button is supplied, and it just dismisses; the null arguments leave out
		// a confirm button.
		DialogHelper.showConfirmDialog(mActivity,
				res.getString(R.string.ktv_fx_dialog_title),
				res.getString(R.string.ktv_fx_dialog_content),
				null, null, res.getString(R.string.ktv_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void setNickName(String name) {
		nickNameText.setText(name);
		// Only a visitor's page shows the owner's nickname as the title; the owner's page keeps
		// the fixed title set in onViewCreated and onUserLoginSuccess.
		if (role == ZoneRole.GUEST) {
			getTitleDelegate().setTitle(name);
		}
	}

	private void setTitle(String title) {
		getTitleDelegate().setTitle(title);
	}

	private void setListenedCount(int num) {
		listenedCountText.setText(String.valueOf(num) + " "
				+ getResources().getString(R.string.ktv_zone_listened));
	}

	private void loadDistance(boolean hide) {
		// Distance is shown only when hide is false, the owner is neither a star nor a shown Fx
		// player, the detail's showDist number is not 0 and it has both coordinates; any failed
		// check hides the distance views.
		if (!hide && playerInfo != null && !FlagUtils.isStar(playerInfo.isStar)
				&& !FlagUtils.isFxShown(playerInfo.isFx, playerInfo.showFxIcon)
				&& infoAdapter.getDetail().getShowDist().getNumber() != 0
				&& infoAdapter.getDetail().hasLatitude() && infoAdapter.getDetail().hasLongitude()) {
			// Coordinates are copied into finals because the location callback runs later and
			// reads them.
			final float targetLat = infoAdapter.getDetail().getLatitude();
			final float targetLon = infoAdapter.getDetail().getLongitude();
			LbsLocator locator = LbsLocator.getInstance(mActivity);
			locator.setListener(new LocationModels.LocationCallback() {
				@Override
				public void onSuccess(LocationModels.LocationInfo info, int result) {
					countInfoLine.setVisibility(View.VISIBLE);
					distanceText.setVisibility(View.VISIBLE);
					// The distance from the owner's coordinates to the device's location is cut to
					// an int before GeoUtils formats it.
					float distance = GeoUtils.distance(targetLat, targetLon,
							info.latitude, info.longitude);
					distanceText.setText(GeoUtils.formatDistance((int) distance));
				}

				@Override
				public void onFailure(int resultCode) {
					// Result codes other than 68 and 63 show the message about turning on
					// location; for those two codes a toast is shown only when emptyView's type is
					// 4.
					if (resultCode != 68 && resultCode != 63) {
						ToastUtils.show(mActivity, "定位没开，请在手机系统的[设置]中打开定位服务");
					} else if (emptyView.getEmptyType() == 4) {
						ToastUtils.show(mActivity, "似乎没有网络哦");
					}
				}
			});
			locator.startLocate();
		} else {
			countInfoLine.setVisibility(View.GONE);
			distanceText.setVisibility(View.GONE);
		}
	}

	private void setFansCount(int num) {
		fansCountButton.setText(getResources().getString(R.string.ktv_zone_fans,
				formatCount(num)));
	}

	private void setFollowCount(int num) {
		followCountButton.setText(getResources().getString(R.string.ktv_zone_follow,
				formatCount(num)));
	}

	/**
	 * Integer division cuts, not rounds: 9999 gives "9999", 12345 gives "1万", 99999999 gives
	 * "9999万" and 250000000 gives "2亿".
	 */
	private String formatCount(int num) {
		if (num < 10000) {
			return String.valueOf(num);
		} else if (num < 100000000) {
			return num / 10000 + "万";
		} else {
			return num / 100000000 + "亿";
		}
	}

	private void setSexIcon(int sex) {
		Drawable drawable = null;
		// 0 picks the female icon and 1 the male icon; any other value leaves the current drawable
		// in place.
		if (sex == 0) {
			drawable = getResources().getDrawable(R.drawable.ktv_female_icon);
		} else if (sex == 1) {
			drawable = getResources().getDrawable(R.drawable.ktv_male_icon);
		}
		if (drawable != null) {
			// Bounds are needed because setCompoundDrawables does not size drawables itself.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nickNameText.setCompoundDrawables(drawable, null, null, null);
		}
	}

	private void loadHeadImage(String url) {
		// The round flag is set before loading, so both the placeholder and the loaded image draw
		// round.
		headImage.setImageRound(true);
		if (TextUtils.isEmpty(url)) {
			headImage.setImageResource(R.drawable.ktv_circular_head_size_160);
		} else {
			headImage.setImageUrl(UrlUtil.toImageUrl(url), imageLoader);
		}
	}

	private void loadDefaultHeadImage() {
		// The loader's default image matches the head placeholder, so loads show it until the
		// network image arrives.
		imageLoader.setDefaultImage(R.drawable.ktv_circular_head_size_160);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver goes with the view, because its handlers touch views owned by this
		// fragment.
		unregisterZoneReceiver();
		releaseImageLoader();
	}

	private void releaseImageLoader() {
		// Pending requests are cancelled before release, so no late result tries to draw into
		// views being destroyed.
		imageLoader.cancelAll();
		imageLoader.release();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.zone_edit_btn) {
			startFragment(EditInformationFragment.class, null);
		} else if (id == R.id.zone_fans_count_btn) { // 粉丝列表
			// 0 opens the fans list and 1 the follow list for the zone owner.
			openFansFollowList(0, playerId);
		} else if (id == R.id.zone_follow_count_btn) { // 关注列表
			openFansFollowList(1, playerId);
		} else if (id == R.id.zone_head_img) { // 显示头像
			onHeadImageClick();
		} else if (id == R.id.zone_follow_btn) { // 关注
			onFollowClick();
		} else if (id == R.id.zone_info_rb) { // 我的资料
			selectTab(0);
		} else if (id == R.id.zone_opus_rb) { // 作品
			selectTab(1);
		} else if (id == R.id.zone_dynamic_rb) { // 动态
			selectTab(2);
		} else if (id == R.id.ktv_user_album_layout) {
			openAlbum(false);
		} else if (id == R.id.ktv_zone_auth_fx_layout
				|| id == R.id.ktv_zone_auth_nor_layout) {
			// Taps during a switch are dropped until the player info broadcast clears
			// switchingIdentity in ZoneBroadcastReceiver.
			if (switchingIdentity) {
				return;
			}
			showProgressDialog("正在切换身份....");
			switchingIdentity = true;
			// Tapping the Fx layout requests the icon hidden (0) and tapping the normal layout
			// requests it shown (1).
			if (id == R.id.ktv_zone_auth_fx_layout) {
				updateShowFxIcon(0, true);
			} else {
				updateShowFxIcon(1, true);
			}
		} else if (id == R.id.ktv_zone_auth_text) {
			/**
			 * 收起展开个人认证文案
			 */
			toggleAuthText();
		} else if (id == R.id.ktv_zone_my_privilege_text) {
			showFxDialog();
		} else if (id == R.id.ktv_zone_request_btn) {
			// The request runs only after login, and only a visitor sends it; message type 8 is
			// passed to sendFriendRequest.
			LoginHelper.runAfterLogin(mActivity, new Runnable() {

				@Override
				public void run() {
					if (role == ZoneRole.GUEST) {
						sendFriendRequest(8);
					}
				}
			});
		}
	}

	/**
	 * mesType picks the statistics event after the request returns: 8, 9 and 11 each log their own
	 * event name, with "1" on success and "0" on failure.
	 */
	private void sendFriendRequest(final int mesType) {
		SendMessageRequest pro = new SendMessageRequest(mActivity);
		pro.sendMessage(playerId, mesType, new SendMessageRequest.SendMessageCallback() {

			@Override
			public void onSuccess(Boolean object) {
				// A true result shows a success message chosen by the owner's sex (0 or 1); false,
				// or any other sex value, shows the error message.
				if (object && playerInfo.sex == 0) {
					ToastUtils.show(mActivity, R.string.ktv_zone_send_request_info_message_mu_success);
				} else if (object && playerInfo.sex == 1) {
					ToastUtils.show(mActivity, R.string.ktv_zone_send_request_info_message_gong_success);
				} else {
					ToastUtils.show(mActivity, R.string.ktv_zone_send_request_info_message_error);
				}
				if (mesType == 8) {
					KtvStatistics.onEvent(mActivity, "ktv_request_truth", "1");
				} else if (mesType == 9) {
					KtvStatistics.onEvent(mActivity, "ktv_request_contacts", "1");
				} else if (mesType == 11) {
					KtvStatistics.onEvent(mActivity, "ktv_request_information", "1");
				}
			}

			@Override
			public void onFailure(String err, ErrorType type) {
				// A blank server message falls back to the generic error string.
				if (StringUtil.isEmpty(err)) {
					ToastUtils.show(mActivity, R.string.ktv_zone_send_request_info_message_error);
				} else {
					ToastUtils.show(mActivity, err);
				}
				if (mesType == 8) {
					KtvStatistics.onEvent(mActivity, "ktv_request_truth", "0");
				} else if (mesType == 9) {
					KtvStatistics.onEvent(mActivity, "ktv_request_contacts", "0");
				} else if (mesType == 11) {
					KtvStatistics.onEvent(mActivity, "ktv_request_information", "0");
				}
			}
		});
	}

	/**
	 * True only when the "zone_from_fragment" argument names FindFriendFragment's class, which
	 * adds one more follow statistic.
	 */
	private boolean isFromFindFriend() {
		boolean ret = false;
		Bundle bundle = getArguments();
		bundle.containsKey("zone_from_fragment");
		if (bundle != null && bundle.containsKey("zone_from_fragment")) {
			String fragmentName = bundle.getString("zone_from_fragment");
			if (!TextUtils.isEmpty(fragmentName)
					&& fragmentName.equals(FindFriendFragment.class.getName())) {
				ret = true;
			}
		}
		return ret;
	}

	private void onFollowClick() {
		// Following needs a logged-in user, so the action is deferred until login finishes.
		LoginHelper.runAfterLogin(mActivity, new Runnable() {
			@Override
			public void run() {
				doFollow();
			}
		});
	}

	private void doFollow() {
		// focusStatus 0 sends a follow (type 0); 1 or 2 send an unfollow (type 1).
		if (focusStatus == 0) {
			// 关注
			followPlayer(playerId, 0);
		} else {
			// 取消关注
			followPlayer(playerId, 1);
		}
	}

	private void followPlayer(final int playerCode, final int type) {
		// The view tag acts as a busy flag: 0 means a request is in flight and a new tap is
		// dropped, and both callbacks set it back to 1.
		Object obj = followButton.getTag(R.id.ktv_view_clickable_tag);
		if (obj != null && obj instanceof Integer) {
			if (((Integer) obj).intValue() == 0) { // 请求进行中
				return;
			}
		}
		followButton.setTag(R.id.ktv_view_clickable_tag, Integer.valueOf(0));
		// The owner cannot follow themselves, so no request is sent.
		if (GlobalUser.getKtvUserId() == playerCode) { // 无法关注自己
			return;
		}
		LogUtils.trace("关注：" + type);
		final FocusApi fp = new FocusApi(mActivity);
		// Every follow request logs the space event; star, anchor and find-friend events are added
		// only for follows (type 0), and star wins over anchor.
		fp.addFocusEvent("ktv_space_follow");
		if (playerInfo.isStar == 1 && type == 0) { // 关注明星
			fp.addFocusEvent("ktv_star_follow");
		} else if (playerInfo.isFx == 1 && type == 0) {
			fp.addFocusEvent("ktv_anchor_follow");
		}
		if (isFromFindFriend() && type == 0) {
			fp.addFocusEvent("ktv_friend_follow");
		}
		fp.requestFocus(playerCode, type,
				new FocusApi.FocusCallback() {

					@Override
					public void onSuccess(Friend.SFocus object) {
						followButton.setTag(R.id.ktv_view_clickable_tag,
								Integer.valueOf(1));
						// Only a result of 0 counts as success; the new focus state is then taken
						// from the response and the button redrawn, while a failed unfollow gets a
						// toast.
						if (object != null && object.getResult() == 0) {
							if (type == 1) {
								ToastUtils.show(mActivity, "取消关注成功");
							} else {
								ToastUtils.show(mActivity, "关注成功");
							}
							focusStatus = object.getIsFocus();
							updateFollowButton();
						} else if (type == 1) {
							ToastUtils.show(mActivity, "取消关注失败");
						}
					}

					@Override
					public void onFailure(String err, ErrorType errorType) {
						followButton.setTag(R.id.ktv_view_clickable_tag,
								Integer.valueOf(1));
						if (type == 1) {
							ToastUtils.show(mActivity, TextUtils.isEmpty(err) ? "" : err);
						} else {
							ToastUtils.show(mActivity, TextUtils.isEmpty(err) ? "" : err);
						}
					}
				});
	}

	private void openAlbum(boolean showAddImage) {
		Bundle args = new Bundle();
		args.putInt("play_id", playerId);
		// The flag is put only when true; AlbumFragment receives no "show_upload_menu" key
		// otherwise.
		if (showAddImage) {
			args.putBoolean("show_upload_menu", showAddImage);
		}
		startFragment(AlbumFragment.class, args);
	}

	private void openFansFollowList(int type, int playerId) {
		Bundle bund = new Bundle();
		bund.putInt("fans_follow_list_type", type);
		bund.putInt("fans_follow_list_player_id", playerId);
		startFragment(FansFollowListFragment.class, bund);
	}

	public void onHeadImageClick() {
		// A visitor with a head image gets a square preview sized to the screen width minus 20 px;
		// the owner instead gets the camera or gallery chooser for a new head image.
		if (role == ZoneRole.GUEST) {
			if (!TextUtils.isEmpty(playerInfo.headImg)) {
				final Dialog dlg = new Dialog(getActivity(),
						R.style.shareDialog_style);
				View view = LayoutInflater.from(mActivity).inflate(
						R.layout.ktv_zone_show_headimage_layout, null);
				// For example on a 1080 px wide screen the preview is 1060 by 1060.
				int maxSize = DeviceUtils.getScreenWidth(mActivity) - 20;
				NetworkImageView headImageView = (NetworkImageView) view
						.findViewById(R.id.ktv_headimageview);
				ViewGroup.LayoutParams params = headImageView.getLayoutParams();
				params.height = maxSize;
				params.width = maxSize;
				headImageView.setLayoutParams(params);
				headImageView.setDefaultImageResId(R.drawable.ktv_zone_head_default_image);
				headImageView.setImageUrl(UrlUtil.toImageUrl(playerInfo.headImg), imageLoader);
				dlg.setCanceledOnTouchOutside(true);
				dlg.setContentView(view);
				dlg.setCancelable(true);
				dlg.show();
			}
		} else {
			final View view = LayoutInflater.from(mActivity)
					.inflate(R.layout.ktv_edit_information_head_dialog_layout, null);
			final Dialog dialog = DialogHelper.showDialog(mActivity, view);
			TextView selectPicCamera = (TextView) view
					.findViewById(R.id.upload_head_select_camera);
			TextView selectPicPhoto = (TextView) view
					.findViewById(R.id.upload_head_select_pic);
			// 取消
			view.findViewById(R.id.cancel)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			selectPicCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Without a camera the dialog still closes and a toast explains why.
					if (DeviceUtils.hasCamera(mActivity)) {
						ZoneImageCapture.takePhoto(ZoneFragment.this, true);
					} else {
						ToastUtils.showLong(mActivity, getResources().getString(
								R.string.ktv_edit_information_select_camera_fail));
					}
				}
			});

			selectPicPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The picked image comes back through onActivityResult with request code 11,
					// and the camera photo with 12.
					ZoneImageCapture.pickImage(ZoneFragment.this, true);
				}
			});
		}
	}

	/**
	 * 1. 用相机或相册获得原图
	 * 2. 对原图进行裁剪
	 * 3. 保存裁剪后的头像
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// 11 and 12 both open the crop screen with request code 13, and 13 decodes the
				// cropped bitmap and uploads it as the new head image.
				case 11 :
					openCropForPickedImage(data); // 选中图片后裁剪图片
					break;
				case 12 :
					openCropForCapturedFile(); // 拍照后裁剪图片
					break;
				case 13 :
					Bitmap bm = decodeBitmapFromIntent(data);
					saveHeadBitmap(bm);
					break;
				default :
					break;
			}
		}
	}

	private Bitmap decodeBitmapFromIntent(Intent picdata) {
		if (picdata == null) {
			return null;
		}
		Bitmap bm = null;
		// The crop result is read through the intent's action: "inline-data" means the bitmap is
		// in the "data" extra, otherwise the action is parsed as a content URI.
		String path = picdata.getAction();
		if (!TextUtils.isEmpty(path) && "inline-data".equals(path)) {
			bm = (Bitmap) picdata.getExtras().get("data");
		} else {
			try {
				bm = MediaStore.Images.Media.getBitmap(
						mActivity.getContentResolver(), Uri.parse(path));
			} catch (Exception e) {
				LogUtils.debug("ZoneFragment", "decodeBitmapFromIntent fail:" + e);
				ToastUtils.show(mActivity, "头像获取失败");
			}
		}
		return bm;
	}

	/**
	 * 调用系统裁剪Intent 从拍照中读取路径
	 */
	private void openCropForCapturedFile() {
		// The crop starts only when ZoneImageCapture recorded a capture and the file at
		// capturePath exists.
		if (!ZoneImageCapture.hasCapture || !FileUtil.exists(ZoneImageCapture.capturePath)) {
			return;
		}
		Intent intent = ZoneImageCapture.createCropIntent(mActivity);
		intent.setData(Uri.fromFile(new File(ZoneImageCapture.capturePath)));

		startActivityForResult(intent, 13);
		// The flag is cleared once the crop has started, so a later result cannot crop the same
		// photo twice.
		ZoneImageCapture.hasCapture = false;
	}

	/**
	 * 调用系统裁剪Intent data.getData()从相册中获取uri
	 */
	private void openCropForPickedImage(final Intent data) {
		// A result with no intent carries no image URI, so no crop is started.
		if (null == data) {
			return;
		}
		Intent chooseExit = ZoneImageCapture.createCropIntent(mActivity);
		chooseExit.setData(data.getData());
		startActivityForResult(chooseExit, 13);
	}

	private void saveHeadBitmap(Bitmap photo) {
		// A null bitmap from decodeBitmapFromIntent ends the flow with no upload.
		if (photo == null) {
			return;
		}
		// The cache is initialised with the activity before each upload.
		HeadImageCache.getInstance().init(mActivity);
		HeadImageCache.getInstance().uploadHeadImage(photo);
	}

	private ZoneOpusAdapter.OpusClickListener opusItemClickListener = new ZoneOpusAdapter.OpusClickListener() {
		@Override
		public void onOpusClick(int position) {
			// The position is an adapter position, so getItemAt reads the adapter's own list.
			OpusEntity opusEntity = opusAdapter.getItemAt(position);
			openOpusPlayer(Long.valueOf(opusEntity.opusId), opusEntity.opusName);
		}
	};

	private ZoneOpusAdapter.OpusDeleteListener opusDeleteListener = new ZoneOpusAdapter.OpusDeleteListener() {
		@Override
		public void onOpusDelete(final OpusEntity opusEntity) {
			if (opusEntity != null) {
				// The item selection is cleared and redrawn before the confirm dialog appears.
				opusAdapter.setSelectedPosition(-1);
				opusAdapter.notifyDataSetChanged();
				showDeleteOpusDialog(opusEntity);
			}
		}
	};

	public void showDeleteOpusDialog(final OpusEntity opusEntity) {
		// The dialog is not cancelable, so only OK or Cancel closes it, and OK starts the delete
		// before dismissing.
		final Dialog dialog = new Dialog(mActivity, R.style.ktv_opus_delete_dialog);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ktv_opus_delete_dialog_layout, null);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteOpus(opusEntity);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void deleteOpus(final OpusEntity opusEntity) {
		final long opusId = opusEntity.opusId;
		DeleteOpusProtocol deleteOpusProtocol = new DeleteOpusProtocol(mActivity);
		deleteOpusProtocol.deleteOpus(opusId,
				new DeleteOpusProtocol.DeleteOpusCallback() {

					@Override
					public void onSuccess(Boolean status) {
						// A successful call can still report false, which shows the failure toast
						// and keeps the item.
						if (status) {
							removeOpusFromList(opusEntity);
							ToastUtils.show(mActivity, getResources().getString(R.string.ktv_zone_delete_opus_successs));

							// Other screens learn of the deletion through a local broadcast
							// carrying the opus id, and the cached data for it is then dropped.
							Intent intent = new Intent("com.zaltatro.ktv.action.localsong.update.opushash");
							intent.putExtra("opusId", opusId);
							LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
							// 删除以前上传作品的缓存
							KtvDataStore.deleteOpusCache(opusId);
						} else {
							ToastUtils.show(mActivity, getResources().getString(R.string.ktv_zone_delete_opus_fail));
						}
						LogUtils.trace("ZoneFragment", "DeleteOpusProtocol success! opusId:"
								+ opusId + " status:" + status);
					}

					@Override
					public void onFailure(String msg, ErrorType errorType) {
						ToastUtils.show(mActivity,
								getResources().getString(R.string.ktv_zone_delete_opus_fail));
						LogUtils.trace("ZoneFragment", "DeleteOpusProtocol fail! opusId:" + opusId
								+ " msg:" + msg + " type：" + errorType);
					}
				});
	}

	private void removeOpusFromList(OpusEntity opusEntity) {
		// When the last work is removed, the page switches to the empty state.
		opusAdapter.removeItem(opusEntity);
		if (opusAdapter.isEmpty()) {
			emptyView.showEmpty();
		}
	}

	private void initImageLoader() {
		// The "ktv_zone" argument is passed with the activity when the loader is built; the
		// default head image is set right after.
		imageLoader = new ImageLoader(getActivity(), "ktv_zone");
		loadDefaultHeadImage();
	}

	private void registerZoneReceiver() {
		receiver = new ZoneBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// The three actions handled in ZoneBroadcastReceiver: profile change, headset control and
		// detail change.
		filter.addAction("com.zaltatro.ktv.action.player_info_changed");
		filter.addAction("com.zaltatro.ktv.action.action_headset_control");
		filter.addAction("com.zaltatro.ktv.action.my_detail_info_change");

		registerBroadcastReceiver(receiver, filter);
	}

	private void unregisterZoneReceiver() {
		if (receiver != null) {
			unregisterBroadcastReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onUserLogoutSuccess() {
		super.onUserLogoutSuccess();
		// Login state changed, so the role is worked out again and the views for owner or visitor
		// reset.
		initRole();
		KtvPlayerInfoEntity info = playerInfo;
		if (info != null) {
			// After logout the page may have become a visitor page, so the title shows the owner's
			// nickname.
			setTitle(info.nickname);
		}
	}

	@Override
	public void onUserLoginSuccess() {
		super.onUserLoginSuccess();
		initRole();
		// Only the owner's page gets the fixed "my" title back after login.
		if (role == ZoneRole.HOST) {
			setTitle(getResources().getString(R.string.ktv_zone_my_title));
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListViewCompat> opusRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListViewCompat> refreshView) {
			// Pull down reloads works page 1, plus the profile and albums shown in the headers
			// above.
			loadOpusList(playerId, 1);
			loadPlayerInfo(getActivity(), playerId);
			loadPlayerAlbums(getActivity(), playerId);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListViewCompat> refreshView) {
			// Pull up asks for the page after what the adapter already holds.
			loadOpusList(playerId, calcNextPage());
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListViewCompat> dynamicRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListViewCompat> refreshView) {
			// A pull down restarts paging from the beginning and pauses any event being played,
			// since its row may move.
			dynamicPage = 1;
			lastDynamicOpusId = 0L;
			if (dynamicPlayer.isPlaying()) {
				dynamicPlayer.pause();
			}
			loadDynamicList();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListViewCompat> refreshView) {
			// Pull up has no cursor until a page has loaded; after that every later page is
			// requested as page 2 after lastDynamicOpusId.
			if (lastDynamicOpusId != 0L) {
				dynamicPage = 2;
				loadDynamicList();
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListViewCompat> infoRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListViewCompat> refreshView) {
			// Details are not paged, so only pull down does anything on this tab.
			loadPlayerDetail(mActivity, playerId);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListViewCompat> refreshView) {
		}
	};

	private void updateFloatTabVisibility(int firstVisibleItem) {
		// The floating bar must not cover the album or certification headers while either is still
		// on screen.
		boolean albumShowed = userAlbumClickLayout.isShown() || requestAlbumLayout.isShown();
		boolean authLayoutShowed = authLayout.isShown();

		// All three branches do the same thing, so the bar shows whenever the first visible item
		// is past position 0 and neither header is shown, and hides otherwise.
		if (firstVisibleItem > 2 && !albumShowed && !authLayoutShowed) {
			floatTabBar.setVisibility(View.VISIBLE);
			floatTabBar.bringToFront();
		} else if (firstVisibleItem > 1 && !albumShowed && !authLayoutShowed) {
			floatTabBar.setVisibility(View.VISIBLE);
			floatTabBar.bringToFront();
		} else if (firstVisibleItem > 0 && !albumShowed && !authLayoutShowed) {
			floatTabBar.setVisibility(View.VISIBLE);
			floatTabBar.bringToFront();
		} else {
			floatTabBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Works load 10 per page; a count that is a multiple of 10 asks for the next page (20 items
	 * gives page 3), and any other count adds 2 (25 items gives page 4).
	 */
	private int calcNextPage() { // 下次要加载第几页数据
		int optCount = opusAdapter.getCount();
		int nextPage;
		if (optCount % 10 == 0) {
			nextPage = optCount / 10 + 1;
		} else {
			nextPage = (optCount / 10) + 2;
		}
		return nextPage;
	}

	public void showLoading() {
		emptyView.showLoading();
	}

	public void showEmptyState() {
		emptyView.setEmptyMessage(getResources().getString(R.string.ktv_zone_ta_fans_no_data));
		emptyView.showEmpty();
	}

	public void showErrorState() {
		// The error text depends on the network: a load-failure message when connected, a
		// network-lost message when not.
		if (DeviceUtils.isNetworkAvailable(mActivity)) {
			emptyView.setErrorMessage(getResources().getString(R.string.ktv_zone_loading_data_fail));
		} else {
			emptyView.setErrorMessage(getResources().getString(R.string.ktv_zone_network_breaked));
		}
		emptyView.showError();
	}

	/**
	 * 加载作品列表
	 */
	public void loadOpusList(int zonePlayerCode, int pageNum) {
		// The full loading state appears only for a first load, not during a pull refresh or when
		// items are already shown.
		if (opusAdapter.isEmpty() && !listView.isRefreshing()) {
			showLoading();
		}
		// 判断是查看谁的作品
		if (GlobalUser.isKtvLoggedIn() && GlobalUser.getKtvUserId() == zonePlayerCode) {
			loadOwnOpusList(zonePlayerCode, pageNum);
		} else {
			loadGuestOpusList(zonePlayerCode, pageNum);
		}
	}

	/**
	 * 查看自己的作品
	 */
	public void loadOwnOpusList(int zonePlayerCode, final int pageNum) {
		GetOpusListProtocol pro = new GetOpusListProtocol(mActivity);
		// Requests 10 works per page starting at pageNum; onOpusListLoaded treats a full page as
		// the sign that more exist.
		pro.getOpusList(zonePlayerCode, 0, pageNum, 10, new GetOpusListProtocol.GetOpusListCallback() {

			@Override
			public void onSuccess(Opus.SGetOpusList object) {
				onOpusListLoaded(pageNum, object);
			}

			@Override
			public void onFailure(String msg, ErrorType errorType) {
				onOpusListError(msg, errorType);
			}
		});
	}

	/**
	 * 获取他人作品
	 */
	public void loadGuestOpusList(int zonePlayerCode, final int pageNum) {
		GetGuestOpusListProtocol pro = new GetGuestOpusListProtocol(mActivity);
		pro.getGuestOpusList(zonePlayerCode, 0, pageNum, 10, new GetGuestOpusListProtocol.GetGuestOpusListCallback() {

			@Override
			public void onSuccess(Opus.SGetOpusList object) {
				onOpusListLoaded(pageNum, object);
			}

			@Override
			public void onFailure(String msg, ErrorType errorType) {
				onOpusListError(msg, errorType);
			}
		});
	}

	private void loadFxStarInfo(int playerCode) {
		// Fx star info is fetched only when FlagUtils.showStarDefault is false, the same condition
		// that installs the gesture detector.
		if (!FlagUtils.showStarDefault) {
			GetFxStarInfoRequest pro = new GetFxStarInfoRequest(mActivity);
			pro.getFxStarInfo(playerCode, new GetFxStarInfoRequest.GetFxStarInfoCallback() {

				@Override
				public void onSuccess(Player.SGetFxStarInfo object) {
					fxStarPanel.setStarInfo(object);
					// Status 1 shows the live button; any other status shows the info button.
					if (object.getStatus() == 1) {
						fxStarPanel.showZhiboButton();
					} else {
						fxStarPanel.showInfoButton();
					}
				}

				@Override
				public void onFailure(String msg, ErrorType errorType) {
					// A blank server message falls back to a local error string.
					String text = StringUtil.isEmpty(msg)
							? getResources().getString(R.string.ktv_zone_fx_error_protocol)
							: msg;
					ToastUtils.showLong(mActivity, text);
				}
			});
		}
	}

	protected void onOpusListLoaded(int pageNum, Opus.SGetOpusList object) {
		listView.onRefreshComplete();
		List<Opus.PBOpusInfo> tmpList = object.getOpusInfoList();
		// Exactly 10 items means more may exist, so loading more stays on; a short page turns it
		// off.
		listView.setLoadMoreEnable(tmpList.size() == 10);
		// Page 1 replaces the list and shows the empty state when nothing came back; later pages
		// append.
		if (pageNum == 1) {
			opusAdapter.setData(convertOpusList(tmpList));
			if (opusAdapter.getCount() == 0) {
				showEmptyState();
				return;
			}
		} else {
			opusAdapter.appendData(convertOpusList(tmpList));
		}
		emptyView.hideAllView();
		// The footer is only resized while the works tab is showing; otherwise another adapter is
		// in the list.
		if (floatOpusTab.isChecked()) {
			updateFooterHeight(6);
		}
	}

	protected void onOpusListError(String msg, ErrorType errorType) {
		listView.onRefreshComplete();
		String text = TextUtils.isEmpty(msg) ? "似乎没有网络哦" : msg;
		ToastUtils.show(mActivity, text);
		// The error state only replaces content when there are no works to show and the works tab
		// is selected; otherwise the toast alone reports it.
		if (opusAdapter.isEmpty() && floatOpusTab.isChecked()) {
			showErrorState();
			listView.setLoadMoreEnable(false);
		}
	}

	protected void onInfoError(String msg, ErrorType errorType) {
		listView.onRefreshComplete();
		// With no detail rows and the info tab showing, the error state is shown; otherwise a
		// toast appears only when emptyView's type is 4.
		if (infoAdapter.isEmpty() && floatInfoTab.isChecked()) {
			showErrorState();
			listView.setLoadMoreEnable(false);
		} else if (emptyView.getEmptyType() == 4) {
			String text = TextUtils.isEmpty(msg) ? "似乎没有网络哦" : msg;
			ToastUtils.show(mActivity, text);
		}
	}

	/**
	 * Flattens each protobuf entry into an OpusEntity, taking ids, names, hashes, status and
	 * author flags from its base info, and the comment, praise, gift, forward and listen counts
	 * from the entry itself; an empty input gives an empty list.
	 */
	public List<OpusEntity> convertOpusList(List<Opus.PBOpusInfo> object) {
		List<OpusEntity> list = new ArrayList<>();
		for (int i = 0; i < object.size(); i++) {
			OpusEntity opusEntity = new OpusEntity();
			Opus.PBOpusInfo opusInfo = object.get(i);
			opusEntity.opusId = opusInfo.getBaseInfo().getOpusId();
			opusEntity.playerId = opusInfo.getBaseInfo().getPlayer().getPlayerId();
			opusEntity.songHash = opusInfo.getBaseInfo().getSongHash();
			opusEntity.opusName = opusInfo.getBaseInfo().getOpusName();
			opusEntity.opusHash = opusInfo.getBaseInfo().getOpusHash();
			opusEntity.createTime = opusInfo.getBaseInfo().getCreateTime();
			opusEntity.status = opusInfo.getBaseInfo().getStatus();
			opusEntity.descr = opusInfo.getBaseInfo().getDescr();
			// 评论、赞、礼物、转发等
			opusEntity.commentNum = opusInfo.getCommentNum();
			opusEntity.praiseNum = opusInfo.getPraiseNum();
			opusEntity.giftNum = opusInfo.getGiftNum();
			opusEntity.forwardNum = opusInfo.getForwardNum();
			opusEntity.listenNum = opusInfo.getListenNum();

			opusEntity.isFx = opusInfo.getBaseInfo().getPlayer().getIsFx();
			opusEntity.isStar = opusInfo.getBaseInfo().getPlayer().getIsStar();
			// The show-Fx-icon enum is stored as its number, the same way applyPlayerInfo stores
			// it.
			opusEntity.showFxIcon = opusInfo.getBaseInfo().getPlayer()
					.getShowFxIcon().getNumber();

			list.add(opusEntity);
		}
		return list;
	}

	/**
	 * Opens the player with the work's id and name under the same keys openPlayOpusFragment uses.
	 */
	protected void openOpusPlayer(Long opusId, String opusName) {
		Bundle bund = new Bundle();
		bund.putLong("PLAY_OPUS_ID_KEY", opusId);
		bund.putString("PLAY_OPUS_NAME_KEY", opusName);
		startFragment(PlayOpusFragment.class, bund);
	}

	private void bindPlayerInfo(KtvPlayerInfoEntity info) {
		setNickName(info.nickname);
		setListenedCount(info.listenNum);
		setFansCount(info.fansNum);
		setFollowCount(info.followNum);
		setSexIcon(info.sex);
		loadHeadImage(info.headImg);
		// Certification layout, star icon and Fx icon come from the same flags: the star icon
		// wins, then a shown Fx icon.
		bindAuthLayout(info.isFx, info.isStar, info.authExplain, info.showFxIcon);
		if (FlagUtils.isStar(info.isStar)) {
			starAuthIcon.setVisibility(View.VISIBLE);
		} else if (FlagUtils.isFxShown(info.isFx, info.showFxIcon)) {
			fxAuthIcon.setVisibility(View.VISIBLE);
		} else {
			fxAuthIcon.setVisibility(View.GONE);
			starAuthIcon.setVisibility(View.GONE);
		}
		// The pronoun comes from the playerInfo field, not the info argument; sex 0 gives "她" and
		// any other value "他", which replaces each "Ta" in the notice string.
		String pronoun = playerInfo.sex == 0 ? "她" : "他";
		String notice = getResources().getString(R.string.ktv_zone_request_album_notice)
				.replaceAll("Ta", pronoun);
		requestNoticeText.setText(notice);
		// The works adapter shows the owner's head image, so it is redrawn with the new URL.
		opusAdapter.setHeadImageUrl(info.headImg);
		opusAdapter.notifyDataSetChanged();
	}

	/**
	 * Only true is passed in the shown code, so the request is always sent.
	 */
	private void updateShowFxIcon(int showFxIcon, boolean request) {
		if (request) {
			requestShowFxIcon(showFxIcon);
		}
	}

	private void requestShowFxIcon(final int showFxIcon) {
		// 1 maps to PUBLIC and anything else to PRIVATE.
		Scommon.SecretType showFxIconType = Scommon.SecretType.PRIVATE;
		if (showFxIcon == 1) {
			showFxIconType = Scommon.SecretType.PUBLIC;
		}
		new DetailInfoUpdater(mActivity).updateShowFxIcon(showFxIconType,
				new DetailInfoUpdater.DetailInfoCallback() {

					@Override
					public void onSuccess(Boolean object) {
						// Success and failure both refresh the global player info, which is what
						// brings in the player info broadcast that ends the switch.
						GlobalUser.refreshPlayerInfo(mActivity);
					}

					@Override
					public void onFailure(String err, ErrorType errorType) {
						Toast.makeText(mActivity, "切换身份失败！", Toast.LENGTH_LONG).show();
						GlobalUser.refreshPlayerInfo(mActivity);
					}
				});
	}

	private void rebuildInfoAdapter() {
		// The detail is carried over from the old adapter so the rebuilt one needs no new request.
		Player.SPlayerInfoDetail detail = infoAdapter.getDetail();
		infoAdapter = new PlayerInfoAdapter(mActivity, this);
		infoAdapter.setZoneType(role);
		infoAdapter.setDetail(detail);
		infoAdapter.setPlayerInfo(playerInfo);
		// The list is only pointed at the new adapter when the info tab is showing; otherwise the
		// next selectTab(0) picks it up.
		if (floatInfoTab.isChecked()) {
			listView.setAdapter(infoAdapter);
			listView.onRefreshComplete();
			listView.hiddenFootLoading();
			listView.setLoadMoreEnable(false);
			listView.setDefaultSize(6);
			updateFooterHeight(6);
		}
	}

	/**
	 * 获取动态列表
	 */
	protected void loadDynamicList() {
		PlayerForwardEventApi protocol = new PlayerForwardEventApi(mActivity);
		// The full loading state appears only when there are no events yet and no pull refresh is
		// running.
		if (dynamicAdapter.isEmpty() && !listView.isRefreshing()) {
			showLoading();
		}

		// Asks for 20 events of the owner's, starting after lastDynamicOpusId; dynamicPage tells
		// first load (1) from a follow-up (2).
		protocol.queryPlayerForwardEvents(dynamicPage, 20, lastDynamicOpusId, playerId,
				new PlayerForwardEventApi.PlayerForwardEventCallback() {

					@Override
					public void onSuccess(List<Event.EventInfo> object) {
						listView.onRefreshComplete();
						// An empty result turns loading more off, and on page 1 it also clears the
						// adapter and shows the empty state.
						if (CollectionUtils.isEmpty(object)) {
							listView.setLoadMoreEnable(false);
							if (dynamicPage == 1) {
								dynamicAdapter.setData((List<Event.EventInfo>) null);
								showEmptyState();
							}
						} else {
							emptyView.hideAllView();
							// The opus id of the last event becomes the cursor for the next page.
							lastDynamicOpusId = object.get(object.size() - 1)
									.getOpusBaseInfo().getOpusId();
							// Exactly 20 events keeps loading more on; fewer means the list is
							// complete.
							listView.setLoadMoreEnable(object.size() == 20);

							if (dynamicPage == 1) {
								dynamicAdapter.setData(object);
							} else {
								dynamicAdapter.appendData(object);
							}
							// List updates happen only while the events tab is showing: page 1
							// re-sets the adapter and scrolls the tab header up, and every page
							// resizes the footer.
							if (floatDynamicTab.isChecked()) {
								if (dynamicPage == 1) {
									listView.setAdapter(dynamicAdapter);
								}
								// 调整占位
								updateFooterHeight(3);
								if (dynamicPage == 1) {
									scrollToHeaderTop();
								}
							}
						}
					}

					@Override
					public void onFailure(String message, ErrorType errorType) {
						listView.onRefreshComplete();
						String text = TextUtils.isEmpty(message) ? "加载数据失败" : message;
						ToastUtils.show(mActivity, text);
						// The error state only replaces content when nothing is loaded and the
						// events tab is showing.
						if (dynamicAdapter.getCount() == 0
								&& floatDynamicTab.isChecked()) {
							showErrorState();
							listView.setLoadMoreEnable(false);
						}
					}
				});
	}

	private void loadPlayerInfo(Context context, int playerId) {
		// HOST with a positive id loads the own profile; otherwise the follow state is refreshed
		// and the guest profile is fetched.
		if (role == ZoneRole.HOST && playerId > 0) {
			fetchMyPlayerInfo(context, playerId);
		} else {
			// 请求关注状态
			loadFocusStatus();
			fetchOtherPlayerInfo(context, playerId);
		}
	}

	private void loadPlayerDetail(FragmentActivity mActivity, int playerId) {
		// Same rule as loadPlayerInfo: HOST with a positive id reads the own detail, all other
		// cases the guest detail.
		if (role == ZoneRole.HOST && playerId > 0) {
			loadMyPlayerDetail(playerId);
		} else {
			loadOtherPlayerDetail(playerId);
		}
	}

	private void loadOtherPlayerDetail(int playerId) {
		new GetPlayerInfoDetailV2Request(mActivity).getPlayerInfoDetailV2(playerId,
				new GetPlayerInfoDetailV2Request.GetPlayerInfoDetailV2Callback() {

			@Override
			public void onSuccess(Player.SPlayerInfoDetail object) {
				infoAdapter.setDetail(object);
				infoAdapter.setPlayerInfo(playerInfo);
				infoAdapter.notifyDataSetChanged();
				// The distance views are hidden when showDist is present with number 0; otherwise
				// loadDistance checks its own conditions.
				loadDistance(object.hasShowDist()
						&& object.getShowDist().getNumber() == 0);
				if (floatInfoTab.isChecked()) {
					emptyView.hideAllView();
					listView.onRefreshComplete();
					listView.hiddenFootLoading();
					listView.setLoadMoreEnable(false);
					updateFooterHeight(6);
				}
			}

			@Override
			public void onFailure(String message, ErrorType errorType) {
				LogUtils.debug("ZoneFragment", "GetPlayerDetailProtocol msg:" + message
						+ " type:" + errorType);
				onInfoError(message, errorType);
			}
		});
	}

	private void loadMyPlayerDetail(int playerCode) {
		// The request uses GlobalUser's current player id rather than playerCode.
		new GetPlayerInfoDetailRequest(mActivity).getPlayerInfoDetail(GlobalUser.getCurrentUser().playerId,
				new GetPlayerInfoDetailRequest.GetPlayerInfoDetailCallback() {

			@Override
			public void onSuccess(Player.SPlayerInfoDetail object) {
				// A new adapter is built for each result and set on the list only when the info
				// tab is showing; otherwise selectTab(0) picks it up later.
				infoAdapter = new PlayerInfoAdapter(mActivity, ZoneFragment.this);
				infoAdapter.setZoneType(role);
				infoAdapter.setDetail(object);
				infoAdapter.setPlayerInfo(playerInfo);
				infoAdapter.notifyDataSetChanged();

				if (floatInfoTab.isChecked()) {
					emptyView.hideAllView();
					listView.setAdapter(infoAdapter);
					listView.onRefreshComplete();
					listView.hiddenFootLoading();
					listView.setLoadMoreEnable(false);
					// The same layout calls as rebuildInfoAdapter, so both paths leave the info
					// tab in the same state.
					listView.setDefaultSize(6);
					updateFooterHeight(6);
				}
			}

			@Override
			public void onFailure(String message, ErrorType errorType) {
				LogUtils.debug("ZoneFragment", "GetMyPlayerDetailProtocol msg:" + message
						+ " type:" + errorType);
				onInfoError(message, errorType);
			}
		});
	}

	private void loadPlayerAlbums(Context context, int playerId) {
		// HOST with a positive id uses the own album request; all other cases use the guest album
		// request.
		if (role == ZoneRole.HOST && playerId > 0) {
			fetchSelfAlbumList(context, playerId);
		} else {
			fetchPlayerAlbumList(context, playerId);
		}
	}

	private void applyPlayerInfo(Player.SPlayerInfo object) {
		playerInfo.nickname = object.getNickname();
		playerInfo.headImg = object.getHeadimg();
		playerInfo.sex = object.getSex();
		playerInfo.fansNum = object.getFansNum();
		playerInfo.followNum = object.getFollowNum();
		playerInfo.listenNum = object.getListenNum();
		playerInfo.isFx = object.getIsFx();
		playerInfo.isStar = object.getIsStar();
		playerInfo.authExplain = object.getAuthExplain();
		playerInfo.showFxIcon = object.getShowFxIcon().getNumber();
		// The id comes from the fragment's playerId, not from the response.
		playerInfo.playerId = playerId;
		bindPlayerInfo(playerInfo);
	}

	private void fetchOtherPlayerInfo(Context context, int playerId) {
		GetPlayerInfoAltRequest pro = new GetPlayerInfoAltRequest(context);
		pro.getPlayerInfoAlt(playerId, new GetPlayerInfoAltRequest.GetPlayerInfoAltCallback() {
			@Override
			public void onSuccess(Player.SPlayerInfo object) {
				applyPlayerInfo(object);
			}

			@Override
			public void onFailure(String err, ErrorType errorType) {
				LogUtils.debug("ZoneFragment", "updateOtherPlayerInfo msg:" + err
						+ " type:" + errorType);
			}
		});
	}

	private void fetchMyPlayerInfo(Context context, int playerId) {
		GetPlayerInfoRequest pro = new GetPlayerInfoRequest(context);
		pro.getPlayerInfo(playerId, new GetPlayerInfoRequest.GetPlayerInfoCallback() {
			@Override
			public void onSuccess(Player.SPlayerInfo object) {
				applyPlayerInfo(object);
			}

			@Override
			public void onFailure(String err, ErrorType errorType) {
				LogUtils.debug("ZoneFragment", "updateMyPlayerInfo msg:" + err + " type:"
						+ errorType);
			}
		});
	}

	private void fetchSelfAlbumList(Context context, int playerId) {
		GetPlayerAlbumAltRequest pro = new GetPlayerAlbumAltRequest(context);
		// Both album requests ask for 4 items from offset 0, matching the four image slots
		// bindAlbums fills.
		pro.getPlayerAlbumAlt(playerId, 0, 4, new GetPlayerAlbumAltRequest.GetPlayerAlbumAltCallback() {

			@Override
			public void onSuccess(Player.SGetPlayerAlbum object) {
				bindAlbums(object);
			}

			@Override
			public void onFailure(String err, ErrorType errorType) {
				LogUtils.debug("ZoneFragment", "getSelfAlbumList msg:" + err + " type:"
						+ errorType);
			}
		});
	}

	private void fetchPlayerAlbumList(Context context, int playerId) {
		GetPlayerAlbumRequest pro = new GetPlayerAlbumRequest(context);
		pro.getPlayerAlbum(playerId, 0, 4, new GetPlayerAlbumRequest.GetPlayerAlbumCallback() {

			@Override
			public void onSuccess(Player.SGetPlayerAlbum object) {
				bindAlbums(object);
			}

			@Override
			public void onFailure(String err, ErrorType errorType) {
				LogUtils.debug("ZoneFragment", "getPlayerAlbumList msg:" + err + " type:"
						+ errorType);
			}
		});
	}

	private void bindAlbums(Player.SGetPlayerAlbum object) {
		albumHeader.findViewById(R.id.ktv_user_album_layout).setVisibility(View.VISIBLE);
		Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ktv_square_add);
		// No albums: the owner sees the add view, and a visitor sees the request layout that asks
		// the owner for photos.
		if (object == null || object.getAlbumInfoList().size() == 0) {
			if (role == ZoneRole.HOST) {
				addAlbumView.setVisibility(View.VISIBLE);
				addAlbumView.setOnClickListener(albumClickListener);
				addAlbumImage.setOnClickListener(albumAddListener);
				albumLayout.setVisibility(View.GONE);
				requestAlbumLayout.setVisibility(View.GONE);
			} else {
				userAlbumLayout.setVisibility(View.GONE);
				addAlbumView.setVisibility(View.GONE);
				addAlbumView.setOnClickListener(albumClickListener);
				albumLayout.setVisibility(View.GONE);
				requestAlbumLayout.setVisibility(View.VISIBLE);
			}
		} else {
			addAlbumView.setVisibility(View.GONE);
			albumLayout.setVisibility(View.VISIBLE);
			requestAlbumLayout.setVisibility(View.GONE);

			List<Player.AlbumInfo> list = object.getAlbumInfoList();
			int length = list.size();
			int index;

			// The first length slots show album thumbnails, and tapping any of them opens the
			// album.
			for (index = 0; index < length; index++) { // 显示有的相册
				albumImages.get(index).setVisibility(View.VISIBLE);
				albumImages.get(index).setOnClickListener(albumClickListener);
				albumImages.get(index).setImageUrl(
						UrlUtil.toLargeThumb(list.get(index).getUrl()), imageLoader);
			}

			// Counts down from slot 4 to the first unused slot and makes each one INVISIBLE,
			// keeping its place; for 2 albums, slots 3 and 2 (indexes 3 and 2) are hidden.
			for (index = 4; index > length; index--) { // 隐藏没有的相册位置view
				albumImages.get(index - 1).setVisibility(View.INVISIBLE); // INVISIBLE维持图标位置
				albumImages.get(index - 1).setOnClickListener(albumClickListener);
			}

			// For the owner with fewer than 4 albums, the first free slot becomes an add button;
			// with 2 albums that is index 2, which overrides the hidden state set just above.
			if (length < 4 && role == ZoneRole.HOST) { // 在相册空位置处添加相册
				albumImages.get(length).setVisibility(View.VISIBLE);
				albumImages.get(length).setImageDrawable(drawable);
				albumImages.get(length).setBackgroundDrawable(drawable);
				albumImages.get(length).setOnClickListener(albumAddListener);
			}
		}
	}

	private class AlbumClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the album without the upload menu.
			openAlbum(false);
		}
	}

	private class AlbumAddClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LogUtils.debug("ZoneFragment", "albumAddImageClickListener");
			// Opens the album with the upload menu shown.
			openAlbum(true);
		}
	}

	private void loadFocusStatus() {
		// A logged-out viewer always sees "not followed", and no request is sent.
		if (!GlobalUser.isKtvLoggedIn()) {
			focusStatus = 0;
			updateFollowButton();
			return;
		}
		FocusStatusApi getFocusStatusProtocol = new FocusStatusApi(mActivity);
		getFocusStatusProtocol.queryFocusStatus(
				GlobalUser.getKtvUserId(), playerId,
				new FocusStatusApi.FocusStatusCallback() {

					@Override
					public void onSuccess(Friend.SGetFocusStatus object) {
						LogUtils.info("getFocusState success");
						// A null result leaves the previous follow state and button unchanged.
						if (object != null) {
							focusStatus = object.getIsFocus();
							updateFollowButton();
						}
					}

					@Override
					public void onFailure(String err, ErrorType errorType) {
						LogUtils.info("getFocusState fail:" + err);
					}
				});
	}

	protected void updateFollowButton() {
		// Any status other than 0, 1 or 2 leaves the button's text and background as they are.
		switch (focusStatus) {
			case 0 :
				setFollowButtonStyle(R.drawable.ktv_zone_follow_drawable_none, "加关注");
				followButton.setBackgroundResource(R.drawable.ktv_zone_follow_selector);
				break;
			case 1 :
				setFollowButtonStyle(R.drawable.ktv_zone_follow_drawable_one, "已关注");
				followButton.setBackgroundResource(R.drawable.ktv_zone_followed_selector);
				break;
			case 2 :
				setFollowButtonStyle(R.drawable.ktv_zone_follow_drawable_each, "相互关注");
				followButton.setBackgroundResource(R.drawable.ktv_zone_followed_selector);
				break;
			default :
				break;
		}
	}

	private void setFollowButtonStyle(int res, String name) {
		followButton.setText(name);
		// Intrinsic bounds are used, so the icon needs no setBounds call.
		followButton.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(res), null, null, null);
	}

	/**
	 * 添加底部占位view，使列表内容不足一屏时也能把tab栏滑到顶部
	 */
	private void addFooterSpace() {
		footerSpace = new View(mActivity);
		// Starts at zero height; updateFooterHeight grows it once the tab's items are known.
		setFooterHeight(0);
		footerSpace.setBackgroundColor(mActivity.getResources().getColor(
				R.color.ktv_zone_fans_list_item_bg));
		listView.getRefreshableView().addFooterView(footerSpace);
	}

	/**
	 * 列表项不超过给定数量时，用占位view补足高度
	 */
	private void updateFooterHeight(int outScrrenItemCount) {
		// Padding is added only when the tab has at most outScrrenItemCount items; more items fill
		// the screen by themselves.
		if (getListItemCount() <= outScrrenItemCount) {
			setFooterHeight(calcFooterHeight());
		} else {
			setFooterHeight(0);
		}
	}

	private void setFooterHeight(int footerHeight) {
		footerSpace.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				footerHeight < 0 ? 0 : footerHeight, android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER));
		footerSpace.invalidate();
	}

	/**
	 * For example a 1920 px screen with 1500 px of content gives a 421 px footer, one pixel more
	 * than the gap so the list can still scroll.
	 */
	private int calcFooterHeight() {
		// 多加1px，保证列表可以滑动
		return DeviceUtils.getScreenHeight(mActivity)
				- calcContentHeight(listView.getRefreshableView()) + 1;
	}

	private int getListItemCount() {
		// With headers or footers, ListView's adapter count includes them, so they are subtracted
		// to get the real item count.
		return listView.getRefreshableView().getAdapter().getCount() - getHeaderCount() - getFooterCount();
	}

	private int getHeaderCount() {
		return listView.getRefreshableView().getHeaderViewsCount();
	}

	private int getFooterCount() {
		return listView.getRefreshableView().getFooterViewsCount();
	}

	public int calcContentHeight(ListView list) {
		// Starts from the tab header, title bar and status bar heights, plus emptyView's height
		// unless its type is 4.
		int totalHeight = tabHeaderView.getHeight()
				+ getTitleDelegate().getTitleBar().getHeight()
				+ DeviceUtils.getStatusBarHeight(mActivity);
		if (emptyView.getEmptyType() != 4) {
			totalHeight += emptyView.getHeight();
		}
		int screenHeight = DeviceUtils.getScreenHeight(mActivity);
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return totalHeight;
		}
		// Info rows are counted as 15 px each from the filled count instead of being measured.
		if (floatInfoTab.isChecked()) {
			int visibleItems = infoAdapter.getFilledCount();
			if (visibleItems != 0) {
				totalHeight += visibleItems * 15;
			}
		} else {
			// Other tabs measure each item with unspecified specs, stopping as soon as the total
			// passes the screen height, since padding is then no longer needed.
			for (int index = getHeaderCount(); index < adapter.getCount() - getFooterCount(); index++) {
				View view = adapter.getView(index, null, list);
				if (view != null) {
					view.measure(
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					totalHeight += view.getMeasuredHeight();
					if (totalHeight > screenHeight) {
						return totalHeight;
					}
					LogUtils.trace("ZoneFragment", "height" + index + ":"
							+ String.valueOf(view.getMeasuredHeight()));
				}
			}
		}
		return totalHeight;
	}
}
