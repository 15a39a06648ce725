/*
 * Binds the student browsing layout, whose RelativeLayout root contains one WebView with ID
 * stu_explor_web. Both inflate overloads end in bind. bind finds the WebView and builds the
 * binding only when it is present; otherwise it throws with the missing resource name.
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
 * 学生界面浏览界面activity数据视图绑定类
 */
public final class ActivityStuExplorBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView stuExplorWeb;

    /**
     * Private, so bind is the only way to create a binding, and both fields are checked before
     * this runs.
     */
    private ActivityStuExplorBinding(@NonNull RelativeLayout rootView,
                                     @NonNull WebView stuExplorWeb) {
        this.rootView = rootView;
        this.stuExplorWeb = stuExplorWeb;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStuExplorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed so layout params are generated for it. Attaching happens separately
     * through addView, and a null parent with attachToParent true fails there.
     */
    @NonNull
    public static ActivityStuExplorBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_stu_explor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStuExplorBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            id = R.id.stu_explor_web;
            // The search runs under rootView and yields null when no view carries stu_explor_web.
            WebView stuExplorWeb = ViewBindings.findChildViewById(rootView, id);
            if (stuExplorWeb == null) {
                break missingId;
            }

            // A root of any type other than RelativeLayout makes this cast throw
            // ClassCastException.
            return new ActivityStuExplorBinding((RelativeLayout) rootView, stuExplorWeb);
        }
        // id was set just before the failed lookup, so the message names stu_explor_web.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
