/*
 * Shows a paged list of players: either the fans or the followed players of the player given in
 * the arguments. Tapping a row opens that player's zone. onCreateView reads listType and playerId
 * from the arguments, and onViewCreated builds the views and starts the first request. Each
 * request goes to one of three APIs and ends in onLoadSuccess or onLoadError, which update the
 * shared entities list, the page counter and loadState before redrawing the EmptyLayout. Pulling
 * down restarts at page 1, and pulling up asks for the next page.
 */
package com.zaltatro.ktv.android.zone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoaderScrollListener;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.friend.FansListApi;
import com.zaltatro.ktv.android.friend.FocusListApi;
import com.zaltatro.ktv.android.friend.FocusPageApi;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.zone.adapter.FansFollowAdapter;
import com.zaltatro.ktv.android.zone.entity.PlayerBaseEntity;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Scommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝关注列表
 * 
 */
public class FansFollowListFragment extends KtvBaseTitleFragment {
	private KtvPullToRefreshListView listView;
	private FansFollowAdapter adapter;

	// Fragment其它变量
	private EmptyLayout emptyLayout;
	private ImageLoader imageLoader;

	// 其它变量
	private List<PlayerBaseEntity> entities;
	/**
	 * Any value other than 1 is handled as the fans list, both in loadList and in updateTitle.
	 */
	private int listType = 0;// 0是粉丝对列表，1是关注列表
	private int playerId = 0;
	private final int pageSize = 30;
	/**
	 * This is the next page to request, starting at 1. It only advances after a non-empty
	 * response, so a failed or empty load asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Decides which message and view the EmptyLayout shows. updateNetworkState overwrites it
	 * before the first request.
	 */
	private LoadState loadState = LoadState.NO_DATA;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The image loader must exist before initListView, which hands it to the adapter and to
		// the scroll listener.
		initImageLoader();
		View view = inflater.inflate(R.layout.ktv_zone_fans_follow_list_fragment, null);
		// Both values are read here, before onViewCreated, because updateTitle and the first
		// loadList depend on them. A missing key gives 0, which means the fans list.
		listType = getArguments().getInt("fans_follow_list_type");
		playerId = getArguments().getInt("fans_follow_list_player_id");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initViews creates listView and emptyLayout, and initListView and the
		// later steps use both.
		updateTitle();
		initViews(view);
		initListView(view);
		updateNetworkState();
		// Load-more stays off until a response fills a whole page; see onLoadSuccess.
		listView.setLoadMoreEnable(false);
		listView.setDefaultSize(13);
		emptyLayout.showLoading();
		loadList(listType, playerId);
	}

	private void initListView(View view) {
		entities = new ArrayList<PlayerBaseEntity>();
		adapter = new FansFollowAdapter(mActivity, imageLoader, entities);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ImageLoaderScrollListener(imageLoader));
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);

		// Tapping the error view shows the spinner and retries. retryLoad only sends a request
		// when the last state was FAIL or NETWORD_BREAKED.
		emptyLayout.setErrorViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				retryLoad();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseImageLoader();
	}

	private void initViews(View view) {
		listView = (KtvPullToRefreshListView) view.findViewById(R.id.list_view);
		emptyLayout = new EmptyLayout(mActivity, listView);
		ListViewUtils.setup(listView.getRefreshableView());
		// loadState still holds its initial NO_DATA here, so this sets the empty text for the list
		// type and owner.
		updateEmptyMessage();
	}

	private void updateNetworkState() {
		// Only checks connectivity; no request is sent here.
		if (!DeviceUtils.isNetworkAvailable(mActivity)) {
			loadState = LoadState.NETWORD_BREAKED;
		} else {
			loadState = LoadState.NO_DATA;
		}
	}

	private void updateEmptyMessage() {
		if (loadState == LoadState.NO_DATA) {
			// Picks one of four texts: fans or follows, each split into the logged-in user's own
			// list (playerId equals GlobalUser.getKtvUserId()) or another player's list.
			if (listType == 0) {
				if (playerId == GlobalUser.getKtvUserId()) {
					emptyLayout.setEmptyMessage(getResources().getString(R.string.ktv_zone_fans_no_data));
				} else {
					emptyLayout.setEmptyMessage(getResources().getString(R.string.ktv_zone_ta_fans_no_data));
				}
			} else {
				if (playerId == GlobalUser.getKtvUserId()) {
					emptyLayout.setEmptyMessage(getResources().getString(R.string.ktv_zone_follow_no_data));
				} else {
					emptyLayout.setEmptyMessage(getResources().getString(R.string.ktv_zone_ta_follow_no_data));
				}
			}
		} else if (loadState == LoadState.NETWORD_BREAKED) {
			emptyLayout.setErrorMessage(getResources().getString(R.string.ktv_zone_network_breaked));
		} else if (loadState == LoadState.FAIL) {
			emptyLayout.setErrorMessage(getResources().getString(R.string.ktv_zone_loading_data_fail));
		}
	}

	private void refreshStateView() {
		// The message is refreshed first so that the view shown carries text that matches
		// loadState.
		updateEmptyMessage();
		if (loadState == LoadState.NO_DATA) {
			emptyLayout.showEmpty();
		} else if (loadState == LoadState.NETWORD_BREAKED || loadState == LoadState.FAIL) {
			emptyLayout.showError();
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
	}

	private PullToRefreshBase.OnRefreshListener2<ListViewCompat> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
			LogUtils.debug("FansFollowListFragment", "onPullDownToRefresh");
			// Resetting to page 1 makes onLoadSuccess replace the list instead of appending to it.
			page = 1;
			loadList(listType, playerId);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
			LogUtils.debug("FansFollowListFragment", "onPullUpToRefresh");
			// Uses the current page, which onLoadSuccess has already moved past the last page
			// received.
			loadList(listType, playerId);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.info("FansFollowListFragment", "mOnItemClickListener position:" + position);
			// Checks the position against the adapter's range before indexing entities.
			if (position >= 0 && position < adapter.getCount()) {
				// Field a is the one convertPlayer fills from getPlayerId.
				openZoneFragment(entities.get(position).a);
			}
		}
	};

	private void openZoneFragment(int playerId) {
		Bundle bundle = new Bundle();
		bundle.putInt("zone_player_id", playerId);
		bundle.putBoolean("flag_new_instance", true);
		startFragment(ZoneFragment.class, bundle);
	}

	/**
	 * The choice is made on the field this.listType; the listType parameter is not read.
	 */
	private void loadList(int listType, int palyerId) {
		if (this.listType == 1) {
			loadFollowList(palyerId);
		} else {
			loadFansList(palyerId);
		}
	}

	private void loadFansList(int palyerId) {
		FansListApi getFansListProtocol = new FansListApi(mActivity);
		getFansListProtocol.queryFansList(palyerId, page, pageSize, new FansListApi.FansListCallback() {
			@Override
			public void onSuccess(Friend.SFansList fansList) {
				onLoadSuccess(fansList.getPlayerList());
				LogUtils.debug("FansFollowListFragment", "getFansList success!");
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				onLoadError(msg);
				LogUtils.debug("FansFollowListFragment", "getFansList fail msg:" + msg + " type:" + type);
			}
		});
	}

	private void loadFollowList(int palyerId) {
		// Only a logged-in user viewing their own id gets FocusPageApi. Every other case,
		// including being logged out, uses FocusListApi. Both callbacks deliver an SFocusList.
		if (GlobalUser.isKtvLoggedIn()) {
			if (palyerId == GlobalUser.getKtvUserId()) {
				loadMyFollowList(palyerId);
			} else {
				loadOtherFollowList(palyerId);
			}
		} else {
			loadOtherFollowList(palyerId);
		}
	}

	private void loadMyFollowList(int palyerId) {
		FocusPageApi pro = new FocusPageApi(mActivity);
		pro.queryFocusPage(palyerId, page, pageSize, new FocusPageApi.FocusPageCallback() {
			@Override
			public void onSuccess(Friend.SFocusList fansList) {
				onLoadSuccess(fansList.getPlayerList());
				LogUtils.debug("FansFollowListFragment", "getMyFollowList success!");
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				onLoadError(msg);
				LogUtils.debug("FansFollowListFragment", "getMyFollowList fail msg:" + msg + " type:" + type);
			}
		});
	}

	private void loadOtherFollowList(int palyerId) {
		FocusListApi pro = new FocusListApi(mActivity);
		pro.queryFocusList(palyerId, page, pageSize, new FocusListApi.FocusListCallback() {
			@Override
			public void onSuccess(Friend.SFocusList fansList) {
				onLoadSuccess(fansList.getPlayerList());
				LogUtils.debug("FansFollowListFragment", "getOtherFollowList success!");
			}

			@Override
			public void onFailure(String msg, ErrorType type) {
				onLoadError(msg);
				LogUtils.debug("FansFollowListFragment", "getOtherFollowList fail msg:" + msg + " type:" + type);
			}
		});
	}

	protected void onLoadError(String msg) {
		// A null or empty msg is replaced by a fixed default text.
		if (TextUtils.isEmpty(msg)) {
			msg = "数据加载失败";
		}
		loadState = LoadState.FAIL;
		// With no network the state becomes NETWORD_BREAKED and the toast text is replaced,
		// whatever the server reported.
		if (!DeviceUtils.isNetworkAvailable(mActivity)) {
			loadState = LoadState.NETWORD_BREAKED;
			msg = "数据加载失败，似乎没有网络哦";
		}
		// Stops the pull-to-refresh spinner before the state view and the toast are updated.
		listView.onRefreshComplete();
		refreshStateView();
		ToastUtils.show(mActivity, msg);
	}

	protected void onLoadSuccess(List<Scommon.PlayerBase> playerList) {
		listView.onRefreshComplete();
		// Page 1 replaces the contents and later pages append. Only an empty first page sets
		// NO_DATA.
		if (page == 1) {
			entities.clear();
			entities.addAll(convertPlayers(playerList));
			if (entities.size() == 0) {
				loadState = LoadState.NO_DATA;
			}
		} else {
			entities.addAll(convertPlayers(playerList));
		}
		// Example with pageSize 30: page 1 returns 30 players, so page becomes 2 and load-more
		// turns on. Pulling up then fetches page 2, which returns 12, so page becomes 3 and
		// load-more turns off because 12 is not 30.
		if (playerList.size() > 0) {
			page++;
		}
		listView.setLoadMoreEnable(playerList.size() == pageSize);
		adapter.notifyDataSetChanged();
		refreshStateView();
	}

	/**
	 * Builds a new list in the same order with one entity per player. An empty input gives an
	 * empty list.
	 */
	public List<PlayerBaseEntity> convertPlayers(List<Scommon.PlayerBase> players) {
		List<PlayerBaseEntity> list = new ArrayList<PlayerBaseEntity>();
		for (int index = 0; index < players.size(); index++) {
			list.add(convertPlayer(players.get(index)));
		}
		return list;
	}

	public PlayerBaseEntity convertPlayer(Scommon.PlayerBase playerBase) {
		PlayerBaseEntity palyerBaseEntity = new PlayerBaseEntity();
		palyerBaseEntity.d = playerBase.getHeadImg();
		palyerBaseEntity.b = playerBase.getNickname();
		palyerBaseEntity.c = playerBase.getSex();
		palyerBaseEntity.a = playerBase.getPlayerId();
		palyerBaseEntity.e = playerBase.getIsFx();
		palyerBaseEntity.f = playerBase.getIsStar();
		// Stores the numeric value of the protobuf enum rather than the enum itself.
		palyerBaseEntity.g = playerBase.getShowFxIcon().getNumber();
		return palyerBaseEntity;
	}

	private void updateTitle() {
		initTitleBar();
		if (listType == 1) {
			getTitleDelegate().setTitle(getResources().getString(R.string.ktv_zone_follow_title));
		} else {
			getTitleDelegate().setTitle(getResources().getString(R.string.ktv_zone_fans_title));
		}
	}

	private void initImageLoader() {
		// The default head image is set right after creation, so rows show it while their images
		// load.
		imageLoader = new ImageLoader(getActivity(), "ktv_fans_follow_list");
		setHeadSize();
	}

	private void setHeadSize() {
		imageLoader.setDefaultImage(R.drawable.ktv_circular_head_size_62);
	}

	private void releaseImageLoader() {
		// Pairs with initImageLoader in onCreateView: pending requests are cancelled, then the
		// loader is released, and each new view gets a fresh loader.
		imageLoader.cancelAll();
		imageLoader.release();
	}

	private void retryLoad() {
		// With no network it only shows the error view again, leaving loadState and page
		// unchanged.
		if (!DeviceUtils.isNetworkAvailable(mActivity)) {
			emptyLayout.showError();
		} else {
			if (loadState == LoadState.FAIL || loadState == LoadState.NETWORD_BREAKED) {
				page = 1;
				loadList(listType, playerId);
			}
		}
	}

}
