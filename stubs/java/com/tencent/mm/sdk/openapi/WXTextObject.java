// Stand-in for the WeChat SDK: a text in a message.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
