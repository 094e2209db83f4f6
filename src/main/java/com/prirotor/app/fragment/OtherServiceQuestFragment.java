/*
 * Shows one block of server-hosted question-and-answer HTML in a WebView. onCreateView finds the
 * WebView and immediately calls getHtmlContent, which posts an encrypted config-detail request
 * whose two ids depend on the app language. On reply, the content field of the first array entry
 * is rendered as HTML; on a network error, a heading with a localized error string is shown
 * instead.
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
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestMethod;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherServiceQuestFragment extends BaseFragmentForOther {
    private final static String TAG = OtherServiceQuestFragment.class.getSimpleName();

    IRestfulServiceProvider mRestfulServiceProvider;

    /**
     * Assigned in onCreateView before the request is sent, so both listeners can use it.
     */
    WebView webView;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_quest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other_know_1, null, false);

        webView = rootView.findViewById(R.id.knowledge);

        mRestfulServiceProvider = Application.getRestfulService();
        getHtmlContent();
        return rootView;
    }

    private void getHtmlContent() {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> parameters = new HashMap<String, String>();

        try {
            jsonObject.put("api", "others");
            jsonObject.put("formaction", "others_app_config_detail_get");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            // The language type picks the id pair: 2, 3 and 4 each have their own, and any other
            // value, including 0 and 1, uses the last pair.
            if (AppPreference.getLanguageType() == 2) {
                jsonObject.put("app_config_id", "1fcad45f-3c5c-f749-be15-e00fedb7f65e");
                jsonObject.put("app_config_detail_id", "e8438ae5-6925-4918-85bb-437575ade5ee");
            } else if (AppPreference.getLanguageType() == 3) {
                jsonObject.put("app_config_id", "1fcad45f-3c5c-f749-be15-e00fedb7f65n");
                jsonObject.put("app_config_detail_id", "e8438ae5-6925-4918-85bb-437575ade5en");
            } else if (AppPreference.getLanguageType() == 4) {
                jsonObject.put("app_config_id", "1fcad45f-3c5c-f749-be15-e00fedb7f65j");
                jsonObject.put("app_config_detail_id", "e8438ae5-6925-4918-85bb-437575ade5ej");
            } else {
                jsonObject.put("app_config_id", "1fcad45f-3c5c-f749-be15-e00fedb7f659");
                jsonObject.put("app_config_detail_id", "e8438ae5-6925-4918-85bb-437575ade5e0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request JSON is encrypted and sent as the single form field named data.
        parameters.put("data", CryptUtils.encrypt(jsonObject.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(RequestMethod.POST, "http://203.0.113.10/api/", parameters, new RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {
                Log.d(TAG, "onRequestResponse: aaa3 >> " + CryptUtils.decrypt(response.opt("data").toString()));

                try {
                    // The decrypted payload must be a JSON array; only element 0 is used, and a
                    // missing content key gives an empty string.
                    JSONArray jsonArray = new JSONArray(CryptUtils.decrypt(response.opt("data").toString()));

                    String detail = jsonArray.getJSONObject(0).optString("content");
                    // JavaScript and zoom are enabled only on a successful reply, just before the
                    // content loads.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    // The HTML string is loaded as data with an empty base URL and history URL,
                    // encoded as UTF-8.
                    webView.loadDataWithBaseURL("", detail, "text/html", "UTF-8", "");
                } catch (JSONException e) {
                    // A parse failure is only printed, leaving the WebView blank.
                    e.printStackTrace();
                }
            }
        }, new RequestErrorListener() {
            @Override
            public void onRequestError(int errorCode, byte[] errorData) {
                Log.d(TAG, "onRequestError: " + errorCode);
                // The error page is a single heading built from a localized string resource.
                webView.loadDataWithBaseURL("", "<h2>" + getString(R.string.other_quest_web_error) + "</h2>", "text/html", "UTF-8", "");
            }
        });
        mRestfulServiceProvider.execute(request, this);
    }
}
