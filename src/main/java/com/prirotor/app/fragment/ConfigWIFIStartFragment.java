/*
 * Guides the user onto the device's Wi-Fi hotspot, then hands the SSID, device type and hotspot
 * name to the parent activity's fragmentWIFIPWD step. While resumed, a connectivity receiver is
 * registered, a Wi-Fi scan repeats every 2 seconds, and the current SSID is shown and stored in
 * AppPreference; onPause undoes all three. Below Android 8.0, connectToWifi picks the first
 * scanned network whose SSID contains a hotspot marker, enables only that network, shows a
 * progress dialog and arms a 10-second timeout. The receiver's CONNECTED event or a return from
 * Wi-Fi settings then leads to DetectConnectedWIFI. isClickSearch, ssid_name and mToast are shared
 * across these paths.
 */
package com.prirotor.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.fragment.dialog.DialogFragmentProgress;

import java.util.List;

public class ConfigWIFIStartFragment extends BaseFragment
{
    private static String TAG = "ConfigWIFIStart";
    private static String DEVICE_NAME = "device_name";
    private static String DEVICE_TYPE = "device_type";
    private static int CONNECT_TIMEOUT_TIME = 8000;

    /**
     * onActivityResult matches this code to run DetectConnectedWIFI when the user comes back from
     * Wi-Fi settings. Three dialogs launch settings with it.
     */
    public final static int API_FOR_SELECT_WIFI = 1000; /* 打开WIFI设置页面的请求码 */
    private int deviceType = 0;

    /**
     * Assigned to the newest instance in onCreate; being static, it outlives that instance's view.
     */
    static ConfigWIFIStartFragment configWIFIStartFragment;

    private TextView mSearchWIFIView;

    Handler connectHandler;

    private DialogFragment mDialogFragmentProgress;
    private RelativeLayout ssid_filed;

    /**
     * These are the return codes of isWIFIDetectCorrect. The next-button listener compares against
     * the literals 0, 1 and 2, so those literals must keep matching these values.
     */
    private final int CONNECTING_DETECT_SUCCESS = 0;
    private final int CONNECTING_DETECT_FAIL_NO_WIFI = 1;
    private final int CONNECTING_DETECT_FAIL_ALREADY_USE = 2;

    private NetworkChangeReceiver receiver;
    Handler startScanHandler;
    List<ScanResult> scanResultList;
    WifiManager wifiManager;
    String deviceName;

    Toast mToast;

    ImageView mWIFIPicView;
    TextView mWIFITextView;

    boolean isProcessConnect = false;
    /**
     * Set when connectToWifi starts an attempt; the receiver acts on CONNECTED only while it is
     * true. Success, the Wi-Fi-off result and the timeout clear it; the wrong-network result
     * leaves it set.
     */
    boolean isClickSearch = false;

    /**
     * False between onResume and onPause, and the receiver returns early while it is true. Being
     * static, one value is shared by all instances.
     */
    private static boolean isOut;
    /**
     * Delay in milliseconds before runnable_timeOut fires after connectToWifi arms it.
     */
    private final int CONNECTING_TIME_OUT = 10000; //超时时间
    /**
     * The quoted SSID of the network connectToWifi is about to enable.
     */
    private String TargetSSID = "";
    /**
     * The hotspot name without quotes, written by connectToWifi from the scan result or by
     * isWIFIDetectCorrect from the live connection. It is then passed as the third argument of
     * fragmentWIFIPWD.
     */
    private String ssid_name = "";

    public ConfigWIFIStartFragment() {
    }

