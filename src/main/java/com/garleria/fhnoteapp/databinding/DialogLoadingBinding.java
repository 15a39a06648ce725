/*
 * Binds the loading dialog layout, whose root is a LinearLayout containing a ProgressBar and a
 * TextView. One public field, dialogLoadingView, is not searched for: it is the root itself, so it
 * and getRoot return the same object. bind checks the two children in turn and throws naming the
 * first one not found. Otherwise it returns a binding with all fields non-null.
 */
package com.garleria.fhnoteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garleria.fhnoteapp.R;

/**
 * 加载界面数据视图绑定类
 */
public final class DialogLoadingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same LinearLayout object as rootView, so a change made through either reference affects
     * the one view.
     */
    @NonNull
    public final LinearLayout dialogLoadingView;

    @NonNull
    public final ProgressBar progressBar1;

    @NonNull
    public final TextView tipTextView;

    private DialogLoadingBinding(@NonNull LinearLayout rootView,
                                 @NonNull LinearLayout dialogLoadingView,
                                 @NonNull ProgressBar progressBar1,
                                 @NonNull TextView tipTextView) {
        this.rootView = rootView;
        this.dialogLoadingView = dialogLoadingView;
        this.progressBar1 = progressBar1;
        this.tipTextView = tipTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The root's layout params come from parent when one is given. addView runs only when
        // attachToParent is true, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.dialog_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLoadingBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            // The root is cast before any lookup, so a root that is not a LinearLayout fails with
            // ClassCastException even if both children exist. No ID is checked for this view, so
            // it never causes the missing-view exception.
            LinearLayout dialogLoadingView = (LinearLayout) rootView;

            // progressBar1 is checked before tipTextView; if both are absent, only progressBar1 is
            // named in the message.
            id = R.id.progressBar1;
            ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar1 == null) {
                break missingId;
            }

            id = R.id.tipTextView;
            TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
            if (tipTextView == null) {
                break missingId;
            }

            // rootView is cast again and passed twice, once as the root and once as
            // dialogLoadingView.
            return new DialogLoadingBinding((LinearLayout) rootView, dialogLoadingView, progressBar1,
                    tipTextView);
        }
        // id holds either progressBar1 or tipTextView, whichever lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
