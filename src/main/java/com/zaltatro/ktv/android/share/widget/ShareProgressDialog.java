package com.zaltatro.ktv.android.share.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zaltatro.ktv.R;

/**
 * The upload progress dialog of a share: close cancels the upload, the second button sends it to
 * the background, or retries it after a network error.
 */
public class ShareProgressDialog extends UploadProgressDialog {

    public interface DialogListener {
        void toCancel();

        void startTranslate();

        void toBackUpload();
    }

    private DialogListener dialogListener;
    /** After a network error the second button retries instead of going to the background. */
    private boolean retryMode;

    public ShareProgressDialog(Context context) {
        super(context);
        setCancelListener(new CancelListener() {
            @Override
            public void onCancel() {
                if (dialogListener != null) {
                    dialogListener.toCancel();
                }
            }

            @Override
            public void onBackUpload() {
                if (dialogListener == null) {
                    return;
                }
                if (retryMode) {
                    retryMode = false;
                    setBackButtonText(R.string.ktv_upload_back);
                    dialogListener.startTranslate();
                } else {
                    dialogListener.toBackUpload();
                }
            }
        });
    }

    @Override
    protected void onContentReady() {
        showUploadButtons();
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    public void setProgressText(String text) {
        setMessage(text);
    }

    /** Hides the dialog without closing it; progress still reaches it. */
    public void collapse() {
        hide();
    }

    /** Shows why the upload failed: 1 protocol, 2 server, 3 client, 4 offline. */
    public void showUploadError(int code) {
        setTitle(context.getString(R.string.ktv_upload_fail));
        setMessage(context.getString(R.string.ktv_upload_fail) + "(" + code + ")");
    }

    public void showNetworkError() {
        retryMode = true;
        setTitle(context.getString(R.string.ktv_upload_fail));
        setMessage(context.getString(R.string.ktv_upload_network_error));
        setBackButtonText(R.string.ktv_upload_retry);
    }

    private void setBackButtonText(int res) {
        View button = findViewById(R.id.back_upload_btn);
        if (button instanceof Button) {
            ((Button) button).setText(res);
        }
    }
}
