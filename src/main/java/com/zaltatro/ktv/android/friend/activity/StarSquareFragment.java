/*
 * Shows a three-tab list of stars (all, singing stars, individual hosts) that loads 20 items per
 * page and lets a logged-in user follow or unfollow each one. Tab radio buttons go through
 * switchTab, which swaps the shared list view's adapter and starts a load only when that tab's
 * adapter is empty. Pull gestures and the error view call loadCurrentTab, which picks one loader
 * per tab. Each loader's success hands converted items to onStarsLoaded, which fills the adapter
 * and advances the page counter, then asks the server for the follow states of the new ids. Follow
 * states from batch queries and single follow requests go into one id-keyed map shared by all
 * tabs, and applyFocusStates copies it onto the visible tab's items.
 */
package com.zaltatro.ktv.android.friend.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.ImageLoaderScrollListener;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.user.LoginHelper;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.friend.adapter.StarInfo;
import com.zaltatro.ktv.android.friend.adapter.StarSquareAdapter;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.friend.BatchFocusStatusApi;
import com.zaltatro.ktv.android.friend.FocusApi;
import com.zaltatro.ktv.android.protocol.star.StarListApi;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Scommon;
import com.zaltatro.proto.sing.Star;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 明星广场
 * 
 */
public class StarSquareFragment extends KtvBaseTitleFragment implements View.OnClickListener, StarSquareAdapter.OnFocusClickListener {

    private static final String TAG = "StarSquareFragment";
    private KtvPullToRefreshListView listView;
    private EmptyLayout emptyLayout;

    /**
     * The tab constants double as indexes into tabAdapters, pageIndexes and hasMorePages, so their
     * values must match the order in which initViews adds the adapters.
     */
    public static int TAB_ALL = 0;// 全部
    public static int TAB_SING_STAR = 1;// 明星
    public static int TAB_FX_STAR = 2;// 个人主播
    /**
     * Being static, the selected tab is shared by every instance of this fragment and outlives it;
     * each load callback compares against it to drop responses for a tab the user has left.
     */
    public static int currentTab = 0;// 当前TAB
    private ArrayList<StarSquareAdapter> tabAdapters = new ArrayList<StarSquareAdapter>();

    /**
     * Next page to request for each tab, starting at 1. onStarsLoaded increments it after each
     * non-empty page, and a pull-down or retry resets it to 1.
     */
    private int[] pageIndexes = new int[] { 1, 1, 1 };// 当前页索引
    /**
     * Whether the last page received for each tab was full; switchTab restores load-more from it
     * when the tab is shown again.
     */
    private boolean[] hasMorePages = new boolean[] { false, false, false };

    /**
     * Player id to follow flag, as last reported by the server; one map serves all three tabs, so
     * a star followed in one tab shows as followed in another once that tab's states are
     * reapplied.
     */
    private HashMap<Integer, Integer> focusStates = new HashMap<Integer, Integer>();

    private ImageLoader imageLoader;

