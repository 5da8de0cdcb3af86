/*
 * Tests CSSuperSDKUser built around an activity: it is expected to support only login and exit, to
 * log a line containing login under the LYSDK tag, and to finish that activity on exit.
 */
package com.soldetix.supersdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CSSuperSDKUserTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CSSuperSDKUser user = new CSSuperSDKUser(activity);

    @Test
    public void supportsLoginAndExitOnly() {
        assertTrue(user.isSupportMethod("login"));
        assertTrue(user.isSupportMethod("exit"));
        assertFalse(user.isSupportMethod("pay"));
    }

    @Test
    public void loginReachesTheChannel() {
        user.login();
        // get(0) means the login line must be the first LYSDK entry of this test.
        assertTrue(ShadowLog.getLogsForTag("LYSDK").get(0).msg.contains("login"));
    }

    @Test
    public void exitFinishesTheActivity() {
        user.exit();
        assertTrue(activity.isFinishing());
    }
}
