package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the Ping++ payment SDK (billing, not served): every payment ends unpaid, answered to
 * the activity's onActivityResult as the SDK's payment screen would. Only a test's own call to
 * setResultForTest gives another answer.
 */
public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x9527;
    private static String sResult = "fail";

    public static void setResultForTest(String result) {
        sResult = result;
    }

    public static void createPayment(final Activity activity, String data) {
        final Intent result = new Intent();
        result.putExtra("pay_result", sResult);
        result.putExtra("error_msg", "fail".equals(sResult) ? "payment is not available in this build" : "");
        result.putExtra("extra_msg", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
