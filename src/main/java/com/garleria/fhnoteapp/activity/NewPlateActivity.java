/*
 * Shows a plate creation or editing web page in a WebView and lets the page get a cover image from
 * the camera or the gallery. Gallery images are uploaded to FhApplication.API_URL plus /upload;
 * the returned address, like a camera result, is posted to handler, which calls the page's
 * refreshCover. The page ends the activity through JSInterface, and each exit sets result code
 * 1001 with an opera extra of del, edit or cancel so the caller can tell what happened.
 */
package com.garleria.fhnoteapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;
import com.garleria.fhnoteapp.crash.HttpOperation;
import com.garleria.fhnoteapp.utily.WeiboDialogUtils;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPlateActivity extends AppCompatActivity {
    /**
     * Request codes for this activity only, matched in onActivityResult; the gallery uses 1002
     * here.
     */
    private static final int PHOTO_CAPTURE = 1001;
    private static final int PHOTO_STUDENT_FROM_ALBUM = 1002;
    // loading
    private Dialog mLoadingDialog;
    WebSettings webSettings;
    WebView webView;

    /**
     * Read from the launching Intent in onCreate; initView uses role and id to choose which page
     * to load.
     */
    String id = null;
    String role = null;

    /**
     * Shares the value 1001 with PHOTO_CAPTURE, but message codes and request codes are matched in
     * separate places, so they do not collide.
     */
    private static final int MSG_REFRESH_COVER = 1001;
    Handler handler;

    /**
     * Given back to the caller as the resultCode by every JSInterface exit.
     */
    private static final int ACTIVITY_NEW_PLATE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_plate);
        getSupportActionBar().hide();
        // The extras are read before initView because the URL depends on them.
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("plate_id");
            role = intent.getStringExtra("role");
            ALog.i("id="+id+" role="+role);
        }

        initView();

        // Built in onCreate on the main thread, so upload callbacks reach the WebView through it
        // on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Wraps the address as a JSON object: src c.png runs
                    // refreshCover({"src":"c.png"}) in the page.
                    case MSG_REFRESH_COVER:
                        String imgSrc =(String) msg.obj;
                        JSONObject object = new JSONObject();
                        try {
                            object.put("src", imgSrc);
                            webView.evaluateJavascript("javascript:refreshCover(" + object + ")", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    private void initView() {
        webView = findViewById(R.id.new_plate_web);
        // Enables file, content and DOM storage access and clears the cache, disk files included,
        // before the page loads.
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.clearCache(true);


        // role "3" with id 17 loads stu_edit_plate.html?id=17; any other role with id 17 loads
        // edit_plate.html?id=17; any other role with no id loads new_plate.html.
        if (role != null && role.equals("3")) {
            webView.loadUrl("http://notes.example/school/fh_app/stu_edit_plate.html?id="+id);
            ALog.i("id="+id);
        } else {
            if (id != null) {
                webView.loadUrl("http://notes.example/school/fh_app/edit_plate.html?id="+id);
                ALog.i("id="+id);
            } else {
                webView.loadUrl("http://notes.example/school/fh_app/new_plate.html");
            }
        }
        JSInterface jsi = new JSInterface(this);
        // Exposes JSInterface to page script as window.Android.
        webView.addJavascriptInterface(jsi, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating itself; each link is passed to
                // FhApplication.openLink with the host notes.example.
                FhApplication.openLink(view, url, "notes.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // Grants the requested resources only when the origin host is exactly
                // notes.example; a null origin or any other host is denied.
                if (origin != null && "notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Copies page console output, with its line and source, into the app log; super
                // keeps the default handling.
                ALog.i("console="+consoleMessage.message() +
                        "line="+consoleMessage.lineNumber() +
                        "souce="+consoleMessage.sourceId());

                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not examined; only a null data Intent skips a branch.
        switch (requestCode) {
            case PHOTO_CAPTURE:
                // Camera results are always used as the cover and are posted after 500 ms.
                if (data != null) {
                    /** 封面 */
                    String imgSrc =data.getStringExtra("imgSrc");
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_COVER;
                    msg.obj = imgSrc;
                    handler.sendMessageDelayed(msg, 500);
                }
                break;
            case PHOTO_STUDENT_FROM_ALBUM:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    if (uri != null) {
                        // albumPath maps the picked Uri to a file path; on null, break leaves the
                        // switch, so no dialog is shown and nothing is uploaded.
                        String picturePath = FhApplication.albumPath(this, uri, filePathColumn[0]);
                        if (picturePath == null)
                            break;
                        // loading dialog
                        mLoadingDialog = WeiboDialogUtils.createLoadingDialog(this, "正在上传");
                        // The dialog reference is stored in the field so the callbacks can close
                        // it; a later upload replaces it.
                        File file = new File(picturePath);
                        // upload
                        HttpOperation.httpFormSend(FhApplication.API_URL + "/upload", file, null, new Callback() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                                // On a transport failure only the dialog is closed and the page is
                                // not told.
                                ALog.e("upload failure");
                                WeiboDialogUtils.closeDialog(mLoadingDialog);
                            }

                            @Override
                            public void onResponse(@NotNull Call call, Response response) throws IOException {
                                // Closing first removes the dialog even when the body fails to
                                // parse. {"data":"c.png"} posts c.png to refreshCover; a body
                                // without a data string throws JSONException and the cover stays
                                // as it was.
                                WeiboDialogUtils.closeDialog(mLoadingDialog);
                                try {
                                    String info = response.body().string();
                                    ALog.i("info="+info);
                                    JSONObject responseObj = new JSONObject(info);
                                    String imgSrc = responseObj.getString("data");
                                    handler.obtainMessage(MSG_REFRESH_COVER, imgSrc).sendToTarget();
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
     * 学生拍照选择
     */
    private void showStudentPhotoSelect() {
        // Index 0 opens the camera, 1 the gallery; 2, the cancel entry, starts nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = {"拍照", "从相册选择", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ImgCapture();
                } else if (which == 1) {
                    photoStudentFromAlbum();
                }
            }
        });
        builder.show();
    }

    private void ImgCapture(){
        // The camera screen's imgSrc comes back under PHOTO_CAPTURE.
        Intent intent = new Intent(this, BasicImageActivity.class);
        startActivityForResult(intent, PHOTO_CAPTURE);
    }

    /**
     * 从相册获取图片
     */
    private void photoStudentFromAlbum() {
        // The picked image's content Uri comes back under PHOTO_STUDENT_FROM_ALBUM and is uploaded
        // there.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_STUDENT_FROM_ALBUM);
    }

    /**
     * Bridge called by page script; the camera and album methods start screens, and the rest set a
     * result and finish.
     */
    class JSInterface {
        Context mContext;

        /** Instantiate the interface and set the context. */
        public JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void webGetPhoto() {
            ImgCapture();
        }


        @JavascriptInterface
        public void webOpenAlbum() {
            photoStudentFromAlbum();
        }

        @JavascriptInterface
        public void webDelPlate() {
            // Tells the caller the plate was deleted through opera=del.
            Intent intent = new Intent();
            intent.putExtra("opera", "del");
            setResult(ACTIVITY_NEW_PLATE, intent);
            finish();
        }

        @JavascriptInterface
        public void webEditSave(String info)  {
            try {
                // info must be a JSON object string: {"id":"17"} returns opera=edit with id 17 and
                // closes; an object without id shows a failure toast and keeps the page open; text
                // that is not JSON is only printed.
                JSONObject jsonInfo = new JSONObject(info);
                if (jsonInfo.has("id")) {
                    Intent intent = new Intent();
                    String id = jsonInfo.getString("id");
                    intent.putExtra("opera", "edit");
                    intent.putExtra("id", id);
                    setResult(ACTIVITY_NEW_PLATE, intent);
                    finish();
                } else {
                    Toast.makeText(NewPlateActivity.this, "圈子编辑保存失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void webSave() {
            // Returns opera=edit without an id extra, so the caller cannot tell which plate
            // changed from this result.
            Intent intent = new Intent();
            intent.putExtra("opera", "edit");
            setResult(ACTIVITY_NEW_PLATE, intent);
            finish();
        }

        @JavascriptInterface
        public void webCancel() {
            // Returns opera=cancel rather than finishing with no result, so the caller still gets
            // resultCode 1001.
            Intent intent = new Intent();
            intent.putExtra("opera", "cancel");
            setResult(ACTIVITY_NEW_PLATE, intent);
            finish();
        }

    }
}
