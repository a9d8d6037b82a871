/*
 * Shows report reasons and a text box. On submit it joins the chosen reason's label and the
 * trimmed text into one string and sends it with the opus id through ReportOpusProtocol. onClick
 * uses the views found in onViewCreated.
 */
package com.zaltatro.ktv.android.playopus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.protocol.opus.ReportOpusProtocol;
import com.zaltatro.ktv.android.request.ErrorType;

/**
 * Reports an opus (arguments: report_cate 1 and PLAY_OPUS_ID_KEY): the user picks a reason, may
 * add words, and sends it; the page closes once the server has it.
 */
public class FeedBackFragment extends KtvBaseTitleFragment implements View.OnClickListener {

    private RadioGroup reasonGroup;
    private EditText contentEdit;
    private View submitButton;
    /**
     * Read from PLAY_OPUS_ID_KEY, and 0 when that argument is absent.
     */
    private long opusId;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_feedback_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        opusId = getArguments().getLong("PLAY_OPUS_ID_KEY", 0);
        initTitleBar();
        getTitleDelegate().setTitle(getString(R.string.ktv_feedback_title));
        reasonGroup = (RadioGroup) view.findViewById(R.id.ktv_feedback_reasons);
        contentEdit = (EditText) view.findViewById(R.id.ktv_feedback_content);
        submitButton = view.findViewById(R.id.ktv_feedback_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int checked = reasonGroup.getCheckedRadioButtonId();
        // RadioGroup returns -1 when nothing is checked, so nothing is sent until a reason is
        // picked.
        if (checked == -1) {
            ToastUtils.show(mActivity, "请选择举报原因");
            return;
        }
        // The checked button's label is the reason: label A with words B becomes "A:B", and with
        // no words it stays "A".
        String reason = ((RadioButton) reasonGroup.findViewById(checked)).getText().toString();
        String words = contentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(words)) {
            reason = reason + ":" + words;
        }
        // Disabled while the request runs, so one tap sends one report; a failure enables it
        // again.
        submitButton.setEnabled(false);
        new ReportOpusProtocol(mActivity).request(opusId, reason, new ReportOpusProtocol.Callback() {
            @Override
            public void onSuccess(Boolean object) {
                ToastUtils.show(mActivity, "举报成功，我们会尽快处理");
                finish();
            }

            @Override
            public void onFailure(String msg, ErrorType type) {
                submitButton.setEnabled(true);
                // Without a server message the toast shows no colon suffix.
                ToastUtils.show(mActivity, TextUtils.isEmpty(msg) ? "举报失败" : "举报失败:" + msg);
            }
        });
    }
}
