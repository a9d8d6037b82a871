package com.zaltatro.ktv.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items whose rows keep their views in a {@link ViewHolder}: a
 * subclass names the row's view ids, makes the row and binds an item to it.
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> dataList = new ArrayList<T>();

    public ViewHolderAdapter(Context context) {
        this.context = context;
    }

    /** The ids of the row's views that {@link #bindView} looks up. */
    public abstract int[] getViewIds();

    public abstract View createView(LayoutInflater inflater);

    public abstract void bindView(int position, View convertView, ViewHolder viewHolder);

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItemAt(int position) {
        return dataList.get(position);
    }

    public List<T> getItems() {
        return dataList;
    }

    /** Shows these items in place of the ones shown. */
    public void setData(List<T> list) {
        dataList = list != null ? new ArrayList<T>(list) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /** Adds these items after the ones shown. */
    public void appendData(List<T> list) {
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        dataList.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = createView(LayoutInflater.from(context));
            viewHolder = new ViewHolder();
            for (int id : getViewIds()) {
                viewHolder.putView(id, convertView.findViewById(id));
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(position, convertView, viewHolder);
        return convertView;
    }
}
