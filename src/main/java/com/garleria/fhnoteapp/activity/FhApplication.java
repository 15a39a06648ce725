package com.garleria.fhnoteapp.activity;

import android.app.Application;
import android.content.Context;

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



}
