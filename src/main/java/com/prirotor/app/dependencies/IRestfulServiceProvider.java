package com.prirotor.app.dependencies;

import com.android.volley.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * Module to call api request
 */
public interface IRestfulServiceProvider {

    /**
     * Sends the request through the queue. When retryFailure is false, a single attempt is made.
     */
    void execute(AbstractBaseRequest request, boolean retryFailure, Object serviceTag);

    /**
     * Same as the three-argument overload with retryFailure set to true.
     */
    void execute(AbstractBaseRequest request, Object serviceTag);

    /**
     * Sends the request with an optional retry policy. A null policy leaves the queue's default in
     * place when retrying. Unlike the other overloads, this one adds no "os" header.
     */
    void execute(AbstractBaseRequest request, Object serviceTag, boolean retryFailure, RetryPolicy retryPolicy);

    /**
     * Cancels every queued request carrying this tag. Untagged requests are not reached.
     */
    void cancelAll(Object serviceTag);

    /**
     * Base Request class to hold all base request details
     *
     * @param <T> Request body class Type
     * @param <S> Response class Type
     */
    public abstract static class AbstractBaseRequest<T, S> {

        public enum RequestMethod {GET, POST, DELETE, PUT}

        private RequestMethod mRequestMethod;
        private String mRequestUrl;
        /**
         * Created empty for every request, so addRequestHeader and getRequestHeaders never see
         * null.
         */
        private HashMap<String, String> mRequestHeaders = new HashMap<String, String>();
        private RequestResponseListener<S> mRequestResponseListener;
        private RequestErrorListener mRequestErrorListener;
        private T mRequestBody;
        private final String mRequestContentType;
        private HashMap<String, String> mRequestParam;

        /**
         * @param requestMethod           Request method
         * @param requestUrl              Request Url
         * @param requestBodyContentType  Request's body content type
         * @param requestBody             Request Body
         * @param requestResponseListener Request response listener
         * @param requestErrorListener    Request response error listener
         */
        public AbstractBaseRequest(RequestMethod requestMethod, String requestUrl, String requestBodyContentType,
                                   T requestBody, RequestResponseListener<S> requestResponseListener, RequestErrorListener requestErrorListener) {
            mRequestParam = new HashMap<String, String>();
            mRequestMethod = requestMethod;
            mRequestUrl = requestUrl;
            mRequestResponseListener = requestResponseListener;
            mRequestErrorListener = requestErrorListener;
            mRequestBody = requestBody;
            mRequestContentType = requestBodyContentType;
        }

        /**
         * @return RequestErrorListener the Request Response Error Listener
         */
        public RequestErrorListener getRequestErrorListener() {
            return mRequestErrorListener;
        }

        /**
         * @return RequestMethod the Request Method
         */
        public RequestMethod getRequestMethod() {
            return mRequestMethod;
        }

        /**
         * @return RequestResponseListener the Request Response Listener
         */
        public RequestResponseListener<S> getRequestResponseListener() {
            return mRequestResponseListener;
        }

        /**
         * @return String the Request Url
         */
        public String getRequestUrl() {
            return mRequestUrl;
        }

        /**
         * @return byte[] the Request Body
         */
        public byte[] getRequestBody() {
            // The body is converted again on every call, so an expensive getRequestBodyBytes runs
            // each time the transport asks for the body.
            return getRequestBodyBytes(mRequestBody);
        }

        /**
         * @return Map<String,String> the Request Header
         */
        public Map<String, String> getRequestHeaders() {
            // Returns the live map, so changes made by the caller affect the headers that are
            // sent.
            return mRequestHeaders;
        }

        public void addRequestHeader(String key, String value) {
            // A repeated key replaces the earlier value.
            mRequestHeaders.put(key, value);
        }

        /**
         * @return String the Request Body Content Type
         */
        public String getRequestContentType() {
            return mRequestContentType;
        }

        /**
         * Method to convert body object to byte array
         *
         * @param requestBody
         * @return byte[] Converted byte array
         */
        public abstract byte[] getRequestBodyBytes(T requestBody);

        /**
         * Method to return response object from response bytes
         *
         * @param responseBodyBytes
         * @return S the Response Object
         */
        public abstract S getRequestResponseData(byte[] responseBodyBytes);

        /**
         * @return Map<String,String> the Request Param, null by default
         */
        public Map<String, String> getRequestParam() {
            // Returns null unless a subclass overrides it.
            return null;
        }

        /**
         * Define Request Response Listener interface
         *
         * @param <V> Response Model
         */
        public static interface RequestResponseListener<V> {
            /**
             * Either listener may be null. The wrapper then drops the result.
             */
            public void onRequestResponse(V response);
        }

        /**
         * Define Request Response Error Listener interface
         *
         */
        public static interface RequestErrorListener {
            /**
             * errorCode is the HTTP status when a response arrived. Otherwise it is 0 with null
             * data.
             */
            public void onRequestError(int errorCode, byte[] data);
        }

    }

}
