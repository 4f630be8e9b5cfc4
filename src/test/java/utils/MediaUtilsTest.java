/*
 * Robolectric tests of audio recording and playback as the game calls them through JSBridge. The
 * record call takes an action string: "isValid" asks for the RECORD_AUDIO permission and answers
 * through the permission result, while the start, pause, resume and stop actions drive a recording
 * that is uploaded when stopped. playRecorder and stopRecorder share one static MediaPlayer, read
 * here by reflection to check its data source and state.
 */
package utils;

import static android.Manifest.permission.RECORD_AUDIO;
import static demo.TestSupport.awaitCallback;
import static demo.TestSupport.callback;
import static demo.TestSupport.launch;
import static demo.TestSupport.nowhere;
import static demo.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import demo.JSBridge;
import demo.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layaair.game.browser.ConchJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** record and playRecorder/stopRecorder as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    /**
     * Every record callback begins with this prefix; the answer follows, such as true, false, null
     * or an upload key.
     */
    private static final String ANSWER = "conch.callBack(\"demo.JSBridge\",\"record\",";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void isValidAnswersWithPermission() {
        MainActivity main = launch();
        String[] audio = {RECORD_AUDIO};
        JSBridge.record("isValid");
        idle();
        // The permission is requested with request code 11, and only results for that code are
        // answered.
        assertEquals(11, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, audio, new int[]{0});
        assertNull(callback("record"));
        // A denial answers false, a grant answers true, and an empty grant array, which is what a
        // cancelled request returns, answers false.
        main.onRequestPermissionsResult(11, audio, new int[]{-1});
        assertEquals(ANSWER + "false)", callback("record"));
        main.onRequestPermissionsResult(11, audio, new int[]{0});
        assertEquals(ANSWER + "true)", callback("record"));
        main.onRequestPermissionsResult(11, audio, new int[0]);
        assertEquals(ANSWER + "false)", callback("record"));
        // Once the permission is already held, isValid answers true without asking.
        shadowOf(main.getApplication()).grantPermissions(RECORD_AUDIO);
        JSBridge.record("isValid");
        idle();
        assertEquals(ANSWER + "true)", callback("record"));
    }

    @Test
    public void recordingIsUploadedOnStop() throws Exception {
        MainActivity main = launch();
        shadowOf(main.getApplication()).grantPermissions(RECORD_AUDIO);
        JSBridge.record("recordStart");
        JSBridge.record("recordPause");
        JSBridge.record("recordResume");
        idle();
        // The recording file is filled with known bytes so the uploaded content can be compared
        // exactly.
        File file = ReflectionHelpers.getStaticField(MediaUtils.class, "mediaFile");
        byte[] audio = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), audio);
        JSBridge.record("recordStop");
        // The callback carries a 36-character key of hex digits and dashes ending in .mp3; the
        // server stored the same bytes under "lgapp/" plus that key.
        Matcher key = Pattern.compile("[-0-9a-f]{36}\\.mp3").matcher(awaitCallback("record"));
        assertTrue(key.find());
        assertArrayEquals(audio, server().uploads.get("lgapp/" + key.group()));

        String token = Urls.QiNiuToken;
        // Pointing the token URL at a port with no listener makes the upload fail; the callback is
        // then null, and the URL is restored in finally.
        Urls.QiNiuToken = nowhere();
        ConchJNI.scripts.clear();
        try {
            JSBridge.record("recordStart");
            JSBridge.record("recordStop");
            assertEquals(ANSWER + "null)", awaitCallback("record"));
        } finally {
            Urls.QiNiuToken = token;
        }
    }

    @Test
    public void onePlayerAtATime() {
        launch();
        // Stopping with no player is allowed. A source whose setup throws IOException must not
        // stop later plays from working.
        JSBridge.stopRecorder();
        String bad = server().base + "/files/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreachable"));
        JSBridge.playRecorder(bad);
        String a = server().base + "/files/a.mp3";
        String b = server().base + "/files/b.mp3";
        for (String path : new String[]{a, b}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // A second play while one is running is ignored: the player keeps source a and stays
        // started.
        JSBridge.playRecorder(a);
        JSBridge.playRecorder(b);
        idle();
        MediaPlayer first = ReflectionHelpers.getStaticField(MediaUtils.class, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(a), shadowOf(first).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // After a stop, the next play uses a new player and the old one is released (END state).
        JSBridge.stopRecorder();
        JSBridge.playRecorder(b);
        idle();
        MediaPlayer second = ReflectionHelpers.getStaticField(MediaUtils.class, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource(b), shadowOf(second).getDataSource());
    }
}
