// Stand-in for the Unity engine player: holds the game activity and prints every message the
// engine receives.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String arg) {
        // Only prints; Unity's delivers the message to the named GameObject's method.
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + arg);
    }
}
