package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zaltatro.ktv.R;

/**
 * The follow button of a player: it shows the follow state (0 not followed, 1 followed,
 * 2 following each other) and is tapped to follow or unfollow.
 */
public class FocusButton extends ImageButton {

    public FocusButton(Context context) {
        this(context, null);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusStatus(0);
    }

    public void setFocusStatus(int status) {
        if (status == 1) {
            setBackgroundResource(R.drawable.ktv_btn_one_focus_selector);
        } else if (status == 2) {
            setBackgroundResource(R.drawable.ktv_btn_each_focus_selector);
        } else {
            setBackgroundResource(R.drawable.ktv_btn_none_focus_selector);
        }
    }

    /** The listener gets this button as its view. */
    public void setOnBtnClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
