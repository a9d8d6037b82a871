package com.zaltatro.ktv.android.zone.adapter;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows a text a player wrote (an opus description, a message): emoticon codes such as "[/爱心]"
 * stay as they are written, and a missing text shows as empty.
 */
public class ZoneTextHelper {

	public static void setText(Context context, TextView textView, String text) {
		textView.setText(text == null ? "" : text);
	}
}
