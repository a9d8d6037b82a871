/*
 * Runs two searches side by side for one keyword and shows their results on one screen. The
 * catalogue keyword search fills songAdapter in the header list and is paged by the more button.
 * The network library search fills songListAdapter, 20 items a page, and is paged by pull-up. The
 * search button, the Enter key and a history entry each reset both page counters and both done
 * flags, then performSearch saves the keyword to history and fires both requests. Callbacks can
 * arrive in either order, so each one shows the no-result list (the no-result header above the hot
 * songs loaded at start) only once the other search is done and also empty. A failed page request
 * steps its own counter back.
 */
package com.zaltatro.ktv.android.song.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.common.filemanager.entity.DownloadState;
import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ListViewCompat;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.adapter.listener.OnDownloadActionListener;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.widget.KtvClearEditText;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.song2.TopSongListRequest;
import com.zaltatro.ktv.android.protocol.keyword.SongKeywordProtocol;
import com.zaltatro.ktv.android.protocol.search.SearchSongProtocol;
import com.zaltatro.ktv.android.protocol.search.entity.SearchSongItem;
import com.zaltatro.ktv.android.song.adapter.SongAdapter;
import com.zaltatro.ktv.android.song.adapter.SongListAdapter;
import com.zaltatro.ktv.android.song.view.SearchHistoryView;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.song.Newsongs;
import com.zaltatro.proto.sing.song.Songs;

import java.util.List;

/**
 * 搜索点歌
 */
public class SearchSongFragment extends KtvBaseTitleFragment {
    private ImageView searchButton;// 搜索图标
    private KtvClearEditText searchEditText;// 搜索输入框
    /**
     * Inner EditText of searchEditText, taken in initViews; text, focus and keyboard calls all go
     * through it.
     */
    private EditText editText;// 搜索输入框
    private KtvPullToRefreshListView pullToRefreshListView;// 网络歌曲列表
    /**
     * Shows catalogue keyword results from songAdapter; its item clicks open the song detail page.
     */
    private ListView headerListView;// 头部列表
    private SongAdapter songAdapter;// 点歌检索列表适配器
    /**
     * Adapter of the pull-to-refresh list body; holds network library results as SearchSongItem
     * pages.
     */
    private SongListAdapter songListAdapter;
    /**
     * Fallback list shown when both searches come back empty; its first row is the no-result
     * header, so its positions run one ahead of resultAdapter.
     */
    private ListViewCompat resultListView;
    private SongAdapter resultAdapter;// 热门歌曲列表适配器

    /**
     * Hot songs from the top list request; once non-empty, loadHotSongs only scrolls
     * resultListView to the top instead of requesting again.
     */
    private List<Songs.Song> hotSongs;
    /**
     * Starts at 1 for a new search; the more button adds one and a failed later page subtracts
     * one, so it never drops below 1.
     */
    private int songPage = 1;// 当前检索点歌的页数
    private int searchPage = 1;// 搜索网络歌库的页码
    private View loadingView;// 搜索中的进度条布局
    private View moreButton;// 2个头部项目中的更多按钮
    private View loadingLayout;// 正在加载更多
    private boolean songSearchDone = false;// 已完成检索点歌 (只有当检索完成2种检索时,才判断列表是否为空)
    private boolean keywordSearchDone = false;// 已完成网络歌库检索
    /**
     * Trimmed text captured when a search starts; paging reuses it, so editing the box without
     * searching again doesn't change later pages.
     */
    private String keyword;// 搜索关键字

    private View p2pSearchTip;// 网络歌库提示界面
    private View pinnedHeader;
    /**
     * Used only to post the delayed keyboard show in onFragmentResume.
     */
    private Handler handler = new Handler();
    private SearchHistoryView historyView;// 搜索历史
    private List<String> singerNameHistory;// 歌手名历史
    private List<String> searchKeyHistory;// 搜索关键字历史
    /**
     * Together with hasSongClicked, decides in onFragmentPause whether the no-sing statistics
     * event is sent.
     */
    private boolean hasSearchResult = false;// 是否有搜索结果
    private boolean hasSongClicked = false;// 是否点歌或演唱过

