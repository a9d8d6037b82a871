/*
 * Reads the opus from the arguments in onPrepare, names it in the input hint in initViews, and on
 * send passes its id and the trimmed text to ForwardOpusProtocol. initViews reads the opus that
 * onPrepare sets.
 */
package com.zaltatro.ktv.android.dynamic;

import android.view.View;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.EditFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.forward.ForwardOpusProtocol;
import com.zaltatro.proto.sing.Opus;

/**
 * Forwards an opus (argument KtvIntent.songMainTabAltKey: the opus's OpusBaseInfo bytes) to the
 * user's followers' feed, with a text the user writes; the page closes once it is done.
 */
public class ForwardOpusFragment extends EditFragment {

    /**
     * Set once in onPrepare, then read by both the hint and the send request.
     */
    private Opus.OpusBaseInfo opus;

    @Override
    protected void onPrepare() {
        try {
            opus = Opus.OpusBaseInfo.parseFrom(getArguments().getByteArray(KtvIntent.songMainTabAltKey));
        } catch (InvalidProtocolBufferException e) {
            // Bytes that do not parse fall back to the default instance, so the page still opens
            // and later reads of opus never meet a null field.
            opus = Opus.OpusBaseInfo.getDefaultInstance();
        }
    }

    @Override
    protected void initViews(View rootView) {
        titleView.setText(R.string.ktv_forward_title);
        sendButton.setText(R.string.ktv_forward_send);
        editText.setHint(getString(R.string.ktv_forward_hint, opus.getOpusName()));
    }

    @Override
    protected void onClickView(int id) {
        if (id == R.id.ktv_share_title_back) {
            finish();
        } else if (id == R.id.ktv_share_btn) {
            // The text is trimmed before it is sent, so text of only spaces goes out as an empty
            // string.
            inputText = editText.getText().toString().trim();
            // Stays disabled until the request answers, so repeated taps send one forward. Only a
            // failure enables it again, because a success closes the page.
            sendButton.setEnabled(false);
            new ForwardOpusProtocol(mActivity).forward(opus.getOpusId(), inputText, new ForwardOpusProtocol.Callback() {
                @Override
                public void onSuccess(Boolean object) {
                    ToastUtils.show(mActivity, "转发成功");
                    finish();
                }

                @Override
                public void onFailure(String msg, ErrorType type) {
                    sendButton.setEnabled(true);
                    ToastUtils.show(mActivity, "转发失败:" + msg);
                }
            });
        }
    }
}
