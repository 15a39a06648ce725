// Stand-in for Huawei's HMS Scan Kit, written for this project from what HmsScanBleActivity needs.
// It is not Huawei's code: it decodes camera preview frames with zxing core.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Camera preview that decodes each NV21 preview frame with zxing and reports the text found to
 * an OnResultCallback on the main thread. The camera is open only between onResume and onPause.
 */
public class RemoteView extends FrameLayout {

    private final Activity activity;
    private final boolean continuouslyScan;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;

    private Camera camera;
    private boolean surfaceReady = false;
    private OnResultCallback callback;
    // 暂停期间不解码也不回调
    private boolean scanPaused = false;
    // 已解码、尚未在主线程交付的结果
    private boolean pending = false;
    // 非连续扫码时，交付过一次后不再回调
    private boolean reported = false;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            decodeFrame(data, cam);
        }
    };

    private RemoteView(Activity activity, Set<BarcodeFormat> formats, boolean continuouslyScan) {
        super(activity);
        this.activity = activity;
        this.continuouslyScan = continuouslyScan;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        reader.setHints(hints);

        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (camera != null) {
                    camera.stopPreview();
                }
            }
        });
        addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty in this stub, as are onStart and onStop: the view is built in the constructor, the
     * camera opens only in onResume and savedInstanceState is ignored, whereas Huawei's RemoteView
     * does its own setup in onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        openCamera();
    }

    public void onPause() {
        releaseCamera();
        mainHandler.removeCallbacksAndMessages(null);
        pending = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void pauseContinuouslyScan() {
        scanPaused = true;
    }

    public void resumeContinuouslyScan() {
        scanPaused = false;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        // 优先后置摄像头；没有摄像头信息时交给 Camera.open()
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            // 无权限或摄像头被占用
            camera = null;
        }
        if (camera == null) {
            return;
        }
        if (cameraId >= 0) {
            camera.setDisplayOrientation(displayOrientation(info));
        }
        camera.setPreviewCallback(previewCallback);
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // 预览启动失败时不再出帧
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void decodeFrame(byte[] data, Camera cam) {
        if (data == null || scanPaused || pending || (!continuouslyScan && reported)) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        // NV21 的前 width*height 字节即亮度平面，整帧解码
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        final String text = result.getText();
        pending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                if (scanPaused || callback == null || (!continuouslyScan && reported)) {
                    return;
                }
                reported = true;
                callback.onResult(new HmsScan[]{new HmsScan(text)});
            }
        });
    }

    /**
     * Collects the settings of a RemoteView; setContext must be called before build.
     */
    public static class Builder {

        private Activity activity;
        private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        private boolean continuouslyScan = false;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Accepted for compatibility; the whole preview frame is decoded. */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        /** Formats to decode, as HmsScan *_SCAN_TYPE values; none given means any format. */
        public Builder setFormat(int first, int... more) {
            addFormat(first);
            if (more != null) {
                for (int type : more) {
                    addFormat(type);
                }
            }
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        public RemoteView build() {
            if (activity == null) {
                throw new IllegalStateException("setContext must be called before build");
            }
            return new RemoteView(activity, EnumSet.copyOf(formats), continuouslyScan);
        }

        /**
         * Only the QR and DataMatrix bits are mapped, and any other scan type adds nothing; so a
         * setFormat call given only other types leaves the set empty, and the reader then tries
         * every zxing format, unlike Huawei's kit, which decodes those other formats itself.
         */
        private void addFormat(int type) {
            if ((type & HmsScan.QRCODE_SCAN_TYPE) != 0) {
                formats.add(BarcodeFormat.QR_CODE);
            }
            if ((type & HmsScan.DATAMATRIX_SCAN_TYPE) != 0) {
                formats.add(BarcodeFormat.DATA_MATRIX);
            }
        }
    }
}
