/*
 * Loads one knowledge article into a WebView. onCreateView binds the view and the app's REST
 * service, then sends a POST whose JSON body holds fixed config ids plus the stored login type,
 * phone and country code. The body goes through CryptUtils.encrypt into a single form field,
 * "data". The success callback decrypts the reply's "data" field, parses it as a JSON array and
 * renders the first element's content as HTML. The error callback renders a localized error
 * heading.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherKnowledge1Fragment extends BaseFragmentForOther {
    private static final String TAG = OtherKnowledge1Fragment.class.getSimpleName();
    WebView webView;
    IRestfulServiceProvider mRestfulServiceProvider;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_knowledge_1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_other_know_1, null, false);
        webView = v.findViewById(R.id.knowledge);
        mRestfulServiceProvider = Application.getRestfulService();
        // Runs each time the view is created, so the article is fetched again whenever the view is
        // rebuilt.
        getHtmlContent();
        return v;
    }

    private void getHtmlContent() {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> params = new HashMap<>();
        try {
            jsonObject.put("api", "others");
            jsonObject.put("formaction", "others_app_config_detail_get");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("app_config_id", "c0d4ae73-b37e-76db-4148-9da2e6f3d619");
            // This detail id is the only body value that differs between the five knowledge pages.
            jsonObject.put("app_config_detail_id", "8f3594e6-2bf0-06f7-0cb8-543ba2fd2a65");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加密
        params.put("data", CryptUtils.encrypt(jsonObject.toString()));
        //初始化
        FormUrlEncodedJsonObjectRequest httpRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/",
                params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

            @Override
            public void onRequestResponse(JSONObject response) {
                // The data field is decrypted here for logging and again below for parsing.
                Log.d(TAG, "onRequestResponse: aaa3 >> " + CryptUtils.decrypt(response.opt("data").toString()));
                String result = null;
                try {
                    JSONArray jsonArray = new JSONArray(CryptUtils.decrypt(response.opt("data").toString()));
                    // Only element 0 is read. An empty array or a non-object element throws
                    // JSONException, which is logged and leaves the WebView as it was.
                    result = jsonArray.getJSONObject(0).optString("content");
                    webView.getSettings().setJavaScriptEnabled(true);
                    // loadDataWithBaseURL takes the HTML string as it is, unlike loadData, which
                    // needs the markup URL-encoded or base64-encoded.
                    webView.loadDataWithBaseURL("",result, "text/html", "UTF-8", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

            @Override
            public void onRequestError(int errorCode, byte[] textString) {
                Log.d(TAG, "onRequestError: " + errorCode);
                // errorCode is only logged; every failure shows the same heading.
                webView.loadDataWithBaseURL("","<h2>"+getString(R.string.other_knewledge_web_error)+"</h2>","text/html", "UTF-8", "");
            }
        });
        mRestfulServiceProvider.execute(httpRequest, this);
    }
}
