/*
 * Reports play time to the rating system.
 */
package com.ly.sdk.rating.timer;

import com.ly.sdk.log.Log;

public class LYReport {

    /**
     * Reports one elapsed period of play time. The rating server that would receive it can't be
     * had here, so the report is written to the LY log where the server call would stand.
     */
    public static void reportTime() {
        int seconds = DurationStatistics.getInstance().getCountdownTime();
        Log.i("LYSDK", "reportTime: " + seconds + " s");
    }

}
