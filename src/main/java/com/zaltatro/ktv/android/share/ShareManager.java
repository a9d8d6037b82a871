/*
 * Drives sharing a recorded opus: publish it to the server, upload the file first when needed,
 * then hand it to a chosen share channel. The caller must pass the record's Bundle through
 * setBundle before share or submitShare, since both read keys such as "fileHash", "id" and
 * "songName" from it. share goes straight to shareToPlatform for an uploaded opus, or else opens
 * the edit page. submitShare either publishes at once or starts an upload through ShareUploader,
 * whose onHashReady continues down the same path. Publishing waits for one location fix, sends the
 * request, stores the returned opus id, rebuilds the link, then calls shareToPlatform and the
 * ShareCallback.
 */
package com.zaltatro.ktv.android.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.share.channel.CancelMessage;
import com.zaltatro.common.share.channel.CompleteMessage;
import com.zaltatro.common.share.channel.ErrorMessage;
import com.zaltatro.common.share.channel.ShareListener;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.location.LbsLocator;
import com.zaltatro.ktv.android.common.location.LocationModels;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.session.GlobalUser;
import com.zaltatro.ktv.android.common.upload.UploadEntity;
import com.zaltatro.ktv.android.common.upload.UploadManager;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.protocol.share.ShareProtocol;
import com.zaltatro.ktv.android.share.activity.ShareEditFragment;
import com.zaltatro.ktv.android.share.activity.ShareFinishFragment;
import com.zaltatro.ktv.android.share.entry.KTVWXEventHandler;
import com.zaltatro.ktv.android.share.entry.ShareEntry;
import com.zaltatro.ktv.android.song.activity.SongMainFragment;
import com.zaltatro.ktv.android.zone.activity.CompleteInformationFragment;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.service.KtvDataStore;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Opus;

public class ShareManager {

    
    private KtvBaseFragment fragment;

    private ShareCallback callback;
    private Activity activity;
    
    private ShareUploader uploader;
    
    /**
     * The activity stored here is replaced by the one passed to share.
     */
    public ShareManager(final Activity context,final KtvBaseFragment fragment, ShareCallback callback) {
        
        this.activity = context;
        
        this.fragment = fragment;
        
        this.callback = callback;
        
    }

    
    private UploadEntity uploadEntity;
    private Bundle shareBundle;
    /**
     * Built in share, or in publishOpus if it is still null. shareToPlatform reads it for every
     * channel.
     */
    private ShareContent shareModel;
    
    // 之前已分享到过平台时为1
    private int wasShared = 0;
    
    /**
     * Uses the signed-in user's avatar and nickname. The link built here from opusId is rebuilt in
     * publishOpus once the server returns the real id.
     */
    public ShareContent buildShareModel(String opusName,long opusId,String fileHash){
        String imgUrl = UrlUtil.toImageUrl(GlobalUser.getCurrentUser().headImg);
        String shareText = ShareContent.formatSelfShareText(opusName);
        ShareContent content = new ShareContent();
        content.setTitle(opusName);
        content.setNickName(GlobalUser.getCurrentUser().nickname);
        content.setOpusName(opusName);
        content.setContent(shareText);
        content.setImageUrl(imgUrl);
        content.setOpusId(opusId);
        content.setOpusHash(fileHash);
        content.setUrl(UrlUtil.buildShareUrl(opusId));
        return content;
    }
    /**
     * Copies each recording and mix setting from shareBundle into an entity for UploadManager and
     * marks the upload as foreground. Missing int, long or float keys read as 0, following
     * Bundle's defaults.
     */
    public UploadEntity buildUploadEntity(){
        UploadEntity entity = new UploadEntity();
        entity.setRecordFile(shareBundle.getString("recordFile"));
        entity.setLocalId(shareBundle.getInt("id"));
        entity.setFileHash(shareBundle.getString("fileHash"));
        entity.setOpusId(shareBundle.getLong("opusid"));
        entity.setSongHash(shareBundle.getString("songHash"));
        entity.setSongName(shareBundle.getString("songName"));
        entity.setAudioEffect(shareBundle.getInt("audioeffect"));
        entity.setRecordVolume(shareBundle.getInt("audio_record_volume"));
        entity.setPlayVolume(shareBundle.getInt("audio_play_volume"));
        entity.setPlayVolumeRate(shareBundle.getFloat("audio_play_play_volume_rate"));
        entity.setRecordVolumeRate(shareBundle.getFloat("audio_play_record_volume_rate"));
        entity.setRenshengMove(shareBundle.getInt("audio_rensheng_move"));
        entity.setAccompanyTone(shareBundle.getInt("audio_accompany_tone"));
        
        entity.setSongInfo(songInfo);
        entity.setForeground(true);
        
        return entity;
    }
    
