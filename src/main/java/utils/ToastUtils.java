/*
 * Shows one short toast at a time and can be called from any thread. Each request is posted to the
 * main looper, where the previous toast is cancelled before the new one is made, so rapid calls
 * replace each other instead of queuing. Null or empty text is ignored.
 */
package utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import demo.JSBridge;

public class ToastUtils {
    /**
     * Bound to the main looper, so mShowingToast is read and written only on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Toast mShowingToast;

    public static void showToastText(final CharSequence text) {
        if (TextUtils.isEmpty(text))
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mShowingToast != null)
                    mShowingToast.cancel();

                mShowingToast = Toast.makeText(JSBridge.mMainActivity, text, Toast.LENGTH_SHORT);
                mShowingToast.show();
                VdsAgent.showToast(mShowingToast);
            }
        });
    }
}
