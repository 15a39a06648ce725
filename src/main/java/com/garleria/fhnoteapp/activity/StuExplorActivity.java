/*
 * Shows the exploration page for one student in a full-screen WebView. The student is identified
 * by the "name" and "class" fields of the JSON "info" extra, and both are passed to the page as
 * encoded URL query parameters. The page can only close the screen through the "Android" bridge.
 * Navigation, certificate errors and page permission requests use the same host-checked handlers
 * as the other web screens in this package.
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

import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StuExplorActivity extends AppCompatActivity {
    /**
     * Both stay null when the extra is missing or unparsable. getString throws on a missing key,
     * so if "name" is present but "class" is absent, name is set and cls stays null.
     */
    String name = null;
    String cls = null;
    WebView webView;
    WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stu_explor);
        Intent intent = getIntent();
        if (intent != null){
            String info = intent.getStringExtra("info");
            if (info != null){
                try {
                    JSONObject infoJson = new JSONObject(info);
                    name = infoJson.getString("name");
                    cls = infoJson.getString("class");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        getSupportActionBar().hide();
        initView();
    }

    private void initView() {
        webView = findViewById(R.id.stu_explor_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        //使能JS接口
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.clearCache(true);
        JSInterface jsInterface = new JSInterface(this);
        // The bridge is added before loadUrl, so window.Android is present when the page's scripts
        // run.
        webView.addJavascriptInterface(jsInterface,"Android");
        // Uri.encode escapes both values so that spaces or "&" in a name or class cannot split the
        // query; for example "Class 3" becomes "Class%203".
        webView.loadUrl("http://cloud.notes.example/site/app/tea_check_stu_exp.html?name="+Uri.encode(name)+"&class="+ Uri.encode(cls));
        //WebView加载页面
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading links itself;
                // FhApplication.openLink handles them with the app host.
                FhApplication.openLink(view, url, "cloud.notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load with no option to proceed.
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
                // Requested resources are granted only when the origin host equals the app host; a
                // null origin or any other host is denied.
                if (origin != null && "cloud.notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console messages, with line number and source, to the app log.
                ALog.i("console="+ consoleMessage.message()+"line="+consoleMessage.lineNumber()+"souce="+consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    class JSInterface{
        private Context mContext;
        public JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void webCancel(){
            finish();
        }

    }
}
