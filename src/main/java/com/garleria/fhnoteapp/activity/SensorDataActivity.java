/*
 * Shows a full-screen WebView page for editing sensor data, chosen by the "type" and "activity_id"
 * extras, and links that page to BLE sensors. The page uses the "Android" bridge either to close
 * the screen or to open a BLE scan screen. When the scan screen returns data, sensorInfoDispose
 * reads the BleManager device map and reports each device's status to the page through
 * notifyStatus. It also registers listeners so that later status changes and readings from
 * connected devices reach the page through notifyStatus and notifyData. Every push into the page
 * is posted to the WebView, so it runs on the UI thread whichever thread the callback came from.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceDataListener;
import com.garleria.fhnoteapp.activity.joggle.BleDeviceStatusListener;
import com.garleria.fhnoteapp.activity.sensor.BleDevice;
import com.garleria.fhnoteapp.manager.BleManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDataActivity extends AppCompatActivity {
    WebView webView;
    WebSettings webSettings;
    /**
     * Both stay null until onCreate reads the extras, and both are concatenated into the page URL,
     * so a missing extra puts the literal text "null" into the URL.
     */
    String activityId = null;
    String type = null;
    private static final int ACTIVITY_SENSOR_DATA = 1005;
    /**
     * Request code for the scan screen, matched in onActivityResult.
     */
    private static final int MSG_BLE = 1003;
    BleManager bleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sensor_data);
        Intent intent = getIntent();
        if (intent != null){
            ALog.i("activityId="+ activityId);
            activityId = intent.getStringExtra("activity_id");
            type = intent.getStringExtra("type");
        }
        getSupportActionBar().hide();
        bleManager = BleManager.getInstance();
        // Runs after the extras are read because init builds the page URL from type and
        // activityId.
        init();
    }

    private void init() {
        webView = findViewById(R.id.sensor_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        //使能JS接口
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Clearing the cache, disk files included, makes the page load fresh from the server on
        // each open.
        webView.clearCache(true);
        webView.loadUrl("http://cloud.notes.example/site/app/stu_edit_"+ type +".html?activity_id="+ activityId);
        JSInterface jsInterface = new JSInterface(this);
        // Exposes the JSInterface methods marked @JavascriptInterface to page scripts as
        // window.Android.
        webView.addJavascriptInterface(jsInterface,"Android");
        //WebView加载页面
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FhApplication.openLink(view, url, "cloud.notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler makes any load with a certificate error fail, with no
                // option to proceed.
                handler.cancel();
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The page gets every resource it asks for only when the request's origin host
                // matches the app host exactly; a null origin or any other host is denied.
                Uri origin = request.getOrigin();
                if (origin != null && "cloud.notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Sends the page's console output to the app log, together with the line number
                // and source.
                ALog.i("console="+ consoleMessage.message()+"line="+consoleMessage.lineNumber()+"souce="+consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }



        });
    }

    /**
     * WebView calls these bridge methods on its own background thread, not on the UI thread.
     */
    class JSInterface{
        private Context mContext;
        public JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void webCancel(){
            ALog.i("结束");
            finish();
        }

        @JavascriptInterface
        public void webBleScan(){
            Intent intent = new Intent(SensorDataActivity.this,HmsScanBleActivity.class);
            startActivityForResult(intent,MSG_BLE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. A return with no data intent, for example when the user
        // backs out, skips the device push.
        switch (requestCode){
            case MSG_BLE:
                ALog.i("传感器返回");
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
     * Registers the status listener first so that connection changes from then on reach the page,
     * then reports a snapshot of the devices already known. For example, a connected device sends
     * notifyStatus({"id":…,"mac":…,"status":"connected"}) and gets a data listener that forwards
     * each reading to notifyData.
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
                        // info is placed into the javascript: URL as it is, so it has to already
                        // be a valid JS expression such as a JSON object literal.
                        webView.loadUrl("javascript:notifyStatus("+info+")");
                    }
                });
            }
        });
        Iterator<BleDevice> iterator = devMap.values().iterator();
        while (iterator.hasNext()){
            // A new JSONObject is created on each pass because each posted Runnable holds its own
            // object until it runs.
            JSONObject infoJson = new JSONObject();
            BleDevice bleDevice = iterator.next();
            // Null entries in the map are skipped without being reported.
            if (bleDevice != null){
                try {
                    infoJson.put("id",bleDevice.getSensorID());
                    infoJson.put("mac",bleDevice.getMac());
                    if (bleDevice.isConnectFlag()){
                        infoJson.put("status","connected");
                        // Only devices that are connected at this moment get a data listener;
                        // disconnected ones are reported once and never stream data here.
                        bleDevice.setDataListener(new BleDeviceDataListener() {
                            @Override
                            public void onDeviceDataListener(String data) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ALog.i("data="+data);
                                        webView.loadUrl("javascript:notifyData("+data+")");
                                    }
                                });
                            }
                        });
                    }else{
                        infoJson.put("status","disconnected");
                    }
                    // Posted after the status field is filled, so the page gets one notifyStatus
                    // per non-null device, in the map's iteration order.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:notifyStatus("+infoJson.toString()+")");
                        }
                    });
                } catch (JSONException e) {
                    // A JSON failure skips only this device's status message; the loop goes on
                    // with the rest.
                    e.printStackTrace();
                }

            }

        }

    }

}
