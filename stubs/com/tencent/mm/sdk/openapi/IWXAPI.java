/*
 * Stand-in for the old WeChat SDK's IWXAPI, not the SDK: the app's handle on WeChat. The stand-in
 * (from WXAPIFactory) answers as when WeChat is not installed: registering fails, no request is
 * sent, and no intent carries a WeChat request or answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; true if it was registered. */
    boolean registerApp(String appId);

    /** Sends a request to WeChat; true if it was sent. */
    boolean sendReq(BaseReq req);

    /** Passes a request or answer that WeChat sent in the intent to the handler; true if one was. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
