package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the Aliyun one-key login SDK (sign-in, not served): it always refuses, the
 * environment check included.
 */
public class PhoneNumberAuthHelper {
    private final TokenResultListener mListener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        mListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthSDKInfo(String secret) {
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void getLoginToken(Context context, int timeout) {
        mListener.onTokenFailed("{\"code\":\"600008\",\"msg\":\"one-key login is not available in this build\"}");
    }
}
