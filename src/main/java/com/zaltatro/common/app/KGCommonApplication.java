package com.zaltatro.common.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.app.lifecycle.IApplicationLifecycle;
import com.zaltatro.ktv.android.app.KtvAppRelease;
import com.zaltatro.ktv.android.app.LifecycleInitiation;
import com.zaltatro.ktv.framework.service.KtvService;

/**
 * The app's Application: it keeps the application context for the code that has none and runs
 * the KTV module's lifecycle.
 */
public class KGCommonApplication extends Application {

    private static Context context;

    private final IApplicationLifecycle lifecycle = new LifecycleInitiation();

    public static Context getContext() {
        return context;
    }

    /** Exits the app: releases the module and stops the player service, which ends playback. */
    public static void exitApp(Context context) {
        new KtvAppRelease().release();
        context.stopService(new Intent(context, KtvService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        lifecycle.onAppCreate(context);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        lifecycle.onLowMemory();
    }
}
