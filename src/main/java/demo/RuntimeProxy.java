package demo;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * What the engine asks of the app: its cache folder, and stopping the game, which closes the
 * activity.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Object laya_get_value(String key) {
        if ("CacheDir".equalsIgnoreCase(key)) {
            return mActivity.getCacheDir().getAbsolutePath();
        }
        return null;
    }

    @Override
    public void laya_stop_game_engine() {
        mActivity.finish();
    }
}
