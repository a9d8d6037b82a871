package com.zaltatro.common.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the picture at a URL through an {@link ImageLoader}: the default image
 * while it loads, the error image when it fails, optionally cut to a circle.
 */
public class NetworkImageView extends ImageView {

    private int defaultImageResId;
    private int errorImageResId;
    private boolean round;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    /** Whether the loaded picture is shown cut to a circle. */
    public void setImageRound(boolean round) {
        this.round = round;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageLoader.displayImage(url, this, defaultImageResId, errorImageResId, round);
    }

    /** The bitmap cut to the largest circle around its centre. */
    static Bitmap toRound(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        if (size <= 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        Canvas canvas = new Canvas(output);
        canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, size / 2f, paint);
        return output;
    }
}
