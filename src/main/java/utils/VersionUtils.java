/*
 * Runs the startup version check. It fetches the market version for the app's channel, may prompt
 * for an app update, and then chooses the resource patch URL the game should load.
 * getUpdateVersion passes the fetched text to checkVersion, which parses it together with the last
 * stored version text and runs checkAPPVersion. Only when that step lets startup continue does
 * checkResVersion pick the URL. An empty result closes the app with a network error message, and a
 * fetched version that is chosen is saved through SPUtils for the next launch.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import bean.GetAppVersionBean;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import demo.JSBridge;

public class VersionUtils {
    /**
     * Receives the chosen patch URL, or null when none could be chosen.
     */
    public interface Result {
        void getResUrl(String resUrl);
    }

    public static void getUpdateVersion(final Result result) {
        HttpUtils.getAppVersion(ChannelUtils.getChannel(JSBridge.mMainActivity), new HttpUtils.VersionCallBack() {
            @Override
            public void getResult(String versionMsg) {
                checkVersion(versionMsg, new Result() {
                    @Override
                    public void getResUrl(String resUrl) {
                        // Null or empty means neither the stored nor the fetched version gave a
                        // URL, so the app is closed with the network error message.
                        if (!TextUtils.isEmpty(resUrl)) {
                            result.getResUrl(resUrl);
                        } else
                            JSBridge.finish("网络异常,请稍后再试");
                    }
                });
            }
        });
    }

    public static void checkVersion(final String versionMsg, final Result result) {
        // Raw JSON text saved by an earlier checkResVersion.
        String resVersionInfo = SPUtils.getResVersionMsg();

        GetAppVersionBean localVersion = null;
        // Stored or fetched text that fails to parse, or a fetched reply without data, is treated
        // as absent.
        if (!TextUtils.isEmpty(resVersionInfo)) {
            try {
                Gson gson = new Gson();
                localVersion = gson.fromJson(resVersionInfo, GetAppVersionBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        GetAppVersionBean netVersion = null;
        if (!TextUtils.isEmpty(versionMsg)) {
            try {
                Gson gson = new Gson();
                netVersion = gson.fromJson(versionMsg, GetAppVersionBean.class);
                if (netVersion != null && netVersion.getData() == null)
                    netVersion = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final GetAppVersionBean finalLocalVersion = localVersion;
        final GetAppVersionBean finalNetVersion = netVersion;
        // The resource choice waits for the app update step, which may end the app instead of
        // running this.
        checkAPPVersion(netVersion, new Runnable() {
            @Override
            public void run() {
                checkResVersion(finalLocalVersion, finalNetVersion, result, versionMsg);
            }
        });
    }

    private static void checkResVersion(GetAppVersionBean localVersion, GetAppVersionBean netVersion, Result result, String versionMsg) {
        try {
            // When both versions are present, the fetched one wins if its patchVersion is equal or
            // higher. For example, fetched 5 against stored 5 gives the fetched URL and saves it,
            // while fetched 4 against stored 5 keeps the stored URL. When only one version is
            // present, that one is used.
            if (null == localVersion && null == netVersion) {
                result.getResUrl(null);
            } else if (null == localVersion && null != netVersion) {
                // Saving the raw text lets a later launch fall back to this version when the fetch
                // fails.
                SPUtils.setResVersionMsg(versionMsg);
                result.getResUrl(netVersion.getData().getPatchUrl());
            } else if (null != localVersion && null == netVersion) {
                result.getResUrl(localVersion.getData().getPatchUrl());
            } else if (null != localVersion && null != netVersion) {
                if (netVersion.getData().getPatchVersion() >= localVersion.getData().getPatchVersion()) {
                    SPUtils.setResVersionMsg(versionMsg);
                    result.getResUrl(netVersion.getData().getPatchUrl());
                } else
                    result.getResUrl(localVersion.getData().getPatchUrl());
            } else
                result.getResUrl(null);
        } catch (Exception e) {
            // Any exception, such as a stored version without data, gives a null URL.
            e.printStackTrace();
            result.getResUrl(null);
        }
    }

    private static void checkAPPVersion(final GetAppVersionBean netVersion, final Runnable callBack) {
        if (null == netVersion) {
            callBack.run();
        } else {
            // The digits of the version name are joined, so 1.2.3 becomes 123 and is compared with
            // the server's integer appVersion; a server value of 124 shows the dialog. A name with
            // any non-digit character other than dots makes parseInt throw.
            int currentVersion = Integer.parseInt(getVersionName(JSBridge.mMainActivity).replaceAll("\\.", ""));
            int newVersion = netVersion.getData().getAppVersion();

            boolean isForced = netVersion.getData().getForcedUpdating() == 1;
            String content = netVersion.getData().getContent();
            final String marketUrl = netVersion.getData().getMarketUrl();

            if (newVersion > currentVersion) {

                // Not cancelable, so only the two buttons close the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(JSBridge.mMainActivity)
                        .setCancelable(false)
                        .setTitle("更新提示")
                        .setMessage(content)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // The bbk channel opens its market through ChannelUtils. Other
                                // channels open marketUrl, or a fixed store page when it is empty.
                                // The app finishes afterwards in each case.
                                if (ChannelUtils.getChannel(JSBridge.mMainActivity).equals("bbk")) {
                                    ChannelUtils.openMarket(JSBridge.mMainActivity, null);
                                } else if (!TextUtils.isEmpty(marketUrl)) {
                                    JSBridge.openUrl(marketUrl);
                                } else
                                    JSBridge.openUrl("https://sj.qq.com/myapp/detail.htm?apkName=com.tordalor.game");

                                JSBridge.finish(null);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                                // forcedUpdating 1 makes declining end the app; otherwise startup
                                // goes on to the resource check.
                                if (isForced) {
                                    JSBridge.finish(null);
                                } else {
                                    callBack.run();
                                }
                            }
                        });

                AlertDialog alertDialog = builder.show();
                VdsAgent.showAlertDialogBuilder(builder, alertDialog);

            } else {
                // No newer app version, so startup goes straight to the resource check.
                callBack.run();
            }
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null when the package lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }
}
