package com.prirotor.app.dependencies.restfulserviceprovider;

import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartFormJsonObjectRequest extends IRestfulServiceProvider.AbstractBaseRequest<MultipartEntity, JSONObject> {

    /**
     * @param requestMethod Request method
     * @param requestUrl    Request Url
     * @param requestBody   Request Body
     * @param requestResponseListener Request response listener 
     * @param requestErrorListener Request response error listener
     */
    public MultipartFormJsonObjectRequest(RequestMethod requestMethod,
                                          String requestUrl, MultipartEntity requestBody,
                                          RequestResponseListener<JSONObject> requestResponseListener,
                                          RequestErrorListener requestErrorListener) {
        // requestBody must be non-null, because its content type, including the boundary, is read
        // here.
        super(requestMethod, requestUrl, requestBody.getMultipartContentType(), requestBody, requestResponseListener, requestErrorListener);
    }

    /**
     * Method to return response object from response bytes
     * 
     * @param responseBodyBytes
     *            Response data as byte array
     * 
     * @return JSONObject the Response Object
     */
    @Override
    public JSONObject getRequestResponseData(byte[] responseBodyBytes) {
        // Returns null when the bytes are not a valid JSON object. The request then reports a
        // parse error to its error listener.
        String jsonString;
        JSONObject responseObject = null;
        try {
            jsonString = new String(responseBodyBytes, "UTF-8");
            responseObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return responseObject;
    }

    /**
     * Method to convert body object to byte array
     * 
     * @param requestBody
     *            Request Body Object of type MultipartEntity
     * 
     * @return byte[] Converted byte array of MultipartEntity
     */
    @Override
    public byte[] getRequestBodyBytes(MultipartEntity requestBody) {
        // The whole multipart body is buffered in memory before sending, so its size is bounded by
        // available heap.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            requestBody.writeTo(stream);
            return stream.toByteArray();
        } catch (IOException e) {
            // The request then fails through its error listener instead of going out without its
            // body.
            throw new RuntimeException(e);
        }
    }

}
