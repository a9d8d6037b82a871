package com.zaltatro.common.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;

/**
 * The look every list of the app shares: no selector or cache colour over the page background,
 * no fading edges and no over-scroll glow.
 */
public class ListViewUtils {

    public static void setup(AbsListView listView) {
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
