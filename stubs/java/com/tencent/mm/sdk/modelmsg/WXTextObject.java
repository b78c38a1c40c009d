// Stand-in for the WeChat SDK, which no registry serves: a text in a message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
