/*
 * Shows the step of adding a device and, when its next text is tapped, looks through nearby Wi-Fi
 * networks for an SSID that passes any of three FormatCheckUtils checks. The device type comes in
 * through newInstance's arguments and is read back in onCreate. When Wi-Fi is enabled, the type is
 * passed on to mParentActivity.fragmentWIFIStart after the scan results are checked. A matching
 * SSID is saved through AppPreference.setSSID, and when Wi-Fi is off only a toast is shown.
 */
package com.prirotor.app.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.utilities.FormatCheckUtils;

import java.util.List;

public class DetectFragment extends BaseFragment {
    private static String DEVICE_PIC_ID = "device_pic_id";
    private static String DEVICE_TYPE = "device_type";
    Toast mToast;
    private int devicePicId = -1;
    /**
     * Device type from the arguments, passed to fragmentWIFIStart; it stays 0 when the fragment
     * was built without arguments.
     */
    private int devicetype = 0;
    private String TAG = "DetectDragment";
    WifiManager wifiManager;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.add_prirotor);
    }


    /**
     * Puts both values in the argument bundle so that onCreate can read them back, also when the
     * system recreates the fragment from its arguments.
     */
    public static DetectFragment newInstance(int devicePicId, int type) {
        DetectFragment fragment = new DetectFragment();
        Bundle args = new Bundle();
        args.putInt(DEVICE_PIC_ID, devicePicId);
        args.putInt(DEVICE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            devicePicId = getArguments().getInt(DEVICE_PIC_ID);
            devicetype = getArguments().getInt(DEVICE_TYPE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        // Inflate the layout for this fragment
        View view = null;
        // The stored display value picks the layout: 301 or more inflates fragment_detect, and 300
        // or less inflates the lower_300 layout.
        if (AppPreference.getDisplay() > 300) {
            view = inflater.inflate(R.layout.fragment_detect, null, false);
        } else {
            view = inflater.inflate(R.layout.fragment_detect_lower_300, null, false);
        }
        TextView textView = view.findViewById(R.id.detect_next);
        /*荷蘭文放大*/
        if (AppPreference.getLanguageType() == 3) {
            // Turns 25 dp into pixels for the side padding; at density 2.0 this gives 50 px on the
            // left and on the right.
            int dp = (int) (25 * this.getContext().getResources().getDisplayMetrics().density);
            textView.setPadding(dp, 0, dp, 0);
        }
        /*Icon*/
        Drawable drawable;
        if (AppPreference.getAppThemeColorType() == 1)
            drawable = ContextCompat.getDrawable(requireContext(), R.drawable.prirotor_demo_icon);
        else drawable = ContextCompat.getDrawable(requireContext(), R.drawable.prirotor_demo_icon_s);
        if (drawable != null) {
            // setCompoundDrawables draws a drawable only inside its bounds, so the bounds must be
            // set first; 30 here is raw pixels, not dp.
            drawable.setBounds(0, 0, 30, 30);
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    wifiManager.startScan();
                    // Takes the list the manager returns and stops at the first SSID that passes a
                    // check; if none passes, the SSID saved earlier in AppPreference stays
                    // unchanged.
                    List<ScanResult> results = wifiManager.getScanResults();
                    String testtext = "有取得" + "\n";
                    for (ScanResult r : results) {
                        testtext += r.SSID + "\n";
                        if (r.SSID != null)
                            if (FormatCheckUtils.isPrirotorVaild(r.SSID) || FormatCheckUtils.isPrirotor2Vaild(r.SSID) || FormatCheckUtils.isPrirotor3Vaild(r.SSID)) {
                                AppPreference.setSSID(r.SSID);
                                Log.d("SSID", "SSID >>>" + r.SSID);
                                break;
                            }
                    }
                    // Runs whether or not a matching SSID was found, with an empty first argument.
                    mParentActivity.fragmentWIFIStart("", devicetype);
                } else {
                    // Cancels the toast from an earlier tap, so repeated taps replace the message
                    // instead of queuing more toasts.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(getContext(), R.string.config_wifi_detect_wifi_disable, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            }
        });
        return view;
    }
}
