/*
 * Wraps the number-authentication helper. init builds the helper with a token listener, sets the
 * SDK key and stores the environment check in checkRet. oneKeyLogin then asks the helper for a
 * token. Every outcome reaches the game through callBack as a string, which is empty on failure or
 * on an unparsable answer. init must run first, because oneKeyLogin uses the helper that init
 * builds.
 */
package utils;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import demo.JSBridge;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-key login through the Aliyun number authentication SDK.
 */
public class AliUtil {
    /**
     * The SDK's environment check, made once in init.
     */
    public static boolean checkRet;
    private static PhoneNumberAuthHelper mAuthHelper;

    public static void init() {
        mAuthHelper = PhoneNumberAuthHelper.getInstance(JSBridge.mMainActivity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    // A success answer without a token key also gives the empty string.
                    callBack(new JSONObject(ret).optString("token", ""));
                } catch (JSONException e) {
                    callBack("");
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                callBack("");
            }
        });
        mAuthHelper.setAuthSDKInfo("YOUR_ALIYUN_AUTH_SECRET");
        checkRet = mAuthHelper.checkEnvAvailable();
    }

    /**
     * "oneKeyLogin" gets the login token, or "" when the SDK refuses.
     */
    public static void oneKeyLogin() {
        mAuthHelper.getLoginToken(JSBridge.mMainActivity, 5000);
    }

    private static void callBack(final String token) {
        // Posting to JSBridge's handler makes the game callback run on that handler's thread,
        // whichever thread the SDK answered on.
        JSBridge.m_Handler.post(new Runnable() {
            @Override
            public void run() {
                ExportJavaFunction.CallBackToJS(JSBridge.class, "oneKeyLogin", token);
            }
        });
    }
}
