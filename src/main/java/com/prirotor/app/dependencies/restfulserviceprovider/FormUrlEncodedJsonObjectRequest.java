package com.prirotor.app.dependencies.restfulserviceprovider;

import com.prirotor.app.dependencies.IRestfulServiceProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormUrlEncodedJsonObjectRequest extends IRestfulServiceProvider.AbstractBaseRequest<Map<String, String>, JSONObject> {

    private static final String CHARSET = "UTF-8";

    /**
     * @param requestMethod           Request method
     * @param requestUrl              Request Url
     * @param requestBody             Form fields sent as the url-encoded body
     * @param requestResponseListener Request response listener
     * @param requestErrorListener    Request response error listener
     */
    public FormUrlEncodedJsonObjectRequest(RequestMethod requestMethod, String requestUrl,
                                           Map<String, String> requestBody,
                                           RequestResponseListener<JSONObject> requestResponseListener,
                                           RequestErrorListener requestErrorListener) {
        super(requestMethod, requestUrl, "application/x-www-form-urlencoded; charset=" + CHARSET, requestBody,
                requestResponseListener, requestErrorListener);
    }

    /**
     * Method to return response object from response bytes
     *
     * @param responseBodyBytes Response data as byte array
     * @return JSONObject the Response Object, null when the bytes are not a JSON object
     */
    @Override
    public JSONObject getRequestResponseData(byte[] responseBodyBytes) {
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(new String(responseBodyBytes, CHARSET));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return responseObject;
    }

    /**
     * Method to convert the form fields to the url-encoded body
     *
     * @param requestBody Form fields
     * @return byte[] the body
     */
    @Override
    public byte[] getRequestBodyBytes(Map<String, String> requestBody) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : requestBody.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), CHARSET));
                body.append('=');
                body.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
            return body.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
