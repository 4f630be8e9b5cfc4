/*
 * Opens a QR scanning screen for the page and passes the decoded text back through the qrScan
 * callback. goScan checks the camera permission first. When the permission is missing it only
 * requests it, so the scanner opens on a later call made once the permission is held. The activity
 * must forward its results to onActivityResult, which matches them by request code 66.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import demo.JSBridge;

import layaair.game.browser.ExportJavaFunction;

import zxing.android.CaptureActivity;

public class QRScanUtils {
    /**
     * Used both as the permission request code and as the activity request code, so it must not
     * clash with the other helpers' codes.
     */
    private static final int REQUEST_CODE_SCAN = 66;

    public static void goScan() {
        int cameraPermission = ContextCompat.checkSelfPermission(JSBridge.mMainActivity, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(JSBridge.mMainActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_SCAN);
        } else {
            Intent intent = new Intent(JSBridge.mMainActivity, CaptureActivity.class);
            JSBridge.mMainActivity.startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, another request code or a null intent sends nothing, so in those cases
        // the page gets no qrScan answer.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ExportJavaFunction.CallBackToJS(JSBridge.class, "qrScan", data.getStringExtra("codedContent"));
            }
        }
    }

}
