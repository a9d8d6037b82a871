package com.zaltatro.ktv.android.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.widget.ListViewCompat;

/**
 * The pull-to-refresh list of the app's pages.
 */
public class KtvPullToRefreshListView extends PullToRefreshBase<ListViewCompat> {

    public KtvPullToRefreshListView(Context context) {
        super(context);
    }

    public KtvPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListViewCompat createRefreshableView(Context context) {
        return new ListViewCompat(context);
    }

    /** Adds a row that scrolls above the list's items. */
    public void addHeaderView(View view) {
        getRefreshableView().addHeaderView(view);
    }
}
