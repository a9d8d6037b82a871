package com.zaltatro.ktv.android.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.ktv.R;

/**
 * What a page shows in place of its content: loading, empty (nothing to list) or an error that
 * retries on a click. It stands in a layout, as a list's header, or over a list that it shows in
 * place of while the list has no items.
 */
public class EmptyLayout extends FrameLayout {

    public static final int TYPE_LOADING = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_ERROR = 3;
    /** Nothing shows. */
    public static final int TYPE_HIDDEN = 4;

    private View loadingView;
    private TextView loadingText;
    private TextView emptyText;
    private TextView errorText;
    private int emptyType;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Shows over the list, a pull-to-refresh list or an adapter view, while it has no items. */
    @SuppressWarnings("rawtypes")
    public EmptyLayout(Context context, View list) {
        super(context);
        init();
        if (list instanceof PullToRefreshBase) {
            ((PullToRefreshBase) list).setEmptyView(this);
        } else if (list instanceof AdapterView) {
            if (list.getParent() instanceof ViewGroup) {
                ((ViewGroup) list.getParent()).addView(this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ((AdapterView) list).setEmptyView(this);
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ktv_empty_layout_content, this);
        loadingView = findViewById(R.id.ktv_empty_loading);
        loadingText = (TextView) findViewById(R.id.ktv_empty_loading_text);
        emptyText = (TextView) findViewById(R.id.ktv_empty_text);
        errorText = (TextView) findViewById(R.id.ktv_empty_error_text);
        hideAllView();
    }

    public void showLoading() {
        show(TYPE_LOADING);
    }

    public void showEmpty() {
        show(TYPE_EMPTY);
    }

    public void showError() {
        show(TYPE_ERROR);
    }

    public void hideAllView() {
        show(TYPE_HIDDEN);
    }

    /** What shows: one of the TYPE_ constants. */
    public int getEmptyType() {
        return emptyType;
    }

    public void setLoadingMessage(String message) {
        loadingText.setText(message);
    }

    public void setEmptyMessage(String message) {
        emptyText.setText(message);
    }

    public void setErrorMessage(String message) {
        errorText.setText(message);
    }

    /** The picture above the empty message. */
    public void setEmptyDrawable(int resId) {
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /** The picture above the error message. */
    public void setErrorDrawable(int resId) {
        errorText.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /** Hears a click on the error, to load again. */
    public void setErrorViewClickListener(View.OnClickListener listener) {
        errorText.setOnClickListener(listener);
    }

    private void show(int type) {
        emptyType = type;
        loadingView.setVisibility(type == TYPE_LOADING ? VISIBLE : GONE);
        emptyText.setVisibility(type == TYPE_EMPTY ? VISIBLE : GONE);
        errorText.setVisibility(type == TYPE_ERROR ? VISIBLE : GONE);
    }
}
