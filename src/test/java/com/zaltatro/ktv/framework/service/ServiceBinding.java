package com.zaltatro.ktv.framework.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Binds KtvServiceUtil to a fresh KtvService of the test's application, as the app does at start;
 * bind answers that service.
 */
public final class ServiceBinding {

    public static KtvService bind() {
        Application app = RuntimeEnvironment.getApplication();
        KtvService service = Robolectric.setupService(KtvService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KtvService.class),
                service.onBind(null));
        // A binding left by an earlier test belongs to that test's application.
        KtvServiceUtil.unbindFromService(app);
        KtvServiceUtil.setExited(false);
        KtvServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private ServiceBinding() {
    }
}
