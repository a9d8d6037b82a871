package com.zaltatro.common.app;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: it keeps the application context for the code that has none.
 */
public class KGCommonApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
