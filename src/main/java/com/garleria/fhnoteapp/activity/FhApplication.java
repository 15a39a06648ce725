/*
 * Holds the app-wide URLs and context and two helpers shared by the WebView activities. One helper
 * routes links by host, and the other resolves an album content URI to a file path through its
 * media column.
 */
package com.garleria.fhnoteapp.activity;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

public class FhApplication extends Application {

    // 上传服务地址：设置了系统属性 fh.api.url 时用它
    public static final String API_URL = System.getProperty("fh.api.url", "http://203.0.113.10:8082/api");
    /**
     * Base URL of the web pages. Its host is the one openLink and the permission checks compare
     * against.
     */
    public static final String URL = "http://notes-cloud.example/";

    /**
     * Null until Application.onCreate has run.
     */
    public static Context appContext;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    // 本站的链接留在 WebView 里；别的网站交给浏览器打开，拿不到 Android 接口
    public static void openLink(WebView view, String url, String host) {
        Uri uri = Uri.parse(url);
        // A URL with no host never matches, so it goes to an external app. host must not be null.
        if (host.equals(uri.getHost())) {
            view.loadUrl(url);
        } else {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                ALog.e("no app for " + url);
            }
        }
    }

    // 相册返回的 uri 对应的文件路径；没有游标、没有这一列或没有记录时为 null
    public static String albumPath(Context context, Uri uri, String column) {
        // Try-with-resources closes the cursor on every path and skips closing when query returns
        // null. Only the first row's value is returned.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(column);
            return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        }
    }



}
