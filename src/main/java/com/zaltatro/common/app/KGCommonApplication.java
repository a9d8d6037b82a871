package com.zaltatro.common.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.ktv.framework.service.KtvService;
import com.zaltatro.ktv.framework.service.KtvServiceUtil;

/**
 * The app's Application: it keeps the application context for the code that has none.
 */
public class KGCommonApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    /** Exits the app: unbinds and stops the player service, which ends playback. */
    public static void exitApp(Context context) {
        KtvServiceUtil.setExited(true);
        KtvServiceUtil.unbindFromService(context);
        context.stopService(new Intent(context, KtvService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
