package com.zaltatro.ktv.android.common.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps for sharing: decode a resource at a size, scale to fit a box, save to a file.
 */
public class BitmapUtil {

    /** Decodes the resource at its own size; null when it is not a bitmap. */
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** Decodes the resource scaled to fit width x height; null when it is not a bitmap. */
    public static Bitmap decodeResource(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return bitmap == null ? null : scale(bitmap, width, height);
    }

    /** Scales to fit within width x height, keeping the aspect ratio. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Decodes the image file, sampled down by powers of two to about width x height; null when it is not an image. */
    public static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Writes the bitmap to the path (quality 100); false when it could not be written. */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
    }
}
