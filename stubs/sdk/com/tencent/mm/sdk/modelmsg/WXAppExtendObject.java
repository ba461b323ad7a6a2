// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): app data (a file plus extra info) to share.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
