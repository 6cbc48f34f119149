/*
 * Static forwarders for the four scheduling calls on a ListeningScheduledExecutorService. Each
 * passes its arguments through in the same order and returns the executor's future as a plain
 * ScheduledFuture.
 */
package app.bridge;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Forwards scheduling calls to the ListeningScheduledExecutorService.
 */
public final class ScheduledExecutorBridge {
    public static ScheduledFuture<?> scheduleRunnable(ListeningScheduledExecutorService executor, Runnable command, long delay, TimeUnit unit) {
        return executor.schedule(command, delay, unit);
    }

    public static <V> ScheduledFuture<V> scheduleCallable(ListeningScheduledExecutorService executor, Callable<V> callable, long delay, TimeUnit unit) {
        return executor.schedule(callable, delay, unit);
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(ListeningScheduledExecutorService executor, Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Starts are counted from the first run regardless of how long each run takes; for
        // example, delay 0 and period 5 seconds gives starts at 0, 5 and 10 seconds.
        return executor.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(ListeningScheduledExecutorService executor, Runnable command, long initialDelay, long delay, TimeUnit unit) {
        // The gap runs from the end of one run to the start of the next, so with a 5-second delay
        // a 2-second run means starts 7 seconds apart.
        return executor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
