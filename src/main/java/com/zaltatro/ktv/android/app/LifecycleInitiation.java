/*
 * Drives the KTV module's process lifecycle through static state that it shares with
 * KtvAppRelease. App creation registers the unread-message receiver, while binding the KTV service
 * happens separately through onKtvCreate. Binding happens at most once until the flags are reset,
 * and only in the foreground process after the service class's dex is loaded. Low memory and
 * release both unbind the service, release the unread manager and clear both flags, so a later
 * restart can redo registration and binding.
 */
package com.zaltatro.ktv.android.app;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.MultiProcessApplication;
import com.zaltatro.common.app.lifecycle.IApplicationLifecycle;
import com.zaltatro.common.plugin.DexManager;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.ktv.android.common.constant.KtvPaths;
import com.zaltatro.ktv.android.common.unread.KtvUnreadManager;
import com.zaltatro.ktv.framework.service.KtvService;
import com.zaltatro.ktv.framework.service.KtvServiceUtil;

public class LifecycleInitiation implements IApplicationLifecycle {

    public static boolean hasInited = false;//判断KTV是否被初始化过(bindService)
    
    /**
     * Set only when registration happened in the foreground process; in other processes it stays
     * false, so later calls try again.
     */
    public static boolean hasRegisterMsgRcvr = false;
    
    @Override
    public void onAppCreate(Context appContext) {
        LogUtils.info("KTV", "LifecycleInitiation onAppCreate");
        registerMessageReceiver();
    }

    @Override
    public void onLowMemory() {
        LifecycleInitiation.onAppRelease();
        System.gc();
    }

    public static void registerMessageReceiver(){
        if(!hasRegisterMsgRcvr) {
            Context appContext = KGCommonApplication.getContext();
            boolean isForegroundProcess = MultiProcessApplication.isForegroundProcess();
            if(isForegroundProcess){
                KtvUnreadManager.getInstance(appContext).register();
                hasRegisterMsgRcvr = true;
            }
        }
    }
    
    public static void onKtvCreate() { // bindService
        // This guard stops repeated calls from binding twice; it becomes false again after
        // onAppRelease or after a failed bind.
        if (!hasInited) {
            initKtvService();
        }
    }

    public static void onAppRelease() {
        try {
            boolean isForegroundProcess = MultiProcessApplication.isForegroundProcess();
            if(isForegroundProcess){
                Context appContext = KGCommonApplication.getContext();
                KtvUnreadManager.getInstance(appContext).release();
                KtvServiceUtil.setExited(true);
                KtvServiceUtil.unbindFromService(appContext);
            }
            // Both flags are reset in every process, even where nothing was released, so the next
            // registerMessageReceiver and onKtvCreate calls start over.
            hasInited = false;
            hasRegisterMsgRcvr = false;
        } catch (Exception ignored) {
        }

    }

    private static void initKtvService() {
        try {
            // The directories are created even when the bind below is skipped.
            FileUtil.ensureDir(KtvPaths.downloadDir, 1);
            FileUtil.ensureDir(KtvPaths.krcDir, 1);
            FileUtil.ensureDir(KtvPaths.recordDir, 1);
            
            Context appContext = KGCommonApplication.getContext();
            boolean isForegroundProcess = MultiProcessApplication.isForegroundProcess();
            // Returning here leaves hasInited false, so a later onKtvCreate call retries once the
            // dex is loaded.
            if (!isForegroundProcess || !isDexLoaded(appContext)) {
                return;
            }
            KtvServiceUtil.setExited(false);
            hasInited = KtvServiceUtil.bindToService(appContext);
        } catch (Exception e) {
            hasInited = false;
        }
    }
    
    /**
     * 判断dex是否已经LOAD了
     */
    private static boolean isDexLoaded(Context appContext) {
        return DexManager.getInstance(appContext).isLoaded(
                KtvService.class.getName());
    }
}
