package com.zaltatro.common.skin;

import android.graphics.Color;
import android.graphics.ColorFilter;

/**
 * The colours of the current skin. There is one skin: its theme colour, and no tint for icons.
 */
public class SkinUtils {

    private static final int THEME_COLOR = Color.rgb(0xe5, 0x39, 0x35);

    public static int getThemeColor() {
        return THEME_COLOR;
    }

    /** The tint for skinned icons; null keeps an icon's own colours. */
    public static ColorFilter getIconColorFilter() {
        return null;
    }
}
