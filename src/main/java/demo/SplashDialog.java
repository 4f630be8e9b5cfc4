package demo;

import android.app.Dialog;
import android.content.Context;

import view.SplashSurfaceView;

/**
 * Full-screen dialog that plays the splash frames until the game hides it.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setContentView(new SplashSurfaceView(context));
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        if (isShowing()) {
            dismiss();
        }
    }
}
