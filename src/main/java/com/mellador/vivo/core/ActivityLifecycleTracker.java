package com.mellador.vivo.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import com.mellador.vivo.support.BackKeyHandler;
import com.mellador.vivo.support.EngineBridge;

import java.lang.reflect.Proxy;

/**
 * Keeps EngineBridge's current activity, and puts BackKeyHandler on the game's main activity
 * window so that its back key opens the exit dialog.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Looked up from tracked activities until the lookup returns a name, then kept for this
     * tracker.
     */
    private String mainActivityName;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Tracked on create as well as on resume, so the activity is current before its first
        // resume.
        track(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        track(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is still the current one, so a newer one set by
        // a resume stays.
        if (EngineBridge.getCurrentActivity() == activity) {
            EngineBridge.clearActivity();
        }
    }

    private void track(Activity activity) {
        // Only the engine lookups in getActivity record the engine type, so they run before the
        // plain set.
        EngineBridge.getActivity();
        EngineBridge.setCurrentActivity(activity);
        if (mainActivityName == null) {
            mainActivityName = EngineBridge.getMainActivityName(activity);
        }
        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        // A proxy already in place means the handler was installed on an earlier event.
        if (activity.getClass().getName().equals(mainActivityName) && callback != null
                && !Proxy.isProxyClass(callback.getClass())) {
            // The proxy implements only Window.Callback, so the cast holds; the handler keeps the
            // original callback it wraps.
            window.setCallback((Window.Callback) Proxy.newProxyInstance(BackKeyHandler.class.getClassLoader(),
                    new Class<?>[]{Window.Callback.class}, new BackKeyHandler(activity, callback)));
        }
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
}
