package utils;

import com.tordalor.lgapp.BuildConfig;

public class Urls {

    public static boolean isDebug = BuildConfig.IS_DEBUG;

    /**
     * Chosen once at class initialisation. Changing isDebug at runtime does not change these URLs.
     * The system property lgapp.host, when set, points the app at another server.
     */
    private static String HOST = System.getProperty("lgapp.host", isDebug ? "https://test.appserver.example" : "https://api.appserver.example");

    public static String QiNiuUpload = System.getProperty("lgapp.upload", "https://upload.qiniup.com");

    public static String QiNiuToken = HOST + "/accountcenter/v3/common/privatetoken";
    /**
     * The {code} and {version} placeholders are left for the caller to substitute.
     */
    public static String getAppVersion = HOST + "/game/v3/explorer/version/market/{code}?client=lgapp";
    public static String getResVersion = HOST + "/game/v3/explorer/version/record/{version}?client=lgapp";
}
