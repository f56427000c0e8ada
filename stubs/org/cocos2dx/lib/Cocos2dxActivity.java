// Stand-in for the Cocos engine activity: holds the game context and runs GL-thread work at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    public static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that lifecycle callbacks looking for the engine find it.
        sContext = this;
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs on the caller's thread at once, unlike Cocos, which queues it for the GL thread.
        runnable.run();
    }
}
