/*
 * Adapter that supports only login and exit, forwarding both to the CSSuperSDKManager singleton
 * after initializing that manager with the activity when constructed.
 */
package com.soldetix.supersdk;

import android.app.Activity;

import com.ly.sdk.LYUserAdapter;
import com.ly.sdk.utils.Arrays;

public class CSSuperSDKUser extends LYUserAdapter {

    /**
     * Names accepted by isSupportMethod; any name added here also needs an override below.
     */
    private String[] supportedMethods = {"login", "exit"};

    public CSSuperSDKUser(Activity activity) {
        CSSuperSDKManager.getInstance().init(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {

        return Arrays.contain(supportedMethods, methodName);
    }


    @Override
    public void login() {

        CSSuperSDKManager.getInstance().login();
    }

    @Override
    public void exit() {

        CSSuperSDKManager.getInstance().exit();
    }

}
