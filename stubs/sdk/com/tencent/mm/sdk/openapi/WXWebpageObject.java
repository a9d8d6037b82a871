// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not in this tree: a web page
// link as a message's content.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
