// Stand-in for the WeChat SDK (the WeChat app is not here): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
