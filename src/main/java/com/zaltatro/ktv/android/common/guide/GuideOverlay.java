/*
 * Shows a one-time, full-screen guide popup for a given code. The code picks a guide layout, and
 * the popup's frame stacks a top filler, the guide layout and a bottom filler, positioned relative
 * to an anchor view. showGuide posts its work to the anchor and checks a "ktv_guide"
 * SharedPreferences flag first; after showing, it clears the flag so the guide is not shown again.
 * Tapping anywhere on the frame dismisses it, wrapped in the listener's dismiss callbacks.
 */
package com.zaltatro.ktv.android.common.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.R;

/**
 * 一个guide只能接一个蒙版.
 *
 */
public class GuideOverlay {
    // guide 需要贴一个layout, 目前版本定义两个id
    public static final int findFriendViewId = R.layout.ktv_guide_main_find_friend;
    public static final int recordViewId = R.layout.ktv_guide_main_record;

    // 对应类型的code
    private String viewCode;

    // 底层view
    private PopupWindow popupWindow;

    private Activity activity;
    private View guideLayout;

    private FrameLayout contentFrame; // 根布局

    private View topFillView; // 引导布局上方和下方的填充view
    private View bottomFillView;

    /**
     * Holds -1 when the code is null or matches neither constant.
     */
    private int viewId; // view id 常量

    private GuideListener listener;

    public GuideOverlay(Activity act, String code) {
        activity = act;
        viewCode = code;
        viewId = viewIdForCode(code);
        setupViews();
    }

    /**
     * Matching uses endsWith on the constant, so any suffix matches: "MAIN_RECORD" gives
     * recordViewId, since "KTV_GUIDE_MAIN_RECORD" ends with it, while "KTV_GUIDE_MAIN_FIND_FRIEND"
     * does not.
     */
    private int viewIdForCode(String code) {
        if (code == null) {
            LogUtils.debug("新手引导传入空的code");
            return -1;
        }

        if ("KTV_GUIDE_MAIN_FIND_FRIEND".endsWith(code)) {
            return findFriendViewId;
        } else if ("KTV_GUIDE_MAIN_RECORD".endsWith(code)) {
            return recordViewId;
        } else {
            LogUtils.debug("新手引导传入无效的code");
            return -1;
        }
    }

