/*
 * Shows three location-based opus lists as tabs (indices 0, 1 and 2), plus a referral list that
 * replaces them when a loaded tab comes back empty. Loading is gated on a location fix: tab
 * switches, pull-down and error retries either ask the presenter for data or start the shared
 * locator, whose success callback asks the presenter to load whichever tab is checked. The
 * presenter reports back through the LbsOpusView methods with a tab index. That index selects the
 * grid, adapter, EmptyLayout and load-more flag from four parallel collections built in initViews.
 */
package com.zaltatro.ktv.android.recommend.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.location.LbsLocator;
import com.zaltatro.ktv.android.common.location.LocationModels;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.EmptyLayout;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPTRStaggeredGridView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.playopus.PlayOpusFragment;
import com.zaltatro.ktv.android.recommend.presenter.RecommendPresenter;
import com.zaltatro.ktv.android.recommend.presenter.RecommendPresenterImpl;
import com.zaltatro.ktv.android.zone.activity.ZoneFragment;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.proto.sing.Rank;

import java.util.ArrayList;
import java.util.List;

public class LBSOpusFragment extends KtvBaseTitleFragment implements
        android.view.View.OnClickListener, LbsOpusView {
    /**
     * Only one of these three grids is visible at a time; each show*Tab method makes its own grid
     * visible and hides the other two.
     */
    private KtvPTRStaggeredGridView girlGridView, boyGridView, newGridView;// 女神、男神、最新列表
    /**
     * Shown in place of the three tab grids when a tab's loaded list is empty; it never pulls to
     * refresh or loads more.
     */
    private KtvPTRStaggeredGridView referralGridView;
    private LbsOpusAdapter girlAdapter, boyAdapter, newAdapter; // 女神、男神、最新列表适配器
    private ReferralAdapter referralAdapter; //推荐的作品
    private RadioButton girlTab, boyTab, newTab;// 女神、男神、最新tab
    private RadioGroup tabGroup = null;
    private LbsLocator locator; // 定位
    /**
     * gridViews, adapters, emptyLayouts and loadingMore are parallel, all indexed 0, 1, 2 in the
     * order girl, boy, new set up in initViews, so every tabIndex from the presenter must be in
     * that range.
     */
    private List<KtvPTRStaggeredGridView> gridViews = new ArrayList<KtvPTRStaggeredGridView>();
    private List<LbsOpusAdapter> adapters = new ArrayList<LbsOpusAdapter>();
    private EmptyLayout[] emptyLayouts = new EmptyLayout[3];
    /**
     * Keeps a second loadMoreOpus request from starting for the same tab; set on pull-up, cleared
     * by onMoreOpusLoaded or onLoadFailed.
     */
    private boolean[] loadingMore = {false, false, false}; // 各列表是否正在加载更多
    private RecommendPresenter presenter = null;
    private ImageLoader imageLoader = null;
    /**
     * Tab checked when the view is created, taken from the RECOMMEND_TYPE argument; it must be 0,
     * 1 or 2, because it indexes both gridViews and the RadioGroup children, so the group's child
     * order has to match the grid order.
     */
    private int selectedTab = 0;

    private void initImageLoader() {
        // All four adapters get this loader in initViews, so it must exist before initViews runs.
        imageLoader = new ImageLoader(getActivity(), "ktv_nearby_list");
    }

    private void releaseImageLoader() {
        imageLoader.cancelAll();
        imageLoader.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed together with the view, and the shared image loader's pending
        // requests are cancelled before it is released.
        presenter.destroy();
        releaseImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ktv_lbs_fragment, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the adapters need the image loader, and initListeners uses the views and
        // adapters that initViews creates.
        initImageLoader();
        initViews(view);
        initPresenter();
        initLocator();
        initListeners();

        //默认选中女神排行
        ((RadioButton) tabGroup.getChildAt(selectedTab)).setChecked(true);
        gridViews.get(selectedTab).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // Location comes first, because a successful fix is what triggers
        // presenter.onLocationReady for the checked tab.
        startLocate();
        presenter.start();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Redraws the tab lists on each resume, then registers this page's location callback on
        // the locator again.
        if (girlAdapter != null)
            girlAdapter.notifyDataSetChanged();
        if (boyAdapter != null)
            boyAdapter.notifyDataSetChanged();
        if (newAdapter != null)
            newAdapter.notifyDataSetChanged();
        initLocator();
    }

    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        // Resets to index 0 whatever selectedTab was, and only once the view and presenter exist;
        // showGirlTab reloads or re-locates tab 0.
        if (isAlive() && presenter != null && tabGroup != null) {
            // RadioGroup 新建就默认选中女神
            ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);

            // 唤起时都默认选中女神排行榜
            showGirlTab();
        }
    }

    /**
     * With a fix, the tab's list is requested at once. Otherwise the tab shows its loading state
     * and location starts, and the success callback loads the tab checked at that time. For
     * example, tapping tab 1 before any fix shows loading on emptyLayouts[1], and the later fix
     * loads tab 1.
     */
    private void loadTab(int tabIndex) {
        if (LbsLocator.getInstance(mActivity).isLocated()) {
            presenter.loadOpusList(tabIndex);
        } else {
            emptyLayouts[tabIndex].showLoading();
            startLocate();
        }
    }

    /**
     * 初始化
     */
    private void initViews(View view) {

        initTitleBar();
        getTitleDelegate().setTitle(getActivity().getString(R.string.ktv_recommend_title));

        tabGroup = (RadioGroup) view.findViewById(R.id.ktv_tab);
        girlTab = (RadioButton) view.findViewById(R.id.tab_girl);
        boyTab = (RadioButton) view.findViewById(R.id.tab_boy);
        newTab = (RadioButton) view.findViewById(R.id.tab_new);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the field keeps its current value, which starts at 0.
            selectedTab = getArguments().getInt("RECOMMEND_TYPE", 0);
        }

        // 相关列表组件
        girlGridView = (KtvPTRStaggeredGridView) view.findViewById(R.id.ktv_recommend_grid_girl);
        boyGridView = (KtvPTRStaggeredGridView) view.findViewById(R.id.ktv_recommend_grid_boy);
        newGridView = (KtvPTRStaggeredGridView) view.findViewById(R.id.ktv_recommend_grid_new);

        girlGridView.setVisibility(View.GONE);
        boyGridView.setVisibility(View.GONE);
        newGridView.setVisibility(View.GONE);

        // The fragment instance can outlive its view, so the lists are cleared before refilling;
        // otherwise a recreated view would push indices 0 to 2 onto stale grids.
        gridViews.clear();
        gridViews.add(girlGridView);
        gridViews.add(boyGridView);
        gridViews.add(newGridView);

        girlGridView.setLoadMoreEnable(true);
        boyGridView.setLoadMoreEnable(true);
        newGridView.setLoadMoreEnable(true);

        // Added to the referral grid as a header, so it appears above the referral items.
        View herderView = LayoutInflater.from(mActivity).inflate(R.layout.ktv_lbs_opus_empty_layout, null);
        referralGridView = (KtvPTRStaggeredGridView) view.findViewById(R.id.ktv_recommend_opus_list);
        referralGridView.addHeaderView(herderView);
        referralGridView.setVisibility(View.GONE);
        referralGridView.setLoadMoreEnable(false);
        referralGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        referralAdapter = new ReferralAdapter(mActivity, imageLoader);
        referralGridView.setAdapter(referralAdapter);

        girlAdapter = new LbsOpusAdapter(mActivity, imageLoader, 0);
        boyAdapter = new LbsOpusAdapter(mActivity, imageLoader, 0);
        newAdapter = new LbsOpusAdapter(mActivity, imageLoader, 1);

        adapters.clear();
        adapters.add(girlAdapter);
        adapters.add(boyAdapter);
        adapters.add(newAdapter);

        girlGridView.setAdapter(girlAdapter);
        boyGridView.setAdapter(boyAdapter);
        newGridView.setAdapter(newAdapter);
        // Each EmptyLayout wraps its grid and starts out loading; later calls switch it to error
        // or empty.
        emptyLayouts[0] = new EmptyLayout(mActivity, girlGridView);
        emptyLayouts[0].showLoading();
        emptyLayouts[1] = new EmptyLayout(mActivity, boyGridView);
        emptyLayouts[1].showLoading();
        emptyLayouts[2] = new EmptyLayout(mActivity, newGridView);
        emptyLayouts[2].showLoading();
    }

    @Override
    public void onClick(View v) {
        // Each tab click logs an event and then switches tabs, and every switch calls loadTab, so
        // re-tapping a tab reloads it or re-locates.
        int id=v.getId();
        if (id == R.id.tab_girl) {
            KtvStatistics.onEvent(mActivity, "ktv_enter_most_popular");
            showGirlTab();
        } else if (id == R.id.tab_boy) {
            KtvStatistics.onEvent(mActivity, "ktv_enter_my_nearest");
            showBoyTab();
        } else if (id == R.id.tab_new) {
            KtvStatistics.onEvent(mActivity, "ktv_enter_latest_upload");
            showNewTab();
        }
    }

    /**
     * 显示最新Tab
     */
    private void showNewTab() {
        // The request or location is started before the grid is shown; resetToTop scrolls the
        // newly shown list back to its first item.
        loadTab(2);
        newGridView.setVisibility(View.VISIBLE);
        newGridView.getRefreshableView().resetToTop();
        girlGridView.setVisibility(View.GONE);
        boyGridView.setVisibility(View.GONE);
    }

    /**
     * 显示男Tab
     */
    private void showBoyTab() {
        loadTab(1);
        boyGridView.setVisibility(View.VISIBLE);
        boyGridView.getRefreshableView().resetToTop();
        girlGridView.setVisibility(View.GONE);
        newGridView.setVisibility(View.GONE);
    }

    /**
     * 显示女Tab
     */
    private void showGirlTab() {
        loadTab(0);
        girlGridView.setVisibility(View.VISIBLE);
        girlGridView.getRefreshableView().resetToTop();
        boyGridView.setVisibility(View.GONE);
        newGridView.setVisibility(View.GONE);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        girlTab.setOnClickListener(this);
        boyTab.setOnClickListener(this);
        newTab.setOnClickListener(this);

        // Each listener is bound to its grid's index: pulling down re-locates, and pulling up asks
        // for the next page of that tab.
        girlGridView.setOnRefreshListener(new PageRefreshListener(0));
        boyGridView.setOnRefreshListener(new PageRefreshListener(1));
        newGridView.setOnRefreshListener(new PageRefreshListener(2));

        // One callback serves all four adapters and opens either the player's zone page or the
        // opus play page.
        OpusCallback callback = new OpusCallback() {

            @Override
            public void onPlayerClick(long playerId) {
                Bundle bundle = new Bundle();
                // The long id is narrowed to int here, so only its low 32 bits go into the bundle.
                bundle.putInt("zone_player_id", (int) playerId);
                bundle.putBoolean("flag_new_instance", true);
                startFragment(ZoneFragment.class, bundle);
            }

            @Override
            public void onOpusClick(long opusId, String opusName) {
                Bundle bundle = new Bundle();
                bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
                bundle.putString("PLAY_OPUS_NAME_KEY", opusName);
                startFragment(PlayOpusFragment.class, bundle);
            }
        };
        girlAdapter.setOpusCallback(callback);
        boyAdapter.setOpusCallback(callback);
        newAdapter.setOpusCallback(callback);
        referralAdapter.setOpusCallback(callback);
        /**
         * 重新加载
         */
        emptyLayouts[0].setErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayouts[0].showLoading();

                // Both branches end up locating again. When there is no fix, loadTab takes its
                // else path and calls startLocate itself; when there is a fix, startLocate is
                // called directly. A successful fix then loads the checked tab.
                if (!LbsLocator.getInstance(mActivity).isLocated()) {
                    loadTab(0);
                } else {
                    startLocate();
                }
            }
        });
        emptyLayouts[1].setErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayouts[1].showLoading();

                // Same retry path as tab 0, for tab 1.
                if (!LbsLocator.getInstance(mActivity).isLocated()) {
                    loadTab(1);
                } else {
                    startLocate();
                }
            }
        });
        emptyLayouts[2].setErrorViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyLayouts[2].showLoading();

                // Same retry path as tab 0, for tab 2.
                if (!LbsLocator.getInstance(mActivity).isLocated()) {
                    loadTab(2);
                } else {
                    startLocate();
                }
            }
        });
        // Image requests pause while a grid flings and resume when it is idle or being dragged;
        // the referral grid does not get this listener.
        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (SCROLL_STATE_FLING == scrollState) {
                    imageLoader.pause();
                } else {
                    imageLoader.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        };
        girlGridView.setOnScrollListener(listener);
        boyGridView.setOnScrollListener(listener);
        newGridView.setOnScrollListener(listener);
    }

    private void initPresenter() {
        // The presenter receives this fragment as its view and the same arguments that choose the
        // starting tab.
        presenter = new RecommendPresenterImpl(mActivity, this, getArguments());
    }

    private void initLocator() {
        locator = LbsLocator.getInstance(mActivity);
        // The callbacks return early once the fragment is no longer alive, so a late location
        // result does not touch a torn-down view.
        LocationModels.LocationCallback mlistener = new LocationModels.LocationCallback() {

            @Override
            public void onSuccess(LocationModels.LocationInfo info, int result) {
                if (!isAlive()) return;
                loadCheckedTab();
            }

            @Override
            public void onFailure(int resultCode) {
                if (!isAlive()) return;
                // Stays 0 when no tab is checked.
                int index = 0;
                int id = tabGroup.getCheckedRadioButtonId();

                if (id == R.id.tab_girl) {
                    index = 0;
                } else if (id == R.id.tab_boy) {
                    index = 1;
                } else if (id == R.id.tab_new) {
                    index = 2;
                }

                // 定位失败之后，如果列表中有数据，就toast提醒用位置服务有问题，或者网络连不上
                if (adapters.get(index).isEmpty()) {
                    showLocationError(resultCode, index);
                } else {
                    if (resultCode == 0 || resultCode == 63) {
                        ToastUtils.show(mActivity, getResources().getString(
                                R.string.lbs_error_network));
                    } else {
                        ToastUtils.show(mActivity, getResources().getString(R.string.lbs_error_location_not_open) + resultCode);
                    }
                }
                // Stops the pull-to-refresh indicator of the checked grid, whichever branch ran.
                completeRefresh(index);
            }
        };
        locator.setListener(mlistener);
    }

    /** The locator keeps one listener, which its other users replace, so this page's is set again first. */
    private void startLocate() {
        initLocator();
        locator.startLocate();
    }

    private void loadCheckedTab() {
        // When no tab is checked, nothing is loaded.
        int id = tabGroup.getCheckedRadioButtonId();

        if (id == R.id.tab_girl) {
            presenter.onLocationReady(0);
        } else if (id == R.id.tab_boy) {
            presenter.onLocationReady(1);
        } else if (id == R.id.tab_new) {
            presenter.onLocationReady(2);
        }
    }

    /**
     * 显示错误信息
     *
     * @param resultCode
     */
    private void showLocationError(int resultCode, int tabIndex) {
        // Codes 68, 63 and 167 show the network message and all other codes the not-open message;
        // both use the same drawable. Note that code 0 falls into the second group here, unlike
        // the toast in onFailure.
        if (resultCode == 68
                || resultCode == 63
                || resultCode == 167) {
            emptyLayouts[tabIndex].setErrorMessage(getResources().getString(R.string.lbs_error_network));
            emptyLayouts[tabIndex].setErrorDrawable(R.drawable.ktv_lbs_no_location);
        } else {
            emptyLayouts[tabIndex].setErrorMessage(getResources().getString(
                    R.string.lbs_error_location_not_open));
            emptyLayouts[tabIndex].setErrorDrawable(R.drawable.ktv_lbs_no_location);
        }
        emptyLayouts[tabIndex].showError();
    }

    /**
     * Builds the arguments that initViews reads as the starting tab and that the presenter also
     * receives.
     */
    public static Bundle createArguments(int singerType) {
        Bundle args = new Bundle();
        args.putInt("RECOMMEND_TYPE", singerType);
        return args;
    }

    @Override
    public void onOpusListLoaded(int tabIndex, List<Rank.LBSOpus> opusList) {
        // The new list replaces the old one. A page shorter than 50 marks the end, so 37 items
        // stop load-more while exactly 50 allow another page. An empty result switches the page to
        // the referral list; a non-empty one hides the referral list but does not make this tab's
        // grid visible again.
        completeRefresh(tabIndex);
        adapters.get(tabIndex).setData(opusList);
        gridViews.get(tabIndex).setLoadMoreFinish(opusList.size() < 50);
        if(adapters.get(tabIndex).isEmpty()){
            showReferralList();
            return;
        }
        referralGridView.setVisibility(View.GONE);
    }

    /**
     * All three grids are hidden and all three empty layouts show their empty state, whichever tab
     * came back empty.
     */
    private void showReferralList(){
        gridViews.get(0).setVisibility(View.GONE);
        gridViews.get(1).setVisibility(View.GONE);
        gridViews.get(2).setVisibility(View.GONE);
        emptyLayouts[0].showEmpty();
        emptyLayouts[1].showEmpty();
        emptyLayouts[2].showEmpty();
        referralGridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMoreOpusLoaded(int tabIndex, List<Rank.LBSOpus> opusList) {
        // Adds the page after the loaded items; the same 50-item rule decides whether more pages
        // can load.
        adapters.get(tabIndex).appendData(opusList);
        gridViews.get(tabIndex).setLoadMoreFinish(opusList.size() < 50);
        loadingMore[tabIndex] = false;
    }

    @Override
    public void onLoadError(int tabIndex, String alertMessage) {
        completeRefresh(tabIndex);

        // Used when the presenter passes no message, whether it is null or empty.
        final String NETWORK_ERROR_MESSAGE = "网络连接出错，点击屏幕重试";

        // The locationError text marks a location problem, so the error shown is based on the
        // locator's last result code rather than on the message.
        if (TextUtils.equals(alertMessage, "locationError")) {
            int resultCode = LbsLocator.getInstance(mActivity).getResultCode();
            showLocationError(resultCode, tabIndex);
        } else {
            emptyLayouts[tabIndex]
                    .setErrorDrawable(R.drawable.icon_network_error);
            emptyLayouts[tabIndex]
                    .setErrorMessage(!TextUtils.isEmpty(alertMessage) ? alertMessage : NETWORK_ERROR_MESSAGE);
            emptyLayouts[tabIndex].showError();
        }
    }

    @Override
    public void onLoadFailed(int tabIndex) {
        // Only a toast is shown; the list and its empty layout stay as they were, and the
        // load-more flag is cleared so a later pull-up can retry.
        completeRefresh(tabIndex);
        loadingMore[tabIndex] = false;
        String alertMessage = "数据加载失败";

        if (!DeviceUtils.isNetworkAvailable(mActivity)) {
            alertMessage = "数据加载失败，似乎没有网络哦";
        }
        ToastUtils.show(mActivity, alertMessage);
    }

    @Override
    public void onReferralLoaded(List<Rank.ReferralOpus> referralList) {
        // A null or empty list is ignored, so the referral grid keeps whatever it showed before.
        if(!CollectionUtils.isEmpty(referralList)){
            referralAdapter.setData(referralList);
        }
    }

    /**
     * Stops the pull-to-refresh indicator of that tab's grid.
     */
    public void completeRefresh(int tabIndex) {
        gridViews.get(tabIndex).onRefreshComplete();
    }

    /**
     * 刷新监听
     *
     */
    private class PageRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        /**
         * Fixed when the listener is created, so each grid always refreshes its own tab.
         */
        private int tabIndex;

        private PageRefreshListener(int i) {
            tabIndex = i;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down does not reload directly; it re-locates, and a successful fix reloads the
            // checked tab, which is the visible one.
            startLocate();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // With no network, the page is not requested; onLoadFailed shows a toast, clears the
            // flag and completes the refresh.
            if (!DeviceUtils.isNetworkAvailable(mActivity)) {
                onLoadFailed(tabIndex);
                return;
            }
            // While a page for this tab is in flight, further pull-ups are ignored.
            if (!loadingMore[tabIndex]) {
                presenter.loadMoreOpus(tabIndex);
                loadingMore[tabIndex] = true;
            }
        }
    }
}
