/*
 * Setters chain on one request, and every new instance replaces last. share calls onStart first.
 * For either WeChat target it wraps the web page, the image path or else the text in a
 * WXMediaMessage for the chat or timeline scene, then reports onResult or onError by whether
 * sendReq accepted it.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng share's share request (a sign-in and share service, not rebuilt): WeChat
 * shares are handed to the served WeChat SDK; other platforms have no SDK here and report an
 * error. The last request is kept in {@link #last}.
 */
public class ShareAction {
    public static ShareAction last;
    private final Activity mActivity;
    public SHARE_MEDIA platform;
    public Object media;
    public String text;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
        last = this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        mListener.onStart(platform);
        if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
            mListener.onError(platform, new UnsupportedOperationException(platform.getName() + " SDK is not available"));
            return;
        }
        WXMediaMessage message = new WXMediaMessage();
        if (media instanceof UMWeb) {
            UMWeb web = (UMWeb) media;
            message.mediaObject = new WXWebpageObject(web.url);
            message.title = web.title;
            message.description = web.description;
        } else if (media instanceof UMImage) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(((UMImage) media).url);
            message.mediaObject = image;
        } else {
            message.mediaObject = new WXTextObject(text);
            message.description = text;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = platform == SHARE_MEDIA.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (WXAPIFactory.createWXAPI(mActivity, PlatformConfig.weixinAppId).sendReq(req)) {
            mListener.onResult(platform);
        } else {
            mListener.onError(platform, new IllegalStateException("WeChat did not take the request"));
        }
    }
}
