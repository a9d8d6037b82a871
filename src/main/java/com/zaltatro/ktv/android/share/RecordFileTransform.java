/*
 * Renders a recorded .m4a file into a mixed copy through PlayerFacade, applying the given volume,
 * reverb, voice-move and pitch settings. transformFile stores the settings and derives a base
 * path. It then either reports an existing "_done.m4a" file at once, or registers three player
 * callbacks and starts converting into "_doing.m4a". The start callback pushes the stored settings
 * to the player and calls onDone. The completion callback stops conversion, moves the working file
 * onto the done name and calls onFinish, while the error callback stops conversion and calls
 * onError. The fields are state shared between the call and these later callbacks, so a second
 * transformFile overwrites what pending callbacks read.
 */
package com.zaltatro.ktv.android.share;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.framework.service.ConvertCompletionListener;
import com.zaltatro.ktv.framework.service.ErrorListener;
import com.zaltatro.ktv.framework.service.OnPlayerStartConvertListener;
import com.zaltatro.ktv.framework.service.PlayerFacade;

public class RecordFileTransform {
    private String basePath="";
    private int audioEffect=0;
    private int recordVolume=0;
    private int playVolume=0;
    private float volumeRate=0.0f;
    private float playVolumeRate=0.0f;
    private int renshenMove=0;
    private int accTone=0;
    private ConvertListener convertListener;
    /**
     * Settings are copied into fields before initPlayerListener because the callbacks read the
     * fields, not these arguments. For "/sdcard/a.m4a" the base is "/sdcard/a", so conversion
     * writes "/sdcard/a_doing.m4a" and the result ends up at "/sdcard/a_done.m4a".
     */
    public void transformFile(String url,int audioEffect,int record_volume,int play_volume,
                              float volume_rate,float play_volume_rate,final int renshen_move,int acc_tone,ConvertListener
                                      convertListener){
        LogUtils.trace("RecordFileTransfrom transformFile");
        this.convertListener=convertListener;
        this.audioEffect=audioEffect;
        this.recordVolume=record_volume;
        this.playVolume=play_volume;
        this.volumeRate=volume_rate;
        this.playVolumeRate=play_volume_rate;
        this.renshenMove=renshen_move;
        this.accTone=acc_tone;
        // This has to run before needsTransform, which decides from basePath rather than from its
        // own argument.
        basePath=stripExtension(url);
        if(!needsTransform(url)){
            LogUtils.trace("RecordFileTransfrom transformFile unNeed transform");
            if(convertListener!=null){
                convertListener.onFinish(basePath+"_done.m4a");
            }
            return;
        }
        // The listeners are registered before startConvert so that they are in place when the
        // player reports start, completion or error.
        initPlayerListener();
        String target=basePath+"_doing.m4a";
        PlayerFacade.startConvert(url, target);
    }
    public void stopConvert(){
        PlayerFacade.stopConvert();
    }
    private void initPlayerListener(){
        LogUtils.trace("RecordFileTransfrom initPlayerListener");
        PlayerFacade.setStartConvertListener(new OnPlayerStartConvertListener.Stub() {

            @Override
            public void onPlayerStartConvert() throws RemoteException {
                LogUtils.trace("RecordFileTransfrom initPlayerListener onStartConvert");
                PlayerFacade.setVolumeRates(volumeRate, playVolumeRate);
                PlayerFacade.setReverbPreset(audioEffect);
                PlayerFacade.setPlayVolume(playVolume);
                PlayerFacade.setRecordVolume(recordVolume);
                PlayerFacade.setVoiceMoveStep(renshenMove);
                PlayerFacade.setPitch(accTone);
                if(convertListener!=null){
                    convertListener.onDone(basePath+"_done.m4a");
                }
            }
        });
        PlayerFacade.setConvertCompletionListener(new ConvertCompletionListener.Callback() {

            @Override
            public void onConvertCompletion() throws RemoteException {
                LogUtils.trace("RecordFileTransfrom initPlayerListener convert onCompletion");
                stopConvert();
                // This runs after stopConvert, so the working file is complete before it is moved
                // onto the done name that onFinish reports.
                replaceFile(basePath+"_doing.m4a", basePath+"_done.m4a");
                if(convertListener!=null){
                    convertListener.onFinish(basePath+"_done.m4a");
                }
            }
        });
        PlayerFacade.setErrorListener(new ErrorListener.OnPlayErrorListener() {

            @Override
            public void onError(int what, int extra) throws RemoteException {
                LogUtils.trace("RecordFileTransfrom initPlayerListener onError:"+what);
                stopConvert();
                if(convertListener!=null){
                    convertListener.onError(basePath+"_done.m4a", what, extra);
                }
            }
        });
    }
    /**
     * Copies and then deletes the source instead of renaming it, and deletes any existing target
     * first so the copy replaces it.
     */
    private void replaceFile(String from,String to){
        if(FileUtil.exists(to)){
            FileUtil.delete(to);
        }
        FileUtil.copyFile(from, to);
        FileUtil.delete(from);
    }
    /**
     * Returns false only when basePath is non-empty and its "_done.m4a" file exists. An empty
     * basePath, which comes from a url without ".m4a", always leads to a conversion.
     */
    public boolean needsTransform(String urlString){
        //已有转换完成的文件时无需再转换
        boolean needConvert = true;
        if(!TextUtils.isEmpty(basePath)){
            if(FileUtil.exists(basePath+"_done.m4a")){
                needConvert = false;
            }
        }
        return needConvert;
    }
    /**
     * Cuts at the first ".m4a", so "x.m4a.bak" gives "x". A null or empty url, or one without
     * ".m4a", gives an empty string.
     */
    public String stripExtension(String url){
        if(TextUtils.isEmpty(url)||!url.contains(".m4a")){
            return "";
        }
        return url.substring(0, url.indexOf(".m4a"));
    }
    
    /**
     * onDone fires when the player starts converting and onFinish fires with the finished file
     * path. onError gets the done path together with the player's two error codes.
     */
    public interface ConvertListener{
        public void onDone(String url);
        public void onFinish(String url);
        public void onError(String url,int what, int extra);
    }
}
