package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import demo.JSBridge;
import demo.MainActivity;

import java.lang.reflect.Field;

import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, as Android would do it, with Robolectric as the host: the app server stand-in on
 * loopback, then MyApplication (made by Robolectric from the manifest) and MainActivity created and
 * resumed; the main looper runs past the splash delay and the version check until the engine's
 * view is in the layout. It prints what the screen shows and each script sent to the game.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        System.out.println("app server: " + server.base);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("screen: splash " + (MainActivity.mSplashDialog.isShowing() ? "showing" : "hidden"));
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        while (activity.layout.getChildCount() == 0 && !activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                break;
            }
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("screen: dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\" "
                    + (message == null ? "" : message.getText()));
        }
        if (activity.layout.getChildCount() > 0) {
            Field plugin = MainActivity.class.getDeclaredField("mPlugin");
            plugin.setAccessible(true);
            GameEngine engine = (GameEngine) plugin.get(activity);
            View engineView = activity.layout.getChildAt(0);
            System.out.println("screen: engine view " + engineView.getClass().getSimpleName() + ", engine " + engine.state
                    + ", gameUrl " + engine.getOption("gameUrl"));
            JSBridge.hideSplash();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen: splash " + (MainActivity.mSplashDialog.isShowing() ? "showing" : "hidden"));
        }
        for (String script : ConchJNI.scripts) {
            System.out.println("script to the game: " + script);
        }
    }
}
