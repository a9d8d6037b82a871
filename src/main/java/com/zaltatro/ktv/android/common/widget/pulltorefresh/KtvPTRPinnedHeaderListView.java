package com.zaltatro.ktv.android.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.ktv.android.common.widget.pinnedHeaderListView.PinnedHeaderListView;

/**
 * A pull-to-refresh list of sections whose header stays pinned at the top.
 */
public class KtvPTRPinnedHeaderListView extends PullToRefreshBase<PinnedHeaderListView> {

    public KtvPTRPinnedHeaderListView(Context context) {
        super(context);
    }

    public KtvPTRPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedHeaderListView createRefreshableView(Context context) {
        return new PinnedHeaderListView(context);
    }

    /** Adds a view that scrolls above the first section. */
    public void addHeaderView(View view) {
        getRefreshableView().addHeaderView(view);
    }
}
