// Stand-in for the Baidu location SDK (com.baidu.location), which is not in this tree: no radio,
// GPS or network lookup. A request is answered, on the main thread, with the fix given in the
// settings: the system property ktv.location (or the variable KTV_LOCATION) as
// "longitude,latitude[,city]" reports a GPS fix (TypeGpsLocation); when none is set it reports
// the loc type in ktv.location.error (KTV_LOCATION_ERROR), default TypeCriteriaException (62:
// location not allowed).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LOCATION_SETTING = "ktv.location";
    public static final String ERROR_SETTING = "ktv.location.error";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Answers the registered listeners once; returns 0 (request sent), or 1 when not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation location = settingsLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                List<BDLocationListener> now;
                synchronized (LocationClient.this) {
                    now = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener l : now) {
                    l.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    static String setting(String property, String variable) {
        String value = System.getProperty(property);
        return value != null ? value : System.getenv(variable);
    }

    static BDLocation settingsLocation() {
        BDLocation location = new BDLocation();
        String fix = setting(LOCATION_SETTING, "KTV_LOCATION");
        if (fix != null && fix.trim().length() > 0) {
            String[] parts = fix.split(",");
            location.setLongitude(Double.parseDouble(parts[0].trim()));
            location.setLatitude(Double.parseDouble(parts[1].trim()));
            location.setCity(parts.length > 2 ? parts[2].trim() : null);
            location.setLocType(BDLocation.TypeGpsLocation);
        } else {
            String error = setting(ERROR_SETTING, "KTV_LOCATION_ERROR");
            location.setLocType(error != null ? Integer.parseInt(error.trim()) : BDLocation.TypeCriteriaException);
        }
        return location;
    }
}
