package com.zaltatro.ktv.android.common.anim;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Small animations of the app's buttons.
 */
public class AnimationUtils {

    /** The praise icon swells to 1.5 times its size and back, in 400 ms. */
    public static void playPraiseAnimation(ImageView view) {
        ScaleAnimation scale = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scale);
    }
}
