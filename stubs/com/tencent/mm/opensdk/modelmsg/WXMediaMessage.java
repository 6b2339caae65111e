package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for a message shared to WeChat: texts, a thumbnail and one media object. */
public class WXMediaMessage {

    /** What a message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }
}
