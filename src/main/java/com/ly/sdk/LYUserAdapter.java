/*
 * Base class through which the LY SDK hands user calls to a channel plug-in. A plug-in overrides
 * the calls its channel supports and names them in isSupportMethod.
 */
package com.ly.sdk;

public abstract class LYUserAdapter {

    public boolean isSupportMethod(String methodName) {
        return false;
    }

    public void login() {

    }

    public void exit() {

    }

}
