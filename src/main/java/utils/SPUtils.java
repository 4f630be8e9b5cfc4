/*
 * Stores one string under a fixed key in the main activity's "lgapp" preferences file. The getter
 * returns "" before anything has been saved.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import demo.JSBridge;

/**
 * The resource version answer last used, kept in SharedPreferences across starts.
 */
public class SPUtils {
    private static final String KEY_RES_VERSION_MSG = "resVersionMsg";

    private static SharedPreferences getPreferences() {
        return JSBridge.mMainActivity.getSharedPreferences("lgapp", Context.MODE_PRIVATE);
    }

    public static String getResVersionMsg() {
        return getPreferences().getString(KEY_RES_VERSION_MSG, "");
    }

    public static void setResVersionMsg(String versionMsg) {
        // apply writes to disk asynchronously, but a read right afterwards already sees the new
        // value in memory.
        getPreferences().edit().putString(KEY_RES_VERSION_MSG, versionMsg).apply();
    }
}
