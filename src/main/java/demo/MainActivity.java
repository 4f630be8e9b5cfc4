/*
 * Hosts the LayaAir game engine in a full-screen window. onCreate sets up the window, registers
 * this activity in JSBridge, starts push, game analytics and Ali login, and shows a splash. After
 * a two-second delay it checks the network and asks VersionUtils for a resource URL. The engine is
 * built only when that URL arrives, and isLoad then gates every engine call in the lifecycle
 * methods. Activity results go to the share, QR scan, photo and Ping++ payment handlers, and the
 * payment outcome is sent back to JavaScript. Permission results go to MediaUtils.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import camera.CameraUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.tordalor.lgapp.R;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import layaair.game.config.config;

import utils.AliUtil;
import utils.HttpUtils;
import utils.MediaUtils;
import utils.QRScanUtils;
import utils.TakePhotoUtils;
import utils.ToastUtils;
import utils.VersionUtils;

import videoview.VideoViewUtils;

public class MainActivity extends Activity {
    public RelativeLayout layout;
    /**
     * Stays null until initEngine runs, so every use must be guarded by isLoad.
     */
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;

    /**
     * Set only at the end of initEngine. onPause, onResume and onDestroy check it before touching
     * mPlugin or running JS.
     */
    boolean isLoad = false;
    boolean isExit = false;
    /**
     * Request code for the network settings screen. onActivityResult uses it to rerun
     * checkResUpdate.
     */
    public static final int AR_CHECK_UPDATE = 1;

    /**
     * Static so that other classes can reach the splash shown during startup.
     */
    public static SplashDialog mSplashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this has to
        // stay ahead of that call.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        setContentView(R.layout.main_activity);

        layout = findViewById(R.id.layout);

        //save as Main
        JSBridge.mMainActivity = this;
        // Gives HttpUtils this app's private files directory as the place where downloads are
        // saved.
        HttpUtils.downloadPath = getFilesDir().getAbsolutePath();

        PushAgent mPushAgent = PushAgent.getInstance(this);
        //应用统计， 启动
        mPushAgent.onAppStart();

        initAliMobileLogin();

        UMGameAgent.init(this);

        mSplashDialog = new SplashDialog(MainActivity.this);
        mSplashDialog.showSplash();

        // JSBridge's shared handler defers the update check by 2000 ms, while the splash is
        // already visible.
        JSBridge.m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkResUpdate();
            }
        }, 2000);
    }

    /**
     * initEngine runs only if VersionUtils calls getResUrl; if it never does, no engine is created
     * and lifecycle methods skip it. Offline, the network settings are offered first, and the check
     * runs again when they return (AR_CHECK_UPDATE).
     */
    private void checkResUpdate(){
        if (!isOpenNetwork(this)) {
            settingNetwork(this, AR_CHECK_UPDATE);
            return;
        }
        VersionUtils.getUpdateVersion(new VersionUtils.Result() {
            @Override
            public void getResUrl(String resUrl) {
                initEngine(resUrl);
            }
        });
    }

    private void initAliMobileLogin() {
        AliUtil.init();
    }
    
    /**
     * Wires the runtime proxy into a new GameEngine and points it at the server URL from
     * VersionUtils. It then adds the engine's view to the layout and marks the engine as loaded.
     */
    public void initEngine(String server) {
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "false");
        mPlugin.game_plugin_set_option("gameUrl", server);

        // The engine is initialised with the combined value 3.
        mPlugin.game_plugin_init(1 + 2);

        View engineView = mPlugin.game_plugin_get_view();
        // The engine view is added to the layout taken from main_activity in onCreate.
        layout.addView(engineView);

        isLoad = true;
    }

    public boolean isOpenNetwork(Context context) {
        // When the engine config turns network checking off, the device always counts as online.
        if (!config.GetInstance().m_bCheckNetwork)
            return true;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any of these counts as offline: no active network, a network that is not available, or
        // one that is not connected. For example, Wi-Fi that is associated but not yet connected
        // returns false.
        if (manager.getActiveNetworkInfo() == null || !manager.getActiveNetworkInfo().isAvailable() || !manager.getActiveNetworkInfo().isConnected())
            return false;

        return true;
    }

    /**
     * Asks the user whether to open network settings. "Yes" starts the settings screen for a
     * result under requestCode. "No" finishes the activity.
     */
    public void settingNetwork(final Context context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                try {
                    Intent intent;
                    // Build.VERSION.SDK is the API level as a string. Above 10, the generic
                    // wireless settings action is used. Otherwise the Settings app's
                    // WirelessSettings component is targeted directly.
                    if (Integer.valueOf(Build.VERSION.SDK) > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }

                    ((Activity) context).startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    // If the settings screen cannot be started, the exception is only printed and
                    // the dialog just closes.
                    e.printStackTrace();
                }
            }
        });
        // Declining closes the whole activity, because the game cannot load without a network.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the share, QR scan and photo helpers whatever its request
        // code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        QRScanUtils.onActivityResult(requestCode, resultCode, data);
        TakePhotoUtils.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen, the check runs again. If the device is still
        // offline, the dialog appears again.
        if (requestCode == AR_CHECK_UPDATE)
            checkResUpdate();

        //判断是否是支付的回调
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // The payment result is read from the returned intent's extras under "pay_result".
            String result = data.getExtras().getString("pay_result");
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg");

            // JavaScript's payByPingPP callback receives true only when the result is exactly
            // "success".
            ExportJavaFunction.CallBackToJS(JSBridge.class, "payByPingPP", result.equals("success"));
            //作为补充操作
            if(result.equals("invalid"))
                ToastUtils.showToastText("微信未安装");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keep-screen-on flag is dropped while paused and added back in onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobclickAgent.onPause(this);
        UMGameAgent.onPause(this);
        // The engine is paused, and ConchManager.onPause in JS is called if it exists. The JS
        // expression checks each level so that nothing throws when it is undefined.
        if (isLoad) {
            mPlugin.game_plugin_onPause();
            ConchJNI.RunJS("window && window.ConchManager && window.ConchManager.onPause && window.ConchManager.onPause()");
        }
        CameraUtils.onPause();
        VideoViewUtils.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isLoad)
            mPlugin.game_plugin_onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobclickAgent.onResume(this);
        UMGameAgent.onResume(this);
        // Hiding is repeated on each resume, because the system bars can come back while the
        // activity is in the background.
        hideBottomUIMenu();
        if (isLoad) {
            mPlugin.game_plugin_onResume();
            ConchJNI.RunJS("window && window.ConchManager && window.ConchManager.onResume && window.ConchManager.onResume()");
        }

        CameraUtils.onResume();
        VideoViewUtils.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isLoad) {
            // The engine is destroyed only if it was created.
            mPlugin.game_plugin_onDestory();
        }
        UMShareAPI.get(this).release();
        // Camera and share resources are released when the activity is destroyed.
        CameraUtils.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }


    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Immersive sticky mode hides the navigation and status bars. A swipe brings them back
            // only for a moment, and the layout flags keep the content laid out behind the bars.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, hides the system bars again.
        hideBottomUIMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so that MediaUtils can continue whatever request it
        // started.
        MediaUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
