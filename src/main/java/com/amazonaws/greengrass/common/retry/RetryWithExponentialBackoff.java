package com.amazonaws.greengrass.common.retry;

import java.util.concurrent.Callable;

/**
 * Retries a call with exponential backoff.
 */
public final class RetryWithExponentialBackoff {
    private static final int MAX_ATTEMPTS = 3;
    private static final long INITIAL_BACKOFF_MILLIS = 100;

    private RetryWithExponentialBackoff() {
    }

    /**
     * Call until it succeeds, at most three times, waiting 100 ms after the first failure and
     * twice as long after each further one.
     *
     * @param call the call to make.
     * @return what the call returned.
     * @throws Exception the last attempt's exception, when every attempt failed.
     */
    public static Object retry(Callable<?> call) throws Exception {
        long backoff = INITIAL_BACKOFF_MILLIS;
        // Three attempts with waits of 100 ms and then 200 ms, so a call that always fails sleeps
        // 300 ms in all.
        for (int attempt = 1; ; attempt++) {
            try {
                return call.call();
            } catch (Exception e) {
                if (attempt >= MAX_ATTEMPTS) {
                    // Only the last exception is thrown; earlier ones are dropped.
                    throw e;
                }
            }
            // An interrupt during the wait ends retrying with InterruptedException.
            Thread.sleep(backoff);
            backoff *= 2;
        }
    }
}
