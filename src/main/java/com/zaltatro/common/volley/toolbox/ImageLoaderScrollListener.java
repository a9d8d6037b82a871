package com.zaltatro.common.volley.toolbox;

import android.widget.AbsListView;

/**
 * Holds a list's image loads back while it flings and lets them go when it slows or stops.
 */
public class ImageLoaderScrollListener implements AbsListView.OnScrollListener {

    private final ImageLoader imageLoader;

    public ImageLoaderScrollListener(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (imageLoader == null) {
            return;
        }
        if (scrollState == SCROLL_STATE_FLING) {
            imageLoader.pause();
        } else {
            imageLoader.resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
