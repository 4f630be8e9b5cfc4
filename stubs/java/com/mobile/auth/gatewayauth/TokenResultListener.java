package com.mobile.auth.gatewayauth;

/** Stand-in for the Aliyun one-key login SDK's token callback (sign-in, not served). */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
