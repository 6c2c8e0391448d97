/*
 * Tests a countdown service. It takes a Messenger and a duration in milliseconds from its start
 * intent and posts the remaining time to that Messenger as a Long in msg.obj. The first test runs
 * three seconds down to zero. The second restarts a running countdown with a new Messenger, then
 * destroys the service and checks that neither Messenger receives anything afterwards. Virtual
 * time on Robolectric's main looper is advanced instead of waited for.
 */
package com.valrimex.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerServiceTest {

    /**
     * The handler runs on the main looper, so values arrive only when the test idles it. The cast
     * fails on any payload that is not a Long.
     */
    private static Messenger collectInto(final List<Long> received) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add((Long) msg.obj);
            }
        });
    }

    /**
     * The service reads these two extras; millis is put as a long, not an int.
     */
    private static Intent start(Messenger messenger, long millis) {
        return new Intent(RuntimeEnvironment.getApplication(), CountDownTimerService.class)
                .putExtra("messenger", messenger)
                .putExtra("millis", millis);
    }

    @Test
    public void sendsTheCountdownToTheMessengerUntilZero() {
        List<Long> received = new ArrayList<>();
        ServiceController<CountDownTimerService> controller =
                Robolectric.buildService(CountDownTimerService.class, start(collectInto(received), 3000)).create().startCommand(0, 1);
        // 3500 ms of virtual time covers the whole 3000 ms plus a margin for the final zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals(Long.valueOf(3000), received.get(0));
        assertEquals(Long.valueOf(0), received.get(received.size() - 1));
        // Four strictly falling values from 3000 to 0, for example 3000, then about 2000, about
        // 1000, and 0.
        assertEquals(4, received.size());
        for (int i = 1; i < received.size(); i++)
            assertTrue(received.toString(), received.get(i) < received.get(i - 1));
        controller.destroy();
    }

    @Test
    public void restartKeepsTheRemainingTimeAndDestroyStopsIt() {
        List<Long> first = new ArrayList<>();
        List<Long> second = new ArrayList<>();
        ServiceController<CountDownTimerService> controller =
                Robolectric.buildService(CountDownTimerService.class, start(collectInto(first), 30000)).create().startCommand(0, 1);
        // After 10 s of a 30 s countdown, about 20 s remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));

        // The new messenger gets the updates, continuing from about 20 s; the new millis is ignored.
        controller.withIntent(start(collectInto(second), 5000)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int firstCount = first.size();
        // The first value is above 19000 and at most 20000, so counting went on from the remaining
        // time and did not restart at 5000.
        assertTrue(second.toString(), second.get(0) <= 20000 && second.get(0) > 19000);

        controller.destroy();
        // Taken right after destroy; another 30 s of idling must leave both counts unchanged.
        int secondCount = second.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        assertEquals(firstCount, first.size());
        assertEquals(secondCount, second.size());
    }
}
