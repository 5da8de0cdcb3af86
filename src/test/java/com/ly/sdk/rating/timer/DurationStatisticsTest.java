/*
 * Checks the play-time countdown of DurationStatistics under Robolectric. Each test starts or
 * stops the countdown, then moves time with passSeconds, which idles every live HandlerThread's
 * looper before and after advancing the shadow clock. Reports are counted from the reportTime
 * lines LYReport logs under the LYSDK tag. setUp clears the singleton by reflection and sets a
 * 20-second period, and tearDown stops the task so no countdown runs on into the next test.
 */
package com.ly.sdk.rating.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.ly.sdk.LYSDK;
import com.ly.sdk.rating.LYRatingSystemConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DurationStatisticsTest {

    private DurationStatistics statistics;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new countdown, as a new game process would.
        Field instance = DurationStatistics.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LYSDK.getInstance().setApplication(RuntimeEnvironment.getApplication());
        LYRatingSystemConfig.reportOnlineSeconds = 20;
        statistics = DurationStatistics.getInstance();
    }

    @After
    public void tearDown() {
        statistics.stopStaticscicsTask();
        // Draining the loopers after the stop runs whatever the stop posted, without moving the
        // clock.
        passSeconds(0);
    }

    /** Lets the HandlerThreads start their work, advances the clock, then runs what is due. */
    public static void passSeconds(int seconds) {
        // Idling first runs freshly posted work, so its delayed callbacks are timed from the clock
        // before the jump.
        idleHandlerThreads();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        idleHandlerThreads();
    }

    private static void idleHandlerThreads() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.isAlive()) {
                try {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                } catch (IllegalStateException quit) {
                    // The looper has quit, so its thread runs nothing more.
                }
            }
        }
    }

    private static List<String> reports() {
        return ShadowLog.getLogsForTag("LYSDK").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("reportTime")).collect(Collectors.toList());
    }

    @Test
    public void reportsEachPeriod() {
        statistics.startStaticscicsTask();
        passSeconds(19);
        assertEquals(0, reports().size());
        // The 20th second brings the first report, so a callback due exactly at the new time does
        // run.
        passSeconds(1);
        assertEquals(List.of("reportTime: 20 s"), reports());
        passSeconds(20);
        assertEquals(2, reports().size());
    }

    @Test
    public void restartRunsTheSavedRemainderFirst() {
        statistics.startStaticscicsTask();
        passSeconds(15);
        statistics.stopStaticscicsTask();
        passSeconds(30);
        assertEquals(0, reports().size());

        statistics.startStaticscicsTask();
        // With 5 of 20 seconds left at the stop, the restart must report within 10 seconds, which
        // a fresh 20-second countdown would not do.
        passSeconds(10);
        assertEquals(1, reports().size());
    }

    @Test
    public void stopRightAfterStartLeavesNoCountdown() {
        statistics.startStaticscicsTask();
        statistics.stopStaticscicsTask();
        // The start's work is still queued when stop comes, yet 40 seconds, two whole periods,
        // must bring no report.
        passSeconds(40);
        assertEquals(0, reports().size());
    }

    @Test
    public void secondStartLeavesOneCountdown() {
        statistics.startStaticscicsTask();
        passSeconds(5);
        statistics.startStaticscicsTask();
        passSeconds(20);
        // Two live countdowns would report at 20 and 25 seconds, so a single report shows the
        // second start added none.
        assertEquals(1, reports().size());
    }

    @Test
    public void defaultPeriodIsTwoMinutes() {
        LYRatingSystemConfig.reportOnlineSeconds = 0;
        statistics.startStaticscicsTask();
        assertEquals(120, statistics.getCountdownTime());
        passSeconds(119);
        assertEquals(0, reports().size());
        passSeconds(1);
        assertEquals(List.of("reportTime: 120 s"), reports());
    }
}