    @Override
    public void finish() {
        // The soft keyboard is closed before the base finish runs.
        InputMethodUtils.closeSoftInput(mActivity);
        super.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_search_song_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners(view);
        loadHotSongs();
        singerNameHistory = KtvDataStore.getStringList("keySingerNameHistory");
        searchKeyHistory = KtvDataStore.getStringList("keySearchKeyHistory");
        historyView.setSingerNameHistory(singerNameHistory);
        historyView.setSearchKeyHistory(searchKeyHistory);
        KtvStatistics.onEvent(mActivity, "ktv_enter_search_page");
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        editText.requestFocus();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodUtils.showSoftInput(getActivity(), editText);
            }
        }, 100);
        if (resultAdapter != null && resultAdapter.getCount() > 0) {
            resultAdapter.refresh();
        }
        if (songAdapter != null && songAdapter.getCount() > 0) {
            songAdapter.refresh();
        }
        if (songListAdapter != null && songListAdapter.getCount() > 0) {
            songListAdapter.refresh();
        }
    }

    @Override
    protected void onSkinChanged(int type) {
        super.onSkinChanged(type);
        if (type == 2 || type == 0) {
            songAdapter.notifyDataSetChanged();
            songListAdapter.notifyDataSetChanged();
        }
    }

    private void setListeners(View view) {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 搜索按钮点击
                // A new search resets both counters and both done flags, so the empty-result
                // checks in the callbacks wait for two fresh answers.
                songPage = 1;
                searchPage = 1;
                songSearchDone = false;
                keywordSearchDone = false;
                keyword = editText.getText().toString().trim();
                performSearch();
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListViewCompat>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListViewCompat> refreshView) {
                // searchSongs rolls this back if the page fails.
                searchPage += 1;
                searchSongs(keyword);
            }
        });

        headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The position is used as is against songAdapter; a null item opens nothing.
                Songs.Song song = (Songs.Song) songAdapter.getItem(position);

                if (song != null) {
                    startFragment(SongDetailFragment.class, SongDetailFragment.createArguments(song));
                }
            }
        });
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Network results have no detail page, so a click only shows a toast.
                ToastUtils.show(mActivity, "网络来源的伴奏，暂无单曲排行");
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // 第一项是无结果的头部视图
                if (isLoading || position < 1) {
                    return;
                }

                // Subtract one to skip the no-result header, so position 1 maps to the first hot
                // song.
                Songs.Song song = (Songs.Song) resultAdapter.getItemAt(position - 1);

                startFragment(SongDetailFragment.class, SongDetailFragment.createArguments(song));
            }

        });

        getTitleDelegate().getMenuView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is closed before the menu opens so the two don't overlap.
                InputMethodUtils.closeSoftInput(mActivity);
                showMenu(true);
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Enter is consumed on both down and up so the edit text doesn't handle it itself,
                // but the search fires only on down, once per press.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:// 搜索关键词
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            searchButton.performClick();
                        }
                        result = true;
                        break;
                }
                return result;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next catalogue page: the loading row replaces the more button until the callback
                // hides it and decides whether the button shows again.
                songPage += 1;
                loadingLayout.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
                searchKeyword(keyword);
            }
        });

        // An empty listener still makes the loading row clickable, so taps on it are consumed and
        // do nothing.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchEditText.setOnTextCleanListener(new KtvClearEditText.OnTextCleanListener() {
            @Override
            public void onTextClean() {
                // Clearing the box reads the saved history again and shows it over hidden result
                // lists; the keyword, page counters and adapters stay as they were.
                searchKeyHistory = KtvDataStore.getStringList("keySearchKeyHistory");
                historyView.setSearchKeyHistory(searchKeyHistory);
                historyView.show();
                pullToRefreshListView.setVisibility(View.GONE);
                pinnedHeader.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
            }
        });

        historyView.setOnHistoryActionListener(new SearchHistoryView.OnHistoryActionListener() {
            @Override
            public void onHistoryClick(String key) {
                // Same reset as the search button, and the chosen entry is also written into the
                // box.
                songPage = 1;
                searchPage = 1;
                songSearchDone = false;
                keywordSearchDone = false;
                keyword = key;
                editText.setText(key);
                performSearch();
            }

            @Override
            public void onHistoryClear() {
                // Clears both the stored list and the local copy before handing the now empty list
                // to the history view.
                KtvDataStore.clearValue("keySearchKeyHistory");
                searchKeyHistory.clear();
                historyView.setSearchKeyHistory(searchKeyHistory);
                ToastUtils.show(mActivity, "历史记录已清除");
            }
        });

        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The pinned header copies p2pSearchTip: it shows only when the list isn't at its
                // first item and the tip's top edge in the window has reached the list's top. For
                // example, with the list top at y=300 and the tip scrolled to y=280, 280 <= 300,
                // so it shows; at y=320 it hides.
                if (firstVisibleItem == 0) {
                    pinnedHeader.setVisibility(View.GONE);
                } else {
                    int[] pinnedLocation = new int[2];
                    p2pSearchTip.getLocationInWindow(pinnedLocation);
                    int[] locationInWindow = new int[2];
                    pullToRefreshListView.getLocationInWindow(locationInWindow);
                    if (pinnedLocation[1] <= locationInWindow[1]) {
                        pinnedHeader.setVisibility(View.VISIBLE);
                        pinnedHeader.bringToFront();
                    } else {
                        pinnedHeader.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initViews(View view) {
        // Builds the title, both search lists, the no-result list and the hidden status views;
        // every one of them starts hidden except the edit text.
        initTitleBar();
        getTitleDelegate().setTitle("搜索");
        searchButton = (ImageView) view.findViewById(R.id.ktv_btn_search);
        searchEditText = (KtvClearEditText) view.findViewById(R.id.ktv_search_song_edit_text);
        editText = searchEditText.getEditText();
        pullToRefreshListView = (KtvPullToRefreshListView) view.findViewById(R.id.list_view);
        // Pull gestures are off; network paging uses the load-more footer enabled here, which
        // searchSongs turns off after a short or empty page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setLoadMoreEnable(true);
        View herderView1 = LayoutInflater.from(mActivity).inflate(
                R.layout.ktv_search_song_herder_list, null);
        View herderView2 = LayoutInflater.from(mActivity).inflate(R.layout.ktv_search_song_herder_btn,
                null);
        // The two inflated layouts become headers above the network rows of songListAdapter.
        pullToRefreshListView.addHeaderView(herderView1);
        pullToRefreshListView.addHeaderView(herderView2);
        headerListView = (ListView) view.findViewById(R.id.ktv_header_list_view);
        songAdapter = new SongAdapter(this);
        songListAdapter = new SongListAdapter(this);
        pullToRefreshListView.setAdapter(songListAdapter);
        headerListView.setAdapter(songAdapter);
        pullToRefreshListView.setVisibility(View.GONE);
        ListViewUtils.setup(pullToRefreshListView.getRefreshableView());
        resultListView = (ListViewCompat) view.findViewById(R.id.ktv_list_view);
        // The no-result header is added before setAdapter, which is why clicks on this list
        // subtract one.
        resultListView.addHeaderView(LayoutInflater.from(mActivity).inflate(
                R.layout.ktv_search_no_result_view, null));
        resultListView.setVisibility(View.GONE);
        resultAdapter = new SongAdapter(this);
        resultListView.setAdapter(resultAdapter);

        loadingView = view.findViewById(R.id.ktv_loading_view);
        loadingView.setVisibility(View.GONE);
        editText.requestFocus();

        moreButton = view.findViewById(R.id.ktv_search_song_more_btn);
        moreButton.setVisibility(View.GONE);
        p2pSearchTip = view.findViewById(R.id.ktv_p2p_search_tip);
        p2pSearchTip.setVisibility(View.GONE);
        loadingLayout = view.findViewById(R.id.ktv_search_song_loading_layout);
        loadingLayout.setVisibility(View.GONE);

        historyView = new SearchHistoryView(mActivity, view);
        pinnedHeader = view.findViewById(R.id.ktv_p2p_search_pinned_header);
        pinnedHeader.setVisibility(View.GONE);

        // Any download action in either search list marks a song as picked, which suppresses the
        // no-sing event in onFragmentPause; hot songs in resultAdapter get no such listener.
        songAdapter.setOnDownloadActionListener(new OnDownloadActionListener() {
            @Override
            public void onDownloadAction(View btn, SongInfo songInfo, DownloadState downloadStatus) {
                hasSongClicked = true;
            }
        });

        songListAdapter.setOnDownloadActionListener(new OnDownloadActionListener() {
            @Override
            public void onDownloadAction(View btn, SongInfo songInfo, DownloadState downloadStatus) {
                hasSongClicked = true;
            }
        });
    }

    @Override
    protected void onDownloadInfoChanged(KtvDownloadInfo ktvDownloadInfo) {
        super.onDownloadInfoChanged(ktvDownloadInfo);
        songAdapter.updateDownloadInfo(pullToRefreshListView.getRefreshableView(), ktvDownloadInfo);
        resultAdapter.updateDownloadInfo(resultListView, ktvDownloadInfo);
        songListAdapter.updateDownloadInfo(pullToRefreshListView.getRefreshableView(), ktvDownloadInfo);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        InputMethodUtils.hideSoftInput(getActivity(), editText);
        // 进入有结果的搜索界面后返回,且不点歌曲不点击演唱时计算
        if (hasSearchResult && !hasSongClicked) {
            KtvStatistics.onEvent(mActivity, "ktv_enter_search_notsing");
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        InputMethodUtils.hideSoftInput(getActivity(), editText);
    }

    public void performSearch() {
        // An empty keyword only shows a toast; nothing is requested or saved.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(mActivity, "请输入搜索关键字");
        } else {
            pinnedHeader.setVisibility(View.GONE);
            historyView.hide();
            // The keyword is added to the stored history with a limit argument of 10, and the
            // returned list replaces the local copy.
            searchKeyHistory = KtvDataStore.addStringToList("keySearchKeyHistory", keyword, 10);
            // On a first page both search adapters are cleared and only the spinner shows until a
            // callback decides what to show.
            if (songPage == 1) {
                loadingView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.GONE);
                pinnedHeader.setVisibility(View.GONE);
                songAdapter.clear();
                songListAdapter.clear();
            }
            InputMethodUtils.hideSoftInput(getActivity(), editText);
            // Both requests go out together and either may finish first; the done flags let the
            // later one judge emptiness.
            searchKeyword(keyword);
            searchSongs(keyword);
        }
    }

    /**
     * 搜索网络歌库
     */
    private void searchSongs(String keyword) {
        final SearchSongProtocol protocol = new SearchSongProtocol(mActivity);
        // Page size 20 also serves below as the test for a full page.
        protocol.search(keyword, searchPage, 20, new SearchSongProtocol.SearchCallback() {

            @Override
            public void onSuccess(List<SearchSongItem> list) {
                historyView.hide();
                keywordSearchDone = true;
                // An empty page turns load-more off. On page 1, the no-result list appears only if
                // the catalogue search is already done and empty; otherwise the catalogue callback
                // makes that call.
                if (CollectionUtils.isEmpty(list)) {
                    pullToRefreshListView.setLoadMoreEnable(false);
                    if (searchPage == 1) {// 首次检索,且无结果
                        if (songSearchDone && songAdapter.isEmpty()) {// 已完成两种检索
                            resultListView.setVisibility(View.VISIBLE);
                            pullToRefreshListView.setVisibility(View.GONE);
                            pinnedHeader.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);// 确保界面隐藏
                        }
                        p2pSearchTip.setVisibility(View.GONE);
                        pinnedHeader.setVisibility(View.GONE);
                    }
                } else {// 查询有结果,显示界面,处理相关逻辑
                    hasSearchResult = true;
                    loadingView.setVisibility(View.GONE);
                    p2pSearchTip.setVisibility(View.VISIBLE);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    // A full page of 20 suggests there may be another; a page of, say, 13 turns
                    // load-more off.
                    pullToRefreshListView.setLoadMoreEnable(list.size() == 20);// 是否有下一页
                    // Page 1 replaces the data and scrolls to the top; later pages append.
                    if (searchPage == 1) {
                        songListAdapter.setData(list);
                        pullToRefreshListView.setSelection(0);
                    } else {
                        songListAdapter.appendData(list);
                    }
                    updateEmptyView();
                }
            }

            @Override
            public void onFailure(String error, ErrorType errorType) {
                // The done flag is still set on failure, so the catalogue callback can decide the
                // empty state. Empty error text is replaced with a default message.
                keywordSearchDone = true;
                if (TextUtils.isEmpty(error)) {
                    error = "数据加载失败";
                }
                ToastUtils.show(mActivity, error);
                // A failed later page steps the counter back so the next pull-up retries it; for
                // example, pull-up to page 3 fails, searchPage returns to 2, and the next pull-up
                // asks for 3 again.
                if (searchPage == 1 && songSearchDone && songAdapter.isEmpty()) {
                    resultListView.setVisibility(View.VISIBLE);
                    pullToRefreshListView.setVisibility(View.GONE);
                    pinnedHeader.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                } else if (searchPage > 1) {
                    searchPage -= 1;
                }
                LogUtils.debug("p2p search error :" + error);
            }
        });
    }

    // 歌库提示界面
    private void updateEmptyView() {
        // Passes the protocol's static search state to the adapter, and hides the tip and the
        // pinned header when there are no network rows.
        songListAdapter.setSearchState(SearchSongProtocol.searchState);

        if (songListAdapter.isEmpty()) {
            p2pSearchTip.setVisibility(View.GONE);
            pinnedHeader.setVisibility(View.GONE);
        }
    }

    /**
     * 点歌检索
     *
     * @param keyword 歌曲名或歌手名关键词
     */
    private void searchKeyword(String keyword) {
        SongKeywordProtocol protocol = new SongKeywordProtocol(mActivity);
        // Requests page songPage of catalogue matches for the keyword.
        protocol.request(keyword, songPage, new SongKeywordProtocol.SongKeywordCallback() {

            @Override
            public void onSuccess(Songs.RespSongKeyword object) {
                historyView.hide();
                songSearchDone = true;
                // The success path runs when page 1 has songs, or for any later page even if it is
                // empty.
                if ((object != null && object.getSongPager() != null && !CollectionUtils
                        .isEmpty(object.getSongPager().getSongList())) || songPage != 1) {
                    loadingView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    // The pager's page number and page count decide the more button; page 2 of 5
                    // shows it, page 5 of 5 hides it.
                    int index = object.getSongPager().getSongPageNo();
                    int count = object.getSongPager().getSongPage();

                    moreButton.setVisibility(index < count ? View.VISIBLE : View.GONE);
                    hasSearchResult = true;
                    // The statistics event gets "1" on a hit and "0" on a miss or a failure.
                    KtvStatistics.onEvent(mActivity, "ktv_keyword_search", "1");
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    if (songPage > 1) {
                        songAdapter.appendData(object.getSongPager().getSongList());
                    } else {
                        songAdapter.setData(object.getSongPager().getSongList());
                        pullToRefreshListView.setSelection(0);
                    }
                    updateEmptyView();
                } else {
                    // Mirrors the network side: the no-result list shows only when the network
                    // search is done and has no rows.
                    if (keywordSearchDone && songListAdapter.isEmpty()) {
                        resultListView.setVisibility(View.VISIBLE);
                        pullToRefreshListView.setVisibility(View.GONE);
                        pinnedHeader.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);// 确保界面隐藏
                    }
                    moreButton.setVisibility(View.GONE);
                    KtvStatistics.onEvent(mActivity, "ktv_keyword_search", "0");
                }

            }

            @Override
            public void onFailure(String error, ErrorType errorType) {
                // Marked done even on failure so the network callback can judge emptiness; the
                // offline toast shows only without a network, and server errors show the server's
                // own message.
                songSearchDone = true;
                if (!DeviceUtils.isNetworkAvailable(mActivity)) {
                    ToastUtils.show(mActivity, "网络状况不佳, 请联网重试");
                }
                loadingView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // Steps a failed later page back so the more button asks for it again.
                if (songPage > 1) {
                    songPage -= 1;
                }
                // With songs already listed, the more button comes back so the page can be
                // retried.
                if (songAdapter.getCount() > 0) {
                    moreButton.setVisibility(View.VISIBLE);
                }
                KtvStatistics.onEvent(mActivity, "ktv_keyword_search", "0");
                if (errorType == ErrorType.server) {
                    ToastUtils.show(mActivity, error);
                }
            }
        });
    }

    private void loadHotSongs() {
        // Cached hot songs only scroll back to the top. Otherwise the top list is requested and
        // resultAdapter is filled only on a non-empty reply; an empty reply leaves it untouched,
        // and a failure only shows a toast.
        if (CollectionUtils.isNotEmpty(hotSongs)) {
            resultListView.setSelection(0);
        } else {
            TopSongListRequest protocol = new TopSongListRequest(getActivity());
            protocol.queryTopSongs(new TopSongListRequest.TopSongListCallback() {
                @Override
                public void onSuccess(Newsongs.RespSongTopList object) {
                    if (object != null && object.getSongListCount() > 0) {
                        hotSongs = object.getSongListList();
                        resultAdapter.setData(hotSongs);
                    }
                }

                @Override
                public void onFailure(String error, ErrorType errorType) {
                    ToastUtils.show(mActivity, error);
                }

            });
        }
    }
}
