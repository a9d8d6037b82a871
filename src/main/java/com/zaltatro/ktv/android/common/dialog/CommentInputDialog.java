/*
 * Bottom comment-entry dialog with an input field, a send button and an emoticon pager that swaps
 * places with the soft keyboard. The superclass constructor builds the content view first; this
 * constructor then sets the soft-input mode and binds views and listeners. Sending hands the raw
 * text to the supplied callback without dismissing the dialog. Tapping the toggle or the input
 * field moves between the emoticon panel and the keyboard, swapping the toggle icon each time.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.SingleClickListener;
import com.zaltatro.ktv.android.common.emotion.EmoticonViewPageAdapter;
import com.zaltatro.ktv.android.common.emotion.CirclePageIndicator;
import com.zaltatro.common.utils.InputMethodUtils;

public class CommentInputDialog extends BaseCommentDialog implements View.OnClickListener {
    /**
     * 评论回调.
     *
     */
    public interface OnCommentSendListener {
        /**
         * Receives the clicked send view and the field text exactly as typed, which may be empty;
         * no trimming or checks happen here.
         */
        void onSend(View v, String contentStr);
    }

    private TextView sendButton;
    /**
     * Public, so outside code can read or change the text directly.
     */
    public EditText inputField;
    private View emoticonPanel;
    private OnCommentSendListener sendListener;
    private ImageView emoticonToggle;

    public CommentInputDialog(Activity host, OnCommentSendListener callBack) {
        super(host);
        // 这个设置要在show之前调用.关键的地方在于ADJUST_RESIZE.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The callback may be null; onClick then ignores send taps.
        sendListener = callBack;
        // contentView is already set, because the superclass constructor called createContentView
        // before this line runs.
        bindViews(contentView);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ktv_comment_input_layout, null);
    }

    public void bindViews(View rootView) {
        inputField = (EditText) rootView.findViewById(R.id.ktv_dynamic_comment_content);
        // Focus is requested up front so the SOFT_INPUT_STATE_VISIBLE mode opens the keyboard on
        // the field when the dialog shows.
        inputField.requestFocus();

        emoticonPanel = rootView.findViewById(R.id.emoticon_page);
        sendButton = (TextView) rootView.findViewById(R.id.ktv_dynamic_send_comment);
        emoticonToggle = (ImageView) rootView.findViewById(R.id.ktv_dynamic_control_emoticon_view);

        // Must come after inputField is assigned, because the pager adapter is given that field.
        setupEmoticonPager(rootView);
        bindListeners();
    }

    private void setupEmoticonPager(View rootView) {
        // Finds the same view that is already held in emoticonPanel, then searches for the pager
        // and indicator inside it.
        View emoticonView = rootView.findViewById(R.id.emoticon_page);
        ViewPager emoticonNormalViewpager = (ViewPager) emoticonView
                .findViewById(R.id.emoticon_viewpager);
        CirclePageIndicator emoticonNormalIndicator = (CirclePageIndicator) emoticonView
                .findViewById(R.id.emoticon_indicator);
        // The adapter receives the host activity and the same EditText instance.
        emoticonNormalViewpager.setAdapter(new EmoticonViewPageAdapter(hostActivity, inputField));
        emoticonNormalIndicator.setViewPager(emoticonNormalViewpager);
    }

    private void bindListeners() {
        emoticonToggle.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputField.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showKeyboard(); // 这里不同，需要取消表情，切换到键盘模式
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ktv_dynamic_send_comment) {
            if (sendListener != null) {
                // The dialog stays open after sending; closing it is up to the callback's owner.
                sendListener.onSend(v, inputField.getText().toString());
            }
        } else if (id == R.id.ktv_dynamic_control_emoticon_view) {
            emoticonToggle.requestFocus();
            // isShown is true only when the panel and all its ancestors are visible. A visible
            // panel switches back to the keyboard; otherwise the emoticons are shown.
            if (emoticonPanel.isShown()) {
                showKeyboard();
            } else {
                showEmoticonPanel();
            }
        }
    }

    private void showEmoticonPanel() {
        emoticonToggle.setBackgroundResource(R.drawable.ktv_keyboard_logo);
        emoticonPanel.setVisibility(View.VISIBLE);
        emoticonPanel.requestFocus();
        // The keyboard is hidden after the panel becomes visible, so the panel takes the space the
        // keyboard freed.
        InputMethodUtils.hideSoftInput(hostActivity, inputField);
    }

    private void showKeyboard() {
        // Hiding the panel first frees its space before the keyboard is requested on the refocused
        // field.
        emoticonPanel.setVisibility(View.GONE);
        emoticonToggle.setBackgroundResource(R.drawable.ktv_share_face_logo);
        inputField.requestFocus();
        InputMethodUtils.showSoftInput(hostActivity, inputField);
    }

    /**
     * Acts on the host activity's window, not this dialog's, and sets it to keep the keyboard
     * hidden once the box closes.
     */
    public void restoreSoftInputMode() {
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void setHintText(String hint) {
        // A null or empty hint is ignored, leaving whatever hint the layout defines.
        if (!TextUtils.isEmpty(hint)) {
            inputField.setHint(hint);
        }
    }
}
