/*
 * Binds the teacher browsing layout: a RelativeLayout root with one WebView, ID tea_explor_web.
 * The path runs from inflate to bind to the private constructor. The binding is returned only when
 * the WebView exists; otherwise a NullPointerException carries the missing view's resource name.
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
 * 教师浏览界面activity数据视图绑定类
 */
public final class ActivityTeaExplorBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView teaExplorWeb;

    /**
     * Private; bind calls it only after the WebView lookup returned non-null.
     */
    private ActivityTeaExplorBinding(@NonNull RelativeLayout rootView,
                                     @NonNull WebView teaExplorWeb) {
        this.rootView = rootView;
        this.teaExplorWeb = teaExplorWeb;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTeaExplorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the manual addView is the only attach step. That step needs a
     * non-null parent whenever attachToParent is true.
     */
    @NonNull
    public static ActivityTeaExplorBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_tea_explor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTeaExplorBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            id = R.id.tea_explor_web;
            // Generic lookup whose type comes from the assignment; a non-WebView under this ID
            // causes ClassCastException here.
            WebView teaExplorWeb = ViewBindings.findChildViewById(rootView, id);
            if (teaExplorWeb == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout and throws if the layout's top element has
            // another type.
            return new ActivityTeaExplorBinding((RelativeLayout) rootView, teaExplorWeb);
        }
        // id holds tea_explor_web when this is reached.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
