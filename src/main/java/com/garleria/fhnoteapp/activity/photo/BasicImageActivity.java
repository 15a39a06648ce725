/*
 * Capture screen. The camera view shows a preview, and photoCap takes a JPEG into photoData and
 * switches to the done panel. photoCancel discards the shot and restarts the preview. photoUpload
 * writes the bytes to a file and posts it as multipart to API_URL + "/upload" while a loading
 * dialog shows. The response arrives on OkHttp's thread, is passed through handler to the main
 * thread, and its "data" string is returned as "imgSrc" with result code 1001 before the screen
 * finishes. The camera is opened in onResume and released in onPause.
 */
package com.garleria.fhnoteapp.activity.photo;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.garleria.fhnoteapp.activity.ALog;
import com.garleria.fhnoteapp.activity.FhApplication;
import com.garleria.fhnoteapp.crash.HttpOperation;
import com.garleria.fhnoteapp.databinding.BasicImageActivityBinding;
import com.garleria.fhnoteapp.utily.WeiboDialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 拍照：预览、拍摄、上传，上传后的地址以 "imgSrc" 返回
 */
public class BasicImageActivity extends AppCompatActivity {

    /**
     * PHOTO_CAPTURE is the result code and MSG_UPLOAD_FINISH is a message what value. They live in
     * separate spaces, so sharing 1001 does not clash.
     */
    private static final int PHOTO_CAPTURE = 1001;
    private static final int MSG_UPLOAD_FINISH = 1001;

    BasicImageActivityBinding binding;
    Handler handler;
    private Dialog mLoadingDialog;
    // 刚拍下的照片
    byte[] photoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = BasicImageActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().hide();

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread in onCreate, so handleMessage runs where setResult and finish are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPLOAD_FINISH:
                        Intent intent = new Intent();
                        // msg.obj is the "data" string from the upload response.
                        intent.putExtra("imgSrc", (String) msg.obj);
                        setResult(PHOTO_CAPTURE, intent);
                        finish();
                        break;
                }
            }
        };

        initView();
    }

    private void initView() {
        binding.photoCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.ftdv.takePicture(new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // The bytes are kept until the user uploads or cancels.
                        photoData = data;
                        binding.photoShowBg.setVisibility(View.GONE);
                        binding.photoDoneBg.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        binding.photoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoData = null;
                binding.photoDoneBg.setVisibility(View.GONE);
                binding.photoShowBg.setVisibility(View.VISIBLE);
                // The preview stops once a picture is taken, so it has to be started again before
                // the next shot.
                binding.ftdv.startPreview();
            }
        });
        binding.photoUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoUpload();
            }
        });
        binding.photoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume and released in onPause, so it is held only while
        // this screen is in front.
        binding.ftdv.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.ftdv.releaseCamera();
    }

    private void photoUpload() {
        // The current time in milliseconds gives each capture its own file name in the app's files
        // directory.
        File file = new File(getFilesDir(), "photo" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photoData);
        } catch (IOException e) {
            ALog.e("photo save failure");
            // Returning here means no dialog, no upload and no result if the file cannot be
            // written.
            return;
        }
        // The dialog cannot be cancelled by the user; it closes only through closeDialog in the
        // callbacks below.
        mLoadingDialog = WeiboDialogUtils.createLoadingDialog(this, "正在上传");
        HttpOperation.httpFormSend(FhApplication.API_URL + "/upload", file, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ALog.e("upload failure");
                // On network failure the dialog closes and the screen stays open without a result.
                WeiboDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is closed before parsing, so it closes whether or not the body
                // parses.
                WeiboDialogUtils.closeDialog(mLoadingDialog);
                try {
                    String info = response.body().string();
                    ALog.i("info=" + info);
                    JSONObject obj = new JSONObject(info);
                    // The body must be a JSON object with a "data" field. A body like {"data":"X"}
                    // returns "X" as imgSrc. A missing field throws JSONException, which is only
                    // printed, so the screen stays open.
                    handler.obtainMessage(MSG_UPLOAD_FINISH, obj.getString("data")).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
