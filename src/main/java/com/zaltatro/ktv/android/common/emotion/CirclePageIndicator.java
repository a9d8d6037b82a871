package com.zaltatro.ktv.android.common.emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count < 2) {
            return;
        }
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + gap * i;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
