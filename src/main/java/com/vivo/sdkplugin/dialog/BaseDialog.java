/*
 * Base for the plugin's dialogs. It builds a DialogContentView on a transparent window and caches
 * its title, message and button views, so subclasses can fill them with short calls. Subclasses
 * may override initContent to pick another layout. initContent runs inside this constructor,
 * before any subclass constructor body, so subclasses bind their text afterwards.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class BaseDialog extends Dialog {

    public DialogContentView contentView;
    public Context context;
    /**
     * One-shot tap guard for subclasses; only resetClicked sets it back to false.
     */
    public boolean clicked = false;
    
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(false);
        // initContent must set contentView, or bindContentViews leaves every cached view null.
        initContent();
        bindContentViews();
    }

    public void initContent() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DialogContentView contentView = new DialogContentView(context);
        setContentView(contentView, contentView.createDialogParams());
        this.contentView = contentView;
    }

    private void bindContentViews() {
        if (this.contentView != null) {
            this.titleView = contentView.getTitleView();
            this.messageView = contentView.getMessageView();
            this.negativeButton = contentView.getNegativeButton();
            this.positiveButton = contentView.getPositiveButton();
        }
    }

    public void showTitle(String title) {
        if (titleView != null) {
            // Text is parsed as HTML, so callers may pass markup such as font tags.
            titleView.setText(Html.fromHtml(title));
        }
    }

    public void showMessage(String message) {
        if (messageView != null) {
            messageView.setText(Html.fromHtml(message));
        }
    }

    public View getMessageView() {
        return messageView;
    }

    public TextView showNegativeButton(String buttonText) {
        // Unlike title and message there is no null check, so call this only when the layout
        // created the button.
        negativeButton.setText(buttonText);
        return negativeButton;
    }

    public TextView showPositiveButton(String buttonText) {
        positiveButton.setText(buttonText);
        return positiveButton;
    }

    public Context getHostContext() {
        return context;
    }

    public void resetClicked() {
        clicked = false;
    }

}
