package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose left drawable and text are drawn together in the middle of the view, as on a
 * wide button, instead of the drawable at the left edge.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /** Laid out at the left, the drawable and the text are moved right by half the room left over. */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        float bodyWidth = getPaint().measureText(getText().toString());
        if (left != null) {
            bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        canvas.save();
        canvas.translate(Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2), 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
