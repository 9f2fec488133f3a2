/*
 * Stand-in for the old WeChat SDK's WXWebpageObject, not the SDK: a web page to share, by URL.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
