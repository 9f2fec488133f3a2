/*
 * Stand-in for the old WeChat SDK's SendMessageToWX, not the SDK: the request that shares a
 * message to a chat (WXSceneSession) or to the moments timeline (WXSceneTimeline). The stand-in
 * WeChat is not installed, so IWXAPI.sendReq refuses it.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        /** Request type: send a message. */
        private static final int TYPE_SEND_MESSAGE = 2;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE_SEND_MESSAGE;
        }
    }
}
