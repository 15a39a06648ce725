/*
 * Sends one file as a multipart/form-data POST, with the part named "file" carrying the file's own
 * name and type application/octet-stream, plus any string fields from params. The request is
 * queued on a shared OkHttpClient, and the callback receives the outcome on an OkHttp background
 * thread.
 */
package com.garleria.fhnoteapp.crash;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件上传：以 multipart 表单把文件发到服务器，结果异步交给 callback
 */
public class HttpOperation {

    /**
     * One client shared by all uploads, so OkHttp reuses its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void httpFormSend(String url, File file, Map<String, String> params, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")));
        // With null params the form holds only the file part.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // enqueue returns at once; onFailure or onResponse follows later off the main thread.
        client.newCall(request).enqueue(callback);
    }
}
