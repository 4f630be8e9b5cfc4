package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for Umeng share's image: an image address. */
public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
