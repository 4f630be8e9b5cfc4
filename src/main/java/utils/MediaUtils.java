/*
 * Records microphone audio to an app-private file, uploads the file when recording stops, and
 * plays audio back from a path or URL. Recording state lives in the static recorder and file
 * fields. checkPermission, whose answer comes through onRequestPermissionsResult, tells the page
 * whether it may record. start creates the file and the recorder, and pause and resume act on that
 * recorder. stop finishes the recording, passes the file to QiNiuUtils and reports the upload
 * reply to the page's record callback. Playback uses one static MediaPlayer, which stopRecorder
 * releases, also when playback completes.
 */
package utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import demo.JSBridge;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import layaair.game.browser.ExportJavaFunction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class MediaUtils {
    private static final String TAG = "MediaUtils";
    /**
     * onRequestPermissionsResult reacts only to this value, so it must differ from the other
     * request codes the activity receives (66 in QRScanUtils and 0x21 in TakePhotoUtils).
     */
    public final static int REQUEST_RECORD_AUDIO = 11;

    /**
     * Non-null while a player exists; playRecorder will not create another until this is cleared.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Non-null from start until stop releases it.
     */
    private static MediaRecorder mMediaRecorder;
    /**
     * Path of the current recording, replaced by each start and read by stop for the upload.
     */
    private static File mediaFile;

    public static void checkPermission() {
        // 检查权限
        int recordAudioPermission = ContextCompat.checkSelfPermission(JSBridge.mMainActivity, Manifest.permission.RECORD_AUDIO);
        // Without the permission, the answer comes later through onRequestPermissionsResult; with
        // it, the page gets true at once.
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(JSBridge.mMainActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        } else {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "record", true);
        }
    }

    /**
     * The activity must forward its permission results here. Other request codes are ignored, and
     * an empty grantResults, which is what an interrupted request delivers, counts as denied.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ExportJavaFunction.CallBackToJS(JSBridge.class, "record", true);
            } else {
                ExportJavaFunction.CallBackToJS(JSBridge.class, "record", false);
            }
        }
    }

    // 创建用于存储录音的文件
    private static File createMediaFile() {
        String mediaStorageDirName = "MediaRecorder";

        File mediaStorageDir = new File(JSBridge.mMainActivity.getFilesDir() + File.separator + mediaStorageDirName);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        //定义media路径
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mediaName = "JPEG_" + timeStamp;

        // Built from the same parts as mediaStorageDir, so the file lands inside that folder.
        return new File(JSBridge.mMainActivity.getFilesDir() + File.separator + mediaStorageDirName + File.separator + mediaName + ".mp3");
    }

    public static void start() {
        mediaFile = createMediaFile();

        // A new recorder replaces any recorder left by an earlier start.
        mMediaRecorder = new MediaRecorder();

        // MediaRecorder needs this order: source, then output format, then encoder and its
        // settings, then output file, then prepare and start.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Mono AAC at 8000 Hz sampling with a 192000 bit/s target rate, in an MPEG-4 container.
        mMediaRecorder.setAudioChannels(1);//单声道
        mMediaRecorder.setAudioSamplingRate(8000);//采样率
        mMediaRecorder.setAudioEncodingBitRate(192000);//编码速率
        mMediaRecorder.setOutputFile(mediaFile.getPath());

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();   // Recording is now started
        } catch (IOException e) {
            Log.e(TAG, "prepare()failed");
        }
    }

    public static void stop() {
        if (mMediaRecorder != null) {
            try {
                // stop throws when no usable audio was captured; that case goes to the catch
                // below.
                mMediaRecorder.stop();

                // The upload runs asynchronously. The file is complete once stop returns, so
                // releasing the recorder right afterwards does not affect the upload.
                QiNiuUtils.uploadFile(mediaFile.getPath(), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // A failed upload reports null to JS, as a failed stop does.
                        JSBridge.m_Handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExportJavaFunction.CallBackToJS(JSBridge.class, "record", null);
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // Upload replies arrive off the main thread, so the result is posted to
                        // JSBridge's handler before calling into the page. The page receives the
                        // full body text, whatever the HTTP status.
                        final String responseBody = response.body().string();

                        JSBridge.m_Handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExportJavaFunction.CallBackToJS(JSBridge.class, "record", responseBody);
                            }
                        });

                    }
                });
            } catch (Exception e) {
                ExportJavaFunction.CallBackToJS(JSBridge.class, "record", null);
            }
            // Release and clear run whether stop succeeded or threw, so the next start begins with
            // a fresh recorder.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * MediaRecorder pause and resume exist only from API 24. Both do nothing when no recorder is
     * set.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void pause() {
        if (mMediaRecorder != null) {
            mMediaRecorder.pause();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void resume() {
        if (mMediaRecorder != null) {
            mMediaRecorder.resume();
        }
    }

    /**
     * url may be a local path or a network URL, since setDataSource accepts either. A call made
     * while a player exists is ignored, so a new clip can play only after stopRecorder has run.
     */
    public static void playRecorder(String url) {
        if (mMediaPlayer != null) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(url);
            // 打开mediaPlayer
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 播放录音
                    mMediaPlayer.start();
                }
            });
            // 播放完成回调
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // isPlaying()查看当前是否已经播放
                    if (mMediaPlayer.isPlaying()) {
                        Log.i(TAG, "onCompletion:正在播放");
                    } else {
                        stopRecorder();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A url that cannot be played leaves no player behind, so later calls still play.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public static void stopRecorder() {
        // Does nothing when no player exists; otherwise it stops the player, releases it and
        // clears the field.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
