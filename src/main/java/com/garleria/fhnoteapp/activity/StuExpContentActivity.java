/*
 * Hosts the web editor for adding one entry to a student exploration record, choosing the page
 * from the "type" field of the JSON "info" extra: text, img, video, table or sensor. Through the
 * "Android" bridge the page can ask for a GPS fix, open the photo, video or BLE scan screens, or
 * finish with a result code. Capture results come back in onActivityResult and are passed to the
 * page by a main-thread Handler calling refreshCover or refreshVideo. BLE results go through
 * sensorInfoDispose, which pushes device status and readings to the page. Bridge and listener
 * callbacks reach the WebView only through post or that Handler.
 */
package com.garleria.fhnoteapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceDataListener;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceStatusListener;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;
import com.garleria.fhnoteapp.activity.sensor.BleDevice;
import com.garleria.fhnoteapp.activity.video.BasicVideoActivity;
import com.garleria.fhnoteapp.manager.BleManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StuExpContentActivity extends AppCompatActivity {
    /**
     * Request codes and Handler message codes share values: 1001 is both PHOTO_CAPTURE and
     * MSG_REFRESH_COVER, 1002 is both VIDEO_CAPTURE and MSG_REFRESH_CONTENT, and 1003 is both
     * BLE_SCAN and MSG_REFRESH_VIDEO. They do not clash because request codes are only matched in
     * onActivityResult and message codes only in the Handler.
     */
    private static final int PHOTO_CAPTURE = 1001;
    private static final int VIDEO_CAPTURE = 1002;
    private static final int MSG_REFRESH_COVER = 1001;
    private static final int MSG_REFRESH_CONTENT = 1002;
    private static final int MSG_REFRESH_VIDEO = 1003;
    private static final int PHOTO_STUDENT_FROM_ALBUM = 1004;
    /**
     * These two are passed to setResult, so the calling screen sees them as resultCode, not as
     * requestCode.
     */
    private static final int ACTIVITY_STU_EXPLOR_CONTENT = 1007;
    private static final int ACTIVITY_STU_END_REFRESH = 1008;
    private static final int BLE_SCAN = 1003;
    LocationManager locationManager;
    WebView webView;
    WebSettings webSettings;
    /**
     * Raw JSON text from the "info" extra; only its "type" field is read here.
     */
    String info = null;
    BleManager bleManager;
    /**
     * Created in onCreate on the main thread, so its messages run on the main looper, where the
     * WebView can be touched.
     */
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stu_exp_content);
        Intent intent = getIntent();
        if (intent != null){
            info = intent.getStringExtra("info");

        }
        getSupportActionBar().hide();
        bleManager = BleManager.getInstance();
        initView();
        // The no-argument Handler constructor binds to the looper of the calling thread, which is
        // the main thread here.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Both message kinds fall through to refreshCover, so content images and cover
                    // images reach the page through the same JS function.
                    case MSG_REFRESH_CONTENT:
                    case MSG_REFRESH_COVER:
                        String imgSrc = (String)msg.obj;
                        JSONObject imgJson = new JSONObject();
                        try {
                            imgJson.put("src",imgSrc);
                            // The JSONObject's string form is a JSON literal that escapes the
                            // path, for example refreshCover({"src":"/x/a.jpg"}), so quotes inside
                            // the path do not break the script.
                            webView.evaluateJavascript("javascript:refreshCover("+imgJson+")",null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Sends the video path to the page as refreshVideo({"src":…}).
                    case MSG_REFRESH_VIDEO:
                        String videoSrc = (String)msg.obj;
                        JSONObject videoJson = new JSONObject();
                        try {
                            videoJson.put("src",videoSrc);
                            ALog.i("video="+videoJson);
                            webView.evaluateJavascript("javascript:refreshVideo("+videoJson+")",null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initView() {
        // Read later by WebGetGpsInfo to query last known fixes.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        webView = findViewById(R.id.stu_explor_content);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        //使能JS接口
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.clearCache(true);
        JSInterface jsInterface = new JSInterface(this);
        webView.addJavascriptInterface(jsInterface,"Android");
        // No page loads when info is null or the type is not listed. It also loads nothing when
        // "type" is missing, because getString throws and the catch only logs.
        if (info != null){
            try {
                JSONObject addInfoJson = new JSONObject(info);
                String type = addInfoJson.getString("type");
                switch (type){
                    case "text":
                        webView.loadUrl("http://cloud.notes.example/site/app/stu_exp_text_add.html");
                        break;
                    case "img":
                        webView.loadUrl("http://cloud.notes.example/site/app/stu_exp_img_add.html");
                        break;
                    case "video":
                        webView.loadUrl("http://cloud.notes.example/site/app/stu_exp_video_add.html");
                        break;
                    case "table":
                        webView.loadUrl("http://cloud.notes.example/site/app/stu_exp_table_add.html");
                        break;
                    case "sensor":
                        webView.loadUrl("http://cloud.notes.example/site/app/stu_exp_sensor_add.html");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //WebView加载页面
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps navigation out of the WebView; FhApplication.openLink
                // handles it with the app host.
                FhApplication.openLink(view, url, "cloud.notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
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
                // Requested resources are granted only for an origin whose host equals the app
                // host; anything else, a null origin included, is denied.
                if (origin != null && "cloud.notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console messages to the app log.
                ALog.i("console="+ consoleMessage.message()+"line="+consoleMessage.lineNumber()+"souce="+consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * WebView calls these methods on its bridge thread, so any WebView work inside them is posted
     * to the UI thread.
     */
    class JSInterface {
        Context context;
        public JSInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void WebGetGpsInfo(){
            ALog.i("获取gps");
            Location bestLocation = null;
            List<String> list = locationManager.getAllProviders();
            for (int i = 0; i < list.size(); i++) {
                String provider = list.get(i);
                // If neither fine nor coarse location permission is granted, the loop stops before
                // any location read, so bestLocation stays null and the page gets setGps(null); no
                // permission prompt is shown.
                if (ActivityCompat.checkSelfPermission(StuExpContentActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(StuExpContentActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    break;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                // Providers with no cached fix are skipped.
                if (location == null) {
                    continue;
                }
                // keep the most accurate last known fix across providers
                if (bestLocation == null) {
                    bestLocation = location;
                } else if (location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }

            if (bestLocation != null){
                JSONObject locationJson = new JSONObject();
                try {
                    ALog.i("haibai="+bestLocation.getAltitude());
                    locationJson.put("longitude",bestLocation.getLongitude());
                    locationJson.put("latitude",bestLocation.getLatitude());
                    locationJson.put("altitude",bestLocation.getAltitude());
                    // evaluateJavascript has to run on the UI thread, and this method runs on the
                    // bridge thread, so the call is posted.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:setGps("+locationJson+")",null);
                        }
                    });
                    ALog.i(" set gps");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:setGps(null)",null);
                    }
                });
                ALog.i("  gps null");
            }
        }

        @JavascriptInterface
        public void webCancel(){
            finish();
        }

        @JavascriptInterface
        public void refreshTextNode(String info){
            Intent intent = new Intent();
            intent.putExtra("info",info);
            setResult(ACTIVITY_STU_EXPLOR_CONTENT,intent);
            finish();
        }

        @JavascriptInterface
        public void webGetPhoto(){
            ImgCapture();
        }

        @JavascriptInterface
        public void webGetVideo(){
            videoCapture();
        }

        @JavascriptInterface
        public void webBleScan(){
            Intent intent = new Intent(StuExpContentActivity.this,HmsScanBleActivity.class);
            startActivityForResult(intent,BLE_SCAN);
        }

        @JavascriptInterface
        public void webRefreshList(){
            // Closes with result code ACTIVITY_STU_END_REFRESH and an empty intent, so the caller
            // acts on the code alone.
            Intent intent = new Intent();
            setResult(ACTIVITY_STU_END_REFRESH,intent);
            finish();
        }

    }

    private void ImgCapture() {
        Intent intent = new Intent(StuExpContentActivity.this,BasicImageActivity.class);
        startActivityForResult(intent,PHOTO_CAPTURE);
    }

    private void videoCapture() {
        Intent intent = new Intent(StuExpContentActivity.this,BasicVideoActivity.class);
        startActivityForResult(intent,VIDEO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Message message = null;
        ALog.i("requestCode="+ requestCode);
        // Dispatch uses only the request code; the result code is ignored, and a null data intent
        // skips each case.
        switch (requestCode){
            case PHOTO_CAPTURE:
                if (data != null){
                    // When the "opera" extra is present the image is sent as content, and when it
                    // is absent as a cover. Both are queued 500 ms later and both end up in
                    // refreshCover.
                    String operaType = data.getStringExtra("opera");
                    if (operaType != null){
                        String imgSrc = data.getStringExtra("imgSrc");
                        message = new Message();
                        message.what = MSG_REFRESH_CONTENT;
                        message.obj = imgSrc;
                        handler.sendMessageDelayed(message,500);
                    }else {
                        String imgSrc = data.getStringExtra("imgSrc");
                        message = new Message();
                        message.what = MSG_REFRESH_COVER;
                        message.obj = imgSrc;
                        handler.sendMessageDelayed(message,500);
                    }

                }
                break;
            case VIDEO_CAPTURE:
                if (data != null){
                    String videoSrc = data.getStringExtra("video");
                    // The video path goes to the Handler at once with no delay, unlike the image
                    // paths.
                    message = handler.obtainMessage(MSG_REFRESH_VIDEO,videoSrc);
                    message.sendToTarget();
                }
                break;
            case BLE_SCAN:
                ALog.i("传感器返回");
                // Scanning is stopped whenever the scan screen returns, even without data, and
                // before the device map is read.
                bleManager.stopBleScan();
                if (data != null){
                    sensorInfoDispose();
                    ALog.i("传感器信息");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers the status listener first so that later connection changes reach the page, then
     * reports every non-null known device once as notifyStatus({"id","mac","status"}). Devices
     * connected at this moment also get a data listener that forwards readings to notifyData.
     */
    private void sensorInfoDispose() {
        ALog.i("处理");
        Map<String,BleDevice> devMap = bleManager.getMacDevList();
        bleManager.setBleDeviceListener(new BleDeviceStatusListener() {
            @Override
            public void onDeviceStatusListener(String info) {
                ALog.i("ble connect info="+info);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // info goes into the javascript: URL unchanged, so it must already be a
                        // valid JS expression such as a JSON literal.
                        webView.loadUrl("javascript:notifyStatus("+info+")");
                    }
                });
            }
        });
        Iterator<BleDevice> iterator = devMap.values().iterator();
        while (iterator.hasNext()){
            // A new JSONObject per device, because each posted Runnable holds its own object until
            // it runs.
            JSONObject infoJson = new JSONObject();
            BleDevice bleDevice = iterator.next();
            if (bleDevice != null){
                try {
                    infoJson.put("id",bleDevice.getSensorID());
                    infoJson.put("mac",bleDevice.getMac());
                    if (bleDevice.isConnectFlag()){
                        infoJson.put("status","connected");
                        // Only devices connected at this moment get a data listener; disconnected
                        // devices are reported once and stream nothing.
                        bleDevice.setDataListener(new BleDeviceDataListener() {
                            @Override
                            public void onDeviceDataListener(String data) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:notifyData("+data+")");
                                    }
                                });
                            }
                        });
                    }else{
                        infoJson.put("status","disconnected");
                    }
                    // Posted after the status is set, so the page sees one notifyStatus per
                    // device, in map iteration order.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:notifyStatus("+infoJson.toString()+")");
                        }
                    });
                } catch (JSONException e) {
                    // A JSON failure drops only this device's status message; the loop goes on.
                    e.printStackTrace();
                }

            }

        }

    }
}
