/*
 * Shows the seventh knowledge page as HTML in a WebView, under the title other_knowledge_7. When
 * the view is created, the WebView field is stored and getHtmlContent sends an encrypted POST,
 * which requires the field to be set before any callback runs. The request names the page by the
 * shared config id and this page's own detail id. The success listener decrypts the response's
 * "data" and parses it as a JSON array, then renders the first element's "content". The error
 * listener renders a localized error heading.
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

public class OtherKnowledge7Fragment extends BaseFragmentForOther {
    private static final String TAG = OtherKnowledge7Fragment.class.getSimpleName();

    /**
     * A service object that allows sending a request to the Restful Server.
     */
    IRestfulServiceProvider mRestfulServiceProvider;
    /**
     * Set before getHtmlContent runs; later written by the response and error listeners.
     */
    WebView webView;
    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_knowledge_7);
    }
    /**
     * Called to create an instance of the View tied to this Fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
        // No parent is passed, so the layout is not attached here; the returned view is added to
        // the container by the framework.
        View view = inflate.inflate(R.layout.fragment_other_know_7,null,false);
        webView = view.findViewById(R.id.knowledge);
        this.mRestfulServiceProvider = Application.getRestfulService();
        // Sending the request here means every view recreation fetches the page anew.
        getHtmlContent();

        return view;
    }
    /**
     * Packs the user's settings and the page ids into a JSON object, encrypts its text as the form
     * field "data", and queues the request on the restful service.
     */
    private void getHtmlContent() {
        //Create Json object
        JSONObject itenparam = new JSONObject();
        //Create container
        Map<String, String> params = new HashMap<String, String>();
        try {
            itenparam.put("api", "others");
            itenparam.put("formaction", "others_app_config_detail_get");
            itenparam.put("type", AppPreference.getLoginType());
            itenparam.put("phone", AppPreference.getPhone());
            itenparam.put("country_code", AppPreference.getCountryCode());
            itenparam.put("country_code", AppPreference.getCountryCode());
            itenparam.put("app_config_id", "c0d4ae73-b37e-76db-4148-9da2e6f3d619");
            // The detail id selects this page within the config; OtherKnowledge6Fragment differs
            // only in this value.
            itenparam.put("app_config_detail_id", "cab3428e-b68a-dd46-78b5-3eb0d3afd9b0");

        } catch (JSONException e) {
            // A failed put is only printed; the request still goes out with the keys set so far.
            e.printStackTrace();
        }
        //put params into the container
        params.put("data", CryptUtils.encrypt(itenparam.toString()));
        // A POST carrying the params map as form-encoded fields, with separate listeners for a
        // JSON response and for an error.
        FormUrlEncodedJsonObjectRequest mRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject response) {
                        // Debug log of the decrypted payload; parsing below decrypts it again.
                        Log.d(TAG, "onRequestResponse: aaa3 >> "+ CryptUtils.decrypt(response.opt("data").toString()) );
                        try {
                            // A payload that does not decrypt to a JSON array throws JSONException
                            // here, and the page stays blank.
                            JSONArray jsonArray = new JSONArray(CryptUtils.decrypt(response.opt("data").toString()));
                            // Reads only element 0. A missing "content" yields an empty string,
                            // and an empty array throws JSONException.
                            final String streamDocumentContent = jsonArray.getJSONObject(0).optString("content");
                            webView.getSettings().setJavaScriptEnabled(true);
                            // Loads the content as UTF-8 HTML, with empty strings for the base URL
                            // and history URL.
                            webView.loadDataWithBaseURL("","" + streamDocumentContent + "","text/html","UTF-8","");

                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    @Override
                    public void onRequestError(int iErrorMessage, byte[] bytes) {
                        // Logs the error code without reading the returned bytes.
                        Log.d(TAG, "onRequestError: " + iErrorMessage);
                        // Shows the error string as an h2 heading in place of the page.
                        webView.loadDataWithBaseURL("","<h2>"+getString(R.string.other_knewledge_web_error)+"</h2>","text/html","UTF-8","");

                    }
                }
        );
        this.mRestfulServiceProvider
                .execute(mRequest, this);

    }
}
