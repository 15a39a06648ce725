/*
 * Binds the video capture layout: a RelativeLayout root holding three Buttons, a SurfaceView and a
 * Chronometer. Both inflate overloads feed into bind. bind looks up the five views one at a time
 * and builds the binding only if every one is present. Callers therefore get a full set of
 * non-null final fields or an exception naming the first missing view.
 */
package com.garleria.fhnoteapp.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garleria.fhnoteapp.R;

/**
 * 视频拍摄界面布局数据视图绑定类
 */
public final class BaseVideoLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button back;

    @NonNull
    public final Button start;

    @NonNull
    public final Button stop;

    @NonNull
    public final SurfaceView surfaceview;

    @NonNull
    public final Chronometer videoTime;

    /**
     * Private; bind is the only caller, and it passes the views after each passed its null check.
     */
    private BaseVideoLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button back,
                                   @NonNull Button start, @NonNull Button stop,
                                   @NonNull SurfaceView surfaceview,
                                   @NonNull Chronometer videoTime) {
        this.rootView = rootView;
        this.back = back;
        this.start = start;
        this.stop = stop;
        this.surfaceview = surfaceview;
        this.videoTime = videoTime;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseVideoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attach false and then calling addView lets the parent shape the layout params
     * while attaching stays optional. attachToParent true needs a non-null parent.
     */
    @NonNull
    public static BaseVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.base_video_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseVideoLayoutBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        // The lookups run in the fixed order back, start, stop, surfaceview, video_time. If stop
        // and video_time were both absent, only stop would be reported, because the block is left
        // at the first miss and later IDs are never searched.
        missingId: {
            id = R.id.back;
            Button back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.start;
            Button start = ViewBindings.findChildViewById(rootView, id);
            if (start == null) {
                break missingId;
            }

            id = R.id.stop;
            Button stop = ViewBindings.findChildViewById(rootView, id);
            if (stop == null) {
                break missingId;
            }

            id = R.id.surfaceview;
            // The target type comes from the assignment, so a view with this ID that is not a
            // SurfaceView throws ClassCastException here rather than returning null.
            SurfaceView surfaceview = ViewBindings.findChildViewById(rootView, id);
            if (surfaceview == null) {
                break missingId;
            }

            id = R.id.video_time;
            Chronometer videoTime = ViewBindings.findChildViewById(rootView, id);
            if (videoTime == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so a layout with another top element fails even
            // when all five children exist.
            return new BaseVideoLayoutBinding((RelativeLayout) rootView, back, start, stop,
                    surfaceview, videoTime);
        }
        // id holds the last ID assigned before the break, which is the one that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
