/*
 * Checks CountDownTimerUtil by subclassing it with a 1000 ms interval and recording every onTick
 * and onFinish call in events. Time moves only when the test idles Robolectric's main looper.
 */
package com.renmero.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmero.AppTestCase;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CountDownTimerUtilTest extends AppTestCase {

    private final List<String> events = new ArrayList<>();

    private CountDownTimerUtil timer(long millis) {
        return new CountDownTimerUtil(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                events.add("tick " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }

    @Test
    public void ticksEachIntervalThenFinishes() {
        // 3000 ms in 1000 ms steps gives three ticks; five seconds of idling is more than enough
        // for the finish to follow as the fourth event.
        timer(3000).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, events.size());
        assertTrue(events.subList(0, 3).stream().allMatch(e -> e.startsWith("tick")));
        assertEquals("finish", events.get(3));
    }

    @Test
    public void cancelStopsIt() {
        CountDownTimerUtil timer = timer(3000).start();
        // idle runs only what is due now, so just the first tick fires before cancel, and no later
        // tick or finish follows it.
        shadowOf(Looper.getMainLooper()).idle();
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("tick"));
    }

    @Test
    public void nonPositiveTimeFinishesAtOnce() {
        // With 0 ms, start must call onFinish at once, before any looper idling, and never tick.
        timer(0).start();
        assertEquals(List.of("finish"), events);
    }
}
