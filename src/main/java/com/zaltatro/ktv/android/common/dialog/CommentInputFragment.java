/*
 * Wraps CommentInputDialog in a support DialogFragment. newInstance keeps the host and callback in
 * plain fields rather than arguments, so a fragment restored after recreation has neither and
 * turns off its dialog. setHintText must be called before the dialog is created, because the hint
 * is copied in only at creation. Every close path calls restoreSoftInputMode on the wrapped dialog
 * before the superclass handling runs.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 兼容不同android版本的评论输入界面.
 *
 */
public class CommentInputFragment extends DialogFragment {
    private Activity hostActivity;
    private CommentInputDialog.OnCommentSendListener callback;
    private CommentInputDialog commentDialog;
    private String hintText;

    public static CommentInputFragment newInstance(Activity host, CommentInputDialog.OnCommentSendListener callBack) {
        CommentInputFragment f = new CommentInputFragment();
        f.hostActivity = host;
        f.callback = callBack;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after the activity is recreated, the box has no host and no callback, so it is
        // not shown again.
        setShowsDialog(callback != null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is the only place commentDialog is assigned; dismiss, onCancel and onDismiss all
        // dereference it.
        commentDialog = new CommentInputDialog(hostActivity, callback);
        commentDialog.setHintText(hintText);
        return commentDialog;
    }

    public void showDialog(FragmentManager fm) {
        // Adds the fragment under the fixed tag "dialog".
        show(fm, "dialog");
    }

    @Override
    public void dismiss() {
        // A single close can reach restoreSoftInputMode more than once, through dismiss and then
        // onDismiss; setting the same mode again has no further effect.
        commentDialog.restoreSoftInputMode();
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        commentDialog.restoreSoftInputMode();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        commentDialog.restoreSoftInputMode();
        super.onDismiss(dialog);
    }

    /**
     * Only stored here; a hint set after onCreateDialog never reaches the existing dialog.
     */
    public void setHintText(String hint) {
        hintText = hint;
    }
}
