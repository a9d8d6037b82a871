/*
 * Splits a share group's targets into pages of six and builds one ShareItemGrid per page, adding
 * it to the pager on instantiate and removing it on destroy; the grid itself is the page key.
 */
package com.zaltatro.ktv.android.share.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the share dialog: the group's targets, six to a page.
 */
public class shareViewPageAdapter extends PagerAdapter {

    static final int PAGE_SIZE = 6;

    private final Context context;
    private final List<ShareItem> items;
    private final ShareItemGrid.ItemClickListener listener;

    public shareViewPageAdapter(Context context, ShareItemGroup group, ShareItemGrid.ItemClickListener listener) {
        this.context = context;
        this.items = group.items();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up: 7 targets give (7 + 5) / 6 = 2 pages, and 6 targets give 1.
        return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The last page may be short, e.g. page 1 of 7 targets takes subList(6, 7).
        int end = Math.min(items.size(), (position + 1) * PAGE_SIZE);
        ShareItemGrid grid = new ShareItemGrid(context, items.subList(position * PAGE_SIZE, end), listener);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