    /**
     * Stores the channel in the bundle under "share_item_id". Type 1, or any opus not yet
     * uploaded, goes to the edit page. If the profile is incomplete, the user is sent to complete
     * it instead and nothing is shared.
     */
    public void share(Activity activity,final String opusName,long opusId,boolean upload,int shareType,ShareListener listener){
        
        wasShared = 0;
        this.activity = activity;
        shareUiListener = listener;
        // shareBundle must already be set through setBundle at this point.
        shareModel = buildShareModel(opusName,opusId,shareBundle.getString("fileHash"));
        
        hasUploaded = upload;
        
        shareBundle.putInt("share_item_id", shareType);
        
        if(hasUploaded&&shareType!=1){
            shareToPlatform(activity,shareType,listener);
        }else{
            if(isProfileComplete()){
                fragment.replaceFragment(ShareEditFragment.class, shareBundle);
            }else{
                fragment.startFragment(CompleteInformationFragment.class, null);
            }
        }
    }
    
    private int shareType;
    private SongInfo songInfo;
    /**
     * A null listener is replaced by defaultShareListener, both here and in shareUiListener for
     * later publishing. Types 2 to 6 each log one statistics event and call one ShareEntry method.
     * Types 2 and 3 differ only in the boolean passed to shareWebpage and report through
     * shareEventHandler, while 4, 5 and 6 report through the listener. Any other type does
     * nothing.
     */
    public void shareToPlatform(Activity activity,int shareType,ShareListener listener){
        if(listener==null){
            shareUiListener = defaultShareListener;
            listener = defaultShareListener;
        }
        if(shareType==2){
            KtvStatistics.onEvent(this.activity, "ktv_share_weixin");
        }else if(shareType==3){
            KtvStatistics.onEvent(this.activity, "ktv_share_friend");
        }else if(shareType==6){
            KtvStatistics.onEvent(this.activity, "ktv_share_sina");
        }else if(shareType==4){
            KtvStatistics.onEvent(this.activity, "ktv_share_qq");
        }else if(shareType==5){
            KtvStatistics.onEvent(this.activity, "ktv_share_qqzone");
        }
        ShareEntry entry = new ShareEntry(activity);
        if(shareType==2){
            entry.shareWebpage(false, shareModel, shareEventHandler);
        }else if(shareType==3){
            entry.shareWebpage(true, shareModel, shareEventHandler);
        }else if(shareType==5){
            entry.shareViaKg(shareModel, listener);
        }else if(shareType==4){
            entry.shareViaQq(shareModel, listener);
        }else if(shareType==6){
            entry.shareImage(shareModel, listener);
        }
    }
    
    public void submitShare(String wordsFromUser,int shareType){
        // Tests the type from the previous submit before it is overwritten, so wasShared becomes 1
        // only if an earlier submit used a type from 2 to 6.
        if(this.shareType==2||this.shareType==3||this.shareType==5||this.shareType==4||this.shareType==6){
            wasShared = 1;
        }
        this.shareType = shareType;
        this.insertedText = wordsFromUser;
        // Re-read from the bundle, which onHashReady updates after an upload, so a later submit
        // for the same record skips the upload.
        hasUploaded = shareBundle.getBoolean("hasUploaded",false);
        if(hasUploaded){
            fileHash = shareBundle.getString("fileHash");
            fetchLocationThenShare(insertedText, shareType);
        }else{
            uploadEntity = buildUploadEntity();
            uploadEntity.setShareText(wordsFromUser);
            uploader = new ShareUploader(activity);
            uploader.setCallback(uploadCallback);
            uploader.setUploadEntity(uploadEntity);
            uploader.show();
            // Types 0 and 1 collapse the progress dialog right after showing it. The receiver
            // stays registered, so onHashReady still continues the publish.
            if(this.shareType==1||this.shareType==0){
                uploader.dismiss();
            }
            // The uploader has already registered for progress broadcasts in show before the
            // entity is queued here.
            UploadManager.getInstance(activity).addUpload(uploadEntity);
        }
    }
    
