package demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.AppServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

/** Starts the app the way Android does, against the app server stand-in, and waits on the looper. */
public final class TestSupport {
    public static AppServer server() {
        try {
            return AppServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An address on this machine where nothing listens, so requests to it fail. */
    public static String nowhere() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** MainActivity created and resumed; the 2 s version check is not run yet. */
    public static MainActivity launch() {
        server();
        ConchJNI.scripts.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; scripts: " + ConchJNI.scripts);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The callback script sent to the game for method, or null. */
    public static String callback(String method) {
        for (int i = ConchJNI.scripts.size() - 1; i >= 0; i--) {
            if (ConchJNI.scripts.get(i).contains(",\"" + method + "\",")) {
                return ConchJNI.scripts.get(i);
            }
        }
        return null;
    }

    /** Waits for the callback to method and gives its script. */
    public static String awaitCallback(String method) {
        waitFor(() -> callback(method) != null);
        return callback(method);
    }

    /** Waits for the callback to method and gives the value handed to the game. */
    public static Object awaitValue(String method) {
        String script = awaitCallback(method);
        try {
            return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").get(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
