/*
 * A SurfaceView that shows the preview from the android.hardware.Camera API for camera 0, rotated
 * 90 degrees for portrait. The camera being opened and the surface becoming ready can happen in
 * either order. startPreview attaches the holder only if surfaceReady is already set; otherwise
 * surfaceCreated attaches it and starts the preview. releaseCamera frees the camera and clears
 * mCamera, so the next startPreview opens it again.
 */
package com.garleria.fhnoteapp.activity.photo;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garleria.fhnoteapp.activity.ALog;

import java.io.IOException;

/**
 * 拍照预览：相机画面显示在这个 SurfaceView 上，拍下的照片以 JPEG 交给回调
 */
public class BasicCameraView extends SurfaceView implements SurfaceHolder.Callback {

    Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    boolean surfaceReady = false;

    public BasicCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view for its own surface lifecycle callbacks.
        getHolder().addCallback(this);
    }

    // 打开相机（还没打开时）并开始预览
    public void startPreview() {
        if (mCamera == null) {
            mCamera = Camera.open(0);
            //竖屏显示
            mCamera.setDisplayOrientation(90);
            // surface 已在时（暂停后回来）直接显示，否则等 surfaceCreated
            if (surfaceReady) {
                setPreviewDisplay(getHolder());
            }
        }
        // Also runs when the camera is already open, which restarts the preview after a picture
        // has stopped it.
        mCamera.startPreview();
    }

    public void takePicture(Camera.PictureCallback jpegCallback) {
        // The null shutter and raw callbacks mean only the JPEG data is delivered.
        mCamera.takePicture(null, null, jpegCallback);
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field lets startPreview and surfaceCreated know the camera has to be
            // opened again.
            mCamera = null;
        }
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // The failure is only logged, so the preview may stay blank.
            ALog.e("preview display failure");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 画面要等 surface 建好才能显示
        surfaceReady = true;
        if (mCamera != null) {
            setPreviewDisplay(holder);
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
