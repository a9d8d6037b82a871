package com.zaltatro.ktv.android.common.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of one list row by id, looked up once when the row is made.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public void putView(int id, View view) {
        views.put(id, view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) views.get(id);
    }
}
