package com.vivo.unionsdk;

import android.content.Context;

import com.vivo.unionsdk.resource.ResourceInstaller;

import java.io.File;

/**
 * SDK-wide jobs (单例).
 */
public class UnionSdkManager {

    private static final UnionSdkManager INSTANCE = new UnionSdkManager();

    public static UnionSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the installed resources (filesDir/vivounionsdk). Only this app's own package is
     * handled, and nothing happens before SdkEnvironment.init.
     */
    public void clearResources(String packageName) {
        Context context = SdkEnvironment.getContext();
        // A null context means init has not run; a different package name is ignored, so only this
        // app's own files are ever removed.
        if (context == null || !context.getPackageName().equals(packageName)) {
            return;
        }
        ResourceInstaller.deleteRecursively(new File(context.getFilesDir(), "vivounionsdk"));
    }
}
