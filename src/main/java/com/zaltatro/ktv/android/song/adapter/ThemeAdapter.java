/*
 * Binds each ThemeInfo to a grid cell. createView inflates the cell, getViewIds lists the views
 * the holder keeps, and bindView sets the name and asks the shared image loader for the picture.
 */
package com.zaltatro.ktv.android.song.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.adapter.ViewHolderAdapter;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.proto.sing.song.Newsongs.ThemeInfo;

/**
 * The theme grid: each theme's picture and name.
 */
public class ThemeAdapter extends ViewHolderAdapter<ThemeInfo> {

    /**
     * Passed in and only used to display images; this adapter never cancels or releases it.
     */
    private final ImageLoader imageLoader;

    public ThemeAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public int[] getViewIds() {
        // Must name every view that bindView looks up through the holder.
        return new int[]{R.id.ktv_theme_img, R.id.ktv_theme_name};
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ktv_theme_item, null);
    }

    @Override
    public void bindView(int position, View convertView, ViewHolder viewHolder) {
        ThemeInfo themeInfo = getItemAt(position);
        ((TextView) viewHolder.getView(R.id.ktv_theme_name)).setText(themeInfo.getThemeName());
        // The picture's URL is built with toImageUrl, not with the singer form used by the singer
        // rows.
        imageLoader.displayImage(UrlUtil.toImageUrl(themeInfo.getImgUrl()), (ImageView) viewHolder.getView(R.id.ktv_theme_img));
    }
}
