/*
 * Draws a full light-grey ring, then an amber arc from twelve o'clock whose sweep is mainProgress
 * out of MAX. play animates it by posting the tick runnable on the view. Each tick takes progress
 * from the uptime elapsed since the start, not from a count of ticks, so late ticks do not slow
 * the fill. For example, with a duration of 1000 and 250 ms elapsed, progress is 250*100/1000 =
 * 25, a 90° arc. Ticks stop reposting once elapsed reaches duration. A new play or detaching the
 * view removes any tick still pending.
 */
package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise: the record screen's countdown shows one second per turn.
 */
public class KtvCircleProgress extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int mainProgress;
    private long startTime;
    private long duration;
    private long interval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // Multiplies before dividing, in long, so small values are not truncated to 0.
            // Math.min keeps a late tick from going past 100.
            setMainProgress((int) Math.min(MAX, elapsed * MAX / duration));
            if (elapsed < duration) {
                postDelayed(this, interval);
            }
        }
    };

    public KtvCircleProgress(Context context) {
        super(context);
    }

    public KtvCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the ring from empty to full over duration ms, redrawn every interval ms. */
    public void play(long duration, long interval) {
        // Drops a tick left from an earlier play so that two loops never run on the same ring.
        removeCallbacks(tick);
        this.startTime = SystemClock.uptimeMillis();
        // Clamps the duration to at least 1 ms, so the division in tick never divides by zero when
        // a duration of 0 or less is passed.
        this.duration = Math.max(1, duration);
        this.interval = interval;
        setMainProgress(0);
        post(tick);
    }

    /** Progress 0..100. */
    public void setMainProgress(int progress) {
        mainProgress = progress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twelfth of the shorter side, e.g. 10 px on a 120 px view. The oval is
        // inset by that full stroke on each edge.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0xff, 0xc1, 0x07));
        // -90 starts the arc at the top, and a positive sweep runs clockwise, e.g. progress 50
        // sweeps 180°.
        canvas.drawArc(oval, -90, 360f * mainProgress / MAX, false, paint);
    }
}
