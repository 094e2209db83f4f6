package com.prirotor.app.dependencies.restfulserviceprovider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.volley.NoRetryPolicy;

/**
 * Module to call api request
 */
public class RestfulServiceProvider implements IRestfulServiceProvider {

    private RequestQueue mRequestQueue;

    /**
     * @param requestQueue Volley Queue Object
     */
    public RestfulServiceProvider(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    @Override
    public void execute(AbstractBaseRequest request, boolean retryFailure, Object serviceTag) {
        // Mutates the caller's request. Executing the same request again just overwrites the same
        // header.
        request.addRequestHeader("os", "android");
        executeRequest(new VolleyWrapperRequest(request), retryFailure, serviceTag, null);
    }

    @Override
    public void execute(AbstractBaseRequest request, Object serviceTag) {
        execute(request, true, serviceTag);
    }

    @Override
    public void execute(AbstractBaseRequest request, Object serviceTag, boolean retryFailure,
                        RetryPolicy retryPolicy) {
        executeRequest(new VolleyWrapperRequest(request), retryFailure, serviceTag, retryPolicy);
    }

    @Override
    public void cancelAll(Object serviceTag) {
        mRequestQueue.cancelAll(serviceTag);
    }

    /**
     * Method to execute the Volley Request in queue
     * 
     * @param request
     *            Request Object
     * @param retryFailure
     *            Set to true for retry on failure
     * @param serviceTag
     *            Unique tag of service
     * @param retryPolicy
     *            Retry policy used when retrying, may be null
     */
    private void executeRequest(Request request, boolean retryFailure, Object serviceTag, RetryPolicy retryPolicy) {
        // retryFailure=false overrides any supplied policy. With true and a null policy, Volley's
        // default retry policy stays in effect.
        if (!retryFailure) {
            request.setRetryPolicy(new NoRetryPolicy());
        } else if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        // Without a tag, cancelAll cannot cancel this request.
        if (serviceTag != null)
            request.setTag(serviceTag);
        mRequestQueue.add(request);
    }

}
