/*
 * Lets the page take a photo with TakePhotoActivity, uploads the resulting image file through
 * QiNiuUtils, and returns the upload reply to the page's takePhoto callback. takePhoto only
 * requests the camera permission when it is missing, so the camera screen opens on a later call.
 * The activity must forward its results to onActivityResult, which matches them by request code
 * 0x21.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import demo.JSBridge;
import demo.TakePhotoActivity;

import java.io.IOException;

import layaair.game.browser.ExportJavaFunction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class TakePhotoUtils {
    /**
     * 0x21 is 33. It serves as both the permission and the activity request code, and must differ
     * from 11 and 66 used by MediaUtils and QRScanUtils.
     */
    private static final int REQUEST_TAKE_PHOTO = 0X21;

    public static void takePhoto() {
        int cameraPermission = ContextCompat.checkSelfPermission(JSBridge.mMainActivity, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(JSBridge.mMainActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
        } else {
            JSBridge.mMainActivity.startActivityForResult(new Intent(JSBridge.mMainActivity, TakePhotoActivity.class), REQUEST_TAKE_PHOTO);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

            // The returned intent must carry the image file path in the extra named image. A
            // cancelled capture sends nothing to the page.
            QiNiuUtils.uploadFile(intent.getExtras().getString("image"), new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // A failed upload answers null, so the page is not left waiting.
                    JSBridge.m_Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExportJavaFunction.CallBackToJS(JSBridge.class, "takePhoto", null);
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                    // The reply arrives off the main thread; posting to JSBridge's handler runs
                    // the page callback there with the full body text.
                    final String responseBody = response.body().string();

                    JSBridge.m_Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExportJavaFunction.CallBackToJS(JSBridge.class, "takePhoto", responseBody);
                        }
                    });
                }
            });
        }
    }

}
