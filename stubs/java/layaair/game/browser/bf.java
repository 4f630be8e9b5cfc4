package layaair.game.browser;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import layaair.game.conch.LayaConch5;

/**
 * Stand-in for the LayaAir runtime's web-view holder: holds one WebView; b() gives it, a() takes
 * it away.
 */
public class bf extends FrameLayout {
    private WebView mWebView;

    public bf(Context context, LayaConch5 conch) {
        super(context);
        mWebView = new WebView(context);
        addView(mWebView);
    }

    public WebView b() {
        return mWebView;
    }

    public void a() {
        removeView(mWebView);
        mWebView = null;
    }
}
