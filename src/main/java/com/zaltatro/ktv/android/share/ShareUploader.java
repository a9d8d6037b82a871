/*
 * Mirrors an UploadManager upload in a progress dialog and turns its local broadcasts into
 * UploadCallback calls. show registers the receiver and opens the dialog. Each broadcast carries a
 * KtvUploadUpdateInfo whose status selects the handling: 1 and 2 update the percentage, 3 passes
 * the file hash to onHashReady, and 4 reports an error. Statuses 3 and 4 unregister the receiver,
 * as do the dialog's cancel and background actions. The dialog's retry action queues the stored
 * entity again and calls show, so setUploadEntity must come first for retry and background to
 * work.
 */
package com.zaltatro.ktv.android.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.upload.KtvUploadUpdateInfo;
import com.zaltatro.ktv.android.common.upload.UploadEntity;
import com.zaltatro.ktv.android.common.upload.UploadManager;
import com.zaltatro.ktv.android.share.widget.ShareProgressDialog;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

/**
 * Shows upload progress in a dialog and follows UploadManager through local broadcasts with the
 * action "com.zaltatro.ktv.action.upload".
 */
public class ShareUploader {
    
    private static final String TAG = ShareUploader.class.getSimpleName();
    
    private ShareProgressDialog progressDialog;
    
    private LocalBroadcastManager broadcastManager;
    
    
    private Context context;
    
    private UploadCallback callback;
    
    /**
     * Static and shared across instances. ShareManager deletes the file at this path once the hash
     * arrives.
     */
    public static String lastUploadPath = "";
    private UploadEntity uploadEntity;
    
    public ShareUploader(Context pContext){
        this.context = pContext;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        progressDialog = new ShareProgressDialog(this.context);
        progressDialog.setDialogListener(dialogListener);
    }
    
    
    
    
    /**
     * Status values other than 1 to 4 are ignored.
     */
    private void handleUploadInfo(KtvUploadUpdateInfo info){
        switch (info.getStatus()) {
            case 1:
            case 2:
                long fileSize = info.getFileSize();
                float percent = info.getPercent();
                // A percent above 100 is logged and shown as 100. Other values are truncated, so
                // 42.9 shows as 42.
                if(percent>100){
                    LogUtils.debug(TAG, "handleUploadInfo fileSize:"+fileSize+" percent:"+percent);
                    showProgress(100);
                }else{
                    showProgress((int)percent);
                }
                break;
            case 3:

                // The receiver is removed first so that no later broadcast reaches this uploader.
                unregisterReceiver();
                String hash = info.getFileHash();
                progressDialog.dismiss();
                if(callback!=null){
                    callback.onHashReady(hash);
                }else{
                    ToastUtils.show(context, "上传失败，请重试上传");
                }
                break;
            case 4:

                unregisterReceiver();
                String msg = info.getErrorMessage();
                int code = info.getErrorCode();
                // onUploadError fires for every error before the branch on file path below.
                if(callback!=null){
                    callback.onUploadError(msg);
                }
                // An error with no file path closes the dialog and moves on through onNext. With a
                // path, the dialog stays open and shows either the error code, when the network is
                // available, or a network error.
                if(TextUtils.isEmpty(info.getFilePath())){
                    LogUtils.debug(TAG, "handleUploadInfo getFilePath is empty");
                    progressDialog.dismiss();
                    if(callback!=null){
                        callback.onNext();
                    }
                }else{
                    if(DeviceUtils.isNetworkAvailable(context)){
                        progressDialog.showUploadError(code);
                        if(callback!=null){
                            callback.onNext();
                        }else{
                            ToastUtils.show(context, "上传错误，请重试上传");
                        }
                    }else{
                        progressDialog.showNetworkError();
                    }
                }
                break;
        }
    }
    
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null &&TextUtils.equals(intent.getAction(), "com.zaltatro.ktv.action.upload")){
                KtvUploadUpdateInfo info = intent.getParcelableExtra("uploadInfo");
                // Intents without an "uploadInfo" extra are ignored.
                if(info!=null){
                    handleUploadInfo(info);
                }
            }
        }
    };
    
    private ShareProgressDialog.DialogListener dialogListener = new ShareProgressDialog.DialogListener() {
        
        @Override
        public void toCancel() {
            unregisterReceiver();
            if(callback!=null){
                callback.onNext();
            }
            UploadManager.getInstance(context).cancelUpload();
        }

        
        @Override
        public void startTranslate() {
            // Re-queues the same entity and registers again through show, which leaves an already
            // visible dialog as it is.
            if(uploadEntity!=null){
                LogUtils.debug(TAG, "startTranslate:"+uploadEntity.getRecordFile());
                UploadManager.getInstance(context).addUpload(uploadEntity);
                show();
            }else{
                ToastUtils.show(context, "上传参数错误");
                progressDialog.dismiss();
            }
        }


        @Override
        public void toBackUpload() {
            unregisterReceiver();
            if(uploadEntity!=null){
                LogUtils.debug(TAG, "toBackUpload:"+uploadEntity.getRecordFile());
                // Marks the entity as a background upload before the dialog closes and the owner
                // is told.
                uploadEntity.setForeground(false);
                progressDialog.dismiss();
                if(callback!=null){
                    callback.onBackground();
                }
            }else{
                ToastUtils.show(context, "转入后台错误，参数失效，请重新上传一次");
                progressDialog.dismiss();
            }
        }
        
    };
    


    private void registerReceiver(){
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.zaltatro.ktv.action.upload");
        broadcastManager.registerReceiver(uploadReceiver, itFilter);
    }

    private void unregisterReceiver() {
        broadcastManager.unregisterReceiver(uploadReceiver);
    }

    private void showProgress(int pro){
        progressDialog.setProgress(pro);
        // For 42 the text is the ktv_uploading string formatted with "42", followed by "%".
        progressDialog.setProgressText(context.getString(R.string.ktv_uploading, pro+"") + "%");
    }
    
    /**
     * Registers the receiver on every call, then opens the dialog only if it is not already
     * showing.
     */
    public void show(){
        this.registerReceiver();
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }
    
    /**
     * Collapses the dialog rather than closing it and keeps the receiver, so progress and the hash
     * still arrive.
     */
    public void dismiss(){
        progressDialog.collapse();
    }
    
    
    
    
    public void setCallback(UploadCallback pHashCallBack) {
        this.callback = pHashCallBack;
    }
    
    public void setUploadEntity(UploadEntity mUploadEntity) {
        this.uploadEntity = mUploadEntity;
    }
    
    /**
     * onNext tells the owner to continue after a cancel or an error. onBackground fires after the
     * upload has been moved to the background.
     */
    public interface UploadCallback{
        public void onHashReady(String hash);
        public void onUploadError(String msg);
        public void onNext();
        public void onBackground();
    }
}
