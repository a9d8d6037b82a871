package com.zaltatro.common.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.ktv.R;

/**
 * A toast with a picture above its text, shown in the middle of the screen.
 */
public class ImageToast {

    /**
     * @param imageRes the picture
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static Toast makeText(Context context, int imageRes, String text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.ktv_image_toast, null);
        ((ImageView) view.findViewById(R.id.ktv_image_toast_img)).setImageResource(imageRes);
        ((TextView) view.findViewById(R.id.ktv_image_toast_text)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
