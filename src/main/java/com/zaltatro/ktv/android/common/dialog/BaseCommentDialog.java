/*
 * Abstract base for dialogs that slide in at the bottom of the screen. The constructor asks the
 * subclass for its content view, installs it at full width and content height, and places the
 * window at the bottom of the display. Tapping outside the dialog cancels it. Window animation is
 * skipped only on one hard-coded device model, and even then only when isAnimationEnabled returns
 * false.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

/**
 * 评论对话框.
 *
 */
public abstract class BaseCommentDialog extends Dialog {
    protected Activity hostActivity;
    protected View contentView;

    public BaseCommentDialog(Activity host) {
        super(host, R.style.Ktv_Dialog);
        hostActivity = host;
        // createContentView runs from the superclass constructor, before any subclass field
        // initializers or constructor body, so implementations must not depend on their own
        // fields.
        contentView = createContentView(LayoutInflater.from(host));
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window w = getWindow();
        // With the default isAnimationEnabled of true, the animation is always applied; a subclass
        // must override it to drop the animation on that model.
        if (!DeviceUtils.getDeviceModel().equals("vivo X5L") || isAnimationEnabled()) {
            w.setWindowAnimations(R.style.dialog_animation);
        }
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // Setting y to the full display height pushes the window to the bottom of the screen.
        lp.y = host.getWindowManager().getDefaultDisplay().getHeight(); // 窗口的y在屏幕最下方
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);
    }

    protected boolean isAnimationEnabled() {
        return true;
    }

    protected abstract View createContentView(LayoutInflater infalter);
}
