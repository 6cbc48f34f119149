/*
 * Implements RetryPolicy by delegating both b and a to RetryPolicyDefaults, passing the execution
 * state through unchanged and holding no state of its own.
 */
package app.bridge;

import androidx.camera.core.RetryPolicy;

public final class RetryPolicyAdapter implements RetryPolicy {

    @Override
    public final RetryConfig b(ExecutionState executionState) {
        return RetryPolicyDefaults.getRetryConfig(executionState);
    }

    /**
     * The timeout in milliseconds, RetryPolicyDefaults' default.
     */
    @Override
    public long a() {
        return RetryPolicyDefaults.getDefaultTimeoutMillis();
    }
}
