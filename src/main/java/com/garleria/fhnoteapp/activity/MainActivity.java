/*
 * Hosts the notes web app in a WebView and connects it to the native screens. The page calls
 * methods on the bridge object registered as "Android"; each method reads a JSON string from the
 * page and starts a native activity, most of them with a request code. When those activities
 * return, onActivityResult turns the request code and result extras into handler messages, mostly
 * delayed by 500 ms. The handler then calls JavaScript functions in the page so it reloads lists
 * or images. The handler is created in initView, which onCreate calls, so it exists before any
 * result can arrive.
 */
package com.garleria.fhnoteapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The webView and handler fields are shared by the lifecycle methods, the bridge and the handler,
 * and all three drive the same page.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in initView and used by the handler and onActivityResult to run JavaScript in the
     * page.
     */
    WebView webView;
    WebSettings webSettings;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They are a
     * separate set from the handler message codes below, so equal numbers in the two sets never
     * meet.
     */
    private final static int PHOTO_CAPTURE = 1001;
    private final static int ACTIVITY_NEW_ACTIVITY = 1002;
    private final static int ACTIVITY_NEW_NOTE = 1003;
    private final static int ACTIVITY_NOTE_EDIT = 1004;
    private final static int ACTIVITY_SENSOR_DATA = 1005;
    private final static int ACTIVITY_TEA_EXPLOR = 1006;
    private final static int ACTIVITY_NEW_PLATE = 1007;
    private final static int ACTIVITY_STU_EXPLOR_PROCESS = 1008;
    private final static int ACTIVITY_USER_INFO = 1009;
    private final static int ACTIVITY_CHECK_PAGE = 1006;

    /**
     * Values for Message.what, read only by the handler's switch in initView.
     */
    private final static int MSG_REFRESH_PLATE = 1001;
    private final static int MSG_REFRESH_ACTIVITY  = 1002;
    private final static int MSG_REFRESH_NOTE  = 1003;
    private final static int MSG_REFRESH_CNT = 1004;
    private final static int MSG_REFRESH_COVER  = 1005;
    private final static int MSG_REFRESH_CONTENT = 1006;

    /**
     * Created in initView on the main thread, so its messages are handled on the UI thread, where
     * evaluateJavascript has to run.
     */
    Handler handler;

    /**
     * Sets up a full-screen page with no title or action bar, then builds the WebView, bridge and
     * handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();

        initView();
    }

    /**
     * Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe show them for a moment,
     * and they hide again by themselves. The LAYOUT flags keep the content laid out as if the bars
     * were gone, so it does not jump when they come and go.
     */
    private void hideStatusNavigtor(){
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(option);
    }

    /**
     * Enables the WebView features the page needs, loads the login page and installs the bridge
     * and clients. Then it creates the handler that later pushes refresh calls into the page.
     */
    private void initView(){
        webView = findViewById(R.id.main_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        // JavaScript is required both for the "Android" bridge and for every evaluateJavascript
        // call in this class.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Passing true also removes cached files on disk, so the page is fetched from the network
        // again on each launch.
        webView.clearCache(true);
        webView.loadUrl("http://notes.example/app/login.html");
        JSInterface jsi = new JSInterface(this);
        webView.addJavascriptInterface(jsi, "Android");
        // Returning true from shouldOverrideUrlLoading stops the WebView from navigating by
        // itself. Every link the page follows is passed to FhApplication.openLink, together with
        // the app's host name.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FhApplication.openLink(view, url, "notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                if (origin != null && "notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ALog.i("console=" + consoleMessage.message() + "line=" +
                        consoleMessage.lineNumber() + "souce=" + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages are sent with a delay, so they can arrive after the activity has begun
                // closing. In that case the page is left alone.
                if ((isFinishing()) | isDestroyed())
                    return;
                switch (msg.what){
                    case MSG_REFRESH_PLATE:
                        webView.evaluateJavascript("javascript:queryPlate()", null);
                        break;
                    case MSG_REFRESH_ACTIVITY:
                        webView.evaluateJavascript("javascript:queryAct()", null);
                        break;
                    case MSG_REFRESH_NOTE:
                        webView.evaluateJavascript("javascript:queryNote()", null);
                        break;
                    case MSG_REFRESH_CNT:
                        webView.evaluateJavascript("javascript:refreshMesCnt()", null);
                        break;
                    // Cover and content results end in the same page call. The image path is
                    // wrapped in a JSONObject so that its toString gives a quoted, escaped
                    // JavaScript literal. For example, "a.jpg" becomes
                    // refreshPortrait({"src":"a.jpg"}). If the path is null, put drops the key and
                    // the page receives {}.
                    case MSG_REFRESH_COVER:
                    case MSG_REFRESH_CONTENT:
                        String obj = (String) msg.obj;
                        JSONObject data = new JSONObject();
                        try {
                            data.put("src", obj);
                            webView.evaluateJavascript("javascript:refreshPortrait(" + data + ")", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case MainActivity.PHOTO_CAPTURE:
                // If the "opera" extra is present, the result is treated as content; if it is
                // absent, as a cover. Both carry the "imgSrc" extra as the image path.
                if (data != null) {
                    String opera = data.getStringExtra("opera");
                    if (opera != null){
                        String src = data.getStringExtra("imgSrc");
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_CONTENT;
                        msg.obj = src;
                        handler.sendMessageDelayed(msg, 500);
                    }else {
                        String src = data.getStringExtra("imgSrc");
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_COVER;
                        msg.obj = src;
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
                break;
            case MainActivity.ACTIVITY_NEW_ACTIVITY:
                if (data != null) {
                    String opera = data.getStringExtra("opera");
                    // Both "del" and "edit" reload the activity list. "new" and any other value
                    // trigger no refresh.
                    switch (opera){
                        case "del":
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_ACTIVITY, 500);
                            ALog.i("圈子刷新");
                            break;
                        case "edit":
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_ACTIVITY, 500);
                            ALog.i("圈子刷新");
                            break;
                        case "new":
                            break;
                    }
                }
                break;
            case MainActivity.ACTIVITY_NEW_NOTE:
                if (data != null){
                    String msg = data.getStringExtra("info");
                    if (msg.equals("refresh"))
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_NOTE, 500);
                }
                break;
            case MainActivity.ACTIVITY_TEA_EXPLOR:
                if (data != null){
                    // The extra named "refresh" must hold "refresh". Notes and the message count
                    // are then both reloaded, each with its own 500 ms message.
                    String msg = data.getStringExtra("refresh");
                    if (msg.equals("refresh")) {
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_NOTE, 500);
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_CNT, 500);
                        ALog.i("info=" + msg);
                    }
                }
                break;
            case MainActivity.ACTIVITY_NEW_PLATE:
                if (data != null){
                    String opera = data.getStringExtra("opera");
                    // Same pattern as the activity case above, but for the plate list.
                    switch (opera){
                        case "del":
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_PLATE, 500);
                            ALog.i("圈子刷新");
                            break;
                        case "edit":
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_PLATE, 500);
                            ALog.i("圈子刷新");
                            break;
                        case "new":
                            break;
                    }
                }
                break;
            case ACTIVITY_STU_EXPLOR_PROCESS:
                // The explore list is refreshed only when the returning screen set an "end" extra.
                // The value itself is not read.
                if (data != null && data.getStringExtra("end") != null)
                    webView.evaluateJavascript("javascript:refreshExplorList()", null);
                break;
            case ACTIVITY_USER_INFO:
                // The user-info page is refreshed on every return, even when no data came back.
                ALog.i("user info");
                webView.evaluateJavascript("javascript:refreshUserInfo()", null);
                break;
        }
    }

    /**
     * Bridge exposed to the page as "Android". WebView calls its annotated methods on its own
     * background thread, not the UI thread. The stored context is not read here; the methods use
     * MainActivity.this.
     */
    class JSInterface{
        Context context;
        public JSInterface(Context context){
            this.context = context;
        }
        @JavascriptInterface
        public void webOpenAlbum(){

        }
        @JavascriptInterface
        public void webOpenNewActivity(String info){
            ALog.i("info=" + info);
            try {
                JSONObject obj = new JSONObject(info);
                String go = obj.getString("data");
                Intent intent;
                switch (go){
                    case "plate-new":
                        intent = new Intent(MainActivity.this, NewPlateActivity.class);
                        startActivityForResult(intent, ACTIVITY_NEW_PLATE);
                        ALog.i("new plate");
                        break;
                    // Optional ids stay null when their key is absent and are still put as extras.
                    // For example, {"data":"plate-edit","plate_id":"7"} opens the plate screen
                    // with plate_id "7".
                    case "plate-edit":
                        intent = new Intent(MainActivity.this, NewPlateActivity.class);
                        String plate_id = null;
                        if (obj.has("plate_id"))
                            plate_id = obj.getString("plate_id");
                        intent.putExtra("plate_id", plate_id);
                        startActivityForResult(intent, ACTIVITY_NEW_PLATE);
                        ALog.i("edit plate id-" + plate_id);
                        break;
                    // Same screen as plate-edit, plus an optional "role" extra. For example,
                    // {"data":"plate-info","plate_id":"7","role":"x"} passes both, and omitting
                    // "role" passes a null role.
                    case "plate-info":
                        plate_id = null;
                        String role = null;
                        if (obj.has("plate_id"))
                            plate_id = obj.getString("plate_id");
                        if (obj.has("role"))
                            role = obj.getString("role");
                        intent = new Intent(MainActivity.this, NewPlateActivity.class);
                        intent.putExtra("plate_id", plate_id);
                        intent.putExtra("role", role);
                        startActivityForResult(intent, ACTIVITY_NEW_PLATE);
                        ALog.i("edit plate id-" + plate_id);
                        break;
                    case "activity-new":
                        plate_id = null;
                        if (obj.has("plate_id"))
                            plate_id = obj.getString("plate_id");
                        intent = new Intent(MainActivity.this, ActionActivity.class);
                        intent.putExtra("plate_id", plate_id);
                        startActivityForResult(intent, ACTIVITY_NEW_ACTIVITY);
                        ALog.i("new activity");
                        break;
                    case "activity-edit":
                        String activity_id = null;
                        if (obj.has("activity_id"))
                            activity_id = obj.getString("activity_id");
                        plate_id = null;
                        if (obj.has("plate_id"))
                            plate_id = obj.getString("plate_id");
                        intent = new Intent(MainActivity.this, ActionActivity.class);
                        intent.putExtra("activity_id", activity_id);
                        intent.putExtra("plate_id", plate_id);
                        startActivityForResult(intent, ACTIVITY_NEW_ACTIVITY);
                        break;
                    // Passes activity_id and role but no plate_id, unlike activity-edit.
                    case "activity-info":
                        activity_id = null;
                        if (obj.has("activity_id"))
                            activity_id = obj.getString("activity_id");
                        role = null;
                        if (obj.has("role"))
                            role = obj.getString("role");
                        intent = new Intent(MainActivity.this, ActionActivity.class);
                        intent.putExtra("activity_id", activity_id);
                        intent.putExtra("role", role);
                        startActivityForResult(intent, ACTIVITY_NEW_ACTIVITY);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void webOpenNewNote(String info) {
            ALog.i("info=" + info);
            try {
                JSONObject obj = new JSONObject(info);
                String type = obj.getString("type");
                String activity_id = obj.getString("activity_id");
                Intent intent;
                if (type.equals("sensor") || type.equals("table")){
                    intent = new Intent(MainActivity.this, SensorDataActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("activity_id", activity_id);
                    startActivityForResult(intent, MainActivity.ACTIVITY_SENSOR_DATA);
                }else {
                    intent = new Intent(MainActivity.this, NewNoteActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("activity_id", activity_id);
                    startActivityForResult(intent, MainActivity.ACTIVITY_NEW_NOTE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void jumpTest(){
            ALog.i("jump test");
            Intent intent = new Intent(MainActivity.this, JumpAcitivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void webOpenNote(String info){
            ALog.i("open note=" + info);
            try {
                JSONObject obj = new JSONObject(info);
                String usr_id = obj.getString("usr_id");
                String activity_id = obj.getString("activity_id");
                String role = obj.getString("role");
                Intent intent = new Intent(MainActivity.this, NoteActivity.class);
                intent.putExtra("usr_id", usr_id);
                intent.putExtra("activity_id", activity_id);
                intent.putExtra("role", role);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void webOpenTeaExplor(String info){
            String type = null;
            String id = null;
            try {
                JSONObject obj = new JSONObject(info);
                if (obj.has("type"))
                    type = obj.getString("type");
                if (obj.has("id"))
                    id = obj.getString("id");
                Intent intent = new Intent(MainActivity.this, TeaExplorActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("id", id);
                startActivityForResult(intent, ACTIVITY_TEA_EXPLOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void webOpenStuExplor(String info){
            ALog.i("info=" + info);
            Intent intent = new Intent(MainActivity.this, StuExplorActivity.class);
            intent.putExtra("info", info);
            startActivity(intent);
        }

        @JavascriptInterface
        public void webGetPhoto(){
            ALog.i("get photo");
            ImgCapture();

        }

        @JavascriptInterface
        public void webEditNote(String info){
            ALog.i("info=" + info);
            try {
                JSONObject obj = new JSONObject(info);
                Intent intent = new Intent(MainActivity.this, EditNoteActivity.class);
                intent.putExtra("id", obj.getString("id"));
                intent.putExtra("type", obj.getString("type"));
                intent.putExtra("activityId", obj.getString("activityId"));
                startActivityForResult(intent, MainActivity.ACTIVITY_NOTE_EDIT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void webNoteHistory(String info){
            ALog.i("info=" + info);
            try {
                JSONObject obj = new JSONObject(info);
                Intent intent = new Intent(MainActivity.this, NoteChangeHistory.class);
                intent.putExtra("id", obj.getString("id"));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void webCheckPage(String info){
            ALog.i("check page");
            try {
                JSONObject obj = new JSONObject(info);
                Intent intent = new Intent(MainActivity.this,
                        CheckNoteActivity.class);
                intent.putExtra("id", obj.getString("id"));
                startActivityForResult(intent, MainActivity.ACTIVITY_CHECK_PAGE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void webSpecialDevice(String info){
            ALog.i("info=" + info);
            try {
                JSONObject obj = new JSONObject(info);
                String type = obj.getString("type");
                Intent intent = new Intent(MainActivity.this, SpecialDeviceActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void webOpenUserInfo(){
            Intent intent = new Intent(MainActivity.this, UsrInfoActivity.class);
            startActivityForResult(intent, ACTIVITY_USER_INFO);
        }

        @JavascriptInterface
        public void WebStartExplor(String info){
            ALog.i("info=" + info);
            Intent intent = new Intent(MainActivity.this, ExplorProcessActivity.class);
            intent.putExtra("newFlag", true);
            intent.putExtra("status", "new");
            startActivityForResult(intent, ACTIVITY_STU_EXPLOR_PROCESS);
        }

        @JavascriptInterface
        public void WebOpenExistExplor(String info){
            ALog.i("info=" + info);
            Intent intent = new Intent(MainActivity.this, ExplorProcessActivity.class);
            intent.putExtra("newFlag", false);
            intent.putExtra("status", "exist");
            startActivityForResult(intent, ACTIVITY_STU_EXPLOR_PROCESS);
        }

        @JavascriptInterface
        public void WebOpenHistoryExplor(){
            Intent intent = new Intent(MainActivity.this, ExplorProcessActivity.class);
            intent.putExtra("newFlag", false);
            intent.putExtra("status", "his");
            startActivityForResult(intent, ACTIVITY_STU_EXPLOR_PROCESS);
        }
    }


    /**
     * Opens the image picker for a result. Its extras are read in the PHOTO_CAPTURE case of
     * onActivityResult.
     */
    private void ImgCapture(){
        Intent intent = new Intent(this, BasicImageActivity.class);
        startActivityForResult(intent, PHOTO_CAPTURE);
    }
}