    private RadioButton allRadio;
    private StarSquareAdapter allAdapter;
    private RadioButton singStarRadio;
    private StarSquareAdapter singAdapter;
    private RadioButton fxStarRadio;
    private StarSquareAdapter fxAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ktv_star_square_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image loader must exist before initViews runs, because each adapter receives it in
        // its constructor.
        initImageLoader();
        initViews(view);
        bindListeners(view);
        configureListView();
        emptyLayout.showLoading();
        // performClick runs onClick for the all tab, which switches to it and, its adapter being
        // empty, starts the first load.
        allRadio.performClick();
    }

    private void initViews(View view) {
        initTitleBar();
        getTitleDelegate().setTitle(getResources().getString(R.string.ktv_find_friend_star_square_title));

        listView = (KtvPullToRefreshListView) view.findViewById(R.id.list_view);
        // The empty layout wraps the list view and switches between loading, empty and error views
        // in its place.
        emptyLayout = new EmptyLayout(mActivity, listView);
        ListViewUtils.setup(listView.getRefreshableView());

        allRadio = (RadioButton) view.findViewById(R.id.ktv_rb_star_square_all);
        singStarRadio = (RadioButton) view.findViewById(R.id.ktv_rb_star_square_mingxing);
        fxStarRadio = (RadioButton) view.findViewById(R.id.ktv_rb_star_square_zhubo);

        allAdapter = new StarSquareAdapter(mActivity, imageLoader);
        singAdapter = new StarSquareAdapter(mActivity, imageLoader);
        fxAdapter = new StarSquareAdapter(mActivity, imageLoader);
        allAdapter.setOnFocusClickListener(this);
        singAdapter.setOnFocusClickListener(this);
        fxAdapter.setOnFocusClickListener(this);
        // Clearing and resetting these keeps the per-tab arrays aligned with fresh adapters if the
        // view is created again on the same instance; the add order below fixes tab indexes 0, 1
        // and 2.
        tabAdapters.clear();
        pageIndexes = new int[] { 1, 1, 1 };
        hasMorePages = new boolean[] { false, false, false };
        tabAdapters.add(allAdapter);
        tabAdapters.add(singAdapter);
        tabAdapters.add(fxAdapter);

    }

    private void bindListeners(View view) {
        // The all-tab adapter is attached first; switchTab replaces it on every tab change.
        listView.setAdapter(allAdapter);
        listView.setOnScrollListener(new ImageLoaderScrollListener(imageLoader));
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        allRadio.setOnClickListener(this);
        singStarRadio.setOnClickListener(this);
        fxStarRadio.setOnClickListener(this);
        // Tapping the error view shows the loading state and retries the current tab from page 1.
        emptyLayout.setErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                retryLoad();
            }
        });
    }

    private void configureListView() {
        // Load-more stays off until a full page arrives; onStarsLoaded and switchTab then set it
        // per tab. The 20 below is the same number used as page size in the loaders and in the
        // full-page test.
        listView.setLoadMoreEnable(false);
        listView.setDefaultSize(20);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ktv_rb_star_square_all) {
            // Ending any running pull-refresh indicator here is needed because the previous tab's
            // pending callback will now fail its currentTab check and never end it.
            listView.onRefreshComplete();
            switchTab(TAB_ALL);
        } else if (v.getId() == R.id.ktv_rb_star_square_mingxing) {
            listView.onRefreshComplete();
            switchTab(TAB_SING_STAR);
        } else if (v.getId() == R.id.ktv_rb_star_square_zhubo) {
            listView.onRefreshComplete();
            switchTab(TAB_FX_STAR);
        }
    }

    private void switchTab(int curTab) {
        currentTab = curTab;
        StarSquareAdapter tmpAdapter = tabAdapters.get(curTab);
        listView.setAdapter(tmpAdapter);
        listView.setLoadMoreEnable(hasMorePages[currentTab]);
        // A tab that already has rows is shown from its adapter with follow states reapplied from
        // the shared map; an empty tab shows the loading view and requests its current page, page
        // 1 on a first visit.
        if (tmpAdapter.getCount() > 0) {
            applyFocusStates();
        } else {
            emptyLayout.showLoading();
            loadCurrentTab();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The image loader is torn down with the view; initImageLoader creates a new one in the
        // next onViewCreated.
        releaseImageLoader();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Re-queries follow states for the ids held by all three adapters, picking up changes made
        // while this fragment was not shown.
        if (isAlive() && GlobalUser.isKtvLoggedIn()) {
            refreshFocusStatus();
        }
    }

    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        // The null checks cover a bundle arriving before onViewCreated has built the views. Once
        // built, the all tab is reselected, which only reloads if its adapter is empty.
        if (isAlive() && (allRadio != null) && (allAdapter != null)) {
            allRadio.performClick();
        }
    }

    @Override
    public void onUserLoginSuccess() {
        super.onUserLoginSuccess();
        LogUtils.debug("userLoginSuccess() ");
        // After login, follow states for every loaded star are fetched, since none were requested
        // while logged out.
        if (GlobalUser.isKtvLoggedIn()) {
            refreshFocusStatus();
        }
    }

    // =========================List Refresh To Load===========================

    private PullToRefreshBase.OnRefreshListener2<ListViewCompat> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
            LogUtils.debug(TAG, "onPullDownToRefresh");
            // Resetting to page 1 makes onStarsLoaded replace the adapter's rows instead of
            // appending.
            pageIndexes[currentTab] = 1;
            loadCurrentTab();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
            LogUtils.debug(TAG, "onPullUpToRefresh");
            // Pull-up requests the page index already advanced by the previous successful load.
            loadCurrentTab();
        }

    };

    private void loadCurrentTab() {
        // Only the three tab values are handled; any other currentTab starts no request.
        if (currentTab == TAB_ALL) {
            loadAllStars();
        } else if (currentTab == TAB_SING_STAR) {
            loadSingStars();
        } else if (currentTab == TAB_FX_STAR) {
            loadFxStars();
        }
    }

    private void loadAllStars() {
        StarListApi protocol = new StarListApi(mActivity);
        // The page number is read from the array when the request is built, so a later change to
        // the array does not affect this request.
        protocol.loadStars(Star.StarType.All, pageIndexes[currentTab], 20, new StarListApi.Callback() {

            @Override
            public void onSuccess(Star.SStarList object) {
                // 获得明星列表
                LogUtils.debug(TAG, "getStarList success!");

                // The result is used only while the all tab is still selected; otherwise it is
                // dropped, and the tab loads again when switchTab finds its adapter empty.
                if (currentTab == TAB_ALL) {
                    listView.onRefreshComplete();
                    List<Star.StarInfo> lst = object.getStarInfoList();
                    List<StarInfo> friendLst = toFriendItems(lst);
                    onStarsLoaded(friendLst);
                    // 获取关注状态
                    if (GlobalUser.isKtvLoggedIn()) {
                        LogUtils.debug(TAG, "getAllFocusState!");
                        List<Integer> friendIdLst = extractIds(friendLst);
                        // Only the ids of this page are queried; states stored earlier for other
                        // stars stay in the map.
                        fetchFocusStatus(friendIdLst);
                    }
                }
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
                LogUtils.debug(TAG, "getStarList fail msg:" + msg + " type:" + type);
                if (currentTab == TAB_ALL) {
                    listView.onRefreshComplete();
                    // The error view replaces the list only when there are no rows; a failed later
                    // page or refresh keeps the rows already shown.
                    if (allAdapter.getCount() == 0) {
                        showLoadError();
                    }
                }
            }
        });
    }

    private void loadSingStars() {
        StarListApi protocol = new StarListApi(mActivity);
        protocol.loadStars(Star.StarType.SINGSTAR, pageIndexes[currentTab], 20, new StarListApi.Callback() {

            @Override
            public void onSuccess(Star.SStarList object) {
                // 获得明星列表
                LogUtils.debug(TAG, "getSingStarList success!");

                // Same flow as loadAllStars, differing only in the star type, the tab checked and
                // the adapter tested on failure.
                if (currentTab == TAB_SING_STAR) {
                    listView.onRefreshComplete();
                    List<Star.StarInfo> lst = object.getStarInfoList();
                    List<StarInfo> friendLst = toFriendItems(lst);
                    onStarsLoaded(friendLst);
                    // 获取关注状态
                    if (GlobalUser.isKtvLoggedIn()) {
                        LogUtils.debug(TAG, "getAllFocusState!");
                        List<Integer> friendIdLst = extractIds(friendLst);
                        fetchFocusStatus(friendIdLst);
                    }
                }
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
              LogUtils.debug(TAG, "getSingStarList fail msg:" + msg + " type:" + type);
              if (currentTab == TAB_SING_STAR) {
                  listView.onRefreshComplete();
                  if (singAdapter.getCount() == 0) {
                      showLoadError();
                  }
              }
            }
        });
    }

    private void loadFxStars() {
        StarListApi protocol = new StarListApi(mActivity);
        protocol.loadStars(Star.StarType.FXSTAR, pageIndexes[currentTab], 20, new StarListApi.Callback() {

            @Override
            public void onSuccess(Star.SStarList object) {
             // 获得明星列表
                LogUtils.debug(TAG, "getFxStarList success!");

                // Same flow as loadAllStars for the individual-host tab and its adapter.
                if (currentTab == TAB_FX_STAR) {
                    listView.onRefreshComplete();
                    List<Star.StarInfo> lst = object.getStarInfoList();
                    List<StarInfo> friendLst = toFriendItems(lst);
                    onStarsLoaded(friendLst);
                    // 获取关注状态
                    if (GlobalUser.isKtvLoggedIn()) {
                        LogUtils.debug(TAG, "getAllFocusState!");
                        List<Integer> friendIdLst = extractIds(friendLst);
                        fetchFocusStatus(friendIdLst);
                    }
                }
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
               LogUtils.debug(TAG, "getFxStarList fail msg:" + msg + " type:" + type);
               if (currentTab == TAB_FX_STAR) {
                listView.onRefreshComplete();
                if (fxAdapter.getCount() == 0) {
                    showLoadError();
                }
            }
            }
        });
    }

    private void fetchFocusStatus(List<Integer> friendIds) {
        BatchFocusStatusApi protocol = new BatchFocusStatusApi(mActivity);
        // Asks, on behalf of the logged-in user, for the follow state of each listed id in one
        // request.
        protocol.queryBatchFocusStatus(GlobalUser.getKtvUserId(), friendIds, new BatchFocusStatusApi.BatchFocusStatusCallback() {

            @Override
            public void onSuccess(Friend.SGetBatchFocusStatus object) {
                LogUtils.debug(TAG, "getAllFocusState success!");
                List<Friend.FocusStatusBase> lst = object.getFocusStatusBaseList();
                // Only the tab on screen is redrawn; other tabs pick up the stored states when
                // switchTab reapplies them.
                storeFocusStates(lst);
                applyFocusStates();
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
                // On failure the map and the shown states are left as they were.
                LogUtils.debug(TAG, "getAllFocusState fail msg:" + msg + " type:" + type);
                
            }
        });
    }

    // ====================================结果处理============================================

    protected void onStarsLoaded(List<StarInfo> starLst) {
        StarSquareAdapter tmpAdapter = tabAdapters.get(currentTab);
        // Page 1 replaces the adapter's rows, while later pages append to them.
        if (pageIndexes[currentTab] == 1) {
            // 判断是否为空
            if (tmpAdapter.getCount() == 0 && CollectionUtils.isEmpty(starLst)) {
                // The literals 0, 1 and 2 are the values of TAB_ALL, TAB_SING_STAR and
                // TAB_FX_STAR.
                if (currentTab == 0) {
                    showEmptyAll();
                } else if (currentTab == 1) {
                    showEmptySingStar();
                } else if (currentTab == 2) {
                    showEmptyFxStar();
                }
            } else {
                tmpAdapter.setData(starLst);
            }

        } else {
            tmpAdapter.appendData(starLst);
        }
        // For example, page 1 returning 20 items moves the index to 2 and enables load-more; page
        // 2 returning 7 moves it to 3 and disables load-more; an empty page leaves the index
        // unchanged.
        if (starLst.size() > 0) {
            pageIndexes[currentTab]++;
        }
        // A page is treated as full only at exactly 20 items, matching the page size requested by
        // the loaders.
        boolean isMoreData = starLst.size() == 20;
        listView.setLoadMoreEnable(isMoreData);
        hasMorePages[currentTab] = isMoreData;
    }

    private List<Integer> extractIds(List<StarInfo> lst) {
        List<Integer> ids = new ArrayList<Integer>();
        for (StarInfo starInfo : lst) {
            ids.add(starInfo.getPlayerId());
        }
        return ids;
    }

    /**
     * Concatenates the ids of all three adapters, so a star listed in more than one tab appears
     * more than once in the query list.
     */
    private List<Integer> collectAllIds() {
        List<StarInfo> allLst = allAdapter.getItems();
        List<StarInfo> singLst = singAdapter.getItems();
        List<StarInfo> fxLst = fxAdapter.getItems();
        List<Integer> ids = new ArrayList<Integer>();
        List<StarInfo> tmpLst = new ArrayList<StarInfo>();
        tmpLst.addAll(allLst);
        tmpLst.addAll(singLst);
        tmpLst.addAll(fxLst);
        for (StarInfo starInfo : tmpLst) {
            ids.add(starInfo.getPlayerId());
        }
        return ids;
    }

    // ==========================FocusStatus==========================

    private void refreshFocusStatus() {
        List<Integer> lst = collectAllIds();
        fetchFocusStatus(lst);
    }

    /**
     * Later entries overwrite earlier ones for the same id, and an empty list leaves the map as it
     * was.
     */
    private void storeFocusStates(List<Friend.FocusStatusBase> lst) {
        if (!CollectionUtils.isEmpty(lst)) {
            for (Friend.FocusStatusBase status : lst) {
                focusStates.put(status.getFriendId(), status.getIsFocus());
            }
        }
    }

    /**
     * Records the state returned by a single follow or unfollow request, so it survives tab
     * switches without a new batch query.
     */
    private void updateFocusState(int friendId, int state) {
        focusStates.put(friendId, state);
    }

    /**
     * Only the current tab's items are rewritten. An id with no stored state is set to 0, which
     * onFollowClicked treats as not followed, so the next tap sends a follow request.
     */
    private void applyFocusStates() {
        if (currentTab == TAB_ALL) {
            List<StarInfo> lst = allAdapter.getItems();
            if (CollectionUtils.isNotEmpty(lst)) {
                for (StarInfo item : lst) {
                    if (focusStates.containsKey(item.getPlayerId())) {
                        item.setIsFocus(focusStates.get(item.getPlayerId()));
                    } else {
                        item.setIsFocus(0);
                    }
                }
                allAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_SING_STAR) {
            List<StarInfo> lst = singAdapter.getItems();
            if (CollectionUtils.isNotEmpty(lst)) {
                for (StarInfo item : lst) {
                    if (focusStates.containsKey(item.getPlayerId())) {
                        item.setIsFocus(focusStates.get(item.getPlayerId()));
                    } else {
                        item.setIsFocus(0);
                    }
                }
                singAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_FX_STAR) {
            List<StarInfo> lst = fxAdapter.getItems();
            if (CollectionUtils.isNotEmpty(lst)) {
                for (StarInfo item : lst) {
                    if (focusStates.containsKey(item.getPlayerId())) {
                        item.setIsFocus(focusStates.get(item.getPlayerId()));
                    } else {
                        item.setIsFocus(0);
                    }
                }
                fxAdapter.notifyDataSetChanged();
            }
        }
    }

    // ===============================Empty/Error===========================================

    private void showLoadError() {
        // The message depends on whether the device has network, so a lost connection is shown
        // apart from a server failure.
        if (DeviceUtils.isNetworkAvailable(mActivity)) {
            emptyLayout.setErrorMessage(getResources().getString(R.string.ktv_zone_loading_data_fail));
        } else {
            emptyLayout.setErrorMessage(getResources().getString(R.string.ktv_zone_network_breaked));
        }
        emptyLayout.showError();
    }

    private void showEmptyAll() {
        emptyLayout.setEmptyMessage("暂时没有数据");
        emptyLayout.showEmpty();
    }

    /**
     * The singing-star and host tabs set an image as well as a message; the all tab sets only the
     * message.
     */
    private void showEmptySingStar() {
        emptyLayout.setEmptyDrawable(R.drawable.ktv_no_data_star);
        emptyLayout.setEmptyMessage("一大波明星即将入驻,敬请期待");
        emptyLayout.showEmpty();
    }

    private void showEmptyFxStar() {
        emptyLayout.setEmptyDrawable(R.drawable.ktv_no_data_star);
        emptyLayout.setEmptyMessage("一大波主播即将入驻,敬请期待");
        emptyLayout.showEmpty();
    }

    // ====================================Action========================================================

    // 图片加载
    private void initImageLoader() {
        imageLoader = new ImageLoader(getActivity(), "ktv_star_square_list");
        configureImageLoader();
    }

    private void configureImageLoader() {
        imageLoader.setDefaultImage(R.drawable.ktv_circular_head_size_96);
    }

    private void releaseImageLoader() {
        // Pending loads are cancelled before release; afterwards the field is null until
        // onViewCreated creates a new loader.
        imageLoader.cancelAll();
        imageLoader.release();
        imageLoader = null;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            LogUtils.info(TAG, "mOnItemClickListener position:" + position);
            // The item is read through the parent's adapter, so the position stays in the parent's
            // numbering; the type check skips any row that is not a StarInfo.
            Object obj = parent.getAdapter().getItem(position);
            if (obj != null && obj instanceof StarInfo) {
                StarInfo starInfo = (StarInfo) obj;
                openZoneFragment(starInfo.getPlayerId());
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new ImageLoaderScrollListener(imageLoader);

    private void retryLoad() {
        // Without network the error view is shown again at once; otherwise the current tab
        // restarts from page 1.
        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
            showLoadError();
        } else {
            pageIndexes[currentTab] = 1;
            loadCurrentTab();
        }
    }


    @Override
    protected void onSkinChanged(final int type) {
        super.onSkinChanged(type);
        // allAdapter stands for all three, because initViews creates them together.
        if (allAdapter != null) {
            allAdapter.notifyDataSetChanged();
            singAdapter.notifyDataSetChanged();
            fxAdapter.notifyDataSetChanged();
        }
    }

    private void openZoneFragment(int friendId) {
        Bundle bundle = new Bundle();
        // Opens the tapped player's zone with the id and a flag set to true.
        bundle.putInt("zone_player_id", friendId);
        bundle.putBoolean("flag_new_instance", true);
        startFragment(ZoneFragment.class, bundle);
    }

    // =============================关注/取消关注=====================================================

    private void onFollowClicked(final TextView followTV, final int friendId, int followState, final int position) {
        // A logged-out user is sent to login first; after login, follow states for all loaded
        // stars are fetched instead of acting on this tap.
        if (!GlobalUser.isKtvLoggedIn()) {
            LoginHelper.login(mActivity, new Runnable() {
                @Override
                public void run() {
                    // 重新请求好友关注状态
                    refreshFocusStatus();
                }
            });
        } else {
            // State 0 sends request type 0 (follow); any other state sends type 1 (unfollow).
            if (followState == 0) {
                doFollow(followTV, friendId, 0, position);
            } else {
                doFollow(followTV, friendId, 1, position);
            }
        }
    }

    private void doFollow(final TextView followTV, final int friendId, final int type, int position) {
        // The button's tag marks a request in flight: 0 while one is pending, 1 after either
        // callback. A missing or non-integer tag counts as idle, so the first tap goes through and
        // further taps before the reply do nothing.
        Object tag = followTV.getTag(R.id.ktv_view_clickable_tag);
        if (tag == null || !(tag instanceof Integer) || (Integer) tag != 0) {
            followTV.setTag(R.id.ktv_view_clickable_tag, 0);

            LogUtils.info(TAG, "focus type is:" + type);
            FocusApi focusApi = new FocusApi(mActivity);
            focusApi.requestFocus(friendId, type, new FocusApi.FocusCallback() {

                @Override
                public void onSuccess(Friend.SFocus object) {
                    followTV.setTag(R.id.ktv_view_clickable_tag, 1);
                    // Only a non-null reply with result 0 counts as success; the follow flag then
                    // comes from the reply, not from the request type.
                    if (object != null && object.getResult() == 0) {
                        if (type == 1) {
                            ToastUtils.show(mActivity, "取消关注成功");
                        } else {
                            ToastUtils.show(mActivity, "关注成功");
                        }
                        updateFocusState(friendId, object.getIsFocus());
                        applyFocusStates();
                    } else {
                        if (type == 1) {
                            ToastUtils.show(mActivity, "取消关注失败");
                        } else {
                            ToastUtils.show(mActivity, "关注失败");
                        }
                    }
                }

                @Override
                public void onFailure(String msg, ErrorType errorType) {
                    // A transport failure also clears the in-flight mark, so the user can tap
                    // again; the server's message is shown when present.
                    followTV.setTag(R.id.ktv_view_clickable_tag, 1);
                    if (type == 1) {
                        ToastUtils.show(mActivity, TextUtils.isEmpty(msg) ? "取消关注失败" : msg);
                    } else {
                        ToastUtils.show(mActivity, TextUtils.isEmpty(msg) ? "关注失败" : msg);
                    }
                }
            });
        }
    }

    @Override
    public void onFocusClick(TextView followTV, int friendId, int followState, int position) {
        // Adapter rows forward follow taps here with the button, player id and that row's current
        // follow state.
        onFollowClicked(followTV, friendId, followState, position);
    }

    /**
     * A null list yields an empty one, so onStarsLoaded can always call size() on the result. Each
     * item merges work fields with the nested player's profile fields.
     */
    private List<StarInfo> toFriendItems(List<Star.StarInfo> lst) {
        List<StarInfo> retLst = new ArrayList<StarInfo>();
        if (lst != null) {
            for (Star.StarInfo si : lst) {
                Scommon.PlayerBase player = si.getPlayer();
                StarInfo item = new StarInfo();
                item.setOpusId(si.getOpusId());
                item.setOpusName(si.getOpusName());
                item.setAuthExplain(player.getAuthExplain());
                item.setHeadImg(player.getHeadImg());
                item.setIsFx(player.getIsFx());
                item.setIsStar(player.getIsStar());
                item.setNickname(player.getNickname());
                item.setPlayerId(player.getPlayerId());
                item.setSex(player.getSex());
                retLst.add(item);
            }
        }
        return retLst;
    }
}
