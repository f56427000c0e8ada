package com.mellador.vivo.support;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.mellador.vivo.R;

/**
 * @Description: Loading对话框
 */
public class LoadingDialog {
    // 静态内部类实现单例
    private static final class InstanceHolder {
        private static final LoadingDialog instance = new LoadingDialog();
    }
    public static LoadingDialog getInstance() {
        return InstanceHolder.instance;
    }
    
    private AlertDialog dialog;

    private LoadingDialog() {}

    public void show() {
        showDialog(true);
    }

    /**
     * The dialog is built against whatever activity is current then and kept until dismiss, so a
     * later show builds it again for the activity current at that time.
     */
    public void showDialog(boolean isCancelable) {
        if (EngineBridge.getCurrentActivity() == null) {
            return;
        }
        // 判断当前是否已显示
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            View dialogView = LayoutInflater.from(EngineBridge.getCurrentActivity()).inflate(R.layout.loading, null);
            dialog = new AlertDialog.Builder(EngineBridge.getCurrentActivity()).setView(dialogView).setCancelable(isCancelable).create();
            // A transparent window background, so only the inflated layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }
    
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
