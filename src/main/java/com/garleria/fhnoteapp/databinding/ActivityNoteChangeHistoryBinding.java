/*
 * Wraps the note change history layout: it inflates or takes a view tree, finds the one WebView
 * with ID note_history, and keeps it next to the RelativeLayout root. Both inflate overloads end
 * in bind. Only bind builds an instance, so a binding exists only when the WebView was found.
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
 * 注释修改历史记录activity数据视图绑定类
 */
public final class ActivityNoteChangeHistoryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView noteHistory;

    /**
     * This constructor is private, so every instance comes from bind with both views already
     * checked for null.
     */
    private ActivityNoteChangeHistoryBinding(@NonNull RelativeLayout rootView,
                                             @NonNull WebView noteHistory) {
        this.rootView = rootView;
        this.noteHistory = noteHistory;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNoteChangeHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater so the root's layout params fit it. Attaching is then
     * done by hand, and attachToParent true needs a non-null parent.
     */
    @NonNull
    public static ActivityNoteChangeHistoryBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_note_change_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNoteChangeHistoryBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        missingId: {
            id = R.id.note_history;
            WebView noteHistory = ViewBindings.findChildViewById(rootView, id);
            if (noteHistory == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's root element is not a RelativeLayout.
            return new ActivityNoteChangeHistoryBinding((RelativeLayout) rootView, noteHistory);
        }
        // id still holds the ID whose lookup failed, so the message names that view's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
