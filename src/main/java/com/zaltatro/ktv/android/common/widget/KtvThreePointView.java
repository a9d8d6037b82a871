package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that count the singer in: shown during the 3 seconds before the first lyric, one dot
 * going out each second.
 */
public class KtvThreePointView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int points;

    public KtvThreePointView(Context context) {
        super(context);
    }

    public KtvThreePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * elapsed: ms since the count-in began (3000 ms before the first lyric). From 0 to 3000 it
     * shows 3, 2, then 1 dot; outside that range the view is hidden.
     */
    public void refresh(long elapsed) {
        if (elapsed < 0 || elapsed >= 3000) {
            setVisibility(GONE);
            return;
        }
        int now = 3 - (int) (elapsed / 1000);
        setVisibility(VISIBLE);
        if (now != points) {
            points = now;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            paint.setColor(i < points ? Color.rgb(0xff, 0xc1, 0x07) : Color.LTGRAY);
            canvas.drawCircle(radius + i * radius * 3, radius, radius, paint);
        }
    }
}
