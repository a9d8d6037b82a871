package com.zaltatro.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells the user that the app is in offline mode and may not use the network; the caller checks
 * the setting again when the dialog is dismissed.
 */
public class OfflineSettingDialog extends AlertDialog {

    public OfflineSettingDialog(Activity activity) {
        super(activity);
        setMessage("当前为离线模式，无法使用网络");
        setButton(BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
