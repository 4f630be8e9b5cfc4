/*
 * Uploads a local file in two network steps and reports the upload server's reply to the caller's
 * OkHttp callback. uploadFile first builds a storage key and asks the token endpoint for an upload
 * token for that key. It then posts the file, the token and the key as a multipart form. A failed
 * token request, or a token reply that is not JSON, reaches callback.onFailure. Any upload reply,
 * whatever its HTTP status, reaches callback.onResponse.
 */
package utils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUtils {

    public static void uploadFile(final String filePath, final Callback callback) {
        final String qiniuKey = getQiniuKey(filePath);

        getQiNiuToken(qiniuKey, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String responseBody = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // A reply without a data field gives an empty token, and the upload is still
                    // attempted with it.
                    String token = jsonObject.optString("data", "");
                    uploadFile(filePath, qiniuKey, token, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are wrapped in IOException, so the caller handles them through
                    // the same onFailure path as network failures.
                    callback.onFailure(call, new IOException(e));
                }
            }
        });
    }

    private static void uploadFile(String filePath, String qiniuKey, String token, Callback callback) {
        File file = new File(filePath);

        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .addFormDataPart("token", token)
                .addFormDataPart("key", qiniuKey)
                .build();

        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + UUID.randomUUID())
                .url(Urls.QiNiuUpload)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(callback);
    }

    private static void getQiNiuToken(final String qiniuKey, Callback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Name", qiniuKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is {"Name": key}, so the token is issued for the same key that is later sent
        // with the file.
        HttpUtils.post(Urls.QiNiuToken, jsonObject.toString(), callback);
    }

    private static String getQiniuKey(String filePath) {
        // The extension is the text after the last dot of the whole path. For
        // .../MediaRecorder/JPEG_x.mp3 the key is lgapp/<uuid>.mp3; a path with no dot makes the
        // whole path the extension.
        String[] arr = filePath.split("\\.");
        String extension = arr[arr.length - 1];
        String prefix = "lgapp/";
        String name = UUID.randomUUID().toString();
        return prefix + name + "." + extension;
    }
}
