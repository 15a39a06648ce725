/*
 * Shows a note's change history in a WebView. The page is loaded with the note id taken from the
 * "id" extra. The WebView uses the same settings, link handling and SSL handling as the activity
 * screen, and it exposes a one-method bridge so the page can close the screen.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.databinding.ActivityNoteChangeHistoryBinding;

/**
 * 笔记修改历史
 */
public class NoteChangeHistory extends AppCompatActivity {
    ActivityNoteChangeHistoryBinding binding;
    WebView webView;
    WebSettings webSettings;
    /**
     * Stays null when the extra is missing, and the URL then carries note_id=null.
     */
    String noteId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = ActivityNoteChangeHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().hide();
        Intent intent = getIntent();
        if (intent != null) {
            noteId = intent.getStringExtra("id");
        }
        initView();
    }

    private void initView() {
        webView = binding.noteHistory;
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Clearing the cache, including the disk cache, makes every visit fetch the history page
        // again.
        webView.clearCache(true);
        webView.loadUrl("http://notes.example/school/fh_app/note_change_history.html?note_id=" + noteId);
        JSInterface jsi = new JSInterface(this);
        // Reachable from the page as window.Android.
        webView.addJavascriptInterface(jsi, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps navigation out of this WebView and leaves it to
                // FhApplication.openLink.
                FhApplication.openLink(view, url, "notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is cancelled on any certificate error.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ALog.i("console=" + consoleMessage.message() + "line=" + consoleMessage.lineNumber()
                        + "souce=" + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    class JSInterface {
        Context context;

        public JSInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void webCancel() {
            // Finishes without calling setResult, so the caller gets no data back.
            finish();
        }
    }
}
