/*
 * An ImageView that rocks back and forth while shown: each time it is attached or becomes visible
 * it starts a new rotation from 0 to 30 degrees about its centre, reversing every 500 ms with no
 * end, and it clears the animation when detached, invisible or gone. applySkin tints it with the
 * skin's icon color filter when one exists.
 */
package com.zaltatro.ktv.android.share.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zaltatro.common.skin.SkinUtils;

public class KtvUploadImageView extends ImageView {

    public KtvUploadImageView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.clearAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            this.clearAnimation();
        } else {
            startRotation();
        }
    }

    private void startRotation() {
        Animation animation = createRotateAnimation();
        this.startAnimation(animation);
    }

    /**
     * Protected so a subclass can supply another animation; startRotation plays whatever this
     * returns.
     */
    protected Animation createRotateAnimation() {
        RotateAnimation animation =
            new RotateAnimation(0f, 30f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(500);
        return animation;
    }

    public void applySkin(Context context) {
        ColorFilter cf = SkinUtils.getIconColorFilter();
        if (cf != null) {
            this.setColorFilter(cf);
        }
    }
}
