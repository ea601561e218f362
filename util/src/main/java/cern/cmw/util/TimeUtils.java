package cern.cmw.util;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Helper methods for time.
 */
public class TimeUtils
{
    /**
     * The pattern uses "HH", the 24-hour clock.
     */
    private static final String DATE_PATTERN = "yyyy.M.dd HH:mm:ss";
    private static final long SLEEP_TIME_INCREMENT = 10;

    /**
     * Converts long to a string representing the date
     */
    public static String toString(long date) {
        // A new formatter on each call, because SimpleDateFormat keeps state and is not
        // thread-safe to share.
        return new SimpleDateFormat(DATE_PATTERN).format(new Date(date));
    }

    /**
     * Formats to a string representing the date
     */
    public static String toString(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }
    
    /**
     * Formats a given date delta (in milliseconds) to an estimate, human-readable value.
     * The result is always formatted as "About ... [ago | from now]".
     */
    public static String formatTimeDelta(long timeDelta) {
        StringBuilder result = new StringBuilder();
        result.append("About ");
        if (timeDelta == 0) {
            result.append("now");
        } else {
            // The sign is dropped here and only picks the "ago" or "from now" suffix at the end.
            Duration d = Duration.of(Math.abs(timeDelta), ChronoUnit.MILLIS);
            long days = d.toDays();
            // Each unit is taken from what remains after the larger ones, e.g. 90061000 ms gives 1
            // day, 1 hour, 1 min., 1 sec.
            long hours = d.minusDays(days).toHours();
            long mins = d.minusDays(days).minusHours(hours).toMinutes();
            long secs = d.minusDays(days).minusHours(hours).minusMinutes(mins).getSeconds();

            if (days > 0) result.append(days).append(" day(s) ");
            if (hours > 0) result.append(hours).append(" hour(s) ");
            // Minutes are printed when hours are, even if zero, so 3600000 ms reads "About 1
            // hour(s) 0 min. from now".
            if (hours > 0 || mins > 0) result.append(mins).append(" min. ");
            // Sub-second remainders are dropped, so a delta of 500 ms gives "About from now" with
            // no unit.
            if (secs > 0) result.append(secs).append(" sec. ");
            result.append(timeDelta < 0 ? "ago" : "from now");
        }
        return result.toString();
    }

    /**
     * Functional interface (with no arguments), returning boolean.
     */
    @FunctionalInterface
    public interface Condition {
        boolean  check();
    }

    /**
     * Check if a certain condition is true. Returns 'true' if that's the case or 'false' if timeout occurred.
     * @param condition
     * The condition to evaluate at appropriate time intervals until it returns true or given time is exceeded
     * @param timeoutInMilliseconds
     * Timeout in milliseconds to check the condition at appropriate time intervals
     * @return 'true' if the condition was met, 'false' on timeout or interruption
     */
    public static boolean condition(Condition condition, long timeoutInMilliseconds) {
        // Time is counted from sleep increments, not the clock, so slow checks make the real wait
        // longer than the timeout.
        long time = 0;
        // A timeout of zero or less never calls the condition and returns false.
        while (time < timeoutInMilliseconds) {
            if (condition.check()) {
                return true;
            } else {
                try {
                    TimeUnit.MILLISECONDS.sleep(SLEEP_TIME_INCREMENT);
                    time += SLEEP_TIME_INCREMENT;
                } catch (InterruptedException ex) {
                    // The interrupt ends the wait like a timeout; the thread's interrupt flag is
                    // restored for the caller.
                    ex.printStackTrace();
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }
}
