package com.lge.p2p.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LooperEventBusTest {
    public static class Tick {
    }

    public static class Tock {
    }

    public static class Recorder {
        public final List<Object> events = new ArrayList<>();

        /**
         * Taking Object receives every posted type.
         */
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    @Test
    public void delayedPostsArriveOnTimeUnlessTheirClassIsRemoved() {
        Recorder recorder = new Recorder();
        // Delayed posts run on the main looper, whose time moves only when the test idles it.
        LooperEventBus bus = new LooperEventBus(new EventBus(), Looper.getMainLooper());
        bus.register(recorder);
        bus.postDelayed(new Tick(), 1000);
        bus.postDelayed(new Tock(), 1000);
        // Removal is by class and cancels only Tick; Tock stays due at 1000 ms.
        bus.removeDelayedPost(Tick.class);

        // At 999 ms nothing has arrived; one more millisecond reaches 1000 and delivers Tock
        // alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, recorder.events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, recorder.events.size());
        assertEquals(Tock.class, recorder.events.get(0).getClass());
    }
}
