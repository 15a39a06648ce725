/*
 * Binds a device scan layout: a RelativeLayout root holding an ImageView and a TextView. inflate
 * builds the tree and passes it to bind, which requires both views before constructing the
 * binding. The two public fields are then final and non-null for the life of the object, and a
 * layout lacking either view yields an exception instead of a binding.
 */
package com.garleria.fhnoteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garleria.fhnoteapp.R;

/**
 * 设备扫描布局数据视图绑定类
 */
public final class LayoutDevScanBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView scanDevImg;

    @NonNull
    public final TextView scanDevName;

    /**
     * Private, so each binding comes from bind after both lookups succeeded.
     */
    private LayoutDevScanBinding(@NonNull RelativeLayout rootView, @NonNull ImageView scanDevImg,
                                 @NonNull TextView scanDevName) {
        this.rootView = rootView;
        this.scanDevImg = scanDevImg;
        this.scanDevName = scanDevName;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDevScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used for layout params during inflation, and then the view is added by hand if
     * asked. attachToParent true with a null parent fails at addView.
     */
    @NonNull
    public static LayoutDevScanBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_dev_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutDevScanBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        // scan_dev_img is checked first. With both views missing, the message names scan_dev_img,
        // and scan_dev_name is never looked up.
        missingId: {
            id = R.id.scan_dev_img;
            ImageView scanDevImg = ViewBindings.findChildViewById(rootView, id);
            if (scanDevImg == null) {
                break missingId;
            }

            id = R.id.scan_dev_name;
            // The TextView type comes from the assignment, so a different view type under this ID
            // throws ClassCastException instead of breaking out.
            TextView scanDevName = ViewBindings.findChildViewById(rootView, id);
            if (scanDevName == null) {
                break missingId;
            }

            // Casting assumes the layout's top element is a RelativeLayout; any other root type
            // throws here.
            return new LayoutDevScanBinding((RelativeLayout) rootView, scanDevImg, scanDevName);
        }
        // id holds the ID of the lookup that returned null, giving its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
