/*
 * Creates and shows a loading dialog with a message that the user cannot cancel, and closes it
 * from any thread by posting dismiss to the main looper.
 */
package com.garleria.fhnoteapp.utily;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.databinding.DialogLoadingBinding;

/**
 * 加载中提示框
 */
public class WeiboDialogUtils {

    public static Dialog createLoadingDialog(Context context, String msg) {
        DialogLoadingBinding binding = DialogLoadingBinding.inflate(LayoutInflater.from(context));
        binding.tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        // The back button cannot close it; only closeDialog does.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(binding.getRoot());
        // Shown immediately; in the shown code it is created from the main thread.
        loadingDialog.show();
        return loadingDialog;
    }

    // 上传回调在 OkHttp 的线程里关闭，所以交给主线程
    public static void closeDialog(Dialog dialog) {
        // A null dialog is ignored.
        if (dialog == null) {
            return;
        }
        // Posting, instead of dismissing directly, lets OkHttp callback threads close it; even a
        // call from the main thread dismisses later, not inline.
        new Handler(Looper.getMainLooper()).post(dialog::dismiss);
    }
}
