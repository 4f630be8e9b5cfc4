package layaair.game.browser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the LayaAir runtime's Java-to-JS callback: hands the callback to the game as a
 * script through ConchJNI.RunJS.
 */
public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        String args = new JSONArray().put(cls.getName()).put(method).put(value == null ? JSONObject.NULL : value).toString();
        ConchJNI.RunJS("conch.callBack(" + args.substring(1, args.length() - 1) + ")");
    }
}