    /**
     * onPublished receives the server's opus id. onPublishFailed is used for a zero id, for a
     * failed request, and for ShareUploader's onNext.
     */
    public interface ShareCallback{
        public void onPublished(long opusId);
        public void onPublishFailed();
    }

    /**
     * The hash is stored in the field and the bundle and saved against the local record id before
     * publishing starts. Afterwards the file at ShareUploader.lastUploadPath is deleted.
     */
    private ShareUploader.UploadCallback uploadCallback = new ShareUploader.UploadCallback() {
        
        @Override
        public void onHashReady(String hash) {
            fileHash = hash;
            hasUploaded = true;
            shareBundle.putString("fileHash", fileHash);
            shareBundle.putBoolean("hasUploaded", hasUploaded);
            KtvDataStore.updateOpusHash(shareBundle.getInt("id"), fileHash);
            fetchLocationThenShare(insertedText, shareType);
            FileUtil.delete(ShareUploader.lastUploadPath);
        }
        
        @Override
        public void onNext() {
            callback.onPublishFailed();
        }
        
        @Override
        public void onUploadError(String msg) {
            ToastUtils.show(activity, msg);
        }

        @Override
        public void onBackground() {
            Bundle bd = new Bundle();
            bd.putInt(KtvIntent.songMainTabKey, 2);
            fragment.replaceFragment(SongMainFragment.class, bd);
        }
    };
    
    
    
    /**
     * Must be called before share, submitShare and buildUploadEntity. The song info read here is
     * what buildUploadEntity attaches to the upload.
     */
    public void setBundle(Bundle mBundle){
        this.shareBundle = mBundle;
        songInfo = (SongInfo) mBundle.getParcelable("songInfo");
    }
    
    // QQ和新浪微博分享功能
    private ShareListener shareUiListener;
    
    private String insertedText;
    private String fileHash;
    
    /**
     * These values lie outside real coordinate ranges (longitude 200, latitude 100) and mean no
     * fix yet. fetchLocationThenShare asks for a location only while both still hold them.
     */
    private float longitude = 200;
    private float latitude = 100;

    /**
     * Codes 0 and 1 count as success: a toast is shown and the finish page opens with the bundle.
     * Any other code only shows the message.
     */
    private ShareListener defaultShareListener = new ShareListener() {

        @Override
        public void onComplete(CompleteMessage msg) {
            if(msg.getCode()!=1&&msg.getCode()!=0){
                ToastUtils.show(activity, msg.getMessage());
            }else{
                ToastUtils.show(activity, R.string.ktv_share_success);
                fragment.replaceFragment(ShareFinishFragment.class, shareBundle);
            }
        }

        @Override
        public void onError(ErrorMessage msg) {
            ToastUtils.show(activity, msg.getMessage());
        }

        public void onCancel(CancelMessage msg) {
        }

    };
     // 微信分享功能
    private KTVWXEventHandler.WXEventCallback shareEventHandler = new KTVWXEventHandler.WXEventCallback(){

        @Override
        public void onSuccess() {
            ToastUtils.show(activity, R.string.ktv_share_success);
            fragment.replaceFragment(ShareFinishFragment.class, shareBundle);
        }

        @Override
        public void onAuthDenied() {
            ToastUtils.show(activity, R.string.ktv_share_fail);
            
        }

        @Override
        public void onCancel() {
            ToastUtils.show(activity, R.string.ktv_share_cancel);
        }
        
    };
    
    public boolean hasUploaded;

