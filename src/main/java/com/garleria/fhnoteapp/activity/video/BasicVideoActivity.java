/*
 * Records a video clip with the device camera and returns a result to the calling activity. The
 * camera is opened once in init and released in onDestroy. The preview is attached to a
 * SurfaceView whose callbacks start and stop it. RecordListener toggles between configuring and
 * starting a MediaRecorder and stopping it. It then sends the main-thread Handler messages that
 * drive the UI, upload the finished file as a form post to the app's upload endpoint, and finish
 * with the path the server returns. The camera, recorder, surface holder, preview size and output
 * path are fields shared between these callbacks.
 */
package com.garleria.fhnoteapp.activity.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.ALog;
import com.garleria.fhnoteapp.activity.FhApplication;
import com.garleria.fhnoteapp.crash.HttpOperation;
import com.garleria.fhnoteapp.utily.WeiboDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 录像
 */
public class BasicVideoActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Message codes handled in mHandle's switch; MSG_STOP_RECORD has the same numeric value as
     * VIDEO_CAPTURE, which is used only as a result code.
     */
    private static final int MSG_STOP_RECORD = 1002;
    /**
     * Every setResult call uses this code, so the caller tells outcomes apart by extra: "video"
     * (server path), "cancel" or "video_path" (local file).
     */
    private static final int VIDEO_CAPTURE = 1002;
    private static final int MSG_VIDEO_TIME = 1003;
    private static final int MSG_UPLOAD_AUTO  = 1004 ;
    private static final int MSG_VIDEO_FINISH=1005;

    private static final int MSG_START_RECORD = 1001;
    /**
     * Flips only after a start or stop click passes the debounce; a start that throws returns
     * before the flip, so it stays false and the next click tries to start again.
     */
    private Boolean isRecording = false;
    private MediaRecorder mediarecorder;
    private SurfaceView surfaceview;
    private SurfaceHolder surfaceHolder ;
    private Button start;
    private Button back;
    private Button upload;
    private Handler mHandle;
    private Dialog mLoadingDialog;

    /**
     * Rebuilt on each recording start and read later by the upload message and the upload button.
     */
    String videoPath;
    Chronometer videoTime ;
    /**
     * Read from the launching intent in onCreate and only logged by the code here.
     */
    private int video_duration=0;

    /**
     * Static, so the debounce time is shared by every instance of this activity.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Returns true when at least 1000 ms passed since the previous call, meaning the click should
     * be handled; the time is stored even for rejected clicks, so clicks at 0, 600 and 1200 ms
     * give true, false, false.
     */
    private boolean isFastClick() {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent aIntent= this.getIntent() ;
        if(aIntent!=null){
            // With an intent that lacks the extra the duration becomes 0; only a missing intent
            // gives 15.
            video_duration =  aIntent.getIntExtra("video_duration",0) ;

        }else{
            video_duration = 15 ;

        }
        ALog.i("video duration="+video_duration);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.base_video_layout);
        init();
        ALog.i("获取录像活动");
        // Created on the main thread, so handleMessage runs on the UI thread; the OkHttp callbacks
        // route all view changes through this handler.
        mHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops messages that arrive after the activity is finishing or gone, for example
                // a late upload response.
                if (BasicVideoActivity.this.isDestroyed() || isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case MSG_START_RECORD:
                        upload.setVisibility(View.GONE);
                        videoTime.setVisibility(View.VISIBLE);
                        start.setVisibility(View.GONE);
                        // The start button is hidden and comes back labelled as the stop button
                        // one second later, the same span as the debounce window.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                start.setText("停止录像");
                                start.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                        break;
                    case MSG_STOP_RECORD:
                        ALog.i("停止录制");
                        videoTime.stop();
                        back.setVisibility(View.INVISIBLE);
                        break;

                    case MSG_VIDEO_TIME:
                        videoTime.setVisibility(View.VISIBLE);
                        // MSG_VIDEO_TIME is sent only after the recorder started, so the clock
                        // counts from the real start; the format prepends "00:" to the
                        // chronometer's minutes and seconds.
                        videoTime.setBase(SystemClock.elapsedRealtime());
                        videoTime.setFormat("00:%s");
                        videoTime.start();
                        break ;
                    case MSG_UPLOAD_AUTO:
                        videoTime.stop();
                        // Sent only after the stop branch released the recorder, so the file is
                        // closed before it is read for upload.
                        File file = new File(videoPath);
                        HttpOperation.httpFormSend(FhApplication.API_URL + "/upload",file,null, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                ALog.e("upload failure");
                                // OkHttp calls this off the main thread, so the back button is
                                // shown through the handler; it lets the user leave with a
                                // "cancel" result.
                                mHandle.post(() -> back.setVisibility(View.VISIBLE));
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                WeiboDialogUtils.closeDialog(mLoadingDialog);
                                try {
                                    // The body must be a JSON object with a string "data"; if it
                                    // is not JSON or lacks that key, JSONException is caught and
                                    // the back button reappears instead.
                                    String info = response.body().string();
                                    ALog.i("info="+info);
                                    JSONObject o = new JSONObject(info) ;
                                    String video_path = o.getString("data") ;
                                    // The server path travels as msg.obj so the result is set on
                                    // the main thread.
                                    mHandle.obtainMessage(MSG_VIDEO_FINISH,video_path).sendToTarget();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandle.post(() -> back.setVisibility(View.VISIBLE));
                                }
                            }
                        });
                        break ;
                        case MSG_VIDEO_FINISH:
                            // Returns the server-side path under "video" and closes the activity.
                            String video_path = (String)msg.obj;
                            ALog.i("VIDEO="+video_path);
                            Intent intent = new Intent();
                            intent.putExtra("video", video_path);
                            setResult(VIDEO_CAPTURE, intent);
                            BasicVideoActivity.this.finish();
                            break ;
                }
            }
        };
    }

    //相机对象
    Camera mCamera;
    /**
     * Chosen once in init and used as the video size for every recording in this activity.
     */
    Camera.Size size;

    @Override
    protected void onResume() {
        super.onResume();
        // Making the SurfaceView visible again gives it a new surface, which calls surfaceCreated
        // and restarts the preview after onPause hid it.
        setSurfaceview();
    }

    private void init() {
        start = findViewById(R.id.start);
        back = findViewById(R.id.back);
        // Hidden until an upload fails, since it is the only way out while back keys are
        // swallowed.
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("cancel", "cancel");
                setResult(VIDEO_CAPTURE, intent);
                BasicVideoActivity.this.finish();

            }
        });
        // The view with id stop; its listener returns the local file path under "video_path"
        // without uploading.
        upload = findViewById(R.id.stop);
        start.setOnClickListener(new RecordListener());
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                ALog.i("videoPath="+videoPath);
                intent.putExtra("video_path", videoPath);
                setResult(VIDEO_CAPTURE, intent);
                BasicVideoActivity.this.finish();

            }
        });
        upload.setVisibility(View.GONE);

        surfaceview = findViewById(R.id.surfaceview);
        SurfaceHolder holder = surfaceview.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Camera 0 is opened once per activity instance and kept through pause and stop until
        // onDestroy.
        mCamera=Camera.open(0);
		//取不超过1280x768的最大预览尺寸
        size = getBestPreviewSize(1280, 768,mCamera.getParameters());

        videoTime = findViewById(R.id.video_time);
        videoTime.setVisibility(View.GONE);
    }
    /**
     * surfaceDestroyed clears the field, so the view is looked up and its callback registered
     * again here.
     */
    private void setSurfaceview(){
        if(surfaceview==null){
            surfaceview = findViewById(R.id.surfaceview);
            SurfaceHolder holder = surfaceview.getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceview.setVisibility(View.VISIBLE);
    }
    private void clrSurfaceView(){
        if(surfaceview!=null){
            surfaceview.setVisibility(View.GONE);
        }
    }
    //在给定宽高范围内选出面积最大的预览尺寸
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) {
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ALog.i("创建surfaceView");
        // Saved for RecordListener, which passes its surface to the recorder; it is null between
        // surfaceDestroyed and the next surfaceCreated.
        surfaceHolder=holder;
        if(mCamera!=null){
			//这个很关键，如果不设置正确，会出现预览画面方向不对的情况
            mCamera.setDisplayOrientation(90);
            try {
                mCamera.startPreview();
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
        // Each surface change runs one focus pass; on success doAutoFocus sets the focus mode and
        // focuses again.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if(success){
                    mCamera.cancelAutoFocus();
                    doAutoFocus();
                }
            }
        });
    }

    void stopPreview() {
        if (mCamera != null){
            mCamera.stopPreview();
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ALog.i("关闭surfaceView");
        // The recorder is non-null only while recording, so this stops a recording cut off by the
        // surface going away; the catch lets release still run.
        if (mediarecorder != null) {
            try {
                mediarecorder.stop();//录像还没有数据时stop会抛异常
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediarecorder.release();
        }
        stopPreview();
        surfaceview=null;
        surfaceHolder=null;
        // Clearing it makes a later stop click skip the recorder block and go straight to upload.
        mediarecorder=null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ALog.i("keycode="+keyCode);
        // Back, menu and home key presses are consumed, so the activity is left only through a
        // finish call in this code.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        ALog.i("keycode="+event.getKeyCode());
        // Only logs; every key still goes through normal dispatch, including onKeyDown above.
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        ALog.i("暂停surfaceView");
        // Hiding the view destroys its surface, so surfaceDestroyed stops any recording and the
        // preview.
        clrSurfaceView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ALog.i("停止surfaceView");
        clrSurfaceView();
    }

    @Override
    protected void onDestroy() {
        ALog.i("录像活动销毁");
        super.onDestroy();
        // The camera is held across pause and stop and released only here.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /*****************************  录像逻辑 ************************************/
    class RecordListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // isFastClick runs first and records the click time even when the view is not the
            // start button.
            if (isFastClick()&&v==start) {
                if (isRecording == false) {
                    mHandle.obtainMessage(MSG_START_RECORD).sendToTarget();
                    // The preview must be running and the camera unlocked before MediaRecorder can
                    // take it over.
                    mCamera.startPreview();
                    mCamera.unlock();
                    mediarecorder = new MediaRecorder();
                    mediarecorder.reset();
                    mediarecorder.setCamera(mCamera);//这一步要放到所有录像参数设置的前面
                    mediarecorder.setOrientationHint(90); // 视频旋转90度
                    // MediaRecorder requires this order: sources, then output format, then
                    // encoders, size and bit rate; otherwise it throws IllegalStateException.
                    mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置录制音频源为麦克风
                    mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//设置录制视频源为Camera(相机)
                    mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediarecorder.setVideoSize(size.width, size.height);//设置最终视频分辨率
                    // 3072*1024 is 3,145,728 bits per second.
                    mediarecorder.setVideoEncodingBitRate(3072*1024);//设置最终视频比特率
                    mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());//设置显示的surface
                    // The name carries the time to the second, so two recordings started within
                    // the same second share one path.
                    videoPath = FhApplication.appContext.getFilesDir() + "/video"+getDate()+".mp4";
                    mediarecorder.setOutputFile(videoPath);//设置保存路径
                    try {
                        mediarecorder.prepare();//预期准备
                        mediarecorder.start();//开始录制
                        mHandle.obtainMessage(MSG_VIDEO_TIME).sendToTarget();
                    } catch (RuntimeException | IOException e) {
                        e.printStackTrace();
                        mediarecorder.release();
                        mediarecorder = null;
                        return;
                    }
                }else {
                    ALog.i("录制停止");
                    if (mediarecorder!=null){
                        // Listeners and preview surface are cleared before stop, and the recorder
                        // is released so the file is complete before upload.
                        mediarecorder.setOnErrorListener(null);
                        mediarecorder.setOnInfoListener(null);
                        mediarecorder.setPreviewDisplay(null);
                        mediarecorder.stop();//停止录像
                        mediarecorder.release();//释放资源
                        mediarecorder=null;
                    }
                    // Sent even when there was no recorder to stop, so an upload of videoPath is
                    // always tried.
                    mHandle.obtainMessage(MSG_UPLOAD_AUTO).sendToTarget();

                }
                isRecording=!isRecording;

            }
        }

        private String getDate() {
            Calendar ca = Calendar.getInstance();
            int year = ca.get(Calendar.YEAR);           //获取年份
            int month = ca.get(Calendar.MONTH);         //获取月份
            int day = ca.get(Calendar.DATE);            //获取日
            int minute = ca.get(Calendar.MINUTE);       //分
            int hour = ca.get(Calendar.HOUR_OF_DAY);    //小时
            int second = ca.get(Calendar.SECOND);       //秒

            // Calendar.MONTH is zero-based, hence month + 1; %02d pads each part to two digits and
            // Locale.US keeps ASCII digits.
            return String.format(Locale.US, "%d%02d%02d%02d%02d%02d", year, month + 1, day, hour, minute, second);
        }
    }

    private void doAutoFocus(){

        // A one-element array lets the anonymous callback replace the Parameters while the
        // variable stays effectively final.
        final Camera.Parameters[] parameters = {mCamera.getParameters()};
        parameters[0].setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(parameters[0]);
        mCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if(success){
                    camera.cancelAutoFocus();
                    // After a successful focus, every model except the named one switches to
                    // continuous-picture focus; that model stays in auto mode.
                    if(!Build.MODEL.equals("KORIDY H30")){
                        parameters[0] = camera.getParameters();
                        parameters[0].setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(parameters[0]);
                    }else{
                        parameters[0] = camera.getParameters();
                        parameters[0].setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(parameters[0]);
                    }
                }
            }
        });
    }
}
