/*
 * Hosts a WebView that loads one of three activity pages, chosen from the launching intent's
 * extras, and lets the page report back through a JavaScript bridge named "Android". onCreate
 * reads plate_id, activity_id and role before initView, because initView builds the URL from them.
 * Each bridge method ends the screen through finishWith, which sets a result carrying "opera"
 * (del, edit, new or cancel) and, for edit, an id. Links the page tries to follow go to
 * FhApplication.openLink instead of loading here. SSL errors cancel the load, and permission
 * requests are granted only to the app's own host.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动：新建、编辑、查看，结果以 "opera" 返回 MainActivity
 */
public class ActionActivity extends AppCompatActivity {
    WebSettings webSettings;
    WebView webView;

    /**
     * These stay null until onCreate reads the launching intent. A role of "3" selects the student
     * page even when an activity id is also present.
     */
    String plateId = null;
    String activityId = null;
    String role = null;

    /**
     * Used as the result code for every outcome, so the caller cannot tell outcomes apart by code
     * and has to read the "opera" extra.
     */
    private static final int ACTIVITY_NEW_ACTIVITY = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        // Without an intent all three fields stay null, and initView then loads the new-activity
        // page with the literal text "null" as plate_id.
        if (intent != null) {
            plateId = intent.getStringExtra("plate_id");
            activityId = intent.getStringExtra("activity_id");
            role = intent.getStringExtra("role");
            ALog.i("plateId=" + plateId + " activityId=" + activityId + " role=" + role);
        }

        initView();
    }

    private void initView() {
        webView = findViewById(R.id.new_activity_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Passing true also clears the disk cache, so the page and its scripts are fetched again
        // each time the screen opens.
        webView.clearCache(true);

        // Order matters: role "3" wins first, then any activity id means editing, and only with
        // neither is a new activity created under plateId. For example, activity_id 9 with role 3
        // loads the student page with id=9.
        if (role != null && role.equals("3")) {
            webView.loadUrl("http://notes.example/school/fh_app/stu_edit_activity.html?id=" + activityId);
        } else if (activityId != null) {
            webView.loadUrl("http://notes.example/school/fh_app/edit_activity.html?id=" + activityId);
        } else {
            webView.loadUrl("http://notes.example/school/fh_app/new_activity.html?plate_id=" + plateId);
        }
        JSInterface jsi = new JSInterface(this);
        // The page calls the JSInterface methods as window.Android.
        webView.addJavascriptInterface(jsi, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself;
                // FhApplication.openLink is given the view, the URL and the app's host.
                FhApplication.openLink(view, url, "notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load instead of proceeding past the certificate error.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // A null origin or any other host is denied; only the app's host gets every
                // resource it asked for.
                if (origin != null && "notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ALog.i("console=" + consoleMessage.message() +
                        "line=" + consoleMessage.lineNumber() +
                        "souce=" + consoleMessage.sourceId());

                // Returns the default WebChromeClient result after logging.
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * MainActivity 按 "opera" 分支，所以每个结果都带上它
     */
    private void finishWith(String opera, String id) {
        Intent intent = new Intent();
        intent.putExtra("opera", opera);
        // The id extra is added only when one is given, so del, new and cancel results carry
        // "opera" alone.
        if (id != null) {
            intent.putExtra("id", id);
        }
        // setResult must come before finish, or the caller would not receive this intent.
        setResult(ACTIVITY_NEW_ACTIVITY, intent);
        finish();
    }

    /**
     * An inner class so that the bridge methods can reach finishWith and the activity's Toast
     * context.
     */
    class JSInterface {
        Context mContext;

        /** Instantiate the interface and set the context. */
        public JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void webDelActivity() {
            finishWith("del", null);
        }

        @JavascriptInterface
        public void webEditSave(String info) {
            // info must be a JSON object. With an "id" the screen finishes as "edit", so
            // "{\"id\":\"9\"}" returns id 9. Without an id a failure toast is shown and the screen
            // stays open. Malformed JSON only prints a stack trace and also leaves the screen
            // open.
            try {
                JSONObject jsonInfo = new JSONObject(info);
                if (jsonInfo.has("id")) {
                    finishWith("edit", jsonInfo.getString("id"));
                } else {
                    Toast.makeText(ActionActivity.this, "活动编辑保存失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void webSave() {
            finishWith("new", null);
        }

        @JavascriptInterface
        public void webCancel() {
            finishWith("cancel", null);
        }
    }
}
