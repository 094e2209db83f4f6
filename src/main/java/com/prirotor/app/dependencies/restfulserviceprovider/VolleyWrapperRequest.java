package com.prirotor.app.dependencies.restfulserviceprovider;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestMethod;

import java.util.Map;

/**
 * Class and method to Wrap AbstractBaseRequest in to Volley Request
 */
public class VolleyWrapperRequest<T, S> extends Request<S> {

    private AbstractBaseRequest<T, S> mRequest;

    /**
     * Constructor for Wrapper Request convertor
     * 
     * @param request
     *            AbstractBaseRequest basic Request Object
     */
    public VolleyWrapperRequest(final AbstractBaseRequest<T, S> request) {
        // The error listener is created here because Volley's Request takes it in its constructor.
        // It captures the wrapped request before mRequest is assigned.
        super(getVolleyMethod(request.getRequestMethod()), request.getRequestUrl(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When Volley supplies no network response, for example on a timeout or connection
                // failure, the caller receives 0 (no HTTP status) with null data.
                if (request.getRequestErrorListener() != null)
                    if (error != null && error.networkResponse != null)
                        request.getRequestErrorListener().onRequestError(error.networkResponse.statusCode,
                                error.networkResponse.data);
                    else
                        request.getRequestErrorListener().onRequestError(0, null);
            }
        });
        mRequest = request;
    }

    /**
     * @see
     *      com.android.volley.Request#getParams()
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default getBody is where these params would be encoded. Because getBody is
        // overridden below, they do not reach the body.
        return mRequest.getRequestParam();
    }

    /**
     * @see
     *      com.android.volley.Request#getBody()
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        return mRequest.getRequestBody();
    }

    /**
     * @see
     *      com.android.volley.Request#parseNetworkResponse(NetworkResponse)
     */
    @Override
    protected Response<S> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's worker thread. A converter returns null for a body it cannot read, which
        // goes to the error listener as a parse error; a result may be cached according to the
        // response headers.
        S data = mRequest.getRequestResponseData(response.data);
        if (data == null)
            return Response.error(new ParseError(response));
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * @see
     *      com.android.volley.Request#deliverResponse(Object)
     */
    @Override
    protected void deliverResponse(S response) {
        // Runs on Volley's delivery thread, which is the main thread by default. A null listener
        // drops the response.
        if (mRequest.getRequestResponseListener() != null)
            mRequest.getRequestResponseListener().onRequestResponse(response);
    }

    /**
     * @see
     *      com.android.volley.Request#getHeaders()
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the wrapped request's live map rather than a copy.
        return mRequest.getRequestHeaders();
    }

    /**
     * @see
     *      com.android.volley.Request#getBodyContentType()
     */
    @Override
    public String getBodyContentType() {
        return mRequest.getRequestContentType();
    }

    /**
     * Method to get volley specific code for request method
     * 
     * @param requestMethod
     *            AbstractBaseRequest common request method
     * @return int the request method
     */
    private static int getVolleyMethod(final RequestMethod requestMethod) {
        // The default covers no case of the enum. A null requestMethod makes the switch throw
        // NullPointerException.
        int method = Method.GET;
        switch (requestMethod) {
        case GET:
            method = Method.GET;
            break;
        case POST:
            method = Method.POST;
            break;
        case DELETE:
            method = Method.DELETE;
            break;
        case PUT:
            method = Method.PUT;
            break;
        }
        return method;
    }
}
