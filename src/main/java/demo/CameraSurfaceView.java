/*
 * Previews the default camera on this view's own surface. The constructor registers the view as
 * its holder's callback, so surfaceCreated opens the camera and surfaceDestroyed releases it. open
 * and release may also be called directly, as CameraUtils does, and the mCamera null check makes
 * repeated calls harmless. autoFocus and takePicture do nothing while no camera is held.
 */
package demo;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview: the camera is opened when the surface comes and released when it goes.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Null whenever no camera is held; every method checks it before use.
     */
    private Camera mCamera;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Opens the camera and previews on this view's surface; does nothing while it is open.
     */
    public void open() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A partly failed open releases the camera it already obtained, so mCamera returns to
            // null and a later open can try again.
            release();
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            mCamera.autoFocus(callback);
        }
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (mCamera != null) {
            mCamera.takePicture(shutter, raw, jpeg);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}
