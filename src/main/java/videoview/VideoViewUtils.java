/*
 * Plays a chosen time segment of a video a set number of times through one shared ExoPlayer and
 * one PlayerView, then switches to a default segment or pauses. All state is static, so every
 * caller drives the same player and view. getView, or load, which calls it, must run before play,
 * because the player is only created there. The frame listener compares each rendered frame's time
 * with currEndTime on the main-thread handler and then calls play again to loop, fall back or
 * stop. isPlaying records the requested play or pause state apart from lifecycle pauses, so
 * onResume restores only what was playing.
 */
package videoview;

import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import demo.JSBridge;

public class VideoViewUtils {

    private static final String TAG = "VideoViewUtils";
    /**
     * Segment stored by play(VideoBean) and replayed from startTime on each loop; both times are
     * milliseconds, the unit player.seekTo uses.
     */
    private static String url;
    private static int startTime;
    private static int endTime;
    /**
     * End in milliseconds of the segment playing now, either endTime or defaultEndTime; the frame
     * listener reads it.
     */
    private static int currEndTime;
    /**
     * Remaining plays of the segment, counted down at each end; a value of 0 or below never
     * reaches 1 by decrementing, so the segment keeps repeating.
     */
    private static int loopTime;
    private static String defaultUrl;
    /**
     * URL whose source is prepared now; a call with the same URL skips prepare and only seeks.
     */
    private static String currUrl = "";
    private static int defaultStartTime;
    private static int defaultEndTime;
    private static SimpleExoPlayer player;
    private static DefaultDataSourceFactory dataSourceFactory;
    /**
     * Set only by start and pause, not by onPause or close, so onResume can tell a requested pause
     * from a lifecycle one.
     */
    private static boolean isPlaying;
    private static PlayerView videoView;

    /**
     * Every call attaches the player again and replaces the outline with this radius, so the last
     * caller's radius wins; load passes 0, which squares the corners again.
     */
    public static PlayerView getView(final int radius) {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(JSBridge.mMainActivity).build();
            // presentationTimeUs is in microseconds and currEndTime in milliseconds; with an end
            // of 5000, a frame at 5,010,000 us gives 5010 >= 5000 and ends the segment.
            player.setVideoFrameMetadataListener((presentationTimeUs, releaseTimeNs, format, mediaFormat) -> {
                Log.d(TAG, "onVideoFrameAboutToBeRendered() called with: presentationTimeUs = [" + presentationTimeUs + "], releaseTimeNs = [" + releaseTimeNs + "], format = [" + format + "]");
                // Frames are reported on the playback thread; the player and the segment fields
                // belong to the main thread, so the check runs there.
                JSBridge.m_Handler.post(() -> {
                    // 当前播放时间（毫秒）到达结束时间
                    if (presentationTimeUs / 1000 >= currEndTime) {
                        // With loopTime 3 the segment plays three times: ends at 3 and 2 replay
                        // it, and the end at 1 falls through to the else branch.
                        if (loopTime != 1) {// 如果不是最后一次循环
                            loopTime--;// 减少一次循环
                            // The URL is unchanged, so play skips prepare, seeks back to startTime
                            // and resets currEndTime to endTime.
                            play(url, startTime, endTime);

                        } else {// 如果是最后一次循环
                            if (!(defaultUrl == null || defaultUrl.length() <= 0)) {// 如果有默认视频 则播放这一个
                                // loopTime stays 1 here, so each time the default segment reaches
                                // defaultEndTime this branch runs again and the default repeats.
                                play(defaultUrl, defaultStartTime, defaultEndTime);
                            } else {
                                // pause also clears isPlaying, so a later onResume does not
                                // restart this playback.
                                pause();
                            }
                        }
                    }
                });
            });
        }