    /**
     * onCreate reads both arguments back; if the fragment has no arguments, deviceName stays null
     * and deviceType stays 0.
     */
    public static ConfigWIFIStartFragment newInstance(String deviceName, int deviceType) {
        ConfigWIFIStartFragment fragment = new ConfigWIFIStartFragment();
        Bundle args = new Bundle();
        args.putString(DEVICE_NAME, deviceName);
        args.putInt(DEVICE_TYPE, deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configWIFIStartFragment = this;
        // One progress dialog per fragment, reused across attempts; connectToWifi checks isAdded
        // before showing it so it is not added twice.
        mDialogFragmentProgress = new DialogFragmentProgress();
        if (getArguments() != null) {
            deviceName = getArguments().getString(DEVICE_NAME, "default");
            deviceType = getArguments().getInt(DEVICE_TYPE, 0);
        }

        // Created once here because onResume and onPause register and unregister the same instance
        // each time.
        receiver = new NetworkChangeReceiver();
        startScanHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_config_wifi_start, null, false);
        ssid_filed = view.findViewById(R.id.ssid_filed);
        // A theme type of 1 selects the plain drawable, and any other value selects the "_s"
        // variant; the icon, search button and demo icon below follow the same rule.
        ssid_filed.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_rect_bottom_theme_bg_white:R.drawable.shape_rect_bottom_theme_bg_white_s);

