/*
 * Hosts a web note editor in a WebView and gives its pages native camera, album, upload and sensor
 * features. onCreate reads the note id, type and activity id from the intent. initView loads the
 * editor page chosen by type and registers JSInterface under the name Android, whose methods start
 * capture, album or sensor-scan activities. onActivityResult takes their results and uploads album
 * picks. It then hands each file path or server src to the main-thread handler, which calls the
 * page's refreshCover or refreshVideo. Sensor scan results reach the page as notifyStatus and
 * notifyData calls.
 */
package com.garleria.fhnoteapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceDataListener;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceStatusListener;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;
import com.garleria.fhnoteapp.activity.sensor.BleDevice;
import com.garleria.fhnoteapp.activity.video.BasicVideoActivity;
import com.garleria.fhnoteapp.crash.HttpOperation;
import com.garleria.fhnoteapp.manager.BleManager;
import com.garleria.fhnoteapp.utily.WeiboDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNoteActivity extends AppCompatActivity {

    WebView webView;//webView声明
    WebSettings webSettings;

    /**
     * Intent extras. noteId and activityId are appended to the editor URL as note_id and
     * activity_id, and type selects which editor page loads.
     */
    String noteId = null;//笔记id
    String type=null;
    String activityId = null;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so the five
     * values 1001 to 1005 must stay distinct from each other.
     */
    private static final int PHOTO_CAPTURE = 1001;//拍照
    private static final int VIDEO_CAPTURE = 1002;//拍视频
    BleManager bleManager;//sensor管理
    private static final int MSG_BLE = 1003;//蓝牙扫描
    private static final int PHOTO_STUDENT_FROM_ALBUM = 1004;//从相册选择照片
    private static final int VIDEO_STUDENT_FROM_ALBUM = 1005;//从相册选择视频

    /**
     * Handler message codes, numbered separately from the request codes above. They reuse the
     * values of PHOTO_CAPTURE, VIDEO_CAPTURE and MSG_BLE, but they are only ever sent to the
     * handler. COVER and CONTENT both end in refreshCover, and VIDEO ends in refreshVideo.
     */
    private static final int MSG_REFRESH_COVER = 1001;

    private static final int MSG_REFRESH_CONTENT=1002;//刷新内容
    private static final int MSG_REFRESH_VIDEO=1003;//刷新视频


    /**
     * Created in onCreate on the main thread, so it is bound to the main looper. Upload callbacks
     * running on background threads go through it before touching the WebView.
     */
    Handler handler;


    /**
     * Set when an album upload starts and closed by that upload's callback on failure or on
     * response.
     */
    private  Dialog mLoadingDialog;//加载中提示框



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_note);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        if(intent!=null){

            noteId=intent.getStringExtra("id");

            type=intent.getStringExtra("type");

            activityId = intent.getStringExtra("activityId");
        }

        // The handler below is created after initView. Messages are only sent from
        // onActivityResult, after a launched activity returns, so the WebView already exists when
        // they arrive.
        bleManager = BleManager.getInstance();
        //webview初始化
        initView();

        //刷新信息
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the main thread. Each case wraps the path or URL from msg.obj as {"src":
                // value} and calls a page function. For example, "a.jpg" becomes
                // refreshCover({"src":"a.jpg"}). JSONObject escapes the string, so it reaches the
                // page as a string literal.
                switch (msg.what){
                    case MSG_REFRESH_CONTENT:
                    case MSG_REFRESH_COVER:
                        //拍照

                        String file = (String) msg.obj;
                        JSONObject photo = new JSONObject();
                        try {
                            // org.json removes a key when its value is null, so a missing path
                            // gives the page an empty object.
                            photo.put("src",file);
                            webView.evaluateJavascript("javascript:refreshCover("+photo+")",null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;

                    case MSG_REFRESH_VIDEO:
                        //拍视频

                        String video = (String) msg.obj;

                        JSONObject videoSrc = new JSONObject();

                        try {
                            videoSrc.put("src",video);
                            ALog.i("video="+videoSrc);

                            webView.evaluateJavascript("javascript:refreshVideo("+videoSrc+")",null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                        break;

                    default:break;
                }
            }
        };

    }


    /**
     * Configures the WebView and loads one editor page. It exposes JSInterface and installs
     * clients that route navigation and permission grants by the host of FhApplication.URL.
     */
    private void initView() {

        webView = findViewById(R.id.edit_note_web);//获取webview

        webSettings=webView.getSettings();//获取webview的设置属性
        // File and content access let the page read local files and content URIs. DOM storage
        // enables the page's local and session storage.
        webSettings.setAllowFileAccess(true);//webview允许文件访问
        webSettings.setJavaScriptEnabled(true);//可用执行JavaScript脚本
        webSettings.setAllowContentAccess(true);//webview允许内容访问
        webSettings.setDomStorageEnabled(true);//开启本地dom storage
        // Passing true also deletes cached disk files, so every open fetches the editor page
        // again.
        webView.clearCache(true);//清除本地缓存


        // Types "1" to "5" map to the text, image, video, table and sensor editors. For example,
        // type "3" with id 42 and activity 7 loads
        // stu_re_edit_video.html?note_id=42&activity_id=7. Any other type calls finish, but the
        // rest of initView still runs. A missing id extra is concatenated as the text null.
        switch (type){
            case "1":
                webView.loadUrl(FhApplication.URL+"fenghua/fh_app/stu_re_edit_txt.html?note_id="+noteId+"&activity_id="+activityId);
                break;
            case "2":
                webView.loadUrl(FhApplication.URL+"fenghua/fh_app/stu_re_edit_img.html?note_id="+noteId+"&activity_id="+activityId);

                break;
            case "3":
                webView.loadUrl(FhApplication.URL+"fenghua/fh_app/stu_re_edit_video.html?note_id="+noteId+"&activity_id="+activityId);
                break;
            case "4":
                webView.loadUrl(FhApplication.URL+"fenghua/fh_app/stu_re_edit_table.html?note_id="+noteId+"&activity_id="+activityId);
                break;
            case "5":
                webView.loadUrl(FhApplication.URL+"fenghua/fh_app/stu_re_edit_sensor.html?note_id="+noteId+"&activity_id="+activityId);

                break;

            default:
                finish();

        }

        // Page scripts reach this object as window.Android. Only its methods annotated with
        // JavascriptInterface are callable from the page.
        JSInterface jsi = new JSInterface(EditNoteActivity.this);//js接口调用android

        webView.addJavascriptInterface(jsi, "Android");//设置一个android的接口名为Android名

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // URLs on the app host load in this WebView. Navigations to any other host are
                // handed to an external app, so those pages never get the Android bridge.
                FhApplication.openLink(view, url, Uri.parse(FhApplication.URL).getHost());


                // Returning true stops the WebView from loading the URL itself, since openLink has
                // already handled it.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load rather than proceeding.
                handler.cancel();//证书错误时取消加载
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

            }
        });


        webView.setWebChromeClient(new WebChromeClient(){


            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // The requested resources are granted in full only when the requesting origin's
                // host equals the app host. Requests from other origins, or with no origin, are
                // denied.
                if (origin != null && Uri.parse(FhApplication.URL).getHost().equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Forwards page console output, with line and source, to the app log.
                ALog.i("console="+consoleMessage.message()+"line="+consoleMessage.lineNumber()
                        +"souce="+consoleMessage.sourceId());

                return super.onConsoleMessage(consoleMessage);
            }
        });


    }

    /**
     * Bridge methods are called from the WebView's own background thread, not the main thread.
     * Each one here only starts an activity or finishes this one.
     */
    class JSInterface {

        private Context context;


        public JSInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void test() {

        }


        //关闭页面
        @JavascriptInterface
        public void webCancel(){
            ALog.i("finish");
            finish();
        }
        //刷新笔记
        @JavascriptInterface
        public void NoteRefresh(){

            // Closes the editor without setting a result, just as webCancel does.
            finish();

        }

        //拍照
        @JavascriptInterface
        public void webGetPhoto(){
            ImgCapture();
        }

        //打开相册
        @JavascriptInterface
        public void webOpenAlbum(){
            photoStudentFromAlbum();
        }

        @JavascriptInterface
        public void webBleScan(){

            // The scan activity's return arrives in onActivityResult under MSG_BLE, which then
            // pushes sensor state to the page.
            Intent scanBleIntent = new Intent(EditNoteActivity.this,HmsScanBleActivity.class);

            startActivityForResult(scanBleIntent,MSG_BLE);

        }

        //拍摄视频
        @JavascriptInterface
        public void webGetVideo(){

            videoCapture();

        }

        //从相册打开视频
        @JavascriptInterface
        public void webOpenVideoAlbum(){

            videoFromAlbum();


        }


    }

    /**
     * 相册视频
     */
    private void videoFromAlbum(){

        // The picked video's content URI comes back as data.getData() under
        // VIDEO_STUDENT_FROM_ALBUM and is then uploaded.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,VIDEO_STUDENT_FROM_ALBUM);

    }


    /**
     * 录制视频
     */
    private void videoCapture(){

        // onActivityResult reads the recorded file from the returned video extra.
        Intent captureVideo = new Intent(EditNoteActivity.this,BasicVideoActivity.class);
        startActivityForResult(captureVideo,VIDEO_CAPTURE);

    }

    //弹出提示框选择拍照或者从相册选择
    private void showStudentPhotoSelect(){

        // Index 0 captures a photo and index 1 opens the album. Index 2 (cancel) matches neither
        // branch, so the list dialog just closes on the click.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditNoteActivity.this);

        String[] items = new String[]{"拍照","从相册选择","取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which==0){
                    ImgCapture();
                }else if(which==1){
                    photoStudentFromAlbum();
                }


            }
        });


        builder.show();

    }

    /**
     * 从相册选取学生照片
     */
    private void photoStudentFromAlbum(){

        // 从相册提取图片
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image's content URI comes back under PHOTO_STUDENT_FROM_ALBUM, where it is
        // resolved to a file and uploaded.
        startActivityForResult(intent,PHOTO_STUDENT_FROM_ALBUM);

    }


    /**
     * 图片拍摄
     */
    private void ImgCapture(){
        // onActivityResult reads the image path from the imgSrc extra, and the presence of the
        // opera extra picks the message code.
        Intent intent = new Intent(EditNoteActivity.this,BasicImageActivity.class);
        startActivityForResult(intent,PHOTO_CAPTURE);

    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // resultCode is never checked. Any return carrying a data Intent is processed, and a
        // return without data does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        ALog.i("requestCode="+requestCode);
        switch (requestCode){

            case PHOTO_CAPTURE:
                //拍照结果

                if(data!=null){

                    // opera only chooses MSG_REFRESH_CONTENT over MSG_REFRESH_COVER, and both
                    // reach refreshCover. Either way the page is updated 500 ms later through the
                    // handler.
                    String opera = data.getStringExtra("opera");

                    if(opera!=null){


                        String file = data.getStringExtra("imgSrc");
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_CONTENT;
                        msg.obj = file;
                        handler.sendMessageDelayed(msg,500);

                    }else{
                        String file = data.getStringExtra("imgSrc");

                        Message msg = new Message();
                        msg.what = MSG_REFRESH_COVER;
                        msg.obj = file;
                        handler.sendMessageDelayed(msg,500);
                    }

                }


                break;
            case VIDEO_CAPTURE:

                if(data!=null){
                    String file = data.getStringExtra("video");

                    // obtainMessage with sendToTarget queues the video path at once, without the
                    // photo path's delay.
                    handler.obtainMessage(MSG_REFRESH_VIDEO,file).sendToTarget();

                }

                break;

            case MSG_BLE:

                ALog.i("传感器返回");
                if(data!=null){

                    // Only runs when the scan activity returned a data Intent. The device list
                    // itself is read from BleManager, not from data.
                    sensorInfoDispose();

                    ALog.i("传感器信息");

                }

                break;

            case PHOTO_STUDENT_FROM_ALBUM:

                if(data!=null){

                    Uri uri = data.getData();
                    // DATA is the media table's file path column. When albumPath returns null, the
                    // case ends with no dialog and no upload.
                    String[] proj = {MediaStore.Images.Media.DATA};

                    if(uri!=null){
                        String path = FhApplication.albumPath(this, uri, proj[0]);
                        if(path==null)
                            break;

                        //显示加载框
                        mLoadingDialog =   WeiboDialogUtils.createLoadingDialog(EditNoteActivity.this,"正在上传");

                        File uploadFile = new File(path);
                        // Posts the file to the upload endpoint. OkHttp runs these callbacks on a
                        // background thread, so the page is reached only through the handler.
                        HttpOperation.httpFormSend(FhApplication.API_URL+"/upload", uploadFile, null, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                                ALog.e("upload failure");
                                // On failure only the dialog closes, and the page is not notified.
                                WeiboDialogUtils.closeDialog(mLoadingDialog);

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                //关闭提示窗口
                                WeiboDialogUtils.closeDialog(mLoadingDialog);

                                try {
                                    // The dialog is already closed here, so it also goes away when
                                    // the body is not JSON or lacks data. For example, a body of
                                    // {"data":"x.jpg"} sends src x.jpg as MSG_REFRESH_COVER. A
                                    // JSONException is only printed.
                                    String res = response.body().string();

                                    ALog.i("info="+res);

                                    JSONObject resJson = new JSONObject(res);
                                    String src = resJson.getString("data");
                                    //刷新封面

                                    handler.obtainMessage(MSG_REFRESH_COVER,src).sendToTarget();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });


                    }

                }


                break;


            case VIDEO_STUDENT_FROM_ALBUM:

                if(data!=null){

                    Uri uri = data.getData();
                    // The same DATA column constant is used for videos, because images and video
                    // share the media path column.
                    String[] proj = {MediaStore.Images.Media.DATA};

                    if(uri!=null){
                        String path = FhApplication.albumPath(this, uri, proj[0]);
                        if(path==null)
                            break;

                        //显示加载框
                        mLoadingDialog =   WeiboDialogUtils.createLoadingDialog(EditNoteActivity.this,"正在上传");

                        File uploadFile = new File(path);
                        HttpOperation.httpFormSend(FhApplication.API_URL+"/upload", uploadFile, null, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                                ALog.e("upload failure");
                                WeiboDialogUtils.closeDialog(mLoadingDialog);

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                //关闭提示窗口
                                WeiboDialogUtils.closeDialog(mLoadingDialog);

                                try {
                                    // Same parsing as the photo upload, but the data field goes to
                                    // refreshVideo. A body without data is only printed.
                                    String res = response.body().string();

                                    ALog.i("info="+res);

                                    JSONObject resJson = new JSONObject(res);
                                    String src = resJson.getString("data");
                                    //刷新视频

                                    handler.obtainMessage(MSG_REFRESH_VIDEO,src).sendToTarget();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });


                    }

                }


                break;



        }



    }

    /**
     * Reads BleManager's device map and registers a status listener that forwards later connection
     * changes as notifyStatus. It then sends one notifyStatus per device carrying id, mac and
     * connected or disconnected. Devices connected at this moment also get a data listener that
     * forwards readings as notifyData. Every call registers these listeners again.
     */
    private void sensorInfoDispose(){//处理传感器信息

        ALog.i("处理");
        Map<String,BleDevice> devMap = bleManager.getMacDevList();

        bleManager.setBleDeviceListener(new BleDeviceStatusListener() {
            @Override
            public void onDeviceStatusListener(String info) {

                //获取连接状态

                ALog.i("ble connect info="+info);

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // info is inserted unquoted, so it must already be a JavaScript expression
                        // such as a JSON object. post runs the call on the UI thread whichever
                        // thread fires the listener.
                        webView.evaluateJavascript("javascript:notifyStatus("+info+")",null);
                    }
                });

            }
        });

        //发送传感器信息

        for(BleDevice bleDevice:devMap.values()){

            JSONObject jsonObject = new JSONObject();

            // Null entries in the map are skipped without any message to the page.
            if(bleDevice!=null){

                try {
                    jsonObject.put("id",bleDevice.getSensorID());
                    jsonObject.put("mac",bleDevice.getMac());

                    if(bleDevice.isConnectFlag()){
                        jsonObject.put("status","connected");

                        // Readings are forwarded only for devices connected at this point. A
                        // device that connects later gets no data listener until this method runs
                        // again.
                        bleDevice.setDataListener(new BleDeviceDataListener() {
                            @Override
                            public void onDeviceDataListener(String data) {

                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // data is also inserted unquoted, as with notifyStatus
                                        // above.
                                        webView.evaluateJavascript("javascript:notifyData("+data+")",null);
                                    }
                                });

                            }
                        });

                    }else{
                        jsonObject.put("status","disconnected");
                    }

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The object is serialised when the Runnable runs, for example
                            // notifyStatus({"id":…,"mac":…,"status":"disconnected"}).
                            webView.evaluateJavascript("javascript:notifyStatus("+jsonObject.toString()+")",null);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }


    }



}
