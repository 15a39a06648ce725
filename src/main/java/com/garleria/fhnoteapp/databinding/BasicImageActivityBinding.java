/*
 * Binds the photo capture screen: a RelativeLayout root containing a BasicCameraView, four Buttons
 * and two nested RelativeLayouts. The inflate overloads hand the inflated tree to bind. bind
 * checks seven IDs one after another and constructs the binding only when all are found; otherwise
 * it throws naming the first absent ID. Every public field is final and non-null once a binding
 * exists, so callers can use them without checks.
 */
package com.garleria.fhnoteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.photo.BasicCameraView;

/**
 * 拍摄页面布局数据视图绑定类
 */
public final class BasicImageActivityBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * A view type from the activity.photo package. bind casts the view found under ID ftdv to it,
     * so the layout must declare this class or a subclass there.
     */
    @NonNull
    public final BasicCameraView ftdv;

    @NonNull
    public final Button photoCancel;

    @NonNull
    public final Button photoCap;

    /**
     * photoDoneBg and photoShowBg are typed as RelativeLayout containers, not Buttons. A different
     * view type under either ID makes bind throw ClassCastException.
     */
    @NonNull
    public final RelativeLayout photoDoneBg;

    /**
     * 捕获图像时界面操作按钮
     * 退出
     * 上传
     * 取消
     */
    @NonNull
    public final Button photoExit;

    @NonNull
    public final RelativeLayout photoShowBg;

    @NonNull
    public final Button photoUpload;

    /**
     * The parameter order must match the argument order in bind. The Buttons share one type, so
     * swapped arguments would still compile but bind the wrong views.
     */
    private BasicImageActivityBinding(@NonNull RelativeLayout rootView,
                                      @NonNull BasicCameraView ftdv,
                                      @NonNull Button photoCancel,
                                      @NonNull Button photoCap,
                                      @NonNull RelativeLayout photoDoneBg,
                                      @NonNull Button photoExit,
                                      @NonNull RelativeLayout photoShowBg,
                                      @NonNull Button photoUpload) {
        this.rootView = rootView;
        this.ftdv = ftdv;
        this.photoCancel = photoCancel;
        this.photoCap = photoCap;
        this.photoDoneBg = photoDoneBg;
        this.photoExit = photoExit;
        this.photoShowBg = photoShowBg;
        this.photoUpload = photoUpload;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BasicImageActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params during inflation. Attaching is a separate addView
     * that needs a non-null parent when attachToParent is true.
     */
    @NonNull
    public static BasicImageActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.basic_image_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BasicImageActivityBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block to report its ID.
        int id;
        // Lookups run in the order ftdv, photo_cancel, photo_cap, photo_done_bg, photo_exit,
        // photo_show_bg, photo_upload. With photo_cap missing, the first two pass, id is set to
        // photo_cap, the null check breaks out, and photo_done_bg and the later IDs are never
        // searched.
        missingId: {
            id = R.id.ftdv;
            BasicCameraView ftdv = ViewBindings.findChildViewById(rootView, id);
            if (ftdv == null) {
                break missingId;
            }

            id = R.id.photo_cancel;
            Button photoCancel = ViewBindings.findChildViewById(rootView, id);
            if (photoCancel == null) {
                break missingId;
            }

            id = R.id.photo_cap;
            Button photoCap = ViewBindings.findChildViewById(rootView, id);
            if (photoCap == null) {
                break missingId;
            }

            id = R.id.photo_done_bg;
            RelativeLayout photoDoneBg = ViewBindings.findChildViewById(rootView, id);
            if (photoDoneBg == null) {
                break missingId;
            }

            id = R.id.photo_exit;
            Button photoExit = ViewBindings.findChildViewById(rootView, id);
            if (photoExit == null) {
                break missingId;
            }

            id = R.id.photo_show_bg;
            RelativeLayout photoShowBg = ViewBindings.findChildViewById(rootView, id);
            if (photoShowBg == null) {
                break missingId;
            }

            id = R.id.photo_upload;
            Button photoUpload = ViewBindings.findChildViewById(rootView, id);
            if (photoUpload == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, which throws if the layout's top element is
            // another type.
            return new BasicImageActivityBinding((RelativeLayout) rootView, ftdv, photoCancel,
                    photoCap, photoDoneBg, photoExit, photoShowBg, photoUpload);
        }
        // id names whichever of the seven lookups returned null first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
