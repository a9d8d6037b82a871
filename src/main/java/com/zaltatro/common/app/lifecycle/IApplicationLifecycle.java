package com.zaltatro.common.app.lifecycle;

import android.content.Context;

/**
 * What a module does when the Application starts and when memory runs low.
 */
public interface IApplicationLifecycle {

    void onAppCreate(Context appContext);

    void onLowMemory();
}
