package com.garleria.fhnoteapp.activity;

import android.app.Application;
import android.content.Context;

public class FhApplication extends Application {

    public static final String API_URL = "http://203.0.113.10:8082/api";
    public static final String URL = "http://notes-cloud.example/";

    public static Context appContext;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }



}
