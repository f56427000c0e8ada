// Stand-in for the Unity game activity: a plain activity with an empty game view.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that lifecycle callbacks looking for the engine find it.
        UnityPlayer.currentActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
