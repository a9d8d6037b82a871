package com.zaltatro.ktv.android.common.activity;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.ktv.R;

/**
 * The title bar of a page, from the layout ktv_common_title_bar that the page's layout includes:
 * back button, title, menu button and the red point beside it.
 */
public class TitleDelegate {

    private View titleBar;
    private View backView;
    private TextView titleText;
    private View menuView;
    private View redPoint;

    public TitleDelegate(View rootView) {
        titleBar = rootView.findViewById(R.id.ktv_common_title_bar);
        backView = titleBar.findViewById(R.id.ktv_common_title_back);
        titleText = (TextView) titleBar.findViewById(R.id.ktv_common_title_text);
        menuView = titleBar.findViewById(R.id.ktv_common_title_menu);
        redPoint = titleBar.findViewById(R.id.ktv_common_title_red_point);
    }

    public View getTitleBar() {
        return titleBar;
    }

    public View getBackView() {
        return backView;
    }

    public View getMenuView() {
        return menuView;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMenuVisible(boolean visible) {
        menuView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showRedPoint() {
        redPoint.setVisibility(View.VISIBLE);
    }

    public void hideRedPoint() {
        redPoint.setVisibility(View.GONE);
    }

    /** Lays the bar out again after a page changed its buttons. */
    public void refreshLayout() {
        titleBar.requestLayout();
    }

    /**
     * Whether the bar shows the skin's colour; a page that gives the bar its own background
     * turns it off, and the bar keeps that background.
     */
    public void setSkinBackgroundEnabled(boolean enabled) {
        if (enabled) {
            titleBar.setBackgroundColor(com.zaltatro.common.skin.SkinUtils.getThemeColor());
        }
    }
}