    /**
     * The result is cached per userId and, once true, is never recomputed. The profile counts as
     * complete when the avatar is set, is not the default image, and the sex is 0 or 1.
     */
    public boolean isProfileComplete() {
        //remember for user's id
        boolean hasComplete = KtvDataStore.getBoolean("completeData"+GlobalUser.getCurrentUser().playerId, false);
        // For example, a custom avatar with sex 2 fails the check, returns false and caches
        // nothing, so the check runs again next time.
        if(!hasComplete){
            String url = GlobalUser.getCurrentUser().headImg;
            String defaultUrl = "/kugouicon/165/20100101/20100101192931478054.jpg";
            if(!TextUtils.isEmpty(url)&&!TextUtils.equals(defaultUrl, url) && (GlobalUser.getCurrentUser().sex == 1||GlobalUser.getCurrentUser().sex == 0)){
                //认为头像更改过
                KtvDataStore.putBoolean("completeData"+GlobalUser.getCurrentUser().playerId, true);
            }else{
                return false;
            }
            
        }
        return true;
    }

    /**
     * Once a fix is stored in the fields, later publishes reuse it. On failure the sentinel values
     * are restored, so publishing still proceeds and the next call tries to locate again.
     */
    private void fetchLocationThenShare(final String text,final int shareType){
        if(latitude==100.0f&&longitude==200.0f){
            LbsLocator locator = LbsLocator.getInstance(activity);
            locator.setListener(new LocationModels.LocationCallback() {
                @Override
                public void onSuccess(LocationModels.LocationInfo info, int type) {
                    latitude = (float) info.latitude;
                    longitude  = (float) info.longitude;
                    publishOpus(text,shareType);
                }
                
                @Override
                public void onFailure(int errCode) {
                    longitude = 200;
                    latitude = 100;
                    publishOpus(text,shareType);
                }
            });
            locator.startLocate();
        }else{
            publishOpus(text,shareType);
        }
        
    }

    /**
     * 向服务器提交作品分享
     */
    private void publishOpus(final String text,final int shareType) {
        ShareProtocol protocol = new ShareProtocol(activity);
        ShareProtocol.Callback protocolCallback = new ShareProtocol.Callback() {
            
            @Override
            public void onSuccess(Opus.SShareOpus object) {
                // A null response calls neither callback. A response with an opus id of 0 counts
                // as a failure.
                if(object!=null){
                    long id = object.getOpusId();
                    if (id != 0) {
                        KtvDataStore.updateOpusId(shareBundle.getInt("id"), id);
                        // shareModel is still null when submitShare runs without an earlier share.
                        // In that case it is built from the bundle's song name and file hash.
                        if(shareModel!=null){
                            shareModel.setOpusId(id);
                            shareModel.setUrl(UrlUtil.buildShareUrl(id));
                        }else{
                            shareModel = buildShareModel(shareBundle.getString("songName"),id,shareBundle.getString("fileHash"));
                            shareModel.setUrl(UrlUtil.buildShareUrl(id));
                            shareModel.setOpusHash(fileHash);
                        }
                        // The id is written back so that later uploads of this record carry it.
                        // The platform share starts before onPublished is called.
                        shareBundle.putLong("opusid", id);
                        shareToPlatform(activity,shareType,shareUiListener);
                            
                        
                        callback.onPublished(id);
                    } else {
                        callback.onPublishFailed();
                        ToastUtils.show(activity, "分享到唱空间失败");
                    }
                }
                
            }

            
            @Override
            public void onFailure(int code, String msg, ErrorType type) {
                callback.onPublishFailed();
                ToastUtils.show(activity, msg);
            }
        };
        String songHash = shareBundle.getString("songHash");
        // When the bundle has no song info, songId stays 0 and an empty singer name is sent.
        int songId = 0;
        SongInfo songInfo = shareBundle.getParcelable("songInfo");
        if(songInfo!=null){
            songId = songInfo.getSongId();
        }
        protocol.request(wasShared, songId, songHash, shareBundle.getString("songName"), fileHash, text, longitude, latitude, songInfo!=null?songInfo.getSingerName():"", protocolCallback);
    }

    public Bundle getBundle() {
        return shareBundle;
    }
}
