/*
 * Abstract base for named, typed resource jobs. It stores the application context, name, type and
 * result callback for subclasses, which implement execute.
 */
package com.vivo.unionsdk.resource;

import android.content.Context;

import com.vivo.unionsdk.UnionSdkManager;

public abstract class ResourceTask {

    public interface ResultCallback {
        public void onResult(int type);
    }

    protected String name;
    protected int type;
    protected Context context;
    protected ResultCallback callback;

    public ResourceTask(Context context, String name, int type, ResultCallback callback) {
        // Keeps the application context rather than the caller's.
        this.context = context.getApplicationContext();
        this.name = name;
        this.type = type;
        this.callback = callback;
    }

    // 按当前应用包名处理
    public void clearResources() {
        // Clears resources only for this app's own package.
        UnionSdkManager.getInstance().clearResources(this.context.getPackageName());
    }

    public abstract void execute();

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
