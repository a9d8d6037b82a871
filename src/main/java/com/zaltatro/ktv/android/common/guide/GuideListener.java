/*
 * Callbacks that GuideOverlay fires before and after it shows or dismisses its guide popup.
 */
package com.zaltatro.ktv.android.common.guide;

public interface GuideListener {
    public void onBeforeShow();

    public void onAfterShow();

    public void onBeforeDismiss();

    public void onAfterDismiss();
}
