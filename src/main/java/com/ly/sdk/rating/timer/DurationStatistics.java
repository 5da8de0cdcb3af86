/*
 * Repeating countdown that tracks play time and calls LYReport.reportTime each time a period
 * elapses. startStaticscicsTask takes the period from LYRatingSystemConfig, loads the remaining
 * time saved by an earlier stop, and starts the timer on a new HandlerThread. stopStaticscicsTask
 * cancels the timer, quits its thread and saves the remaining milliseconds, so the next start
 * resumes the interrupted period. costTime is the shared state: set on each tick, read when a
 * timer is built, and reset to zero after each finish.
 */
package com.ly.sdk.rating.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.HandlerThread;

import com.ly.sdk.LYSDK;
import com.ly.sdk.log.Log;
import com.ly.sdk.rating.LYRatingSystemConfig;

public class DurationStatistics {

    private static DurationStatistics instance = null;
    /**
     * Default period of 120000 ms, kept when the config gives no positive seconds value.
     */
    private int DEFAULT_COUNT_TIME = 2 * 60 * 1000;
    private int countdownTime = DEFAULT_COUNT_TIME;
    private int countdownTimeSecond = -1;
    /**
     * Tick interval of 30000 ms, which also limits how precisely the saved remainder reflects time
     * left.
     */
    private int rate = 30 * 1000;
    private volatile long costTime = 0;
    private CountDownTimer countDownTimer = null;
    private HandlerThread timerThread = null;

    private DurationStatistics() {

    }

    public static DurationStatistics getInstance() {
        if (null == instance) {
            instance = new DurationStatistics();
        }
        return instance;
    }

    public synchronized void startStaticscicsTask() {
        if (LYRatingSystemConfig.reportOnlineSeconds > 0) {
            countdownTime = LYRatingSystemConfig.reportOnlineSeconds * 1000;
        }
        // Keeps the tick shorter than the period; for example, a 20 s config gives countdownTime
        // 20000 and rate 10000.
        if (rate > countdownTime) {
            rate = countdownTime / 2;
        }

        Log.i("LYSDK", "startStaticscicsTask by countdownTime = " + countdownTime);

        // Cancelling first stops an earlier timer from running alongside the new one when start is
        // called twice.
        cancel();
        if (countdownTime <= 0) {
            Log.e("LYSDK", "countdownTime must bigger than zero, current countdownTime =  " + countdownTime);
            return;
        }
        timerThread = new HandlerThread("countdownTime") {

            @Override
            protected void onLooperPrepared() {

                loadCostTime(LYSDK.getInstance().getApplication());
                // Created on the new thread's looper, since CountDownTimer delivers its callbacks
                // on the looper of the thread that builds it.
                createNewTimer().start();
            }

        };
        timerThread.start();
    }

    public synchronized void stopStaticscicsTask() {
        cancel();
        saveCostTime();
    }

    private void saveCostTime() {
        new HandlerThread("saveCountTime") {

            @Override
            protected void onLooperPrepared() {

                SharedPreferences sharedPreferences = LYSDK.getInstance().getApplication()
                        .getSharedPreferences("GameDurationStatistics", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putLong("costTime", costTime);
                editor.commit();
                Log.i("LYSDK", "save costtime = " + costTime);
                quit();
            }

        }.start();
    }

    public void loadCostTime(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("GameDurationStatistics", Context.MODE_PRIVATE);
        costTime = sharedPreferences.getLong("costTime", 0);
    }

    private void cancel() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        // Quitting the looper also stops a timer that the thread has not created or started yet.
        if (null != timerThread) {
            timerThread.quit();
        }
        timerThread = null;
    }

    private CountDownTimer createNewTimer() {
        Log.i("LYSDK", "createNewTimer" + countdownTime);

        long useTime = countdownTime;
        // A saved remainder replaces the full period; stopping with 45000 ms left makes the next
        // timer run 45000 ms.
        if (costTime != 0) {
            useTime = costTime;
        }

        countDownTimer = new CountDownTimer(useTime, rate) {

            @Override
            public void onTick(long millisUntilFinished) {
                costTime = millisUntilFinished;
                Log.i("LYSDK", "costTime: " + costTime);
            }

            @Override
            public void onFinish() {
                Log.i("LYSDK", "onFinish");
                LYReport.reportTime();
                // Clearing the remainder makes the following timer run a full period.
                costTime = 0;
                countDownTimer = createNewTimer().start();
            }
        };
        return countDownTimer;
    }

    /**
     * 获取计时时间,单位为s
     *
     * @return 计时时间,单位为s
     */
    public int getCountdownTime() {

        // Computed once and cached, so later changes to countdownTime are not reflected.
        if (countdownTimeSecond <= 0) {
            countdownTimeSecond = countdownTime / 1000;
        }
        return countdownTimeSecond;
    }

}
