/*
 * Hosts the note-editing web page for one activity in a WebView and supplies it with photos and
 * videos from native screens. Page script calls the JSInterface methods, registered under the name
 * Android, to open camera or gallery activities. Their results arrive in onActivityResult, where
 * gallery files are first uploaded to FhApplication.API_URL plus /upload. Each successful result
 * ends by posting a message to handler, which runs refreshCover or refreshVideo in the page with a
 * {"src": ...} object. handler and webView are fields set in onCreate and shared by all these
 * callbacks, and the page closes the activity through webCancel or NoteRefresh.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.activity.photo.BasicImageActivity;
import com.garleria.fhnoteapp.activity.video.BasicVideoActivity;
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

public class NewNoteActivity extends AppCompatActivity {
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult: 1001
     * and 1002 are the camera screens, 1003 and 1004 the gallery pickers.
     */
    private static final int VIDEO_CAPTURE = 1002;
    private static final int PHOTO_CAPTURE = 1001;
    private static final int PHOTO_STUDENT_FROM_ALBUM = 1003;
    private static final int VIDEO_STUDENT_FROM_ALBUM = 1004;

    /**
     * Not a request code: NoteRefresh hands this back to the caller as the resultCode.
     */
    private static final int ACTIVITY_NEW_NOTE = 1003;
    /**
     * Both are read from the launching Intent in onCreate and joined into the page URL in init;
     * type picks the page, so type x loads stu_note_edit_x.html.
     */
    String activityId = null;
    String type = null;
    /**
     * Values for Message.what on handler, matched only in handleMessage, so sharing numbers with
     * the request codes causes no clash.
     */
    private static final int MSG_REFRESH_COVER = 1001;
    private static final int MSG_REFRESH_CONTENT = 1002;
    private static final int MSG_REFRESH_VIDEO = 1003;
    /**
     * Created with the no-argument constructor in onCreate, so it is bound to the main thread;
     * messages posted from upload callbacks therefore run there, where WebView calls must be made.
     */
    Handler handler;
    // loading
    private Dialog mLoadingDialog;

    WebSettings webSettings;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The extras must be read before init, because init builds the page URL from activityId
        // and type.
        Intent intent = getIntent();
        if (intent != null) {
            ALog.i("activityId="+activityId);
            activityId = intent.getStringExtra("activity_id");
            type = intent.getStringExtra("type");
        }
        setContentView(R.layout.activity_new_note);
        getSupportActionBar().hide();

        // init loads the page before handler is assigned below; only onActivityResult and the
        // upload callbacks use handler.
        init();

        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Content and cover photos are handled alike: both call the page's
                    // refreshCover. JSONObject.toString quotes and escapes the value, so imgSrc
                    // a.jpg runs refreshCover({"src":"a.jpg"}), and a null imgSrc is dropped by
                    // put, giving {}.
                    case MSG_REFRESH_CONTENT:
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
                    // Same wrapping for video: src v.mp4 runs refreshVideo({"src":"v.mp4"}); the
                    // evaluateJavascript callback is null, so whatever the page returns is
                    // ignored.
                    case MSG_REFRESH_VIDEO:
                        String videoSrc = (String) msg.obj;
                        JSONObject video = new JSONObject();
                        try {
                            video.put("src", videoSrc);
                            ALog.i("video=" + video);
                            webView.evaluateJavascript("javascript:refreshVideo(" + video + ")", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

    }

    private void init() {
        // File and content access and DOM storage are turned on, and the cache, disk files
        // included, is cleared before loading, so the page is fetched anew each time the activity
        // is created.
        webView = findViewById(R.id.new_note_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.loadUrl("http://notes.example/school/fh_app/stu_note_edit_"+type+".html?activity_id="+activityId);
        JSInterface jsi = new JSInterface(this);
        // Page script reaches this object as window.Android; only its @JavascriptInterface methods
        // are callable.
        webView.addJavascriptInterface(jsi, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself; every link goes to
                // FhApplication.openLink with the host notes.example, which decides what happens.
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
                // Grants every requested resource only when the origin host equals notes.example
                // exactly; a null origin or any other host, including a subdomain such as
                // a.notes.example, is denied.
                if (origin != null && "notes.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Copies page console output, with its line and source, into the app log; super
                // returns false, so the default console handling stays in place.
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
        ALog.i("requestCode="+requestCode);
        // resultCode is never examined: a branch acts whenever data is non-null.
        switch (requestCode) {
            case PHOTO_CAPTURE:
                if (data != null) {
                    // An opera extra marks a photo for the note body, its absence marks the cover;
                    // either way imgSrc is posted after 500 ms.
                    if (data.getStringExtra("opera") != null) {
                        /** 相片内容 */
                        String imgSrc = data.getStringExtra("imgSrc");
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_CONTENT;
                        msg.obj = imgSrc;
                        handler.sendMessageDelayed(msg, 500);
                    } else {
                        /** 封面 */
                        String imgSrc =data.getStringExtra("imgSrc");
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_COVER;
                        msg.obj = imgSrc;
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
            break;
            case VIDEO_CAPTURE:
                if (data != null) {
                    // The video extra is posted at once, with no delay, through obtainMessage and
                    // sendToTarget.
                    String video = data.getStringExtra("video");
                    handler.obtainMessage(MSG_REFRESH_VIDEO, video).sendToTarget();
                }
                break;
            case PHOTO_STUDENT_FROM_ALBUM:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    if (uri != null) {
                        // albumPath turns the picked content Uri into a file path using the DATA
                        // column; on null, break leaves the whole switch, so no dialog is shown
                        // and nothing is uploaded.
                        String picturePath = FhApplication.albumPath(this, uri, filePathColumn[0]);
                        if (picturePath == null)
                            break;
                        // loading dialog
                        mLoadingDialog = WeiboDialogUtils.createLoadingDialog(this, "正在上传");
                        // The dialog is kept in the shared field so the callbacks below can close
                        // it; a later upload overwrites the reference, and each callback closes
                        // whatever the field holds when it runs.
                        File file = new File(picturePath);
                        // upload
                        HttpOperation.httpFormSend(FhApplication.API_URL + "/upload", file, null, new Callback() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                                // On a transport failure only the dialog is closed; the page is
                                // not told.
                                ALog.e("upload failure");
                                WeiboDialogUtils.closeDialog(mLoadingDialog);
                            }

                            @Override
                            public void onResponse(@NotNull Call call, Response response) throws IOException {
                                // The dialog is closed before parsing so it goes away even when
                                // the body is not JSON. The body must be an object whose data
                                // string is the uploaded file's address: {"data":"u/1.jpg"} posts
                                // u/1.jpg as the cover, while a missing data key throws
                                // JSONException and nothing is refreshed.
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
            case VIDEO_STUDENT_FROM_ALBUM:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    if (uri != null) {
                        // Same flow as the image picker, but it reads the video DATA column and
                        // sends the returned data string to refreshVideo instead of refreshCover.
                        String picturePath = FhApplication.albumPath(this, uri, filePathColumn[0]);
                        if (picturePath == null)
                            break;
                        // loading dialog
                        mLoadingDialog = WeiboDialogUtils.createLoadingDialog(this, "正在上传");
                        File file = new File(picturePath);
                        // upload
                        HttpOperation.httpFormSend(FhApplication.API_URL + "/upload", file, null, new Callback() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                                ALog.e("upload failure");
                                WeiboDialogUtils.closeDialog(mLoadingDialog);
                            }

                            @Override
                            public void onResponse(@NotNull Call call, Response response) throws IOException {
                                WeiboDialogUtils.closeDialog(mLoadingDialog);
                                try {
                                    String info = response.body().string();
                                    ALog.i("info="+info);
                                    JSONObject responseObj = new JSONObject(info);
                                    String imgSrc = responseObj.getString("data");
                                    handler.obtainMessage(MSG_REFRESH_VIDEO, imgSrc).sendToTarget();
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
        // Offers three items: index 0 opens the camera screen, 1 the image gallery, and 2, the
        // cancel entry, matches neither branch, so nothing is started.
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

    /**
     * 图片拍摄
     */
    private void ImgCapture(){
        // The camera screen's result, imgSrc plus an optional opera extra, comes back under
        // PHOTO_CAPTURE.
        Intent intent = new Intent(this, BasicImageActivity.class);
        startActivityForResult(intent, PHOTO_CAPTURE);
    }

    /**
     * 从相册获取图片
     */
    private void photoStudentFromAlbum() {
        // ACTION_PICK on the external images table returns the chosen item as a content Uri in
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_STUDENT_FROM_ALBUM);
    }

    /**
     * 视频拍摄
     */
    private void videoCapture() {
        // BasicVideoActivity's result is read as the video extra under VIDEO_CAPTURE.
        Intent intent = new Intent(this, BasicVideoActivity.class);
        startActivityForResult(intent, VIDEO_CAPTURE);
    }

    /**
     * 从相册获取视频
     */
    private void videoFromAlbum() {
        // The picked video's content Uri comes back under VIDEO_STUDENT_FROM_ALBUM and is uploaded
        // there.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, VIDEO_STUDENT_FROM_ALBUM);
    }

    /**
     * Bridge called by page script: each method either ends the activity or starts a capture or
     * pick screen whose result returns through onActivityResult.
     */
    class JSInterface {
        Context mContext;

        /** Instantiate the interface and set the context. */
        public JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void webCancel() {
            // Finishes without calling setResult, so the caller receives the default cancelled
            // result.
            finish();
        }

        @JavascriptInterface
        public void NoteRefresh() {
            // Returns resultCode 1003 with info=refresh, which tells the caller a refresh is
            // wanted, then closes.
            Intent intent = new Intent();
            intent.putExtra("info", "refresh");
            setResult(ACTIVITY_NEW_NOTE, intent);
            finish();
        }

        @JavascriptInterface
        public void webGetPhoto() {
            // Page button for taking a photo; the result is handled under PHOTO_CAPTURE.
            ImgCapture();
        }


        @JavascriptInterface
        public void webOpenAlbum() {
            // Page button for picking an image; the file is uploaded before the page is refreshed.
            photoStudentFromAlbum();
        }

        @JavascriptInterface
        public void webGetVideo() {
            // Page button for recording a video through BasicVideoActivity.
            videoCapture();
        }

        @JavascriptInterface
        public void webOpenVideoAlbum() {
            // Page button for picking a video, which is uploaded and then passed to refreshVideo.
            videoFromAlbum();
        }
    }

}
