/*
 * Installs itself as the list's scroll listener and passes each callback on to any listener the
 * caller sets. On each scroll it asks the sectioned adapter for the header of the section holding
 * the first visible adapter row. It measures and lays that header out by hand at full width and
 * finds how far the next section's header pushes it up. dispatchDraw then paints it over the rows
 * at that offset. With any other adapter, or with a list header row on top, nothing is pinned.
 */
package com.zaltatro.ktv.android.common.widget.pinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of the sections of a {@link SectionedBaseAdapter} that keeps the header of the section at
 * the top pinned there; the next section's header pushes it up.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private SectionedBaseAdapter sectionedAdapter;
    private OnScrollListener scrollListener;
    private View pinnedHeader;
    /**
     * Passed back as convertView, so the adapter can reuse one header view on every scroll instead
     * of making a new one.
     */
    private View headerCache;
    private int pinnedOffset;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses super so this class is the real listener; the overridden setOnScrollListener only
        // stores the caller's listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionedAdapter = adapter instanceof SectionedBaseAdapter
                ? (SectionedBaseAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Rows added with addHeaderView come before the adapter's rows, so they are subtracted to
        // get an adapter position. A negative result means a list header row is at the top.
        int first = firstVisibleItem - getHeaderViewsCount();
        if (sectionedAdapter == null || first < 0 || first >= sectionedAdapter.getCount()
                || getChildCount() == 0) {
            pinnedHeader = null;
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(first);
        headerCache = sectionedAdapter.getSectionHeaderView(section, headerCache, this);
        pinnedHeader = headerCache;
        // The header is never attached to the list, so measuring and layout happen here. The width
        // is exact and the height unspecified, giving the header its natural height.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(),
                pinnedHeader.getMeasuredHeight());
        pinnedOffset = 0;
        // Starts at child 1, because child 0 is the row whose section is pinned, and stops at the
        // first following header. With a 40 px header and the next header's top at 30, the offset
        // is -10, so the pinned header is drawn 10 px higher.
        for (int i = 1; i < visibleItemCount && i < getChildCount(); i++) {
            int position = first + i;
            if (position < sectionedAdapter.getCount()
                    && sectionedAdapter.isSectionHeader(position)) {
                int top = getChildAt(i).getTop();
                if (top < pinnedHeader.getMeasuredHeight()) {
                    pinnedOffset = top - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children, so it covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            canvas.save();
            canvas.translate(0, pinnedOffset);
            pinnedHeader.draw(canvas);
            canvas.restore();
        }
    }
}
