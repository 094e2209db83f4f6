/*
 * Shows the privacy terms in a WebView, picking a bundled HTML page by the stored language type,
 * with Agree and Refuse buttons. Agree opens the login type screen and Refuse closes this one.
 * Before any view exists, attachBaseContext applies the saved language so that string resources
 * come out in that locale.
 */
package com.prirotor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.utilities.ContextWrapperUtils;

import java.util.Locale;

/**
 * Shows the privacy terms; agreeing opens the login type screen
 */

public class LawActivity extends AppCompatActivity {
    private WebView mLawWebView;
    private TextView mTitleTextView;
    private TextView mAgree;
    private TextView mRefuse;

    /**
     * Builds the screen: theme, layout, title, then the terms page for the current language, then
     * the two button handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout, or the views would keep
        // the default theme; type 1 selects blue and every other value pink.
        setTheme(AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue : R.style.AppThemePink);
        setContentView(R.layout.activity_law);

        mLawWebView = findViewById(R.id.law);
        mTitleTextView = findViewById(R.id.view_title);
        mTitleTextView.setText(R.string.law_title);
        mLawWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Types 0 and 1, plus any unlisted value through default, load privacy.html; types 2, 3
        // and 4 load provision_2.html. For example, type 7 falls into default and shows
        // privacy.html.
        switch (AppPreference.getLanguageType()){
            case 1:
                mLawWebView.loadUrl("file:///android_asset/privacy.html");
                break;
            default:
            case 0:
                mLawWebView.loadUrl("file:///android_asset/privacy.html");
                break;
            case 2:
                mLawWebView.loadUrl("file:///android_asset/provision_2.html");
                break;
            case 3:
                mLawWebView.loadUrl("file:///android_asset/provision_2.html");
                break;
            case 4:
                mLawWebView.loadUrl("file:///android_asset/provision_2.html");
                break;
        }


        // Agree starts the login type screen without finishing this one, so Back from there
        // returns to the terms.
        mAgree = findViewById(R.id.agree);
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LawActivity.this, LoginTypeActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.screen_fade_in, R.anim.screen_fade_out);
            }
        });
        mRefuse = findViewById(R.id.refuse);
        mRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LawActivity.this.finish();
            }
        });
    }
    /**
     * Runs before onCreate and swaps in a context whose locale is the saved language, so every
     * resource lookup in this activity uses it.
     */
    @Override
    protected void attachBaseContext(Context context) {

        String lang = AppPreference.getLanguage();

        // An empty saved language leaves the system context untouched.
        if (!lang.equals("")) {
            // The value must look like language_COUNTRY: "en_US" splits into "en" and "US". A
            // value without an underscore gives a one-element array, and ary[1] then throws.
            String[] ary = lang.split("_");
            // From Android O onward the base context is wrapped with the locale; older releases
            // build a copied configuration instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Locale locale = new Locale(ary[0], ary[1]);
                context = ContextWrapperUtils.wrap(context, locale);
                super.attachBaseContext(context);
            } else {
                Locale locale = new Locale(ary[0], ary[1]);
                // The copied configuration is changed rather than the live one. The process
                // default locale is also set, so Locale-based formatting agrees with the
                // resources.
                Configuration config = new Configuration(context.getResources().getConfiguration());
                Locale.setDefault(locale);
                config.setLocale(locale);

                // API 17 and later get a new configuration context; earlier releases can only
                // update the existing resources in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    context = context.createConfigurationContext(config);
                else
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

                super.attachBaseContext(context);
            }
        } else {
            super.attachBaseContext(context);
        }
    }


}
