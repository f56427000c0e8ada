/*
 * Dynamic-proxy handler wrapped around an activity window's Window.Callback. A back key press is
 * replaced by the vivo union SDK exit dialog, and every other callback method goes to the original
 * callback unchanged. Confirming the dialog finishes whichever activity EngineBridge holds as
 * current.
 */
package com.mellador.vivo.support;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;

import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class BackKeyHandler implements InvocationHandler {
    private Window.Callback originalCallback;
    private WeakReference<Activity> activityRef;

    public BackKeyHandler(Activity activity, Window.Callback callback) {
        this.originalCallback = callback;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("dispatchKeyEvent")) {
            if (args != null && args.length > 0) {
                KeyEvent event = (KeyEvent) args[0];
                // Only the key-down half of a back press is intercepted; the matching key-up still
                // goes to the original callback.
                if (event.getKeyCode()==KeyEvent.KEYCODE_BACK &&event.getAction() == KeyEvent.ACTION_DOWN && activityRef != null) {
                    VivoUnionSDK.exit(EngineBridge.getCurrentActivity(),new VivoExitCallback() {
                        @Override
                        public void onExitConfirm() {
                            EngineBridge.getCurrentActivity().finish();
                        }
                        @Override
                        public void onExitCancel() {
                        }
                    });
                    // Returning true tells the window the key event was consumed, so the original
                    // callback never sees this key-down.
                    return true;
                }
            }
        }
        return method.invoke(originalCallback, args);
    }
}
