package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.Map;

/**
 * A page of the SDK shown in the host activity UnionActivity, which hands its lifecycle and back
 * key on to it. Not an Android activity itself.
 */
public class BaseActivity {

    public Activity activity;

    /**
     * The page params (String values).
     */
    protected Map params;

    /**
     * Params come from UnionActivity, which never passes null.
     */
    public BaseActivity(Activity activity, Map params) {
        this.activity = activity;
        this.params = params;
    }

    /**
     * 0 is a full-screen page, 1 a dialog-style window (no title, transparent background).
     */
    protected int getLayoutType() {
        return 0;
    }

    /**
     * Sets up the window for the layout type, locks the orientation, then builds the content.
     */
    protected void onCreate() {
        // requestWindowFeature must run before any content view is set, or Android throws; so the
        // window setup comes ahead of onCreateContent.
        if (getLayoutType() == 1) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        lockScreenOrientation();
        onCreateContent();
    }

    /**
     * Pages build their views here, after the window features and the orientation are set.
     */
    protected void onCreateContent() {
    }

    /**
     * Keeps the host's orientation by default.
     */
    protected void lockScreenOrientation() {
    }

    protected void onRestart() {
    }

    protected void onDestroy() {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The back key: true when the page consumed it; false lets the host close.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void cancelAndFinish() {
        activity.finish();
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    public void finish() {
        activity.finish();
    }
}
