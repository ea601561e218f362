/*
 * Checks three parts of TimeUtils: formatting a date in the default zone on the 24-hour clock,
 * wording of signed time deltas, and polling a condition until it holds, times out or the thread
 * is interrupted.
 */
package cern.cmw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

    @Test
    void formatsDatesOnThe24HourClock() {
        LocalDateTime afternoon = LocalDateTime.of(2024, 3, 7, 15, 4, 5);
        // The epoch value is built in the system default zone, so the assertions expect TimeUtils
        // to format in that same zone.
        long millis = afternoon.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("2024.3.07 15:04:05", TimeUtils.toString(millis));
        assertEquals("2024.3.07 15:04:05", TimeUtils.toString(new Date(millis)));
    }

    @Test
    void formatsTimeDeltasBothWays() {
        assertEquals("About now", TimeUtils.formatTimeDelta(0));
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one of each unit, and a positive delta
        // reads "from now".
        assertEquals("About 1 day(s) 1 hour(s) 1 min. 1 sec. from now", TimeUtils.formatTimeDelta(90061000));
        // A negative delta reads "ago"; an exact hour is expected to show 0 min. with no seconds,
        // while 125 s shows minutes and seconds.
        assertEquals("About 1 hour(s) 0 min. ago", TimeUtils.formatTimeDelta(-3600000));
        assertEquals("About 2 min. 5 sec. ago", TimeUtils.formatTimeDelta(-125000));
    }

    @Test
    void waitsForAConditionUntilTheTimeout() {
        AtomicInteger calls = new AtomicInteger();
        // The condition is polled until it returns true, here on its third call, well inside 1000
        // ms.
        assertTrue(TimeUtils.condition(() -> calls.incrementAndGet() == 3, 1000));
        assertEquals(3, calls.get());
        assertFalse(TimeUtils.condition(() -> false, 30));
        // With the interrupt flag set, the wait is expected to give up at once with false and
        // leave the flag set; Thread.interrupted checks it and clears it so it does not reach
        // later tests.
        Thread.currentThread().interrupt();
        assertFalse(TimeUtils.condition(() -> false, 1000));
        assertTrue(Thread.interrupted());
    }
}
