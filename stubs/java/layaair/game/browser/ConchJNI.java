package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LayaAir runtime's native bridge: keeps and logs each script sent to the game.
 */
public class ConchJNI {
    public static final List<String> scripts = new ArrayList<>();

    public static void RunJS(String script) {
        scripts.add(script);
        Log.i("ConchJNI", "RunJS: " + script);
    }
}
