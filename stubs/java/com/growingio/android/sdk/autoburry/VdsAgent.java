/*
 * Every method only writes one debug line to the Android log and returns; any argument it does not
 * log, such as the WebView or a listener, is ignored.
 */
package com.growingio.android.sdk.autoburry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Stand-in for GrowingIO's auto-tracking agent (analytics, not served): each call records what it
 * is given in the log.
 */
public class VdsAgent {
    private static final String TAG = "VdsAgent";

    public static void onClick(Object listener, DialogInterface dialog, int which) {
        Log.d(TAG, "onClick dialog button " + which);
    }

    public static void onClick(Object listener, View view) {
        Log.d(TAG, "onClick " + view);
    }

    public static void showToast(Toast toast) {
        Log.d(TAG, "showToast " + toast);
    }

    public static void showDialog(Dialog dialog) {
        Log.d(TAG, "showDialog " + dialog);
    }

    public static void showAlertDialogBuilder(AlertDialog.Builder builder, AlertDialog dialog) {
        Log.d(TAG, "showAlertDialogBuilder " + dialog);
    }

    public static void loadUrl(WebView webView, String url) {
        Log.d(TAG, "loadUrl " + url);
    }

    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Log.d(TAG, "loadDataWithBaseURL " + mimeType);
    }

    public static void onSetViewVisibility(View view, int visibility) {
        Log.d(TAG, "onSetViewVisibility " + visibility);
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        Log.d(TAG, "setWebChromeClient " + client);
    }

    public static void onProgressChangedStart(WebView webView, int progress) {
        Log.d(TAG, "onProgressChangedStart " + progress);
    }

    public static void onProgressChangedEnd(WebView webView, int progress) {
        Log.d(TAG, "onProgressChangedEnd " + progress);
    }
}
