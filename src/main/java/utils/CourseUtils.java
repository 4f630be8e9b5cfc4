package utils;

import android.content.Context;

import demo.JSBridge;

/**
 * The hash of each course unzipped into the app, by course id.
 */
public class CourseUtils {

    public static String getCourseHashInApp(String courseId) {
        return JSBridge.mMainActivity.getSharedPreferences("course", Context.MODE_PRIVATE).getString(courseId, "");
    }

    public static void setHash(String courseId, String hash) {
        JSBridge.mMainActivity.getSharedPreferences("course", Context.MODE_PRIVATE).edit().putString(courseId, hash).apply();
    }
}
