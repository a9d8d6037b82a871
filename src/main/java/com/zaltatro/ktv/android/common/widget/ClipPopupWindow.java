/*
 * A focusable popup, sized to its content, that shows the ktv_clip_popup layout. A transparent
 * background and outside touch let a tap elsewhere close it. A tap on the copy view closes the
 * popup first, then passes the tap to the listener. getInstance builds a new window on every call,
 * so a listener never carries over to another popup.
 */
package com.zaltatro.ktv.android.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.ktv.R;

/**
 * A small "复制" popup over a long-pressed text; a tap on it runs the listener and closes it.
 */
public class ClipPopupWindow extends PopupWindow {

    private View.OnClickListener clickListener;

    private ClipPopupWindow(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.ktv_clip_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A PopupWindow needs a non-null background for outside touches to dismiss it on older
        // Android. A transparent colour meets that need without drawing anything.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        TextView copy = (TextView) getContentView().findViewById(R.id.ktv_clip_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the listener runs. The listener receives the copy
                // TextView as its view.
                dismiss();
                // With no listener set, a tap only closes the popup.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /** A new popup for the activity. */
    public static ClipPopupWindow getInstance(Activity activity) {
        return new ClipPopupWindow(activity);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
