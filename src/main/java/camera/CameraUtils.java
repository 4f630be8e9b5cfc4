/*
 * Keeps one lazily built CameraSurfaceView in a static field and drives it from the game bridge
 * and the activity lifecycle. getView builds the view once and resets its outline and visibility
 * on every call. hide only makes it GONE, and close detaches it from its parent and frees the
 * camera. onPause and onResume free and reopen the camera, but only while the view is attached and
 * visible.
 */
package camera;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import demo.CameraSurfaceView;
import demo.JSBridge;

/**
 * The one camera-preview view shown over the game, made once and reused.
 */
public class CameraUtils {
    private static CameraSurfaceView cameraView;

    /**
     * The corners are rounded by radius pixels, as VideoViewUtils rounds its view.
     */
    public static View getView(final int radius) {
        if (cameraView == null) {
            cameraView = new CameraSurfaceView(JSBridge.mMainActivity);
        }
        // A new outline provider is set on each call, so the latest radius wins. The rectangle is
        // taken from the measured size whenever the outline is computed.
        cameraView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()), radius);
            }
        });
        cameraView.setClipToOutline(true);
        cameraView.setVisibility(View.VISIBLE);
        return cameraView;
    }

    public static void hide() {
        if (cameraView != null) {
            cameraView.setVisibility(View.GONE);
        }
    }

    public static void close() {
        if (cameraView != null) {
            if (cameraView.getParent() != null) {
                ((ViewGroup) cameraView.getParent()).removeView(cameraView);
            }
            // The static view is kept after close, so the next getView reuses it; its camera opens
            // again through surfaceCreated once it is re-added.
            cameraView.release();
        }
    }

    public static void onPause() {
        if (isShown()) {
            cameraView.release();
        }
    }

    public static void onResume() {
        if (isShown()) {
            cameraView.open();
        }
    }

    private static boolean isShown() {
        return cameraView != null && cameraView.getParent() != null && cameraView.getVisibility() == View.VISIBLE;
    }
}
