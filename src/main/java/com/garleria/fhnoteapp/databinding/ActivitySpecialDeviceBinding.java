/*
 * Binds the special device screen layout, a RelativeLayout root holding a WebView with ID
 * special_web. Each inflate overload hands its inflated tree to bind. bind searches for the
 * WebView and either returns a binding with both final fields set or throws naming the missing ID.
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
 * 专用设备界面的activity数据视图绑定类
 */
public final class ActivitySpecialDeviceBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView specialWeb;

    /**
     * Only bind calls this private constructor, so neither field can be null.
     */
    private ActivitySpecialDeviceBinding(@NonNull RelativeLayout rootView,
                                         @NonNull WebView specialWeb) {
        this.rootView = rootView;
        this.specialWeb = specialWeb;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySpecialDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With a null parent the root gets no layout params from a container. attachToParent true with
     * a null parent fails at addView.
     */
    @NonNull
    public static ActivitySpecialDeviceBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_special_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySpecialDeviceBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            // The single required view. If no view with special_web exists under the root, control
            // leaves the block.
            id = R.id.special_web;
            WebView specialWeb = ViewBindings.findChildViewById(rootView, id);
            if (specialWeb == null) {
                break missingId;
            }

            // Casting the root assumes the layout's top element is a RelativeLayout; otherwise
            // ClassCastException is thrown.
            return new ActivitySpecialDeviceBinding((RelativeLayout) rootView, specialWeb);
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
