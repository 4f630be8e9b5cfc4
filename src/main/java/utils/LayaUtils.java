/*
 * Drives the engine's embedded WebView for the game's JavaScript side: it runs script in the page,
 * prepares the view before a load, toggles its visibility, and tears it down. Every method fetches
 * the current view through getWebView rather than keeping it, because closeWebView replaces
 * LayaConch5's m_pLayaWebView with a new bf. initWebView has to run before content loads. It hides
 * the view, and the progress callback it installs shows the view again and notifies the page's
 * ConchManager once loading reaches 100. The static webView field only records which view already
 * received the listeners and the close button.
 */
package utils;

import android.graphics.Color;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tordalor.lgapp.R;

import demo.JSBridge;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.bf;
import layaair.game.conch.LayaConch5;

public class LayaUtils {

    /**
     * Last view given the listeners and close button. It is compared by identity, so a view is set
     * up once, and a different instance returned later is set up again.
     */
    public static WebView webView;
    /**
     * Button added to that view, kept so later initWebView calls can show or hide it without
     * adding it again.
     */
    private static ImageView btnClose;

    private static WebView getWebView() {
        // Looked up on every call instead of cached, so callers act on the view held by the
        // current m_pLayaWebView.
        return LayaConch5.GetInstance().m_pLayaWebView.b();
    }

    public static void callJs(final String js) {
        WebView webView = getWebView();

        // With no view yet, the script is dropped without notice.
        if (null == webView)
            return;

        webView.loadUrl("javascript:" + js);
        // Each VdsAgent call repeats the view operation just before it for the instrumentation
        // agent; keep each pair together.
        VdsAgent.loadUrl(webView, "javascript:" + js);
    }

    public static void initWebView(boolean canClose) {

        WebView webView = getWebView();

        // Listener and button setup runs once per view instance; the settings further down run on
        // every call.
        if (null != webView && LayaUtils.webView != webView) {
            LayaUtils.webView = webView;

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    DownloadUtils.downloadBySystem(url, contentDisposition, mimetype);
                    ToastUtils.showToastText("视频开始下载");
                }
            });

            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    VdsAgent.onProgressChangedStart(view, newProgress);
                    super.onProgressChanged(view, newProgress);

                    // Only a finished load shows the view. A view made GONE by
                    // setWebViewVisible(false) stays hidden, because only INVISIBLE is switched
                    // back to VISIBLE.
                    if (newProgress == 100) {
                        if (webView.getVisibility() == View.INVISIBLE) {
                            webView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
                        }

                        // The && chain turns this into a no-op when the page lacks
                        // window.ConchManager or its webviewLoaded function.
                        ConchJNI.RunJS("window && window.ConchManager && window.ConchManager.webviewLoaded && window.ConchManager.webviewLoaded()");
                    }
                    VdsAgent.onProgressChangedEnd(view, newProgress);

                }
            };

            webView.setWebChromeClient(webChromeClient);

            VdsAgent.setWebChromeClient(webView, webChromeClient);

            ImageView btnClose = new ImageView(JSBridge.mMainActivity);
            // A 100 by 100 px button placed 50 px from the view's left edge and 50 px from its top
            // edge.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(100, 100, 50, 50);
            btnClose.setImageResource(R.drawable.btn_close);
            webView.addView(btnClose, layoutParams);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // After the view is closed, the page's playBGM hook is called, guarded the
                    // same way as webviewLoaded.
                    closeWebView();

                    ConchJNI.RunJS("window && window.ConchManager && window.ConchManager.playBGM && window.ConchManager.playBGM()");
                }
            });
            LayaUtils.btnClose = btnClose;
        }
        if (null != webView) {
            WebSettings webSettings = webView.getSettings();

            if (null != btnClose) {
                // With canClose false the button is GONE, so it is neither drawn nor clickable.
                btnClose.setVisibility(canClose ? View.VISIBLE : View.GONE);
            }

            // Black behind a closable view and transparent otherwise, so a non-closable view lets
            // what lies behind it show through its empty areas.
            LayaConch5.GetInstance().m_pLayaWebView.setBackgroundColor(canClose ? Color.BLACK : Color.TRANSPARENT);
            // No cache, so each load fetches from the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Stays hidden until onProgressChanged sees 100.
            webView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(webView, View.INVISIBLE);
        }
    }

    public static void setWebViewVisible(boolean isVisible) {
        WebView webView = getWebView();

        if (null != webView) {
            // false uses GONE, not INVISIBLE, so the progress callback will not bring the view
            // back.
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            webView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(webView, visibility);
        }
    }

    public static void closeWebView() {
        WebView webView = getWebView();

        if (null != webView) {
            webView.stopLoading();
            // Replacing the page with empty HTML before destroy stops the old page's content.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            VdsAgent.loadDataWithBaseURL(webView, null, "", "text/html", "utf-8", null);
            webView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(webView, View.GONE);
            webView.clearCache(true);
            webView.clearHistory();
            // This also removes the close button; the static btnClose field still points at it.
            webView.removeAllViews();
            webView.destroy();
        }

        // a() is called on the old holder, which is then replaced by a new bf built from the
        // engine's context. Later getWebView calls read from the new holder.
        LayaConch5.GetInstance().m_pLayaWebView.a();
        LayaConch5.GetInstance().m_pLayaWebView = new bf(LayaConch5.GetInstance().mCtx, LayaConch5.GetInstance());
    }
}
