package layaair.game.conch;

import android.content.Context;

import layaair.game.browser.bf;

/**
 * Stand-in for the LayaAir runtime's conch singleton: its context and its web-view holder.
 */
public class LayaConch5 {
    private static final LayaConch5 sInstance = new LayaConch5();
    public Context mCtx;
    public bf m_pLayaWebView;

    public static LayaConch5 GetInstance() {
        return sInstance;
    }
}
