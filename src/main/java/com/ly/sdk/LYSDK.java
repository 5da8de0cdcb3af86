/*
 * Entry point of the LY SDK. The game hands in its Application at start-up through
 * setApplication; the SDK's parts read it back with getApplication.
 */
package com.ly.sdk;

import android.app.Application;

public class LYSDK {

    private static LYSDK instance = null;
    private Application application;

    private LYSDK() {

    }

    public static LYSDK getInstance() {
        if (null == instance) {
            instance = new LYSDK();
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

}
