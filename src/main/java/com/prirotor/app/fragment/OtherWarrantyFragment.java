/*
 * Shows a warranty page with one theme-styled button. Tapping the button starts a ZXing scan in
 * the app's BarcodeScannerActivity, limited to one-dimensional barcode formats. The scan uses
 * camera id 0, with the beep and the barcode image both turned off. The scan result goes back to
 * the host activity passed to IntentIntegrator.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.activities.BarcodeScannerActivity;

public class OtherWarrantyFragment extends BaseFragmentForOther {

    private TextView mCameraScanner;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_warranty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_warranty,
                container,false);
        mCameraScanner = view.findViewById(R.id.camera_scanner);
        // Theme type 1 uses the plain rounded background, and any other type uses the "_s"
        // variant.
        mCameraScanner.setBackgroundResource(AppPreference.getAppThemeColorType() ==1? R.drawable.shape_rect_st_theme_bg_white_rad_big:R.drawable.shape_rect_st_theme_bg_white_rad_big_s);
        mCameraScanner.setOnClickListener(onClickListener);
        return view;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new integrator is built on each tap, so every scan starts with these settings.
            IntentIntegrator integrator = new IntentIntegrator(getActivity());
            integrator.setCaptureActivity(BarcodeScannerActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(false);
            integrator.initiateScan();
        }
    };


}
