/*
 * Keeps the history section of a search page in step with two string lists, one for singers and
 * one for keywords, as rows of text. Each setter rebuilds its list from scratch with fill, which
 * inflates one row per string. A tap on a row hands its string to the listener, and the clear
 * button calls the listener's clear callback. Both go through the single listener field, which is
 * read at click time, so it may be set or replaced after the rows exist. show and hide switch the
 * whole section on and off.
 */
package com.zaltatro.ktv.android.song.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.ktv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history of the song search page, in its layout: the singers sung lately and the
 * keywords searched lately, each a row that searches it again, and a button that clears the
 * keywords.
 */
public class SearchHistoryView {

    /**
     * Callbacks for the rows and the clear button; either may be left unset, in which case clicks
     * do nothing.
     */
    public interface OnHistoryActionListener {
        void onHistoryClick(String key);

        void onHistoryClear();
    }

    private final Context context;
    private final View historyView;
    private final ViewGroup singerList;
    private final ViewGroup keyList;
    private final View clearButton;
    private OnHistoryActionListener listener;

    public SearchHistoryView(Context context, View rootView) {
        this.context = context;
        historyView = rootView.findViewById(R.id.ktv_search_history_view);
        singerList = (ViewGroup) rootView.findViewById(R.id.ktv_search_history_singers);
        keyList = (ViewGroup) rootView.findViewById(R.id.ktv_search_history_keys);
        clearButton = rootView.findViewById(R.id.ktv_search_history_clear);
        // The click reads the listener field when it fires, so a listener set later still receives
        // the clear.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHistoryClear();
                }
            }
        });
    }

    public void setOnHistoryActionListener(OnHistoryActionListener listener) {
        this.listener = listener;
    }

    public void setSingerNameHistory(List<String> singerNames) {
        fill(singerList, singerNames);
    }

    /**
     * Only the keyword list decides the clear button: with no keyword rows it is hidden, even
     * while singer rows remain.
     */
    public void setSearchKeyHistory(List<String> keys) {
        fill(keyList, keys);
        clearButton.setVisibility(keyList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null list is treated as empty, so the group is only cleared; duplicates give duplicate
     * rows.
     */
    private void fill(ViewGroup list, List<String> keys) {
        list.removeAllViews();
        for (final String key : keys != null ? keys : new ArrayList<String>()) {
            // Inflating against the group without attaching gives the row that group's layout
            // params; addView then attaches it.
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.ktv_search_history_item, list, false);
            row.setText(key);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHistoryClick(key);
                    }
                }
            });
            list.addView(row);
        }
    }

    public void show() {
        historyView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        historyView.setVisibility(View.GONE);
    }
}
