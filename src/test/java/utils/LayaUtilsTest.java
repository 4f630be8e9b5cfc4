/*
 * Robolectric tests of the web-view calls the game makes through JSBridge and LayaUtils. openUrl
 * starts WebviewActivity with the page. Starting the engine creates the overlay web view that
 * createWebViewJSBridgeWithNative sets up with a close button. Progress reports through the chrome
 * client show the overlay and notify the game, and the download listener hands files to the system
 * DownloadManager. Results are read from Robolectric shadows and from the latest script in
 * ConchJNI.scripts.
 */
package utils;

import static demo.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import demo.JSBridge;
import demo.MainActivity;

import java.util.List;

import layaair.game.browser.ConchJNI;
import layaair.game.conch.LayaConch5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webview.WebviewActivity;

/** Web-view jobs: openUrl, the overlay web view with its close button, page downloads, callJs. */
@RunWith(RobolectricTestRunner.class)
public class LayaUtilsTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches MainActivity and starts the engine so the overlay web view exists, then returns it.
     */
    private static WebView startEngine() {
        launch().initEngine("http://127.0.0.1/game");
        return LayaConch5.GetInstance().m_pLayaWebView.b();
    }

    /**
     * Latest script sent to the game; List.get throws if nothing was sent.
     */
    private static String lastScript() {
        List<String> scripts = ConchJNI.scripts;
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void openUrlShowsThePageInWebviewActivity() {
        MainActivity activity = launch();
        JSBridge.openUrl("http://127.0.0.1/page");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, WebviewActivity.class), intent.getComponent());
        // Builds the started activity from the captured intent; its web view is the first child of
        // the content view.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/page", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void overlayShowsWhenLoadedAndItsCloseButtonClosesIt() {
        WebView view = startEngine();
        // Calling twice still adds only one close button, and the overlay stays invisible until
        // the page reports it has loaded.
        JSBridge.createWebViewJSBridgeWithNative(true);
        JSBridge.createWebViewJSBridgeWithNative(true);
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(1, view.getChildCount());
        View close = view.getChildAt(0);
        assertEquals(View.VISIBLE, close.getVisibility());
        // false hides the close button entirely (GONE).
        JSBridge.createWebViewJSBridgeWithNative(false);
        idle();
        assertEquals(View.GONE, close.getVisibility());
        // At 50 percent the overlay stays hidden; at 100 it is shown and the game is told through
        // webviewLoaded.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 50);
        assertEquals(View.INVISIBLE, view.getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(lastScript().contains("ConchManager.webviewLoaded()"));
        // Closing replaces the web view with a new instance instead of leaving none, and asks the
        // game to resume background music.
        close.performClick();
        assertNotSame(view, LayaConch5.GetInstance().m_pLayaWebView.b());
        assertNotNull(LayaConch5.GetInstance().m_pLayaWebView.b());
        assertTrue(lastScript().contains("ConchManager.playBGM()"));
    }

    @Test
    public void pageDownloadGoesToSystemDownloadsAndCallJsReachesThePage() {
        WebView view = startEngine();
        JSBridge.createWebViewJSBridgeWithNative(false);
        idle();
        // One DownloadManager request is queued and a toast confirms it.
        shadowOf(view).getDownloadListener().onDownloadStart("http://127.0.0.1/v.mp4", "ua", "", "video/mp4", 9);
        idle();
        DownloadManager manager = (DownloadManager) JSBridge.mMainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("视频开始下载", ShadowToast.getTextOfLatestToast());
        // callJs loads the script as a javascript: URL, and setWebViewVisible(false) uses GONE
        // rather than INVISIBLE.
        LayaUtils.callJs("go()");
        assertEquals("javascript:go()", shadowOf(view).getLastLoadedUrl());
        LayaUtils.setWebViewVisible(false);
        assertEquals(View.GONE, view.getVisibility());
    }
}
