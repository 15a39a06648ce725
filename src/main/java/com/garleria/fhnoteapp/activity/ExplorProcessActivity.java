/*
 * Shows the student inquiry list in a WebView and bridges it to native code. The status extra
 * picks the history page or the in-progress page. Page calls open an inquiry's detail activity,
 * close this screen, return a refresh result, or ask for a location. Results from the detail
 * activity reach the page as addNode or refreshList calls. Location requests are answered with
 * setGps, using the most accurate cached fix from LocationManager.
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
import androidx.core.app.ActivityCompat;

import com.garleria.fhnoteapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExplorProcessActivity extends AppCompatActivity {

    String type=null;
    String id=null;

    WebView webView;
    WebSettings webSettings;

    LocationManager locationManager;

    /**
     * 1007 is both the request code for the detail activity and the result code meaning a node was
     * added.
     */
    private static final int ACTIVITY_STU_EXPLOR_CONTENT = 1007;//学生探究内容
    String status=null;//状态

    /**
     * Both constants are 1008. As a result code, 1008 means refresh the list, and this activity
     * also returns 1008 itself from webRefreshList.
     */
    private static final int ACTIVITY_STU_EXPLOR_PROCESS = 1008;//学生探究过程
    private static final int ACTIVITY_STU_END_REFRESH = 1008;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_explor_process);


        Intent intent = getIntent();

        if(intent!=null){
            status=intent.getStringExtra("status");
        }

        getSupportActionBar().hide();

        initView();
    }

    private void initView(){//初始化功能

        // Set before the page loads and the bridge is registered, so WebGetGpsInfo can use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        webView = findViewById(R.id.explor_process);//webview初始化

        webSettings=webView.getSettings();//获取webview的设置属性
        webSettings.setAllowFileAccess(true);//webview允许文件访问
        webSettings.setJavaScriptEnabled(true);//可用执行JavaScript脚本
        webSettings.setAllowContentAccess(true);//webview允许内容访问
        webSettings.setDomStorageEnabled(true);//开启本地dom storage
        webView.clearCache(true);//清除本地缓存

        JSInterface jsi = new JSInterface(ExplorProcessActivity.this);

        webView.addJavascriptInterface(jsi,"Android");

        // "his" loads the history page. A null status or any other value loads the in-progress
        // page.
        if(status!=null&&status.equals("his")){
            //历史
            webView.loadUrl(FhApplication.URL+"fenghua/fh_app/stu_explor_history.html");

        }else{
            webView.loadUrl(FhApplication.URL+"fenghua/fh_app/stu_explor_process.html");
        }

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){

                // Same-host links stay in this WebView, and any other host goes to an external
                // app. Returning true stops the WebView from loading the URL itself.
                FhApplication.openLink(view, url, Uri.parse(FhApplication.URL).getHost());
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load.
                handler.cancel();//证书错误时取消加载
            }

            @Override
            public void onPageFinished(WebView view,String url){

                //WebView加载页面
                super.onPageFinished(view,url);

            }


        });


        webView.setWebChromeClient(new WebChromeClient(){


            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // Resources are granted only to origins on the app host, and everything else is
                // denied.
                if (origin != null && Uri.parse(FhApplication.URL).getHost().equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                ALog.i("console="+consoleMessage.message()+"line="+consoleMessage.lineNumber()
                        +"souce="+consoleMessage.sourceId());

                return super.onConsoleMessage(consoleMessage);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){

        super.onActivityResult(requestCode,resultCode,data);

        // Only returns from webOpenExplorItem are handled. Result 1007 with data passes the info
        // extra to addNode. Result 1008 calls refreshList. Any other result code, such as a back
        // press, does nothing.
        switch (requestCode){

            case ACTIVITY_STU_EXPLOR_CONTENT:
                if(resultCode==ACTIVITY_STU_EXPLOR_CONTENT){

                    //添加节点

                    if(data!=null){

                        String info = data.getStringExtra("info");

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // info is inserted unquoted, so the detail activity must return a
                                // JavaScript expression such as a JSON object.
                                webView.evaluateJavascript("javascript:addNode("+info+")",null);
                            }
                        });

                    }


                }
                else if(resultCode==ACTIVITY_STU_END_REFRESH){
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:refreshList()",null);
                        }
                    });
                }
                break;

        }


    }

    /**
     * Bridge methods run on the WebView's background thread. Each page update is therefore posted
     * to the WebView instead of being called directly.
     */
    class JSInterface{

        Context context;

        public JSInterface(Context context){
            this.context=context;
        }

        //显示某一个探究详情

        @JavascriptInterface
        public void webOpenExplorItem(String info){

            ALog.i("info="+info);

            Intent intent = new Intent(ExplorProcessActivity.this,StuExpContentActivity.class);
            // info is passed on unchanged, and the detail activity's answer returns to
            // onActivityResult under request 1007.
            intent.putExtra("info",info);

            //跳转与返回传参
            startActivityForResult(intent,ACTIVITY_STU_EXPLOR_CONTENT);

        }

        @JavascriptInterface
        public void webCancel(){

            finish();
        }

        //刷新列表信息
        @JavascriptInterface
        public void webRefreshList(){

            Intent intent = new Intent();
            intent.putExtra("end","end");
            // Hands result 1008 with end=end to whichever activity started this one, then closes.
            setResult(ACTIVITY_STU_END_REFRESH,intent);

            finish();

        }


        @JavascriptInterface
        public void getGps(){

        }

        /**
         * Uses only cached fixes and never requests a new one. It keeps the fix with the smallest
         * accuracy radius; for example, gps at 12 m and network at 40 m gives the gps fix. Without
         * fine or coarse permission the loop breaks on its first pass and the page gets
         * setGps(null).
         */
        @JavascriptInterface
        public void WebGetGpsInfo(){

            ALog.i("获取gps");

            //权限检测

            List<String> providers = locationManager.getAllProviders();//所有的系统服务信息
            Location bestLocation = null;

            for(String provider:providers){

                if(ActivityCompat.checkSelfPermission(ExplorProcessActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ActivityCompat.checkSelfPermission(ExplorProcessActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    break;
                }

                Location location = locationManager.getLastKnownLocation(provider);

                // Providers with no cached fix are skipped.
                if(location==null){
                    continue;
                }

                // Accuracy is a radius, so a smaller value is the better fix.
                if(bestLocation==null || location.getAccuracy()<bestLocation.getAccuracy()){

                    bestLocation = location;

                }

            }

            if(bestLocation!=null){

                final JSONObject jsonObject = new JSONObject();

                try {

                    ALog.i("haibai="+bestLocation.getAltitude());

                    // put throws JSONException for NaN or infinite doubles. In that case the catch
                    // prints the error and the page gets no setGps call at all.
                    jsonObject.put("longitude",bestLocation.getLongitude());
                    jsonObject.put("latitude",bestLocation.getLatitude());
                    jsonObject.put("altitude",bestLocation.getAltitude());


                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:setGps("+jsonObject+")",null);
                        }
                    });

                    ALog.i(" set gps");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{

                // Reached when permission is missing, when there are no providers, or when no
                // provider has a cached fix.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:setGps(null)",null);
                    }
                });

                ALog.i("  gps null");

            }

        }


    }


}
