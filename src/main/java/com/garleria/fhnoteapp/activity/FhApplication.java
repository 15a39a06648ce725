package com.garleria.fhnoteapp.activity;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class FhApplication extends Application {

    // 上传服务地址：设置了系统属性 fh.api.url 时用它
    public static final String API_URL = System.getProperty("fh.api.url", "http://203.0.113.10:8082/api");
    public static final String URL = "http://notes-cloud.example/";

    public static Context appContext;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    // 本站的链接留在 WebView 里；别的网站交给浏览器打开，拿不到 Android 接口
    public static void openLink(WebView view, String url, String host) {
        Uri uri = Uri.parse(url);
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



}
