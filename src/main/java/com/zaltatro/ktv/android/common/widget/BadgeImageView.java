package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

/**
 * A small badge (e.g. a red point) over the top right corner of another view. The target is put
 * in a frame, in its place and with its layout, and the badge is laid over it there.
 */
public class BadgeImageView extends ImageView {

    private final FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP | Gravity.RIGHT);

    public BadgeImageView(Context context, View target) {
        super(context);
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, badgeParams);
        parent.addView(frame, index, targetParams);
    }

    /** The badge's distance from the target's top and right edges, in dip. */
    public void setBadgeMarginDip(int top, int right) {
        badgeParams.topMargin = DeviceUtils.dip2px(getContext(), top);
        badgeParams.rightMargin = DeviceUtils.dip2px(getContext(), right);
        setLayoutParams(badgeParams);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
