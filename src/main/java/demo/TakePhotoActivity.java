/*
 * Shows a camera preview with an on-screen box. It captures a JPEG of only the part of the picture
 * under that box. A tap focuses the camera, a long press focuses and then shoots, and the button
 * shoots at once. The picture callback crops the frame with createBitmap, writes it to the Image
 * folder under the main activity's files directory, and returns its path to the caller in the
 * "image" extra with RESULT_OK. A failed write closes the activity with no result.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tordalor.lgapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoActivity extends Activity {

    /**
     * The preview view. Its position and size define the frame that the crop is computed against.
     */
    private CameraSurfaceView cameraSurfaceView;
    /**
     * The on-screen box. Its bounds mark the part of the photo that is kept.
     */
    private ImageView boxCamera;
    private Button btnTakePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        assignViews();
        initClick();
    }

    private void initClick() {
        cameraSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Passing null focuses the camera without any follow-up action.
                cameraSurfaceView.autoFocus(null);
            }
        });

        // The picture is taken in the focus callback whether or not focusing succeeded, because
        // the success flag is not checked.
        cameraSurfaceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cameraSurfaceView.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        cameraSurfaceView.takePicture(null, null, mPictureCallback);
                    }
                });
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The button captures right away, without focusing first.
                cameraSurfaceView.takePicture(null, null, mPictureCallback);
            }
        });
    }

    private void assignViews() {
        cameraSurfaceView = findViewById(R.id.camera_surface_view);
        boxCamera = findViewById(R.id.box_camera);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
    }

    /**
     * On IOException the activity closes with no result. On success the launching intent is
     * reused as the result.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The file name is chosen first. The crop happens before anything is written.
            File imageFile = createImageFile();
            Bitmap bitmap = createBitmap(data);

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
                // The JPEG is written at quality 100, the maximum, to limit loss from compressing
                // again.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                // A failed save closes the file and leaves with no result, as a cancel does.
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException ignored) {
                }
                Toast.makeText(TakePhotoActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            String imagePath = imageFile.getAbsolutePath();
            // The result is the launching intent with the image path added, so the caller gets
            // back any extras it sent.
            Intent result = getIntent();
            result.putExtra("image", imagePath);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    };

    /**
     * Maps the box from screen space into the captured bitmap by scaling by bitmap size over
     * preview size. For example, a 1080x1920 preview at (0,0), a 2160x3840 bitmap and a box at
     * (140,660) of size 800x600 give a scale of 2 and a crop at (280,1320) of size 1600x1200.
     */
    Bitmap createBitmap(byte[] bytes) {
        //这个方法是由小框在屏幕中的位置，相机拍照结果求出拍照结果中小框的位置区
        float[] boxCameraLocation = getLocation(boxCamera);
        float[] surfaceViewLocation = getLocation(cameraSurfaceView);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If the preview has not been laid out, its width is 0 and the scale cannot be computed.
        float scaleWidth = bitmap.getWidth() / surfaceViewLocation[2];
        float scaleHeight = bitmap.getHeight() / surfaceViewLocation[3];
        return Bitmap.createBitmap(bitmap,
                (int) ((boxCameraLocation[0] - surfaceViewLocation[0]) * scaleWidth),
                (int) ((boxCameraLocation[1] - surfaceViewLocation[1]) * scaleHeight),
                (int) (boxCameraLocation[2] * scaleWidth),
                (int) (boxCameraLocation[3] * scaleHeight));
    }

    /**
     * float[0] 为x坐标
     * float[1] 为y坐标
     * float[2] 为矩形框的宽
     * float[3] 为矩形框的高
     * 为了方便计算矩形位，将矩形框的大小也返回出来
     * 这里为了方便计算，就没有定义类
     */
    public float[] getLocation(View view) {
        // getX and getY are relative to the parent, so the box and the preview must share a parent
        // for the subtraction in createBitmap to match.
        return new float[]{
                view.getX(),
                view.getY(),
                view.getWidth(),
                view.getHeight()
        };
    }

    private static File createImageFile() {
        // Relies on JSBridge.mMainActivity being set, so MainActivity must have started first.
        File imageDir = new File(JSBridge.mMainActivity.getFilesDir() + File.separator + "Image");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // Names are precise to the second, so two shots in the same second map to the same file
        // and the second overwrites the first.
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(JSBridge.mMainActivity.getFilesDir() + File.separator + "Image" + File.separator + timeStamp + ".jpg");
    }
}
