/*
 * Stand-in for the old WeChat SDK's WXAPIFactory, not the SDK: makes the app's IWXAPI handle. The
 * handle answers as when WeChat is not installed on the device: registerApp and sendReq return
 * false (nothing is shared, signed in or paid), and handleIntent finds no WeChat request or answer
 * in any intent, returns false and calls nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledApi();
    }

    private static final class NotInstalledApi implements IWXAPI {

        private static final String TAG = "WXAPI";

        @Override
        public boolean registerApp(String appId) {
            Log.w(TAG, "WeChat is not installed (stand-in): app not registered");
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.w(TAG, "WeChat is not installed (stand-in): request not sent");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
