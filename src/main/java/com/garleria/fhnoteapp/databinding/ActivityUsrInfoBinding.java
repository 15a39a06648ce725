/*
 * Binds the user information screen, a RelativeLayout root holding one WebView with ID usr_web.
 * Each inflate overload passes the tree to bind. bind verifies the WebView and returns a binding
 * whose two final fields are non-null, or throws naming the ID it could not find.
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
 * 用户个人信息界面activity数据视图绑定类
 */
public final class ActivityUsrInfoBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView usrWeb;

    /**
     * Private constructor; only bind creates instances, after the lookup.
     */
    private ActivityUsrInfoBinding(@NonNull RelativeLayout rootView, @NonNull WebView usrWeb) {
        this.rootView = rootView;
        this.usrWeb = usrWeb;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUsrInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent shapes the layout params even when not attached. Adding by hand when
     * attachToParent is true needs a non-null parent.
     */
    @NonNull
    public static ActivityUsrInfoBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_usr_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUsrInfoBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            id = R.id.usr_web;
            // Returns null if usr_web is absent under rootView, which leads to the break.
            WebView usrWeb = ViewBindings.findChildViewById(rootView, id);
            if (usrWeb == null) {
                break missingId;
            }

            // Throws ClassCastException when the root is not a RelativeLayout.
            return new ActivityUsrInfoBinding((RelativeLayout) rootView, usrWeb);
        }
        // id is usr_web, the one ID checked, so the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
