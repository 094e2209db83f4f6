/*
 * Shows a screen where the user enters the password for a chosen Wi-Fi network before the device
 * is configured. newInstance packs the network name, device type and device SSID into arguments,
 * onCreate reads them into fields, and onCreateView fills and wires the views from those fields,
 * so that order must hold. Both taps hand off to the parent activity: the SSID field reopens
 * network choice, and confirm starts connecting with the typed values. LoadingEffect briefly shows
 * a progress dialog.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.fragment.dialog.DialogFragmentProgress;

public class ConfigWIFIPasswordFragment extends BaseFragment  {
    String mChosenWifi = "";
    TextView ChooseTitleView, ChooseTitleView2;
    TextView mPWDTextView;
    TextView mSSIDTextView;
    private static String TAG = "WIFIPassword";
    private DialogFragment mDialogFragmentProgress;
    /**
     * Device type and device SSID are never used here, only passed unchanged to both parent
     * activity calls.
     */
    private int mDeviceType = 0;
    private String mDeviceSSID = "";

    /**
     * create new instance of this fragment with parameters
     */
    public static ConfigWIFIPasswordFragment newInstance(String chosenwifi, int devicetype, String SSID) {
        // The keys "name", "device_type" and "device_ssid" must match the ones onCreate reads, or
        // the defaults are used instead.
        ConfigWIFIPasswordFragment fragment = new ConfigWIFIPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", chosenwifi);
        bundle.putInt("device_type", devicetype);
        bundle.putString("device_ssid", SSID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One progress dialog per fragment instance, reused by every LoadingEffect call.
        mDialogFragmentProgress = new DialogFragmentProgress();
        if (getArguments() != null) {
            // With arguments present but no "name" key the field becomes "fail"; with no arguments
            // at all it stays empty.
            mChosenWifi = getArguments().getString("name", "fail");
            mDeviceType = getArguments().getInt("device_type", 0);
            mDeviceSSID = getArguments().getString("device_ssid", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate layout
        View view = inflater.inflate(R.layout.fragment_config_wifi_pwd, null, false);
        ChooseTitleView = view.findViewById(R.id.pwd_title);
        View mConfirm = view.findViewById(R.id.confirm_before);
        ChooseTitleView.setText(getString(R.string.config_wifi_pwd_title));
        mPWDTextView = view.findViewById(R.id.text_wifi_pwd);
        // Theme type 1 selects the plain drawable, and any other value selects the _s variant; the
        // SSID field below uses the same rule.
        mPWDTextView.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_rect_st_theme_bg_white : R.drawable.shape_rect_st_theme_bg_white_s);
        mSSIDTextView = view.findViewById(R.id.text_wifi_ssid);
        mSSIDTextView.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_rect_st_theme_bg_white : R.drawable.shape_rect_st_theme_bg_white_s);
        // Runs after onCreate, so it shows the network passed to newInstance, or "" or "fail" as
        // described above.
        mSSIDTextView.setText(mChosenWifi);
        mSSIDTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device values are passed back so the choose screen can return here with the
                // same device.
                mParentActivity.fragmentWIFIChoose(mDeviceType, mDeviceSSID);
            }
        });
        Log.d("SSID", "SSID >>>>" + AppPreference.getSSID());
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SSID sent is whatever the field holds when confirm is pressed: the chosen
                // network passed in, or one picked from the list that a tap on the field opens.
                mParentActivity.fragmentWIFIConnecting(mSSIDTextView.getText().toString(), mPWDTextView.getText().toString(), mDeviceType, mDeviceSSID);
            }
        });
        return view;
    }

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.config_wifi_title);
    }


    public void LoadingEffect() {
        // getChildFragmentManager needs the fragment attached, so this is only called while it is
        // on screen.
        mDialogFragmentProgress.show(getChildFragmentManager(), "progress");
        Handler handler = new Handler();
        // The dialog closes after a fixed 1000 ms, unless it has gone with the screen already. The
        // handler uses the calling thread's looper, so this must run on a thread that has one.
        handler.postDelayed(() -> {
            if (mDialogFragmentProgress.isAdded())
                mDialogFragmentProgress.dismissAllowingStateLoss();
        }, 1000);
    }


}
