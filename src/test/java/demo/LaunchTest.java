/*
 * Robolectric tests of MainActivity start-up and of the smaller bridge calls. Launching shows the
 * splash dialog; idling the main looper for two seconds then runs the version check. Depending on
 * the server answer, the connection and stored data, that check either starts the engine or shows
 * an update or network dialog. Tests read private state by reflection, drive dialogs by clicking
 * the latest AlertDialog and idling the looper, and call VersionUtils.checkVersion directly to pin
 * down which resource URL is chosen. The last tests follow the engine state through onPause,
 * onResume and onDestroy, and check that finish closes the activity.
 */
package demo;

import static demo.TestSupport.awaitValue;
import static demo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;

import com.tordalor.lgapp.R;

import host.AppServer;

import java.lang.reflect.Field;
import java.time.Duration;

import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import view.SplashSurfaceView;

/** Launch: splash, version check, engine start; the small bridge calls and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Reads the activity's private mPlugin field by reflection to reach the GameEngine it created.
     */
    private static GameEngine engine(MainActivity activity) throws Exception {
        Field plugin = MainActivity.class.getDeclaredField("mPlugin");
        plugin.setAccessible(true);
        return (GameEngine) plugin.get(activity);
    }

    /**
     * Idling after the click lets the work the click posts, such as finishing or starting an
     * activity, run before the test asserts.
     */
    private static void clickLatest(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchStartsTheEngineOnThePatchUrl() throws Exception {
        MainActivity activity = TestSupport.launch();
        assertTrue(MainActivity.mSplashDialog.isShowing());
        // Advancing the looper clock by two seconds runs the delayed version check that launch
        // leaves pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> activity.layout.getChildCount() > 0);
        // The engine is loaded from the server's game index script, and the runtime proxy is given
        // the activity's cache directory as CacheDir.
        assertEquals(TestSupport.server().base + "/files/game/index.js", engine(activity).getOption("gameUrl"));
        assertEquals(activity.getCacheDir().getAbsolutePath(), engine(activity).getRuntimeProxy().laya_get_value("CacheDir"));
    }

    @Test
    public void noAnswerAndNothingStoredShowsTheNetworkErrorThenCloses() {
        AppServer server = TestSupport.server();
        MainActivity activity = TestSupport.launch();
        // With versionAnswer null the server gives no answer. It is restored in finally so the
        // server keeps a valid answer even if the wait times out.
        server.versionAnswer = null;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server.versionAnswer = version(10200, 0, 1, "http://net/1");
        }
        assertEquals("网络异常,请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // No engine view was added before the error dialog, and its positive button closes the
        // activity.
        assertEquals(0, activity.layout.getChildCount());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the version-check response. In these tests appVersion 10200 goes straight to a
     * resource URL, while 10300 shows the update dialog.
     */
    private static String version(int appVersion, int forced, int patchVersion, String patchUrl) {
        return "{\"data\":{\"appVersion\":" + appVersion + ",\"forcedUpdating\":" + forced + ",\"content\":\"新版本\","
                + "\"marketUrl\":\"http://market/lgapp\",\"patchVersion\":" + patchVersion + ",\"patchUrl\":\"" + patchUrl + "\"}}";
    }

    /**
     * Returns the URL checkVersion hands to its callback, or "none" when the callback was not
     * called before checkVersion returned. The one-element array lets the lambda write a result
     * the method can read.
     */
    private static String check(String versionMsg) {
        final String[] url = {"none"};
        utils.VersionUtils.checkVersion(versionMsg, resUrl -> url[0] = resUrl);
        return url[0];
    }

    @Test
    public void splashStopsOnItsLastFrameAlsoOnANewSurface() throws Exception {
        Bitmap screen = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        SplashSurfaceView splash = new SplashSurfaceView(RuntimeEnvironment.getApplication());
        splash.setmBitmapResourceIds(new int[]{R.drawable.splash01, R.drawable.splash02});
        // lockCanvas draws into the 8x8 bitmap, so the splash drawing thread has a real canvas
        // without a real surface.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };
        ReflectionHelpers.setField(splash, "mHolder", holder);
        // Two rounds of create and destroy. Each time the drawing thread must end on its own
        // within five seconds, including when the surface is created again.
        for (int surface = 0; surface < 2; surface++) {
            splash.surfaceCreated(holder);
            Thread thread = ReflectionHelpers.getField(splash, "mThread");
            thread.join(5000);
            assertFalse(thread.isAlive());
            splash.surfaceDestroyed(holder);
        }
    }

    @Test
    public void resourceUrlRules() {
        TestSupport.launch();
        // A null message with nothing stored yields null.
        assertEquals(null, check(null));
        assertEquals("http://net/5", check(version(10200, 0, 5, "http://net/5")));
        // A null message falls back to the stored answer, so patch 5 is still used.
        assertEquals("http://net/5", check(null));
        // The same patchVersion with a new URL replaces the stored one. A lower patchVersion (4)
        // or an error response keeps 5b, and the stored message is the one for 5b.
        assertEquals("http://net/5b", check(version(10200, 0, 5, "http://net/5b")));
        assertEquals("http://net/5b", check(version(10200, 0, 4, "http://net/4")));
        assertEquals("http://net/5b", check("{\"code\":500,\"msg\":\"服务器错误\"}"));
        assertEquals(version(10200, 0, 5, "http://net/5b"), utils.SPUtils.getResVersionMsg());
    }

    @Test
    public void newerAppPromptsForUpdate() {
        MainActivity activity = TestSupport.launch();
        // A forced update (forcedUpdating 1) never calls back and shows the update dialog; its
        // negative button closes the app.
        assertEquals("none", check(version(10300, 1, 1, "http://net/1")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle());
        clickLatest(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        activity = TestSupport.launch();
        final String[] url = {"none"};
        // When the update is not forced, the negative button continues with the patch URL and the
        // activity stays open.
        utils.VersionUtils.checkVersion(version(10300, 0, 1, "http://net/1"), resUrl -> url[0] = resUrl);
        clickLatest(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://net/1", url[0]);
        assertFalse(activity.isFinishing());

        check(version(10300, 0, 1, "http://net/1"));
        // The positive button opens an activity with the marketUrl in its "url" extra and closes
        // this one.
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://market/lgapp", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineOffersNetworkSettingsAndChecksAgainOnReturn() {
        MainActivity activity = TestSupport.launch();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the check shows the connection dialog instead of starting the
        // engine. Its positive button opens the wireless settings for a result.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        assertEquals(0, activity.layout.getChildCount());

        shadowOf(manager).setActiveNetworkInfo(online);
        // Returning with AR_CHECK_UPDATE after the network is back runs the check again, and the
        // engine view gets added.
        activity.onActivityResult(MainActivity.AR_CHECK_UPDATE, 0, null);
        waitFor(() -> activity.layout.getChildCount() > 0);
    }

    @Test
    public void smallBridgeCallsAndLifecycle() throws Exception {
        MainActivity activity = TestSupport.launch();
        JSBridge.getAPPChannel();
        assertEquals("mfsw", awaitValue("getAPPChannel"));
        JSBridge.getDownloadPath();
        assertEquals("file://" + activity.getFilesDir().getAbsolutePath(), awaitValue("getDownloadPath"));
        JSBridge.toast("你好");
        waitFor(() -> "你好".equals(ShadowToast.getTextOfLatestToast()));
        JSBridge.hideSplash();
        waitFor(() -> !MainActivity.mSplashDialog.isShowing());

        // The engine is started directly so the lifecycle can be followed. Each of onPause and
        // onResume sets the engine state and sends the matching ConchManager script as the latest
        // one.
        activity.initEngine("http://127.0.0.1/game");
        activity.onPause();
        assertEquals("paused", engine(activity).state);
        assertTrue(ConchJNI.scripts.get(ConchJNI.scripts.size() - 1).contains("ConchManager.onPause()"));
        activity.onResume();
        assertEquals("running", engine(activity).state);
        assertTrue(ConchJNI.scripts.get(ConchJNI.scripts.size() - 1).contains("ConchManager.onResume()"));
        activity.onDestroy();
        assertEquals("destroyed", engine(activity).state);

        // A message makes finish show a dialog that closes the app on its positive button. An
        // empty message closes a new activity with no click.
        JSBridge.finish("再见");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        MainActivity other = TestSupport.launch();
        JSBridge.finish("");
        waitFor(other::isFinishing);
    }
}
