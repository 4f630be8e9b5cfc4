package layaair.game.IMarket;

/**
 * Stand-in for the LayaAir runtime's proxy interface: what the engine stand-in calls on the app's
 * RuntimeProxy.
 */
public interface IPluginRuntimeProxy {
    /** The engine asks for values such as "CacheDir". */
    Object laya_get_value(String key);

    /** The game asked to stop. */
    void laya_stop_game_engine();
}
