/*
 * Stand-in for the AMap location SDK's AMapLocationClient, not the SDK: there is no location
 * device or network locator here, so there is never a fix. startLocation() reports, on the main
 * looper as the SDK's callbacks arrive, an AMapLocation with a non-zero error code, latitude and
 * longitude 0 and no city; in continuous mode (setOnceLocation(false)) it reports again every
 * interval until stopLocation() or onDestroy(), so the callers' retry counting runs as it would
 * without a fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Error code of every result: no location could be had. */
    private static final int ERROR_NO_LOCATION = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, Math.max(option.getInterval(), 1000));
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(ERROR_NO_LOCATION, 0, 0, ""));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        started = true;
        mainHandler.post(report);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
