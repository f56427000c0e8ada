/*
 * Static entry points the game calls: initSdk hands everything to SdkInitializer, and exit shows a
 * confirm dialog that answers through VivoExitCallback.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.vivo.sdkplugin.dialog.BaseDialog;
import com.vivo.unionsdk.session.SdkInitializer;

/**
 * Open API of the union SDK.
 */
public class VivoUnionSDK {

    /**
     * 初始化SDK（需在主线程调用）
     */
    public static void initSdk(Context context, String appId, boolean enableLog, VivoConfigInfo configInfo) {
        SdkInitializer.getInstance().initSdk(context, appId, enableLog, configInfo);
    }

    /**
     * Asks the player to confirm leaving the game; cancel and the back key count as staying.
     */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.showTitle("退出游戏");
        dialog.showMessage("确定要退出游戏吗？");
        dialog.showPositiveButton("退出").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing rather than cancelling keeps the cancel listener below from running,
                // so a confirm reaches only onExitConfirm.
                dialog.dismiss();
                callback.onExitConfirm();
            }
        });
        dialog.showNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling sends the negative button through the same listener as the back key,
                // so both end in onExitCancel once.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onExitCancel();
            }
        });
        // The answer comes later, from a button or a cancel; exit itself returns right after
        // showing the dialog.
        dialog.show();
    }
}
