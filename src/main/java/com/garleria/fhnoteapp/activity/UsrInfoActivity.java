/*
 * Shows the user info page in a WebView and gives it an "Android" JavaScript bridge to ask for a
 * new portrait photo or to close with a result code. A photo request starts BasicImageActivity for
 * a result. The returned "imgSrc" path is posted to a main-thread Handler after 500 ms, and the
 * Handler passes it to the page's refreshPortrait function as {"src": path}. Link navigation goes
 * to FhApplication.openLink, SSL errors cancel the load, and permission requests are granted only
 * to the app host.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UsrInfoActivity extends AppCompatActivity {

    /**
     * Request code for BasicImageActivity. MSG_REFRESH_CONTENT also uses 1001 without clashing,
     * because it is only compared against Message.what.
     */
    private static final int PHOTO_CAPTURE = 1001;
    /**
     * Result code handed back to the launching activity when the page asks to close.
     */
    private static final int ACTIVITY_USER_INFO = 1009;
    private static final int MSG_REFRESH_CONTENT = 1001;
    private static final int MSG_REFRESH_COVER = 1002;

    WebView webView;
    WebSettings webSettings;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_usr_info);
        getSupportActionBar().hide();

        initView();

        // Created in onCreate with no looper argument, so it runs on the main thread, which the
        // WebView calls need.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Both message kinds call refreshPortrait with the same argument; the "opera"
                    // extra only changes which what value is sent.
                    case MSG_REFRESH_CONTENT:
                    case MSG_REFRESH_COVER:
                        String path = (String) msg.obj;
                        // The JSONObject string form, for example {"src":"/a/b.jpg"}, is an
                        // escaped literal that can be spliced directly into the script.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("src", path);
                            webView.evaluateJavascript("javascript:refreshPortrait(" + obj + ")", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    private void initView(){
        webView = findViewById(R.id.usr_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.clearCache(true);

        // Always loads the user info page; unlike the tea page, no intent extra chooses the page.
        webView.loadUrl("http://app-host.example/notes/app/usr_info.html");

        JSInterface jsi = new JSInterface(this);
        webView.addJavascriptInterface(jsi, "Android");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps navigation out of the WebView and hands each link to
                // FhApplication.openLink.
                FhApplication.openLink(view, url, "app-host.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // Grants all requested resources only when the origin host equals
                // app-host.example; otherwise the request is denied.
                if (origin != null && "app-host.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ALog.i("console=" + consoleMessage.message() + "line=" + consoleMessage.lineNumber()
                        + "souce=" + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Capture
     */
    private void ImgCapture(){
        ALog.i("更换头像");
        Intent intent = new Intent(UsrInfoActivity.this, BasicImageActivity.class);
        // Passes an "oretain" extra of 1 to BasicImageActivity, which the tea page's capture does
        // not send.
        intent.putExtra("oretain", 1);
        startActivityForResult(intent, PHOTO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; only a null data Intent stops the path from reaching the
        // page.
        switch (requestCode){
            case PHOTO_CAPTURE:
                if(data != null){
                    if(data.getStringExtra("opera") != null){
                        String path = data.getStringExtra("imgSrc");
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_CONTENT;
                        msg.obj = path;
                        // The 500 ms delay moves the JavaScript call out of this callback, and it
                        // then runs on the Handler's main thread.
                        handler.sendMessageDelayed(msg, 500);
                    } else {
                        String path = data.getStringExtra("imgSrc");
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_COVER;
                        msg.obj = path;
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
                break;
            default:
                break;
        }
    }

    // JS Interface
    class JSInterface {
        private Context context;
        public JSInterface(Context mContext){
            this.context = mContext;
        }

        @JavascriptInterface
        public void webGetPhoto(){
            ImgCapture();
        }

        @JavascriptInterface
        public void webClose(){
            // Result code 1009 is set before finish, so the caller's onActivityResult receives it,
            // with no data Intent.
            setResult(ACTIVITY_USER_INFO);
            finish();
        }
    }
}
