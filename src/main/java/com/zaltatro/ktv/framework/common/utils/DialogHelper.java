package com.zaltatro.ktv.framework.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * The app's dialogs: a dialog of the page's own view, and a confirm dialog of a message with one
 * or two buttons. Each is shown and returned, so the page can dismiss it.
 */
public class DialogHelper {

    /** Shows the view in a dialog without title. */
    public static Dialog showDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /** Shows the message with one button that says OK. */
    public static Dialog showConfirmDialog(Context context, String message,
            DialogInterface.OnClickListener okListener) {
        return showConfirmDialog(context, null, message,
                context.getString(android.R.string.ok), okListener, null, null);
    }

    /** Shows the message with an OK and a cancel button. */
    public static Dialog showConfirmDialog(Context context, String message, String okText,
            DialogInterface.OnClickListener okListener, String cancelText,
            DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, null, message, okText, okListener, cancelText,
                cancelListener);
    }

    /** Shows a titled message; a button without text does not show. */
    public static Dialog showConfirmDialog(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener okListener, String cancelText,
            DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
