package app.bridge;

import androidx.camera.core.RetryPolicy;

/**
 * RetryPolicy whose retry and timeout answers both come from RetryPolicyDefaults.
 */
public final class RetryPolicyAdapter implements RetryPolicy {

    @Override
    public final RetryConfig b(ExecutionState executionState) {
        return RetryPolicyDefaults.getRetryConfig(executionState);
    }

    /**
     * Passes this policy to RetryPolicyDefaults to get the timeout in milliseconds.
     */
    @Override
    public long a() {
        return RetryPolicyDefaults.getTimeoutMillis(this);
    }
}
