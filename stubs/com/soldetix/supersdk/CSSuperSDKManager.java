/*
 * Stand-in for the CS SuperSDK channel's sign-in service, which can't be had here. login writes
 * the sign-in request to the LY log; exit finishes the activity handed to init, as the channel's
 * exit ends the game.
 */
package com.soldetix.supersdk;

import android.app.Activity;

import com.ly.sdk.log.Log;

public class CSSuperSDKManager {

    private static CSSuperSDKManager instance = null;
    private Activity activity;

    public static CSSuperSDKManager getInstance() {
        if (null == instance) {
            instance = new CSSuperSDKManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void login() {
        Log.i("LYSDK", "CSSuperSDK login requested by " + activity.getPackageName());
    }

    public void exit() {
        activity.finish();
    }

}
