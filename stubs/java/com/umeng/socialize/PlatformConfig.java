package com.umeng.socialize;

/** Stand-in for Umeng share's platform keys: keeps the WeChat app id for the WeChat SDK. */
public class PlatformConfig {
    public static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }
}
