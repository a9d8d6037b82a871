/*
 * Draws a full gray ring and then a green arc over it, starting at the top and sweeping clockwise
 * by progress percent of 360 degrees; setProgress stores the value and redraws.
 */
package com.zaltatro.ktv.android.common.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a percentage, as the accompaniment's download progress.
 */
public class ProgressArc extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ProgressArc(Context context) {
        super(context);
    }

    public ProgressArc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Progress 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the oval, so insetting by a full stroke keeps it inside the
        // view. A 100 px square gives a 10 px stroke and an oval from 10 to 90.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        // -90 degrees is the top of the ring; a progress of 75 sweeps 270 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
