/*
 * Both factories return the same single instance; startWithConfiguration reads only the channel,
 * and no method keeps any state.
 */
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for GrowingIO's analytics SDK (not served): each call records what it is given in the
 * log.
 */
public class GrowingIO {
    private static final String TAG = "GrowingIO";
    private static final GrowingIO sInstance = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        Log.i(TAG, "start channel=" + configuration.channel);
        return sInstance;
    }

    public static GrowingIO getInstance() {
        return sInstance;
    }

    public void track(String eventId) {
        Log.i(TAG, "track " + eventId);
    }

    public void track(String eventId, JSONObject attributes) {
        Log.i(TAG, "track " + eventId + " " + attributes);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public void clearUserId() {
        Log.i(TAG, "clearUserId");
    }

    public void setPeopleVariable(String key, String value) {
        Log.i(TAG, "setPeopleVariable " + key + "=" + value);
    }
}
