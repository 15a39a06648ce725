/*
 * Shows a note's check page in a WebView and lets the page close the screen, ask the caller to
 * refresh, or capture a marked screen rectangle as an annotation image. The page calls the
 * JSInterface bridge named "Android". webScreenPic copies the window with PixelCopy, and
 * screenBmpUpload crops, saves and uploads that crop on a worker thread. The returned address goes
 * through handler back to the page's remarkImgAdd function. handler also shows the loading dialog,
 * which the upload callbacks close.
 */
package com.garleria.fhnoteapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.PixelCopy;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.crash.HttpOperation;
import com.garleria.fhnoteapp.utily.WeiboDialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNoteActivity extends AppCompatActivity {

    /**
     * Codes handled by handler: MSG_PHOTO_SAVE carries an uploaded image address, MSG_WAIT opens
     * the loading dialog.
     */
    private static final int MSG_PHOTO_SAVE = 1001;
    private static final int MSG_WAIT = 1002;

    /**
     * Result code returned when the page asks the caller to refresh.
     */
    private static final int ACTIVITY_CHECK_PAGE = 1006;

    /**
     * Created by MSG_WAIT on the main thread and closed by either upload callback.
     */
    private Dialog mLoadingDialog;
    WebView webView;
    WebSettings webSettings;

    Handler handler;

    String noteId = null;
    String type = null;
    String activityId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Follows requestWindowFeature, which has to be called before the content view is set.
        setContentView(R.layout.activity_check_note);
        //隐藏顶部包含title的actionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        Intent intent = getIntent();
        if(intent!=null){
            noteId = intent.getStringExtra("id");
            type = intent.getStringExtra("type");
            activityId = intent.getStringExtra("activityId");
        }

        initView();

        // Created on the main thread after initView; bridge and upload code post into it for UI
        // work.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_PHOTO_SAVE:
                        String src = (String) msg.obj;
                        // The JSONObject becomes {"src": address} in the script text, so the page
                        // receives an object literal.
                        JSONObject info = new JSONObject();
                        try {
                            info.put("src", src);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs the script through webView.post instead of directly
                                    // inside handleMessage.
                                    webView.evaluateJavascript("javascript:remarkImgAdd(" + info + ")", null);
                                }
                            });
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_WAIT:
                        // Stores the dialog so the upload callbacks can close it.
                        mLoadingDialog = WeiboDialogUtils.createLoadingDialog(CheckNoteActivity.this, "正在保存批注");
                        break;
                }
            }
        };

    }

    private void initView() {
        webView = findViewById(R.id.check_note_web);
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);//支持JavaScript执行
        webSettings.setAllowContentAccess(true);//支持content
        webSettings.setDomStorageEnabled(true);
        // Clears the cache on every open, so the check page is fetched again.
        webView.clearCache(true);
        //加载webUrl
        webView.loadUrl("http://note-server.example/note_app/check_note.html?note_id=" + noteId);


        //添加js调用
        JSInterface jsi = new JSInterface(this);
        // Exposes the bridge to page scripts as window.Android; only methods marked
        // @JavascriptInterface are reachable.
        webView.addJavascriptInterface(jsi, "Android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation goes to FhApplication.openLink with the server host, and
                // returning true stops the WebView from loading the URL itself.
                FhApplication.openLink(view, url, "note-server.example");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                //只同意本站页面的权限请求，
                //但是得先有这个权限
                Uri origin = request.getOrigin();
                if (origin != null && "note-server.example".equals(origin.getHost())) {
                    // Granted only when the origin host is exactly note-server.example; other
                    // hosts, subdomains included, are denied.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Forwards page console output, with line and source, to ALog.
                ALog.i("console=" + cmsg.message() + "line=" + cmsg.lineNumber() + "souce=" + cmsg.sourceId());
                return super.onConsoleMessage(cmsg);
            }
        });

    }

    class JSInterface {
        private Context context;

        public JSInterface(Context context) {

            this.context = context;
        }

        @JavascriptInterface
        public void webCancel() {
            // Closes the screen without setting a result.
            CheckNoteActivity.this.finish();
        }
        @JavascriptInterface
        public void webRefreshCnt() {
            Intent intent = new Intent();
            intent.putExtra("refresh", "refresh");
            // Tells the caller to refresh with the "refresh" extra, then closes.
            setResult(ACTIVITY_CHECK_PAGE, intent);
            CheckNoteActivity.this.finish();
        }

        @JavascriptInterface
        public void webScreenPic(String info) {
            ALog.i("info=" + info);
            int x, y, width, height;

            DisplayMetrics dm = new DisplayMetrics();
            CheckNoteActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            try {
                JSONObject obj = new JSONObject(info);
                // Scales to physical pixels, with the fraction cut off: at density 2.75, x=100
                // gives 275 and width=101 gives 277.
                x = (int) ((obj.getInt("x")) * dm.density);
                y = (int) ((obj.getInt("y")) * dm.density);
                width = (int) (obj.getInt("width") * dm.density);
                height = (int) (obj.getInt("height") * dm.density);

                View decorView = CheckNoteActivity.this.getWindow().getDecorView();
                // Sized to the whole window so PixelCopy can fill it; the rectangle is cut out
                // later.
                Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(),
                        decorView.getHeight(), Bitmap.Config.ARGB_8888);
                // Below Android O nothing is captured and the call has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android O and above, use PixelCopy
                    final Handler handler = new Handler();
                    PixelCopy.request(CheckNoteActivity.this.getWindow(), bitmap,
                            new PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(int copyResult) {
                                    // Upload starts only after a successful copy; a failure is
                                    // only logged.
                                    if (copyResult == PixelCopy.SUCCESS) {
                                        screenBmpUpload(bitmap, x, y, width, height);
                                    } else {
                                        ALog.i("标注截屏失败");
                                    }
                                }
                            }, handler);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private String bitmapToBase64Biaozhu(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Crops the window capture, saves it as JPEG, uploads it, and passes the server's address to
     * the page through MSG_PHOTO_SAVE.
     */
    private void screenBmpUpload(Bitmap bitmap, int x, int y, int width, int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    ALog.i("bitmap=" + bitmap.getWidth() + " " + bitmap.getHeight());
                    ALog.i("x=" + x + " y=" + y + " w=" + width + " h=" + height);

                    // 裁剪区域不超出截图范围
                    int cropWidth = (bitmap.getWidth() < x + width) ? (bitmap.getWidth() - x) : width;
                    int cropHeight = (bitmap.getHeight() < y + height) ? (bitmap.getHeight() - y) : height;
                    Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);

                    // Sent before the upload, so the dialog creation is queued on the main looper
                    // ahead of the callbacks' close posts.
                    handler.obtainMessage(MSG_WAIT).sendToTarget();

                    // Uses a fixed file name, so each capture replaces the previous one.
                    File file = new File(CheckNoteActivity.this.getFilesDir() + "/remark.jpg");
                    try {
                        if (file.exists()) {
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        // Saves at JPEG quality 70.
                        cropped.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.flush();
                        out.close();

                        // Sends the file to the /upload endpoint as a form with no extra fields.
                        HttpOperation.httpFormSend(FhApplication.API_URL + "/upload", file, null, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                ALog.e("upload failure");
                                // The file is deleted on failure and on success alike.
                                file.delete();
                                handler.post(() -> WeiboDialogUtils.closeDialog(mLoadingDialog));
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                file.delete();
                                // Closes the dialog before the body is parsed, so a JSON error
                                // still leaves it closed.
                                handler.post(() -> WeiboDialogUtils.closeDialog(mLoadingDialog));
                                try {
                                    String info = response.body().string();
                                    ALog.i("info=" + info);
                                    JSONObject obj = new JSONObject(info);
                                    // The "data" field holds the image address later given to
                                    // remarkImgAdd.
                                    String uri = obj.getString("data");
                                    handler.obtainMessage(MSG_PHOTO_SAVE, uri).sendToTarget();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

}
