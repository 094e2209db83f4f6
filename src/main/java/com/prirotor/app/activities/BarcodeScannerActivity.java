/*
 * Hosts the barcode library's scanning view. onCreate sets up a CaptureManager from the launching
 * intent and any saved state, then starts decoding. Every lifecycle, save-state and permission
 * callback is forwarded to the CaptureManager so the scan follows the activity's lifecycle. Key
 * presses go to the barcode view before default handling, and attachBaseContext applies the stored
 * language before inflation.
 */
package com.prirotor.app.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.utilities.ContextWrapperUtils;

import java.util.Locale;

public class BarcodeScannerActivity extends AppCompatActivity {
    private DecoratedBarcodeView mBarcodeView;
    private CaptureManager mCaptureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before setContentView so the inflated view uses it.
        setTheme(AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue : R.style.AppThemePink);
        setContentView(R.layout.activity_barcode_scanner);

        mBarcodeView = findViewById(R.id.custom_barcode_view);
        mCaptureManager = new CaptureManager(this, mBarcodeView);
        mCaptureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // initializeFromIntent must run before decode so that settings from the intent and saved
        // state are in place when scanning begins.
        mCaptureManager.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCaptureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go only to the CaptureManager; super is not called.
        mCaptureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling runs only when the barcode view does not consume the key.
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = AppPreference.getLanguage();
        if (!lang.equals("")) {
            // A non-empty stored value such as "zh_TW" must contain an underscore, because both
            // halves build the Locale.
            String[] lang_list = lang.split("_");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Locale locale = new Locale(lang_list[0], lang_list[1]);
                Context wrapContext = ContextWrapperUtils.wrap(newBase, locale);
                super.attachBaseContext(wrapContext);
            } else {
                Locale locale = new Locale(lang_list[0], lang_list[1]);
                Configuration config = new Configuration(newBase.getResources().getConfiguration());
                Locale.setDefault(locale);
                config.setLocale(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    newBase = newBase.createConfigurationContext(config);
                } else {
                    newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
                }
                super.attachBaseContext(newBase);
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
