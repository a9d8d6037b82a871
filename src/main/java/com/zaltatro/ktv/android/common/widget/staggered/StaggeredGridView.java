package com.zaltatro.ktv.android.common.widget.staggered;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of pictures of the theme and nearby pages: two columns.
 */
public class StaggeredGridView extends GridView {

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
    }

    /** Scrolls back to the first item. */
    public void resetToTop() {
        setSelection(0);
    }
}
