package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mellador.common.callback.PrivacyCallback;

/**
 * Privacy gate. The first activity the player sees decides: an acceptance stored in
 * SharedPreferences calls back there at once, with no prompt; otherwise a prompt is shown on it.
 * Agree stores the acceptance and calls back; Disagree only closes the prompt, so nothing is
 * initialised (the prompt returns on the next resume).
 */
public class CommonSdk {
    /**
     * This file is kept apart from other preferences, so clearing it brings the prompt back on the
     * next resume.
     */
    private static final String PREFS_NAME = "common_privacy";
    private static final String KEY_ACCEPTED = "privacyAccepted";

    /**
     * Created lazily under the class lock in getInstance, so the process has one gate.
     */
    private static CommonSdk instance;

    private Application application;
    private PrivacyCallback callback;
    private AlertDialog prompt;

    /**
     * Registered only while acceptance is pending; accept unregisters it, so later resumes neither
     * prompt nor call back.
     */
    private final Application.ActivityLifecycleCallbacks promptOnResume = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Read on every resume, so an acceptance given on another activity counts here too.
            if (prefs().getBoolean(KEY_ACCEPTED, false)) {
                accept();
            } else {
                showPrompt(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static synchronized CommonSdk getInstance() {
        if (instance == null) {
            instance = new CommonSdk();
        }
        return instance;
    }

    private CommonSdk() {
    }

    /**
     * Called by BaseApplication.onCreate, before any callback is registered.
     */
    void attach(Application application) {
        this.application = application;
    }

    /**
     * The callback runs once the player has accepted, on an activity that is shown, so what it
     * sets up finds the game's screen.
     */
    public void registerCallback(PrivacyCallback callback) {
        // The callback is set before registering, because a later resume may reach accept, which
        // calls it.
        this.callback = callback;
        // Requires attach to have run first; otherwise application is null here.
        application.registerActivityLifecycleCallbacks(promptOnResume);
    }

    private void accept() {
        // Unregistered before the callback, so a resume caused by what the callback starts cannot
        // call it again.
        application.unregisterActivityLifecycleCallbacks(promptOnResume);
        callback.onPrivacyAccept();
    }

    private SharedPreferences prefs() {
        return application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void showPrompt(Activity activity) {
        // Without this guard, repeated resumes while the prompt is up would stack more dialogs.
        if (prompt != null && prompt.isShowing()) {
            return;
        }
        prompt = new AlertDialog.Builder(activity)
                .setTitle("Privacy terms")
                .setMessage("Please read and accept the privacy terms to play.")
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before accept, so the next launch skips the prompt.
                        prefs().edit().putBoolean(KEY_ACCEPTED, true).apply();
                        accept();
                    }
                })
                .setNegativeButton("Disagree", null)
                .show();
    }
}
