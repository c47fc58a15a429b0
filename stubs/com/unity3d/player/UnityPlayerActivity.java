// Stand-in for the Unity engine's activity (the engine is not served): it becomes
// UnityPlayer.currentActivity and shows an empty view where the game would render.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        setContentView(new FrameLayout(this));
    }
}
