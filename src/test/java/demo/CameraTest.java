/*
 * Drives the camera features end to end on a 1080x1920 mdpi screen. It covers the permission gate
 * for takePhoto and qrScan, photo cropping and upload, QR decoding from a synthetic preview frame,
 * and placement of the camera view. Results are read from the shadow activity and from the scripts
 * the bridge sends to the game, using TestSupport's launch, callbacks and fake server.
 */
package demo;

import static android.Manifest.permission.CAMERA;
import static android.app.Activity.RESULT_OK;
import static demo.TestSupport.awaitCallback;
import static demo.TestSupport.callback;
import static demo.TestSupport.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import utils.Urls;
import zxing.android.CaptureActivity;

/** Camera view, takePhoto and qrScan, from the game's call to what reaches the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class CameraTest {
    /**
     * Runs every task queued on the main looper, so posted bridge work is done before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraScreensWaitForPermission() {
        MainActivity main = launch();
        ShadowActivity s = shadowOf(main);
        JSBridge.takePhoto();
        idle();
        // Without the permission, each call only requests it: request code 0x21 (33) for the photo
        // and 66 for the scan.
        assertEquals(0x21, s.getLastRequestedPermission().requestCode);
        JSBridge.qrScan();
        idle();
        assertEquals(66, s.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{CAMERA}, s.getLastRequestedPermission().requestedPermissions);
        // Any activity started before the grant must be implicit, with no component set.
        for (Intent i; (i = s.getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
        shadowOf(main.getApplication()).grantPermissions(CAMERA);
        JSBridge.takePhoto();
        JSBridge.qrScan();
        idle();
        // After the grant, both calls start for a result; the asserts pair TakePhotoActivity with
        // 33 and CaptureActivity with 66.
        IntentForResult scan = s.getNextStartedActivityForResult();
        IntentForResult photo = s.getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName() + 33, photo.intent.getComponent().getClassName() + photo.requestCode);
        assertEquals(CaptureActivity.class.getName() + 66, scan.intent.getComponent().getClassName() + scan.requestCode);
    }

    @Test
    public void takePhotoCropsToBoxAndUploads() throws Exception {
        MainActivity main = launch();
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        // A red 540x960 shot with a green 150x100 block at x 195 to 344 and y 430 to 529. The crop
        // must be exactly that block.
        Bitmap shot = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        for (int y = 430; y < 530; y++) {
            for (int x = 195; x < 345; x++) {
                shot.setPixel(x, y, Color.GREEN);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        activity.mPictureCallback.onPictureTaken(jpeg.toByteArray(), null);
        ShadowActivity s = shadowOf(activity);
        assertEquals(RESULT_OK, s.getResultCode());
        File file = new File(s.getResultIntent().getStringExtra("image"));
        Bitmap crop = BitmapFactory.decodeFile(file.getPath());
        assertEquals("150x100", crop.getWidth() + "x" + crop.getHeight());
        int a = crop.getPixel(2, 2);
        int b = crop.getPixel(147, 97);
        // Pixels near two opposite corners of the crop must be green: their red values sum below
        // 100 and their green values above 400, leaving room for JPEG blur.
        assertTrue(Color.red(a) + Color.red(b) < 100 && Color.green(a) + Color.green(b) > 400);
        // Feeding the result back under 0x21 uploads the file. The answer holds a 36-character key
        // plus ".jpg", and the fake server stored the same bytes under "lgapp/" plus that key.
        main.onActivityResult(0x21, RESULT_OK, s.getResultIntent());
        Matcher key = Pattern.compile("[-0-9a-f]{36}\\.jpg").matcher(awaitCallback("takePhoto"));
        assertTrue(key.find());
        assertArrayEquals(Files.readAllBytes(file.toPath()), TestSupport.server().uploads.get("lgapp/" + key.group()));

        String upload = Urls.QiNiuUpload;
        // With the upload URL pointing nowhere, the same result answers JSON null; the finally
        // block restores the URL for later tests.
        Urls.QiNiuUpload = TestSupport.nowhere();
        ConchJNI.scripts.clear();
        try {
            main.onActivityResult(0x21, RESULT_OK, s.getResultIntent());
            assertEquals(JSONObject.NULL, TestSupport.awaitValue("takePhoto"));
        } finally {
            Urls.QiNiuUpload = upload;
        }
    }

    @Test
    public void qrScanDecodesPreviewFrame() throws Exception {
        MainActivity main = launch();
        // The preview size is set through a probe camera first, so the camera the activity opens
        // reports 320x240 to onPreviewFrame.
        Camera probe = Camera.open();
        Camera.Parameters params = probe.getParameters();
        params.setPreviewSize(320, 240);
        probe.setParameters(params);
        probe.release();
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The fake surface does not create itself, so the test calls surfaceCreated on each
        // registered callback, which opens the camera.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(view.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        // An NV21 frame holds width*height luminance bytes plus half as many chroma bytes:
        // 320*240*3/2 = 115200. All zeros contain no code, so the activity keeps running.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(activity.isFinishing());
        BitMatrix code = new QRCodeWriter().encode("lesson-42", BarcodeFormat.QR_CODE, 320, 240);
        for (int i = 0; i < 320 * 240; i++) {
            // Only the luminance plane is written, row by row, with column i%320 and row i/320. A
            // set module becomes 0 (black) and an unset one 255 (white).
            frame[i] = (byte) (code.get(i % 320, i / 320) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowActivity s = shadowOf(activity);
        assertEquals(RESULT_OK, s.getResultCode());
        // A cancelled result sends nothing to the game; only RESULT_OK sends the decoded text.
        main.onActivityResult(66, Activity.RESULT_CANCELED, s.getResultIntent());
        assertNull(callback("qrScan"));
        main.onActivityResult(66, RESULT_OK, s.getResultIntent());
        assertEquals("conch.callBack(\"demo.JSBridge\",\"qrScan\",\"lesson-42\")", callback("qrScan"));
    }

    @Test
    public void cameraViewAtStageRectThenHiddenAndClosed() {
        MainActivity main = launch();
        // Closing first detaches any camera view left over from an earlier test, since the view is
        // kept in a static field.
        JSBridge.closeCamera();
        // The rectangle is given in stage units of 720x1280. The expected pixel margins and size,
        // 149, 299, 452 and 602, come from mapping it onto the layout of this screen.
        JSBridge.showCamera("{stageWidth:720,stageHeight:1280,x:100,y:200,width:300,height:400}");
        idle();
        // The camera view is the last child added to the activity's layout.
        View view = main.layout.getChildAt(main.layout.getChildCount() - 1);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(true, 149, 299, 452, 602),
                Arrays.asList(view instanceof CameraSurfaceView, lp.leftMargin, lp.topMargin, lp.width, lp.height));
        JSBridge.hideCamera();
        idle();
        assertEquals(View.GONE, view.getVisibility());
        JSBridge.closeCamera();
        idle();
        // close removes the view from its parent, while hide only changed its visibility.
        assertNull(view.getParent());
    }
}
