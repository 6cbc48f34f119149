/*
 * Converts a monotonic clock's nanosecond reading to milliseconds, and wraps a plain Clock through
 * MonotonicClock.of.
 */
package app.bridge;

import com.facebook.common.internal.DoNotStrip;
import com.facebook.common.time.Clock;
import com.facebook.common.time.MonotonicClock;

import java.util.concurrent.TimeUnit;

public final class MonotonicClockUtils {
    @DoNotStrip
    public static long nowMillis(MonotonicClock monotonicClock) {
        // The conversion truncates, so a reading of 1999999 ns gives 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(monotonicClock.nowNanos());
    }

    public static MonotonicClock wrapClock(Clock clock) {
        // MonotonicClock.of wraps the clock.
        return MonotonicClock.of(clock);
    }
}
