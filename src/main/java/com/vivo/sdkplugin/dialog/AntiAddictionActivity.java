/*
 * Shows a blocking notice when play time is limited. On create, the activity builds a PromptDialog
 * from the "prompt" entry of its params and shows it. The dialog has one button and cannot be
 * closed with back or by touching outside. Its only button exits the app, so the notice stays
 * until the user leaves. The activity also swallows back presses itself.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.Logger;

import java.util.Map;

public class AntiAddictionActivity extends BaseActivity {

    public AntiAddictionActivity(Activity activity, Map params) {
        super(activity, params);
    }

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        // A missing prompt is handled later: null becomes the built-in notice in bindViews. A
        // value that is not a String would throw ClassCastException on this cast.
        String prompt = (String) params.get("prompt");
        PromptDialog promptDialog = new PromptDialog(activity, prompt);
        promptDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d("AntiAddictionActivity", "onRestart");
    }

    @Override
    public boolean onBackPressed() {
        Logger.d("AntiAddictionActivity", "onBackPressed");
        // Always returns true and never calls the superclass, so BaseActivity's own back handling
        // does not run.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static class PromptDialog extends BaseDialog {

        public String prompt;

        /**
         * The superclass constructor has already run initContent, so the views exist here. The
         * field must be set before bindViews reads it.
         */
        public PromptDialog(Context context, String prompt) {
            super(context);
            this.prompt = prompt;
            bindViews();
        }

        @Override
        public void initContent() {
            // Runs from inside the BaseDialog constructor, before this class's constructor body.
            // It may only use fields BaseDialog has already set, such as context.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With the one-button layout only the positive button is created, so bindViews touches
            // no negative button.
            DialogContentView contentView = new DialogContentView(context, DialogContentView.ButtonType.TYPE_ONE_BUTTON);
            setContentView(contentView, contentView.createDialogParams());
            this.contentView = contentView;
        }

        public void bindViews() {
            showTitle("提示");
            // Null or empty prompts fall back to the built-in notice. Its font tags render because
            // showMessage parses HTML.
            if (TextUtils.isEmpty(prompt)) {
                prompt = "您好！您今日游戏时长已达到限额，进入<font color='#F2AD1E'><strong>未成年人保护模式</strong></font>，可在<font color='#F2AD1E'><strong>每周五，六，日及法定节假日20:00-21:00期间</strong></font>重新获得游戏服务。";
            }
            showMessage(prompt);
            View messageView = getMessageView();
            if (messageView instanceof TextView) {
                // 16 dp converted to pixels for the current screen, e.g. 32 px at density 2.0.
                // Only the left side is padded.
                int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                messageView.setPadding(paddingPx, 0, 0, 0);
            }

            showPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming exits the whole app rather than just closing the dialog.
                    AppUtils.exitApp();
                }
            });
        }

        /**
         * Not calling super keeps Dialog's default cancel from running, so the back key leaves the
         * dialog open.
         */
        @Override
        public void onBackPressed() {
            /* 屏蔽返回键 */
        }
    }
}
