// Stand-in for the WeChat open SDK class WXMediaMessage: the message (title, description,
// thumbnail and one media object) carried by a SendMessageToWX request.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

    public interface IMediaObject {
        int TYPE_TEXT = 1;
        int TYPE_IMAGE = 2;
        int TYPE_URL = 5;

        int type();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final int getType() {
        return mediaObject == null ? 0 : mediaObject.type();
    }
}
