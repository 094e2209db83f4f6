/*
 * Shows a warranty web page for one device. It reads a barcode from the fragment arguments and
 * builds a small JSON payload from it, a fixed type and the stored phone number. The payload is
 * encrypted with CryptUtils and sent as the data query parameter of the page URL, which is loaded
 * into a JavaScript-enabled WebView.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.utilities.CryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherWarrantyWebFragment extends BaseFragmentForOther {

    private WebView mWebView;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_warranty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_warranty_web, container, false);
        mWebView = view.findViewById(R.id.warranty);
        mWebView.getSettings().setJavaScriptEnabled(true);

        Bundle arg = getArguments();
        // The empty default keeps the substring below valid when there are no arguments or no
        // barcode; the payload then carries an empty device_id.
        String barcode = "";
        if (arg != null) {
            barcode = arg.getString("barcode", "");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            int length = barcode.length();
            // device id is the last 8 characters of the barcode
            jsonObject.put("device_id", barcode.substring(Math.max(length - 8, 0), length));
            jsonObject.put("type", "1");
            jsonObject.put("phone", AppPreference.getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWebView.loadUrl("https://www.vendor-portal.example/warranty/?data=" + CryptUtils.encrypt(jsonObject.toString()));
        return view;
    }

}
