/*
 * Shows a legal text in a WebView, loading one of two bundled asset pages chosen by the stored
 * language type.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;

public class LawFragment extends BaseFragmentForOther {


    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_law);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_law, null, false);
        WebView webView = v.findViewById(R.id.law);
        int lang = AppPreference.getLanguageType();
        // Types 2, 3 and 4 load provision_2.html. Types 0 and 1, and any other value, load
        // privacy.html, so an unknown type still shows a page.
        switch (lang) {
            case 1:
                webView.loadUrl("file:///android_asset/privacy.html");
                break;
            case 2:
                webView.loadUrl("file:///android_asset/provision_2.html");
                break;
            case 3:
                webView.loadUrl("file:///android_asset/provision_2.html");
                break;
            case 4:
                webView.loadUrl("file:///android_asset/provision_2.html");
                break;
            case 0:
                webView.loadUrl("file:///android_asset/privacy.html");
                break;
            default:
                webView.loadUrl("file:///android_asset/privacy.html");
                break;
        }
        return v;
    }
}
