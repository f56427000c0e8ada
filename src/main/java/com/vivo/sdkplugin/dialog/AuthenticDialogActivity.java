/*
 * Hosts the dialogs of a game authentication step and reports their outcome to AuthenticManager.
 * The "type" param picks an update prompt ("1") or a buy prompt ("2"). Any other value finishes at
 * once with failure 107. Each choice is tracked through PayReporter. Every path ends in a notify
 * call or in cancelling the dialog, whose cancel listener finishes the activity. The buy path
 * continues in BuyClickListener and PayInfoCallbackImpl.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.session.AuthenticManager;
import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.Logger;

import java.util.Map;

public class AuthenticDialogActivity extends BaseActivity {
    /**
     * Stays null unless onCreateContent gets a known type, which is why onRestart checks it before
     * use.
     */
    private BaseDialog currentDialog;

    public AuthenticDialogActivity(Activity activity, Map params) {
        super(activity, params);
    }

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        String type = (String) params.get("type");
        Logger.d("Authentic.AuthenticDialogActivity", "onCreate type = " + type);

        // String.valueOf turns a missing type into "null", which lands in default instead of
        // throwing in the switch.
        switch (String.valueOf(type)) {
            case "1":
                PayReporter.trackEventWithParams(activity, "288");
                currentDialog = new UpdateVersionDialog(activity);
                break;
            case "2":
                PayReporter.trackEventWithParams(activity, "290");
                currentDialog = new GameBuyDialog(activity);
                break;
            default:
                cancelAndFinish();
                // currentDialog stays null on this path, so the block below shows nothing.
                AuthenticManager.getInstance().notifyFailure(107);
                break;
        }

        if (currentDialog != null) {
            // Cancelling the dialog finishes the activity, whether it comes from a button, a back
            // press or the payment callback.
            currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelAndFinish();
                }
            });
            currentDialog.show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d("Authentic.AuthenticDialogActivity", "onRestart");
        // Read as CharSequence for TextUtils.equals; a null type simply fails to match.
        CharSequence type = (CharSequence) params.get("type");
        if (currentDialog != null) {
            // Clears the one-shot tap guard so the update button works again after the user comes
            // back.
            currentDialog.resetClicked();
        }
        // For the update prompt, coming back to this activity ends the flow: it finishes and
        // reports failure 102.
        if (TextUtils.equals(type, "1")) {
            cancelAndFinish();
            AuthenticManager.getInstance().notifyFailure(102);
        }
    }

    /**
     * Static so the nested static dialogs and BuyClickListener can report with a ctype. The
     * callers pass "0" for the positive button, "1" for the negative button and "2" for the back
     * key.
     */
    public static void reportStat(Context context, String eventId, String ctype) {
        PayReporter.trackEventWithParams(context, eventId, ctype);
    }

    @Override
    public boolean onBackPressed() {
        Logger.d("Authentic.AuthenticDialogActivity", "onBackPressed");
        return super.onBackPressed();
    }

    public static class UpdateVersionDialog extends BaseDialog {

        public UpdateVersionDialog(Context context) {
            super(context);
            bindViews();
        }

        public void bindViews() {
            showTitle("发现新版本");
            showMessage("优化游戏付费功能，提升用户体验");
            showPositiveButton("更新").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores repeat taps until onRestart calls resetClicked, so the page opens
                    // once per visit.
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    AuthenticDialogActivity.reportStat(getContext(), "289", "0");
                    // Requires the host context to be an Activity; the activity passes its own.
                    AppUtils.openUrl((Activity) getHostContext(), "https://topic.example/joint/TP32em3gbsibi0/index.html");
                }
            });
            showNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthenticDialogActivity.reportStat(getContext(), "289", "1");
                    // Reports before cancel(), whose listener then finishes the activity.
                    AuthenticManager.getInstance().notifyFailure(101);
                    cancel();
                }
            });
            Logger.d("Authentic.AuthenticDialogActivity", "UpdateVersionDialog show ");
        }

        @Override
        public void onBackPressed() {
            // super cancels the dialog, so the activity finishes through its cancel listener. The
            // failure is reported after that.
            super.onBackPressed();
            AuthenticDialogActivity.reportStat(getContext(), "291", "2");
            AuthenticManager.getInstance().notifyFailure(101);
        }
    }

    public static class GameBuyDialog extends BaseDialog {

        public GameBuyDialog(Context context) {
            super(context);
            bindViews();
        }

        public void bindViews() {
            showTitle("购买此付费游戏");
            showMessage("此游戏为付费游戏，需要购买后才能打开");
            // The buy flow continues in BuyClickListener, which queries the order and starts
            // payment.
            showPositiveButton("立即购买").setOnClickListener(new BuyClickListener(this));
            showNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthenticDialogActivity.reportStat(getContext(), "291", "1");
                    cancel();
                    // Unlike the update dialog, this cancels first and reports 106 after.
                    AuthenticManager.getInstance().notifyFailure(106);
                }
            });
            Logger.d("Authentic.AuthenticDialogActivity", "GameBuyDialog show ");
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            AuthenticDialogActivity.reportStat(getContext(), "291", "2");
            AuthenticManager.getInstance().notifyFailure(106);
        }
    }

}
