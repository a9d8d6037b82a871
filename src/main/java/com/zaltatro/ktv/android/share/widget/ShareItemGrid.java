package com.zaltatro.ktv.android.share.widget;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * One page of the share dialog: a three-column grid of targets; a tap reports the item to the
 * ItemClickListener.
 */
public class ShareItemGrid extends GridView {

    public interface ItemClickListener {
        void onShareComplete(ShareItem item);
    }

    public ShareItemGrid(Context context, List<ShareItem> items, final ItemClickListener listener) {
        super(context);
        setNumColumns(3);
        ShareItemAdapter adapter = new ShareItemAdapter(context);
        adapter.setItems(items);
        adapter.setOnItemClickListener(new ShareItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ShareItem item) {
                if (listener != null) {
                    listener.onShareComplete(item);
                }
            }
        });
        setAdapter(adapter);
    }
}
