/*
 * Shares one OkHttpClient for every request. getAppVersion and downloadFile run asynchronously and
 * hand their results back through JSBridge.m_Handler, while post gives its Callback to OkHttp
 * directly. downloadFile streams the body to disk in 8192-byte chunks and posts a progress value
 * after each chunk when the length is known, then posts success or a failure text.
 * downloadCourseZip simply forwards to downloadFile, and downloadPath is a static folder set from
 * outside and not read here.
 */
package utils;

import demo.JSBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
 * Requests to the app's server and file downloads. Version answers and download callbacks come on
 * the main thread; post hands its Callback the OkHttp worker thread as QiNiuUtils expects.
 */
public class HttpUtils {
    /**
     * Set by MainActivity to the app's files folder.
     */
    public static String downloadPath;

    /**
     * One shared client lets OkHttp pool its connections and threads across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface VersionCallBack {
        void getResult(String versionMsg);
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFail(String errorInfo);

        void onDownloading(float progress);
    }

    /**
     * Hands back the answer's body, or null on any failure.
     */
    public static void getAppVersion(String channel, final VersionCallBack callBack) {
        // The channel replaces the {code} placeholder in the URL template; for example, channel
        // "abc" turns ".../{code}" into ".../abc".
        Request request = new Request.Builder().url(Urls.getAppVersion.replace("{code}", channel)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                postResult(null);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // A non-2xx status gives null, just as a network error does, so the callback
                // cannot tell the two apart.
                postResult(response.isSuccessful() ? response.body().string() : null);
            }

            private void postResult(final String versionMsg) {
                JSBridge.m_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.getResult(versionMsg);
                    }
                });
            }
        });
    }

    public static void post(String url, String json, Callback callback) {
        // The body is sent as UTF-8 JSON, and the callback runs on an OkHttp thread, not on the
        // handler.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }

    public static void downloadCourseZip(String url, String zipPath, DownloadCallback callback) {
        downloadFile(url, zipPath, callback);
    }

    /**
     * Writes the body to path (a file:// prefix is dropped), making its folders. Progress is the
     * percentage of the body's length written so far.
     */
    public static void downloadFile(String url, String path, final DownloadCallback callback) {
        final File file = new File(path.replace("file://", ""));
        Request request;
        // A malformed URL makes the builder throw. It is reported synchronously on the caller's
        // thread, before any request is made.
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onFail(e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                ResponseBody body = response.body();
                // The response is closed before failing so its connection is released; the message
                // reads like "HTTP 404".
                if (!response.isSuccessful()) {
                    response.close();
                    fail("HTTP " + response.code());
                    return;
                }
                // contentLength is -1 when the server sends no length, and then no progress is
                // reported at all.
                long total = body.contentLength();
                long written = 0;
                // The result of mkdirs is ignored; if the folder cannot be made, the stream below
                // fails with an IOException.
                file.getParentFile().mkdirs();
                // try-with-resources closes both streams even when a read or write fails midway,
                // which leaves a partial file on disk.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                        if (total > 0) {
                            // For example, 4096 of 16384 bytes written gives 25.0. progress is a
                            // fresh final value, so each posted Runnable keeps its own number.
                            final float progress = written * 100f / total;
                            JSBridge.m_Handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloading(progress);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    fail(e.toString());
                    return;
                }
                // This is posted after the loop, so on the handler's queue success comes after
                // every progress post.
                JSBridge.m_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            // Failures are posted too, so onFail runs on the handler like the other callbacks,
            // except in the early malformed-URL case.
            private void fail(final String errorInfo) {
                JSBridge.m_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(errorInfo);
                    }
                });
            }
        });
    }
}
