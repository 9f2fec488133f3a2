/*
 * Stand-in for the old WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), not the SDK: the request
 * that asks WeChat to pay a prepared order (the fields come from the portal's prepay answer). The
 * stand-in WeChat is not installed, so IWXAPI.sendReq refuses it and nothing is ever paid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    /** Request type: pay. */
    private static final int TYPE_PAY = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return TYPE_PAY;
    }
}
