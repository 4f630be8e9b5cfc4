/*
 * Options and the proxy are only stored until game_plugin_init. That method needs the proxy set
 * first, points the shared LayaConch5 at a new bf inside a FrameLayout and logs the gameUrl
 * option. The view is null before init, and the lifecycle calls only change state.
 */
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.browser.bf;
import layaair.game.conch.LayaConch5;

/**
 * Stand-in for the LayaAir engine (a renderer, not rebuilt): keeps its options, and init builds a
 * plain engine view that holds the web-view holder bf. It runs no game.
 */
public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private final Context mContext;
    private final Map<String, String> mOptions = new HashMap<>();
    private IPluginRuntimeProxy mProxy;
    private FrameLayout mView;
    public String state = "created";

    public GameEngine(Context context) {
        mContext = context;
    }

    public String getOption(String key) {
        return mOptions.get(key);
    }

    public IPluginRuntimeProxy getRuntimeProxy() {
        return mProxy;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    @Override
    public void game_plugin_init(int flags) {
        LayaConch5 conch = LayaConch5.GetInstance();
        conch.mCtx = mContext;
        conch.m_pLayaWebView = new bf(mContext, conch);
        mView = new FrameLayout(mContext);
        mView.addView(conch.m_pLayaWebView);
        state = "running";
        Log.i(TAG, "engine started: gameUrl=" + mOptions.get("gameUrl") + " cache=" + mProxy.laya_get_value("CacheDir"));
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }

    @Override
    public void game_plugin_onPause() {
        state = "paused";
    }

    @Override
    public void game_plugin_onResume() {
        state = "running";
    }

    @Override
    public void game_plugin_onDestory() {
        state = "destroyed";
    }
}
