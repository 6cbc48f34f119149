/*
 * Fixed answers for a camera RetryPolicy: RetryConfig.d for any state, an initial delay of 0, and
 * a default timeout given as the literal 6000 milliseconds.
 */
package app.bridge;

import androidx.camera.core.RetryPolicy;

public final class RetryPolicyDefaults {
    public static RetryPolicy.RetryConfig getRetryConfig(RetryPolicy.ExecutionState state) {
        return RetryPolicy.RetryConfig.d;
    }

    public static long getInitialDelay(RetryPolicy policy) {
        return 0L;
    }

    static {
        long timeout = RetryPolicy.DEFAULT_RETRY_TIMEOUT_IN_MILLIS;
    }

    public static long getDefaultTimeoutMillis() {
        return 6000L;
    }
}
