/*
 * Shows a web store page in a WebView and signs the user in by building a JSON payload from the
 * stored phone and country code, encrypting it with CryptUtils and passing it in the page URL. The
 * parent activity's title bar is hidden from onStart and shown again in onPause.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.utilities.CryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherStoreFragment extends BaseFragmentForOther {

    private final static String TAG = OtherStoreFragment.class.getSimpleName();
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_other_store, null, false);
        webView = v.findViewById(R.id.store);
        webView.getSettings().setJavaScriptEnabled(true);

        // Login payload for the store page, passed encrypted as a query parameter
        JSONObject loginData = new JSONObject();
        try {
            loginData.put("api", "web_login");
            loginData.put("type", "1");
            loginData.put("phone", AppPreference.getPhone());
            loginData.put("country_code", AppPreference.getCountryCode());
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and the fields added so far are still
            // encrypted and sent.
            e.printStackTrace();
        }

        String dataStr = CryptUtils.encrypt(loginData.toString());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
            // Runs on each view creation, so the page always reloads with the current stored phone
            // and country code.
            webView.loadUrl("https://www.store.example/?data="+dataStr);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hidden here and restored in onPause, so leaving the fragment brings the title back.
        mParentActivity.titleHide();
    }

    @Override
    public void onPause() {
        super.onPause();
        mParentActivity.titleShow();
    }

    @Override
    protected String onCreatePageTitle() {
        // No page title is supplied.
        return null;
    }
}
