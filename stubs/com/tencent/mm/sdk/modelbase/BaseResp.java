/*
 * Stand-in for the old WeChat SDK's BaseResp, not the SDK: WeChat's answer to a request, with its
 * error code. The stand-in WeChat is not installed, so it never answers.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** Error codes of an answer. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** The type of the request this answers (as BaseReq.getType()). */
    public abstract int getType();
}
