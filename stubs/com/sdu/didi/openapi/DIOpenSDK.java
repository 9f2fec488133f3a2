/*
 * Stand-in for the DiDi open SDK (com.sdu.didi.openapi), not the SDK: the ride-hailing service is
 * not available here. registerApp keeps nothing and reports failure (false), and showDDPage opens
 * no page, logs that the service is unavailable and returns false.
 */
package com.sdu.didi.openapi;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class DIOpenSDK {

    private static final String TAG = "DIOpenSDK";

    private DIOpenSDK() {
    }

    /** Registers the app id and secret with the ride service; false: the service is unavailable. */
    public static boolean registerApp(Context context, String appId, String appSecret) {
        Log.w(TAG, "ride service unavailable (stand-in): app not registered");
        return false;
    }

    /** Opens the ride page with the given parameters; false: the service is unavailable. */
    public static boolean showDDPage(Context context, Map<String, String> params) {
        Log.w(TAG, "ride service unavailable (stand-in): no page shown");
        return false;
    }
}
