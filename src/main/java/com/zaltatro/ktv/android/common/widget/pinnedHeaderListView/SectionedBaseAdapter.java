package com.zaltatro.ktv.android.common.widget.pinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each a header row followed by its item rows, for a
 * {@link PinnedHeaderListView}. A subclass answers by section and position in the section; this
 * class lays the sections out as one list.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView,
            ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /** The kind of an item row, from 0 to {@link #getItemViewTypeCount()} - 1. */
    public int getItemViewType(int section, int position) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public final int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(section, inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? getSectionHeaderView(section, convertView, parent)
                : getItemView(section, inSection, convertView, parent);
    }

    /** Header rows are of their own kind, after the kinds of the items. */
    @Override
    public final int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? getItemViewTypeCount() : getItemViewType(section, inSection);
    }

    @Override
    public final int getViewTypeCount() {
        return getItemViewTypeCount() + 1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    public int getSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + 1 + getCountForSection(section);
            if (position < end) {
                return section;
            }
            start = end;
        }
        return getSectionCount() - 1;
    }

    /** The position of the row in its section, -1 for the section's header. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + 1 + getCountForSection(section);
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }
}
