/*
 * Robolectric tests of the AI-teacher video overlay driven through JSBridge. playAiTeacher places
 * the view at the stage rectangle scaled to the screen and plays a segment of the video. Frame
 * reports from the player's playback thread decide what happens at the segment end: loop, switch
 * to the default segment, or pause. The static player and currUrl are read by reflection, and the
 * screen is fixed at 1080x1920 so the view's placement can be predicted.
 */
package videoview;

import static demo.TestSupport.launch;
import static demo.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import demo.JSBridge;
import demo.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The AI-teacher video: view at the stage rect, segment, loops, default segment, show/hide/pause/close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class VideoViewUtilsTest {
    /**
     * Computed when the class loads, which starts the test server at that point.
     */
    private static final String A = server().base + "/files/a.mp4";
    private static final String B = server().base + "/files/b.mp4";

    /**
     * Idles the main looper so the posted play runs, then returns the static player.
     */
    private static SimpleExoPlayer play(String json) {
        JSBridge.playAiTeacher(json);
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getStaticField(VideoViewUtils.class, "player");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports a frame from another thread, as the player's playback thread does. */
    private static void frame(VideoFrameMetadataListener frames, long presentationTimeUs) throws InterruptedException {
        // The frame is reported from a separate thread and joined, then the looper is idled so any
        // work posted to the main thread runs. With setThrowsWhenUsingWrongThread on, touching the
        // player directly from this thread would throw.
        Thread playback = new Thread(() -> frames.onVideoFrameAboutToBeRendered(presentationTimeUs, 0, null, null));
        playback.start();
        playback.join();
        idle();
    }

    @Test
    public void playAiTeacherShowsAtStageRectAndPlays() {
        MainActivity main = launch();
        // The view is detached from any earlier parent so the test can check that it becomes the
        // layout's only child.
        View view = VideoViewUtils.getView(5);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Scaling the 720x1280 stage to the 1080 px wide screen is a factor of 1.5, turning x 100,
        // y 200, 300x400 into 150, 300, 450, 600. The asserted layout is one pixel larger on every
        // side.
        String json = "{url:'" + A + "',startTime:1000,endTime:2000,loopTime:1,x:100,y:200,width:300,height:400,"
                + "stageWidth:720,stageHeight:1280}";
        // A repeated play keeps a single view, and playback starts at startTime (1000 ms).
        play(json);
        SimpleExoPlayer player = play(json);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(1, view, 149, 299, 452, 602, true, 1000L),
                Arrays.asList(main.layout.getChildCount(), main.layout.getChildAt(0), lp.leftMargin, lp.topMargin,
                        lp.width, lp.height, player.getPlayWhenReady(), player.getCurrentPosition()));
        // Hiding uses GONE; pausing clears playWhenReady; closing both hides the view and stops
        // playback.
        JSBridge.showAiTeacher(false);
        idle();
        assertEquals(View.GONE, view.getVisibility());
        JSBridge.showAiTeacher(true);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        JSBridge.pauseAiTeacher();
        idle();
        assertFalse(player.getPlayWhenReady());
        play(json);
        JSBridge.closeAiTeacher();
        idle();
        assertEquals(Arrays.asList(View.GONE, false), Arrays.asList(view.getVisibility(), player.getPlayWhenReady()));
    }

    @Test
    public void segmentEndLoopsThenPlaysDefaultElsePauses() throws InterruptedException {
        launch();
        SimpleExoPlayer player = play("{url:'" + A + "',startTime:1000,endTime:2000,loopTime:2,defaultUrl:'" + B
                + "',defaultStartTime:5000,defaultEndTime:6000}");
        player.setThrowsWhenUsingWrongThread(true);
        VideoFrameMetadataListener frames = ReflectionHelpers.getField(player, "videoFrameMetadataListener");
        // A frame at 1,999,000 µs is short of endTime 2000 ms and changes nothing. The first frame
        // at 2,000,000 µs uses a loop and seeks back to 1000. The next one has no loop left, so
        // the default video B starts at 5000.
        player.seekTo(1500);
        frame(frames, 1999000);
        assertEquals(1500, player.getCurrentPosition());
        frame(frames, 2000000);
        assertEquals(1000, player.getCurrentPosition());
        frame(frames, 2000000);
        assertEquals(5000, player.getCurrentPosition());
        assertEquals(B, ReflectionHelpers.getStaticField(VideoViewUtils.class, "currUrl"));
        player.seekTo(5500);
        // Reaching the default segment's end seeks back to its start and keeps playing.
        frame(frames, 6000000);
        assertEquals(5000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        // With loopTime 1 and no default video, reaching the end pauses playback.
        play("{url:'" + A + "',startTime:1000,endTime:2000,loopTime:1}");
        frame(frames, 2000000);
        assertFalse(player.getPlayWhenReady());
    }
}