        mWIFITextView = view.findViewById(R.id.wifi_name);
        mWIFIPicView = view.findViewById(R.id.wifi_pic);
        mWIFIPicView.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.wi_fi:R.drawable.wi_fi_s);
        mSearchWIFIView = view.findViewById(R.id.search_wifi);
        mSearchWIFIView.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_rect_st_theme_bg_white_rad_big:R.drawable.shape_rect_st_theme_bg_white_rad_big_s);

        connectHandler = new Handler();

        TextView textView = view.findViewById(R.id.next_before);

        // For language type 3, horizontal padding of 10 dp is converted to pixels and truncated,
        // e.g. density 2.75 gives (int) 27.5 = 27 px on each side.
        if (AppPreference.getLanguageType() == 3) {
            float density = getContext().getResources().getDisplayMetrics().density;
            int paddingInDP = 10;
            int paddingInPixel = (int) (paddingInDP * density);
            textView.setPadding(paddingInPixel, 0, paddingInPixel, 0);
        }

        int drawableId = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_demo_icon : R.drawable.prirotor_demo_icon_s;
        Drawable drawable = ContextCompat.getDrawable(requireContext(), drawableId);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds already set, so they are fixed here at 30
            // by 30 pixels, not scaled by density.
            drawable.setBounds(0, 0, 30, 30);
            textView.setCompoundDrawables(drawable, null, null, null);
        }

        // The application context's WifiManager is used; connectToWifi and isWIFIDetectCorrect
        // fetch it again before use.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch calls isWIFIDetectCorrect again, so the state is read afresh per
                // comparison. Result 0 posts what 3, which messageHandler turns into the password
                // step; 1 and 2 show a toast.
                if (isWIFIDetectCorrect() == 0) {
                    Message message = new Message();
                    message.what = 3;
                    messageHandler.sendMessage(message);
                } else if (isWIFIDetectCorrect() == 1){
                    toastShow(getString(R.string.config_wifi_start_no_wifi));
                } else if (isWIFIDetectCorrect() == 2){
                    toastShow(getString(R.string.config_wifi_start_select_machine_error));
                }
            }
        });

        mSearchWIFIView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either the GPS or the network provider counts as location being on; with both
                // off, the dialog leads to location settings instead of Wi-Fi settings.
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                //判断GPS是否开启，没开启跳转到开启界面
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.config_wifi_start_notice_title)
                        .setMessage(R.string.config_wifi_start_notice)
                        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting settings with the request code routes the user's return
                                // through onActivityResult and its connection check.
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivityForResult(intent, API_FOR_SELECT_WIFI);
                            }
                        }).show();
                } else {
                    new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.config_wifi_start_gps_open_hine))
                        .setMessage(getString(R.string.config_wifi_start_gps_open_message))
                        .setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // This is started without a request code, so coming back from
                                // location settings runs no check; the user taps search again.
                                getActivity().startActivity(intent);
                            }
                        }).setNegativeButton(getString(R.string.action_cancel), null)
                        .show();
                }
            }
        });

        return view;
    }

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.config_wifi_title);
    }


    /**
     * Shows the current SSID with its surrounding quotes removed and stores it in AppPreference,
     * where the password step later reads it. With Wi-Fi off it shows a status text, hides the
     * icon and leaves the stored SSID unchanged.
     */
    private void UpdateUI() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            mWIFITextView.setText(info.getSSID().replace("\"", ""));
            AppPreference.setSSID(info.getSSID().replace("\"", ""));
            mWIFIPicView.setVisibility(View.VISIBLE);
        } else {
            mWIFITextView.setText(getString(R.string.config_wifi_start_no_wifi_status));
            mWIFIPicView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onPause, so each resume registers exactly once.
        getActivity().registerReceiver(receiver, intentFilter);

        isOut = false;

        // Runs the scan at once; the runnable then re-posts itself every 2000 ms until onPause
        // removes it.
        startScanHandler.post(startScanRunnable);

        UpdateUI();
    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);

        isOut = true;

        startScanHandler.removeCallbacks(startScanRunnable);
    }


    /**
     * Each run requests a scan and copies whatever results the system currently holds into
     * scanResultList for connectToWifi. Since startScan completes asynchronously, those results
     * can come from an earlier scan.
     */
    Runnable startScanRunnable = new Runnable() {

        @Override
        public void run() {
            wifiManager.startScan();
            scanResultList = wifiManager.getScanResults();

            startScanHandler.postDelayed(startScanRunnable, 2000);
        }
    };


    public void connectToWifi() {
        // From Android 8.0 on, the connection is left to the user through settings; the branch
        // below switches networks itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android8.0以上让用户手动选择指定WIFI
            doingManualChooseWifi();
        } else {
            WifiConfiguration tempConfig;
            int networkId = -1;
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {
                if (mToast != null)
                    mToast.cancel();

                mToast = Toast.makeText(getContext(), R.string.connect_start_error_open_wifi, Toast.LENGTH_SHORT);
                mToast.show();
                return;
            }

            // A null list is treated like Wi-Fi being off and ends the attempt with the same
            // toast.
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            if (existingConfigs == null) {
                if (mToast != null)
                    mToast.cancel();

                mToast = Toast.makeText(getContext(), R.string.connect_start_error_open_wifi, Toast.LENGTH_SHORT);
                mToast.show();
                return;
            }

            WifiConfiguration existingConfig;

            // The first result whose SSID contains any of the five markers wins and the loop
            // breaks. Matching is by substring anywhere in the name, e.g. "MY-S-F" matches "S-F".
            for (ScanResult scanResult : scanResultList) {
                if (scanResult.SSID != null && (scanResult.SSID.contains(CONNECTING_WIFI_FAT) || scanResult.SSID.contains(CONNECTING_WIFI_FLAT) || scanResult.SSID.contains(CONNECTING_WIFI_FLAT2)
                        || scanResult.SSID.contains(CONNECTING_WIFI_FLAT3) || scanResult.SSID.contains(CONNECTING_WIFI_FLAT4))) {

                    // A saved configuration is reused with its own networkId. Otherwise an open
                    // network with no key management is added, with the SSID wrapped in quotes as
                    // WifiConfiguration expects.
                    existingConfig = wifiIsExist(scanResult.SSID);
                    if (existingConfig == null) {
                        tempConfig = new WifiConfiguration();
                        ssid_name = scanResult.SSID.replace("\"", "");
                        tempConfig.SSID = String.format("\"%s\"", scanResult.SSID);
                        tempConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                        // addNetwork returns -1 on failure, which leads to the not-found toast
                        // below.
                        networkId = wifiManager.addNetwork(tempConfig);
                        TargetSSID = tempConfig.SSID;
                    } else {
                        networkId = existingConfig.networkId;
                        TargetSSID = existingConfig.SSID;
                    }
                    break;
                }
            }

            // networkId stays -1 when no scanned SSID carries a marker or the network could not be
            // added.
            if (networkId == -1) {
                toastShow(getString(R.string.config_wifi_start_no_fund));
                return;
            }
            isClickSearch = true;

            if (!mDialogFragmentProgress.isAdded())
                mDialogFragmentProgress.show(getChildFragmentManager(), "mDialogFragmentProgress");

            // The timeout is armed before switching networks; DetectConnectedWIFI removes it on
            // the success and Wi-Fi-off results.
            connectHandler.postDelayed(runnable_timeOut, CONNECTING_TIME_OUT);

            // Wi-Fi is turned on and the current link dropped first, so the next CONNECTED
            // broadcast comes from the switch below.
            wifiManager.setWifiEnabled(true);
            wifiManager.disconnect();

            // Every saved network except the target is disabled, and stays saved, before enabling it.
            for (WifiConfiguration wifiConfig : existingConfigs) {
                if (wifiConfig.networkId != networkId) {
                    wifiManager.disableNetwork(wifiConfig.networkId);
                }
            }

            // Passing true asks the system to disable others and attempt this network, which
            // produces the CONNECTED broadcast the receiver waits for.
            wifiManager.enableNetwork(networkId, true);
        }
    }

    /**
     * Chooses the next step from the live connection. On success it clears the pending flag and
     * timer and opens the password step with the SSID stored in AppPreference. If Wi-Fi is off it
     * shows a toast. On a wrong network it shows a dialog that cannot be cancelled, offering
     * settings or leaving this screen.
     */
    public void DetectConnectedWIFI() {
        int status = isWIFIDetectCorrect();
        if (status == CONNECTING_DETECT_SUCCESS) {
            isClickSearch = false;
            connectHandler.removeCallbacks(runnable_timeOut);

            String SSID = AppPreference.getSSID();
            mParentActivity.fragmentWIFIPWD(SSID, deviceType, ssid_name);

        } else if (status == CONNECTING_DETECT_FAIL_NO_WIFI) {
            toastShow(getString(R.string.config_wifi_connect_mechine_error1));

            connectHandler.removeCallbacks(runnable_timeOut);
            isClickSearch = false;
        } else if (status == CONNECTING_DETECT_FAIL_ALREADY_USE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.config_wifi_connect_mechine_error2));
            builder.setMessage(getString(R.string.config_wifi_connect_mechine_error3))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.action_setting), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(intent, API_FOR_SELECT_WIFI);
                        }
                    })
                    .setNegativeButton(getString(R.string.action_return), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getFragmentManager().popBackStack();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * 判断连接的wifi @return: 0 表示已连接设备热点 1.表示WIFI未开启 2.表示连接的不是设备热点
     */
    private int isWIFIDetectCorrect() {
        // Markers are matched by contains against the quoted SSID, so the quotes do not affect the
        // match. A success also updates ssid_name. An enabled radio reporting an SSID without any
        // marker yields 2.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            if (info.getSSID().contains(CONNECTING_WIFI_FAT) || info.getSSID().contains(CONNECTING_WIFI_FLAT) || info.getSSID().contains(CONNECTING_WIFI_FLAT2)
                    || info.getSSID().contains(CONNECTING_WIFI_FLAT3) || info.getSSID().contains(CONNECTING_WIFI_FLAT4)) {
                ssid_name = info.getSSID().replace("\"", "");
                return CONNECTING_DETECT_SUCCESS;
            } else {
                return CONNECTING_DETECT_FAIL_ALREADY_USE;
            }
        } else {
            return CONNECTING_DETECT_FAIL_NO_WIFI;
        }
    }

    /**
     * Cancels the previous toast so a new message replaces it at once instead of queuing; mToast
     * is shared with the other toast sites.
     */
    private void toastShow(String strToast) {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(getContext(), strToast, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Linear search returning the first saved configuration whose SSID contains the given text, or
     * null. Saved SSIDs are quoted, so unquoted input still matches, e.g. X is found inside "X"
     * with quotes.
     */
    public WifiConfiguration wifiIsExist(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            if (config.SSID.contains(ssid)) {
                return config;
            }
        }
        return null;
    }

    /**
     * 适用于Android8.0及以上
     */
    private void doingManualChooseWifi() {
        // If not yet on the hotspot, the user is sent to Wi-Fi settings with the request code. If
        // already on it, confirming runs DetectConnectedWIFI directly.
        if (isWIFIDetectCorrect() != CONNECTING_DETECT_SUCCESS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.config_wifi_connect_android8_hint));
            builder.setMessage(getString(R.string.config_wifi_connect_android8_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.action_setting), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(intent, API_FOR_SELECT_WIFI);
                        }
                    })
                    .setNegativeButton(getString(R.string.action_return), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // close dialog
                        }
                    });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.config_wifi_connect_select_ok));
            builder.setMessage(getString(R.string.config_wifi_connect_select_ok_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.action_go_to), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            DetectConnectedWIFI();
                        }
                    })
                    .setNegativeButton(getString(R.string.action_return), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getFragmentManager().popBackStack();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * resultCode and data are not examined, so any return from settings launched with this code
     * triggers the check, even after backing out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == API_FOR_SELECT_WIFI) {
            DetectConnectedWIFI();
        }
    }

    /**
     * Fires CONNECTING_TIME_OUT after connectToWifi arms it. Clearing isClickSearch makes later
     * CONNECTED broadcasts be ignored; it then closes the progress dialog and shows a timeout
     * toast.
     */
    Runnable runnable_timeOut = new Runnable() {
        @Override
        public void run() {
            // The timer can fire after the fragment is detached, when getContext() is null.
            if (!isAdded()) {
                return;
            }
            isClickSearch = false;
            // The state-loss variant lets the dialog close even if this runs after the fragment's
            // state was saved.
            mDialogFragmentProgress.dismissAllowingStateLoss();

            if (mToast != null)
                mToast.cancel();

            mToast = Toast.makeText(getContext(), R.string.config_wifi_process_logining_idle_long, Toast.LENGTH_SHORT);
            mToast.show();
        }
    };

    /**
     * Built as a field during construction, so it uses the looper of the thread that creates the
     * fragment. The isAdded guard drops messages after detach. The next-button listener posts what
     * 3; case 2 opens the connecting step with empty strings.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (!isAdded()) {
                return;
            }

            switch(msg.what) {
                case 0:
                {
                    isProcessConnect = false;
                    if (mToast != null)
                        mToast.cancel();

                    mToast = Toast.makeText(getContext(), R.string.config_wifi_process_cloud_fail4, Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;
                case 1:
                {
                    isProcessConnect = false;
                    if (mToast != null)
                        mToast.cancel();

                    mToast = Toast.makeText(getContext(), R.string.config_wifi_process_logining_wrong_devices, Toast.LENGTH_SHORT);
                    mToast.show();
                }
                break;
                case 2:
                {
                    isProcessConnect = false;
                    mParentActivity.fragmentWIFIConnecting("", "", deviceType, "");
                }
                break;
                case 3:
                {
                    isProcessConnect = false;
                    mParentActivity.fragmentWIFIPWD(AppPreference.getSSID(), deviceType, ssid_name);
                }
                break;
            }
        }
    };

    /**
     * Listens for connectivity changes. Only CONNECTED does anything, and only while an attempt
     * from connectToWifi is pending; every other state falls through unchanged.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取联网状态的NetworkInfo对象
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Broadcasts that still arrive once onPause has run are ignored here.
            if (isOut)
                return;

            switch (networkInfo.getState()) {
                case CONNECTED:
                    if (isClickSearch)
                    {
                        // The progress dialog closes whatever DetectConnectedWIFI decides. Any
                        // network reaching CONNECTED leads here, and the marker check there sorts
                        // out which one it was.
                        mDialogFragmentProgress.dismissAllowingStateLoss();
                        DetectConnectedWIFI();
                    }
                    break;
                case DISCONNECTED:
                    break;
                case CONNECTING:
                    break;
                case DISCONNECTING:
                    break;
                case SUSPENDED:
                    break;
                case UNKNOWN:
                    break;
            }
        }
    }

    /**
     * SSID markers for the device hotspot, matched by substring in connectToWifi and
     * isWIFIDetectCorrect, e.g. a name containing "FLAT_" anywhere counts.
     */
    public static final String CONNECTING_WIFI_FAT = "SB-FAT";
    public static final String CONNECTING_WIFI_FLAT = "S-F";
    public static final String CONNECTING_WIFI_FLAT2 = "SB-FLAT";
    public static final String CONNECTING_WIFI_FLAT3 = "Prirotor FLAT";
    public static final String CONNECTING_WIFI_FLAT4 = "FLAT_";
    public static final String CONNECTING_WIFI_FLAT5 = "FLT1_";
}
