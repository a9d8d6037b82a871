/*
 * Backs a grid of share targets: setItems or loadItems replaces the list and refreshes, and
 * getView fills each cell's icon and name from its ShareItem. A tap forwards that item to the
 * listener set by setOnItemClickListener.
 */
package com.zaltatro.ktv.android.share.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.ktv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a grid of share targets; a tap on a cell goes to the OnItemClickListener.
 */
public class ShareItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(ShareItem item);
    }

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before any setItems; setting null would make getCount throw.
     */
    private List<ShareItem> items = new ArrayList<ShareItem>();
    private OnItemClickListener listener;

    public ShareItemAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the platform targets and copy link. */
    public void loadItems() {
        setItems(ShareItemGroup.platforms.items());
    }

    public void setItems(List<ShareItem> items) {
        // The list is kept as given, not copied; notifyDataSetChanged makes the grid redraw for
        // it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShareItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the target id, e.g. 4 for QQ, so ids stay stable when a group leaves some
        // targets out.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ktv_share_item, parent, false);
        final ShareItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.share_item_icon)).setImageResource(item.getIconRes());
        ((TextView) view.findViewById(R.id.share_item_text)).setText(item.getNameRes());
        // The listener is reset on every call, so a recycled cell reports the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return view;
    }
}
