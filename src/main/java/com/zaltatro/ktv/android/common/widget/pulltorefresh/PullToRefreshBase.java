/*
 * Stacks three children vertically. First is a header whose height is set by hand. Next is a frame
 * taking the space left, which holds the list and any empty view. Last is a footer that stays
 * hidden until more loads. onInterceptTouchEvent takes a downward drag that starts with the list
 * at its top. onTouchEvent then grows the header to half the finger's travel and starts a refresh
 * on release past refreshHeight. The scroll listener the class installs on the list calls loadMore
 * when the last row shows during a scroll. While refreshing or loading more, no gesture or load
 * starts until onRefreshComplete clears both.
 */
package com.zaltatro.ktv.android.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.ktv.R;

/**
 * A list that refreshes when pulled down from its top and loads more when scrolled to its end.
 * Above the list a header shows the pull and the refresh; below it a footer shows the loading of
 * more. The page hears of both through an {@link OnRefreshListener2} and ends either with
 * {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /** Which pulls refresh: pulling down from the top is on in PULL_FROM_START and BOTH. */
    public enum Mode {
        /**
         * Only canPullDown is read; loading more is gated by loadMoreEnable and not by the mode.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        /** The list was pulled down from its top and released: refresh it. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** The list was scrolled to its end: load more. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final FrameLayout contentFrame;
    private final View header;
    private final TextView headerText;
    private final View headerProgress;
    private final View footer;
    private final int touchSlop;
    /**
     * The halved pull distance at which a release starts a refresh, and also the header height
     * kept while refreshing.
     */
    private final int refreshHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean loadMoreEnable;
    private boolean loadMoreFinish;
    private int defaultSize;
    /**
     * Separate flags for the two kinds of work; either one blocks pulls and loadMore, and
     * isRefreshing reports either.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * The y of the gesture's down event, used by both touch methods as the baseline for the pull
     * distance.
     */
    private float initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = getResources().getDimensionPixelSize(R.dimen.ktv_ptr_refresh_height);

        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.ktv_ptr_header, this, false);
        headerText = (TextView) header.findViewById(R.id.ktv_ptr_header_text);
        headerProgress = header.findViewById(R.id.ktv_ptr_header_progress);
        // A height of 0 hides the header until setHeaderHeight grows it.
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        contentFrame = new FrameLayout(context);
        refreshableView = createRefreshableView(context);
        contentFrame.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the frame all the space left by the header and footer, so
        // the list shrinks as the header grows.
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        footer = inflater.inflate(R.layout.ktv_ptr_footer, this, false);
        footer.setVisibility(GONE);
        addView(footer);

        // Takes the list's single scroll listener slot. A caller's listener goes through this
        // class's setOnScrollListener and is called from here before the load check.
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
                // Calls from onScroll while the state is idle never load. The end is reached when
                // first + visible >= total, for example 10 + 5 >= 15.
                if (scrollState != SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    /** Makes the list this view holds. */
    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    /** Whether scrolling to the end loads more. */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** Whether everything is loaded, so scrolling to the end loads no more. */
    public void setLoadMoreFinish(boolean finish) {
        loadMoreFinish = finish;
    }

    /** The fewest items (a page) the list must hold before scrolling to its end loads more. */
    public void setDefaultSize(int size) {
        defaultSize = size;
    }

    public boolean isRefreshing() {
        return refreshing || loadingMore;
    }

    /** Ends a refresh or a loading of more: the header and the footer go. */
    public void onRefreshComplete() {
        // Clears both flags, so whichever was running ends. The header collapses even after a
        // load-more.
        refreshing = false;
        loadingMore = false;
        setHeaderHeight(0);
        hiddenFootLoading();
    }

    public void showFootLoading() {
        footer.setVisibility(VISIBLE);
    }

    public void hiddenFootLoading() {
        footer.setVisibility(GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        refreshableView.setSelection(position);
    }

    /** Shows the view over the list while the list has no items. */
    public void setEmptyView(View emptyView) {
        // The empty view goes into the frame over the list, so it covers only the list's area and
        // leaves the header and footer visible.
        contentFrame.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshableView.setEmptyView(emptyView);
    }

    private void loadMore() {
        // getCount includes a ListView's header and footer rows. With a count of 22 and one of
        // each, 20 adapter items remain. With defaultSize 20, those 20 pass, while a page of 15
        // does not load more.
        int items = refreshableView.getCount();
        if (refreshableView instanceof ListView) {
            ListView list = (ListView) refreshableView;
            items -= list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        if (!loadMoreEnable || loadMoreFinish || refreshing || loadingMore
                || refreshListener == null || items <= 0 || items < defaultSize) {
            return;
        }
        // Set before the callback, so the repeated onScroll calls while the last row stays visible
        // do not load again before onRefreshComplete.
        loadingMore = true;
        showFootLoading();
        refreshListener.onPullUpToRefresh(this);
    }

    private boolean isAtTop() {
        // A hidden or childless list counts as at its top, so a pull still works over the empty
        // view.
        if (refreshableView.getVisibility() != VISIBLE || refreshableView.getChildCount() == 0) {
            return true;
        }
        // The first row must be adapter position 0 and not scrolled under the top padding.
        return refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, nothing is intercepted and the list gets every touch.
        if (!mode.canPullDown() || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the touch slop while at the top starts a drag.
                // Smaller or upward moves stay with the list. Once true, beingDragged holds until
                // the next down event and routes the rest of the gesture to onTouchEvent.
                if (ev.getY() - initialY > touchSlop && isAtTop()) {
                    beingDragged = true;
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mode.canPullDown() || refreshing || loadingMore) {
            return false;
        }
        // Half the finger's travel from initialY, never negative: 300 px down gives 150, which
        // passes a refreshHeight of 120.
        int pull = (int) Math.max(0, (ev.getY() - initialY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                // A down event arrives here only when no child took it; it is claimed only while
                // the list is at its top.
                return isAtTop();
            case MotionEvent.ACTION_MOVE:
                beingDragged = true;
                headerProgress.setVisibility(GONE);
                headerText.setText(pull >= refreshHeight ? R.string.ktv_ptr_release_to_refresh
                        : R.string.ktv_ptr_pull_to_refresh);
                setHeaderHeight(pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never refreshes; only an up event after a drag past the threshold does.
                boolean release = beingDragged && pull >= refreshHeight
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                beingDragged = false;
                // With no listener the header collapses and refreshing stays false.
                if (release && refreshListener != null) {
                    refreshing = true;
                    headerProgress.setVisibility(VISIBLE);
                    headerText.setText(R.string.ktv_ptr_refreshing);
                    setHeaderHeight(refreshHeight);
                    refreshListener.onPullDownToRefresh(this);
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * setLayoutParams requests a new layout, in which the weighted content frame gives up or
     * regains the space.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }
}