        if (videoView == null) {
            videoView = new PlayerView(JSBridge.mMainActivity);
            videoView.setUseController(false);// 不显示控制控件 播放暂停按钮

            videoView.setBackgroundColor(0);// 背景透明
            videoView.setShutterBackgroundColor(0);// 开始播放前的背景透明
            // The video surface can be some other view type or null, so transparency is set only
            // when it is a SurfaceView.
            final View videoSurfaceView = videoView.getVideoSurfaceView();
            if (videoSurfaceView instanceof SurfaceView) {
                final SurfaceView surfaceView = (SurfaceView) videoSurfaceView;
                // Also places the surface above the activity window, so it draws over other views.
                surfaceView.setZOrderOnTop(true);//背景透明的关键代码
                surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            }
        }
        videoView.setPlayer(player);
        videoView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle uses the measured size at the time the outline is requested, and
                // radius is in pixels.
                outline.setRoundRect(new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()), radius);
            }
        });
        // Without clipping, the outline only shapes shadows and the corners stay square.
        videoView.setClipToOutline(true);
        return videoView;
    }

    /**
     * Prepares a source without playing it, so the first frame can buffer before play is called.
     */
    public static void load(final String currUrl) {
        getView(0);
        // A repeated URL keeps the prepared source and its buffer; only the pause below runs.
        if (!currUrl.equals(VideoViewUtils.currUrl)) {
            VideoViewUtils.currUrl = currUrl;

            final Uri uri = Uri.parse(currUrl);
            // Created once and shared by load and play.
            if (dataSourceFactory == null)
                dataSourceFactory = new DefaultDataSourceFactory(JSBridge.mMainActivity, Util.getUserAgent(JSBridge.mMainActivity, ""));
            final MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);
        }
        pause();
    }

    /**
     * Stores the whole request so the frame listener can loop and fall back later; calling it
     * again resets loopTime.
     */
    public static void play(VideoBean videoBean) {
        url = videoBean.getUrl();
        startTime = videoBean.getStartTime();
        endTime = videoBean.getEndTime();
        loopTime = videoBean.getLoopTime();
        defaultUrl = videoBean.getDefaultUrl();
        defaultStartTime = videoBean.getDefaultStartTime();
        defaultEndTime = videoBean.getDefaultEndTime();

        play(url, startTime, endTime);
    }

    /**
     * seekPosition and currEndTime are milliseconds; currEndTime is replaced before the seek so
     * the listener tests frames of the new segment against the new end.
     */
    private static void play(final String currUrl, final int seekPosition, final int currEndTime) {

        if (!currUrl.equals(VideoViewUtils.currUrl)) {
            VideoViewUtils.currUrl = currUrl;

            final Uri uri = Uri.parse(currUrl);
            if (dataSourceFactory == null)
                dataSourceFactory = new DefaultDataSourceFactory(JSBridge.mMainActivity, Util.getUserAgent(JSBridge.mMainActivity, ""));
            final MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);
        }
        VideoViewUtils.currEndTime = currEndTime;
        // For an unchanged URL this seek alone restarts the segment.
        player.seekTo(seekPosition);
        start();
    }

    public static void show() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only visibility changes; the player keeps its state.
     */
    public static void hide() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops output without clearing isPlaying, so onResume starts playback again if it was playing
     * before close.
     */
    public static void close() {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            player.setPlayWhenReady(false);
        }
    }

    public static void start() {
        // The flag is set even when no player exists yet.
        isPlaying = true;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public static void pause() {
        isPlaying = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Lifecycle pause: isPlaying is kept so onResume can restore it.
     */
    public static void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public static void onResume() {
        if (player != null && isPlaying) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Inner non-static class, so an instance needs an enclosing VideoViewUtils object; play reads
     * only the url, time, loop and default fields.
     */
    public class VideoBean {
        private String url;
        private int startTime;
        private int endTime;
        private int loopTime;
        private String defaultUrl;
        private int defaultStartTime;
        private int defaultEndTime;
        private int x;
        private int y;
        private int width;
        private int height;
        private int stageWidth;
        private int stageHeight;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        /**
         * Number of times the main segment plays before the default segment or a pause.
         */
        public int getLoopTime() {
            return loopTime;
        }

        public void setLoopTime(int loopTime) {
            this.loopTime = loopTime;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }

        public void setDefaultUrl(String defaultUrl) {
            this.defaultUrl = defaultUrl;
        }

        /**
         * Start of the fallback segment in milliseconds, used after the last loop.
         */
        public int getDefaultStartTime() {
            return defaultStartTime;
        }

        public void setDefaultStartTime(int defaultStartTime) {
            this.defaultStartTime = defaultStartTime;
        }

        public int getDefaultEndTime() {
            return defaultEndTime;
        }

        public void setDefaultEndTime(int defaultEndTime) {
            this.defaultEndTime = defaultEndTime;
        }

        public int getStageWidth() {
            return stageWidth;
        }

        public void setStageWidth(int stageWidth) {
            this.stageWidth = stageWidth;
        }

        public int getStageHeight() {
            return stageHeight;
        }

        public void setStageHeight(int stageHeight) {
            this.stageHeight = stageHeight;
        }
    }
}
