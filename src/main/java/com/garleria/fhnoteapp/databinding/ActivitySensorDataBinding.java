/*
 * Binds the sensor data screen layout, made of a RelativeLayout root and one WebView with ID
 * sensor_web. The two inflate overloads and bind form one path: inflate builds the tree, and bind
 * verifies the WebView before building the binding. Callers therefore get both fields non-null, or
 * an exception instead of a binding.
 */
package com.garleria.fhnoteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garleria.fhnoteapp.R;

/**
 * 传感器浏览界面activity数据视图绑定类
 */
public final class ActivitySensorDataBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView sensorWeb;

    /**
     * This constructor is private, and bind is its only caller, after the WebView passed its null
     * check.
     */
    private ActivitySensorDataBinding(@NonNull RelativeLayout rootView,
                                      @NonNull WebView sensorWeb) {
        this.rootView = rootView;
        this.sensorWeb = sensorWeb;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySensorDataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach false, then adds the view by hand. The parent still shapes the layout
     * params even when it is not attached; attachToParent true requires a non-null parent.
     */
    @NonNull
    public static ActivitySensorDataBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_sensor_data, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySensorDataBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            id = R.id.sensor_web;
            WebView sensorWeb = ViewBindings.findChildViewById(rootView, id);
            if (sensorWeb == null) {
                break missingId;
            }

            // The root is cast here, so a layout whose top element is not a RelativeLayout fails
            // with ClassCastException.
            return new ActivitySensorDataBinding((RelativeLayout) rootView, sensorWeb);
        }
        // Reached only after the break, when id holds sensor_web.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