    /**
     * Two separate fill views are inflated from the same layout because one view instance can have
     * only one parent.
     */
    private void setupViews() {
        contentFrame = (FrameLayout) inflateLayout(R.layout.ktv_guide_content_view);
        guideLayout = inflateLayout(viewId);
        bottomFillView = inflateLayout(R.layout.ktv_guide_fill_view);
        topFillView = inflateLayout(R.layout.ktv_guide_fill_view);

        popupWindow = new PopupWindow(contentFrame);
        popupWindow.setWindowLayoutMode(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        contentFrame.setClickable(true);
        // Dismissing by tap leaves popupWindow non-null, unlike dismissGuide, so isShowing still
        // queries the popup afterwards.
        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBeforeDismiss();
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onAfterDismiss();
                }
            }
        });
    }

    public boolean shouldShowGuide(String code) {
        SharedPreferences sh = activity.getSharedPreferences("ktv_guide", Context.MODE_PRIVATE);
        // The key is "" + code, so a null code reads the key "null"; the default of true means a
        // guide shows until markGuideShown records it.
        boolean shouldShow = sh.getBoolean("" + code, true);
        return shouldShow;
    }

    /**
     * Returns the flag as it was before the write, then stores false with a synchronous commit.
     */
    public boolean markGuideShown(String code) {
        SharedPreferences sh = activity.getSharedPreferences("ktv_guide", Context.MODE_PRIVATE);
        boolean ret = sh.getBoolean("" + code, true);
        SharedPreferences.Editor edit = sh.edit();
        edit.putBoolean("" + code, false);
        edit.commit();
        return ret;
    }

    private View inflateLayout(int id) {
        View rootView = (View) activity.getLayoutInflater().inflate(id, null);
        return rootView;
    }

    public void setGuideListener(GuideListener l) {
        listener = l;
    }

    /**
     * The top filler spans from the top of the frame down to topHeight pixels.
     */
    private void addTopFill(int topHeight) {
        int screenRatio = activity.getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                topHeight);
        params.gravity = Gravity.TOP;
        contentFrame.addView(topFillView, params);
    }

    /**
     * The bottom filler starts at topHeight and runs to the screen height: with a 1920-pixel
     * screen and topHeight 880, it is 1040 pixels tall with a top margin of 880.
     */
    private void addBottomFill(int topHeight) {
        int screenRatio = activity.getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                screenRatio - topHeight);
        params.gravity = Gravity.TOP;
        params.topMargin = topHeight;
        contentFrame.addView(bottomFillView, params);
    }

    /**
     *
     * @param anchorView 设置popup的anchor view.
     * @param isAboveAnchor 为true时guide底部与anchor view底部对齐, 否则按anchor view的一半高度定位
     * @param extraOffset 在layout好的y坐标上，可以进一步调整的像素位置, 正数向上移动, 负数向下移动
     */
    public void showGuide(final View anchorView, final boolean isAboveAnchor, final int extraOffset) {
        // Posting to the anchor defers the work until the anchor has been laid out, so
        // getLocationOnScreen and getHeight return real values.
        anchorView.post(new Runnable() {

            @Override
            public void run() {
                if (shouldShowGuide(viewCode)) {
                    if (listener != null) {
                        listener.onBeforeShow();
                    }

                    layoutGuide(anchorView, isAboveAnchor, extraOffset);
                    // The popup is placed at (0, 0) over the whole screen; the guide's position
                    // comes only from the margins set in layoutGuide.
                    popupWindow.showAtLocation(anchorView, 48, 0, 0);

                    if (listener != null) {
                        listener.onAfterShow();
                    }

                    // Marked only after showing, so the next showGuide with the same code skips
                    // all of this.
                    markGuideShown(viewCode);
                }
            }
        });
    }

    /**
     * Computes the guide's top margin from the anchor, then adds the top filler, the guide and the
     * bottom filler in that order.
     */
    private void layoutGuide(View anchorView, boolean isAboveAnchor, int extraOffset) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;

        int safeY = 0;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Measuring with UNSPECIFIED specs yields the guide's natural height, which is needed
        // before it is attached.
        guideLayout.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        if (isAboveAnchor) {
            // Aligns the guide's bottom with the anchor's bottom: anchor top 800, anchor height
            // 100 and guide height 300 give 800 - 300 + 100 = 600.
            safeY = location[1] - guideLayout.getMeasuredHeight() + anchorView.getHeight();
        } else {
            // Puts the guide's top at half the anchor's measured height above the anchor's top:
            // 800 - 100 / 2 = 750.
            safeY = location[1] - anchorView.getMeasuredHeight() / 2;
        }
        // A positive offset moves the guide up: 600 with an extraOffset of 20 becomes 580.
        safeY -= extraOffset;
        int offset = safeY;

        params.topMargin = offset;
        addTopFill(offset);// 添加顶层
        contentFrame.addView(guideLayout, params);
        // The bottom filler begins where the guide ends: 580 + 300 = 880.
        addBottomFill(params.topMargin + guideLayout.getMeasuredHeight());
    }

    // 只用来刷新guide view.
    public void refreshGuide(View anchorView, boolean isAboveAnchor, int extraOffset) {
        if (listener != null) {
            listener.onBeforeShow();
        }

        // The children must be removed first, because layoutGuide re-adds the same view instances,
        // and adding a view that already has a parent throws IllegalStateException.
        contentFrame.removeAllViews();
        layoutGuide(anchorView, isAboveAnchor, extraOffset);

        if (listener != null) {
            listener.onAfterShow();
        }
    }

    public void dismissGuide() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulled after dismissing, so isShowing returns false and repeated dismissGuide calls
            // do nothing.
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

}
