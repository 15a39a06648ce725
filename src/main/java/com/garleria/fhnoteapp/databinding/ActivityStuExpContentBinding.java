/*
 * Binds the layout for viewing student content, a RelativeLayout root with one WebView whose ID is
 * stu_explor_content. inflate creates the view tree and passes it to bind. bind constructs the
 * binding only once the WebView is found, so the public WebView field is final and non-null for
 * the life of the object.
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
 * 学生界面内容浏览界面activity数据视图绑定类
 */
public final class ActivityStuExpContentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView stuExplorContent;

    /**
     * This constructor is private, so instances come only through bind after the lookup succeeded.
     */
    private ActivityStuExpContentBinding(@NonNull RelativeLayout rootView,
                                         @NonNull WebView stuExplorContent) {
        this.rootView = rootView;
        this.stuExplorContent = stuExplorContent;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStuExpContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly. addView attaches afterwards when requested, which
     * requires parent to be non-null in that case.
     */
    @NonNull
    public static ActivityStuExpContentBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_stu_exp_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStuExpContentBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            id = R.id.stu_explor_content;
            // The result type is taken from the assignment, so a view with this ID that is not a
            // WebView throws ClassCastException rather than yielding null.
            WebView stuExplorContent = ViewBindings.findChildViewById(rootView, id);
            if (stuExplorContent == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or this cast throws.
            return new ActivityStuExpContentBinding((RelativeLayout) rootView, stuExplorContent);
        }
        // id is stu_explor_content here, the only ID this method checks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
