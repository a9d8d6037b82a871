/*
 * A horizontal LinearLayout built in code. init adds a single-line EditText that takes all
 * leftover width and a close image that starts hidden. A TextWatcher shows or hides the image
 * after every change to the text. A click on the image empties the box, which fires the watcher
 * and hides the image, then calls the listener. Callers read or set the text through getEditText,
 * and such changes go through the same watcher.
 */
package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A one-line text box with a clear button at its end, shown while the box holds text; the button
 * empties the box and tells the OnTextCleanListener.
 */
public class KtvClearEditText extends LinearLayout {

    public interface OnTextCleanListener {
        void onTextClean();
    }

    private EditText editText;
    private ImageView clearButton;
    private OnTextCleanListener onTextCleanListener;

    public KtvClearEditText(Context context) {
        super(context);
        init(context);
    }

    public KtvClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // Width 0 with weight 1 gives the box all the width the button does not use.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Starts hidden because the box starts empty. The first non-empty text shows it through
        // the watcher.
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged at once, so the button is already hidden when the
                // listener runs.
                editText.setText("");
                if (onTextCleanListener != null) {
                    onTextCleanListener.onTextClean();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty is true for null or length 0, so the button shows only while
                // at least one character remains.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The listener is called only when the button clears the box, not when the user deletes the
     * text by hand.
     */
    public void setOnTextCleanListener(OnTextCleanListener listener) {
        this.onTextCleanListener = listener;
    }
}
