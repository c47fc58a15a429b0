// Stand-in for the Unity engine's UnityPlayer (the engine is not served): the current activity,
// and UnitySendMessage, which records and prints what the game's C# side would receive.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to C#, as "gameObject|method|message", oldest first. */
    public static final List<String> sentMessages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "|" + method + "|" + message;
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
