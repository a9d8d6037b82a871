package com.zaltatro.ktv.android.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.ktv.android.common.widget.staggered.StaggeredGridView;

/**
 * A pull-to-refresh grid of pictures.
 */
public class KtvPTRStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

    public KtvPTRStaggeredGridView(Context context) {
        super(context);
    }

    public KtvPTRStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context) {
        return new StaggeredGridView(context);
    }

    /** Adds a view above the grid; a grid has no header rows of its own. */
    public void addHeaderView(View view) {
        addView(view, indexOfChild((View) getRefreshableView().getParent()));
    }
}
