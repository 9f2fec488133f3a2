/*
 * Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), not the SDK: a request
 * to WeChat, with the transaction id the caller sets. The stand-in WeChat is not installed, so no
 * request is ever carried out.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** Which kind of request this is. */
    public abstract int getType();
}
