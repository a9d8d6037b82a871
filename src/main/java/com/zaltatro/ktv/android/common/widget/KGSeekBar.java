package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

/**
 * A seek bar drawn in the current skin's colours.
 */
public class KGSeekBar extends SeekBar {

    public KGSeekBar(Context context) {
        super(context);
    }

    public KGSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the skin's progress drawable again. */
    public void onSkinChanged(Context context) {
        setProgressDrawable(DeviceUtils.getProgressDrawable(context));
    }
}
