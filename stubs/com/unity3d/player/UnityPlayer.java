/*
 * Stand-in for Unity's player, which can't be had here. It holds the one member the project's
 * code calls and writes each message Unity would receive to android.util.Log under the tag
 * "Unity", as "<gameObject>.<methodName>: <message>".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }

}
