// Stand-in for the WeChat SDK, which no registry serves: the handle the app talks to WeChat through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
