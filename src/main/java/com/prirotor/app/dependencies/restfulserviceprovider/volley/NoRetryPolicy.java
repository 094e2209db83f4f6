/*
 * Sets a fixed 10-second timeout and rethrows the first error from retry, so Volley sends each
 * request once and hands the failure straight to the error listener.
 */
package com.prirotor.app.dependencies.restfulserviceprovider.volley;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * A retry policy that makes a single attempt.
 */
public class NoRetryPolicy implements RetryPolicy {

    private static final int TIMEOUT_MS = 10000;

    @Override
    public int getCurrentTimeout() {
        return TIMEOUT_MS;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
