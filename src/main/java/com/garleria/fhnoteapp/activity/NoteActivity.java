/*
 * Shows one user's note content page for an activity in a WebView, choosing the student page for
 * role "3" and the teacher page otherwise. The Intent extras read in onCreate feed the URL built
 * in initView, and the page's only way back into native code is webCloseActivity, which ends the
 * activity.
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

public class NoteActivity extends AppCompatActivity {

    WebSettings webSettings;
    WebView webView;
    /**
     * Filled from the launching Intent; activityId, userId and role are used in initView.
     */
    String noteId = null;
    String activityId = null;
    String userId = null;
    String role = null;

    private static final int ACTIVITY_NOTE_CONTENT = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The user id is read from the extra usr_id, while the page URL calls it user_id.
        Intent intent =getIntent();
        if (intent != null) {
            noteId = intent.getStringExtra("note_id");
            activityId = intent.getStringExtra("activity_id");
            userId = intent.getStringExtra("usr_id");
            role = intent.getStringExtra("role");
        }

        setContentView(R.layout.activity_note);
        getSupportActionBar().hide();

        initView();
    }

    private void initView() {
        webView = findViewById(R.id.note_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.clearCache(true);

        // With role "3", activity 5 and user 9, the URL is
        // stu_note_content_page.html?activity_id=5&user_id=9; any other role loads the tea_ page
        // with the same parameters.
        if (role != null && role.equals("3")) {
            webView.loadUrl("http://notes.example/school/fh_app/stu_note_content_page.html?activity_id="+activityId+"&user_id="+userId);
        } else {
            webView.loadUrl("http://notes.example/school/fh_app/tea_note_content_page.html?activity_id="+activityId+"&user_id="+userId);
        }
        JSInterface jsi = new JSInterface(this);
        // Exposes JSInterface to page script as window.Android.
        webView.addJavascriptInterface(jsi, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps navigation out of the WebView; FhApplication.openLink
                // decides what each link does.
                FhApplication.openLink(view, url, "notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // Only an origin whose host is exactly notes.example gets the requested resources;
                // any other origin is denied.
                if (origin != null && "notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Logs page console output with line and source; super keeps the default handling.
                ALog.i("console="+consoleMessage.message() +
                        "line="+consoleMessage.lineNumber() +
                        "souce="+consoleMessage.sourceId());

                return super.onConsoleMessage(consoleMessage);
            }
        });

    }

    class JSInterface {
        Context context;

        /** Instantiate the interface and set the context. */
        public JSInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void webCloseActivity() {
            // Finishes without setting a result, so the caller receives the default cancelled
            // result.
            finish();
        }

    }
}
