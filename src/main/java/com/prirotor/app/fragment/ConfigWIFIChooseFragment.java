/*
 * Lists the Wi-Fi networks the phone can see so the user can pick one for a device being
 * configured. The chosen SSID is passed with the device type and device SSID to the parent's
 * fragmentWIFIPWD. updateWIFI shows a progress dialog and runs startChooseProcess, which requires
 * location to be on, then scans on a background thread and reports back through myHandler. Empty
 * scans are retried once a second up to a limit; the handler then swaps the results into
 * WIFIChoiceAdapter and dismisses the progress dialog. mScanCount and scanResultList are shared
 * between the scan thread and the handler.
 */
package com.prirotor.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.fragment.dialog.DialogFragmentProgress;

import java.util.List;

public class ConfigWIFIChooseFragment extends BaseFragment {
    Toast mToast;

    String mChosenWifi = "";
    private static String TAG = "ConfigWIFIChoose";
    private ListView listView;
    WIFIChoiceAdapter mAdapter;
    WifiManager wifiManager;
    /**
     * Written by the scan thread and read on the handler's thread when message 1 arrives.
     */
    List<ScanResult> scanResultList;
    private int mDeviceType = 0;
    private String mDeviceSSID = "";
    private DialogFragment mDialogFragmentProgress;
    private SwipeRefreshLayout mSwipeWIFIRefreshLayout;
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private static final int OPEN_LOCATION_REQUEST_CODE = 111;
    /**
     * Retries stop once ++mScanCount reaches 10, so there are at most 10 scans, and the list is
     * then shown even if empty.
     */
    private static final int SCAN_MAX_COUNT = 10;
    private int mScanCount = 0;

    /**
     * Packs the device type and SSID into arguments so they survive the fragment being recreated.
     */
    public static ConfigWIFIChooseFragment newInstance(int device_type, String device_ssid) {
        ConfigWIFIChooseFragment fragment = new ConfigWIFIChooseFragment();
        Bundle args = new Bundle();
        args.putInt("device_type", device_type);
        args.putString("device_ssid", device_ssid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogFragmentProgress = new DialogFragmentProgress();

        // Without arguments the defaults of 0 and "" are kept.
        if (getArguments() != null) {
            mDeviceType = getArguments().getInt("device_type", 0);
            mDeviceSSID = getArguments().getString("device_ssid", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config_wifi_connect, null, false);

        listView = view.findViewById(R.id.wifi_list);

        mSwipeWIFIRefreshLayout = view.findViewById(R.id.wifi_refresh_layout);
        mSwipeWIFIRefreshLayout.setDrawingCacheBackgroundColor(0xFFFF0000);
        mSwipeWIFIRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the swipe spinner at once; the progress dialog shown by updateWIFI
                // indicates the scan instead.
                mSwipeWIFIRefreshLayout.setRefreshing(false);
                updateWIFI();
            }
        });

        // Starts with a null list, which getCount treats as zero rows until the first scan
        // delivers results.
        mAdapter = new WIFIChoiceAdapter(getActivity(), null);
        listView.setAdapter(mAdapter);

        // Uses the application context so the WifiManager does not hold the activity.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        updateWIFI();

        return view;
    }

    public class WIFIChoiceAdapter extends BaseAdapter implements ListAdapter{

        private List<ScanResult> detail_list;
        private Activity mActivity;

        public WIFIChoiceAdapter(Activity activity, List<ScanResult> parameter_list) {
            super();
            mActivity = activity;
            detail_list = parameter_list;
        }

        public void swapData(List<ScanResult> parameter_list) {
            detail_list = parameter_list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Covers the time before the first scan result and any null list passed to swapData.
            if(detail_list == null) {
                return 0;
            }
            return detail_list.size();
        }

        @Override
        public Object getItem(int position) {
            return detail_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its theme icons are set once; the holder is stored as the
            // tag below so reused rows skip the lookups.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.listviewrow_wifilist, null);
                viewHolder = new ViewHolder();
                viewHolder.wifiNameView = convertView.findViewById(R.id.wifi_name);
                viewHolder.wifiFrequencyView = convertView.findViewById(R.id.wifi_frequency);
                viewHolder.iconWifi = convertView.findViewById(R.id.wifi1);
                viewHolder.iconWifi.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.wi_fi : R.drawable.wi_fi_s);
                viewHolder.iconLock = convertView.findViewById(R.id.icon_lock);
                viewHolder.iconLock.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_lock : R.drawable.prirotor_lock_s);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.wifiNameView.setText(detail_list.get(position).SSID);
            viewHolder.wifiFrequencyView.setText(String.valueOf(detail_list.get(position).frequency));
            // The listener is replaced on every bind so that a reused row reports its current
            // position, not the one it was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mChosenWifi = detail_list.get(position).SSID;
                    mParentActivity.fragmentWIFIPWD(mChosenWifi, mDeviceType, mDeviceSSID);
                }
            });

            convertView.setTag(viewHolder);
            return convertView;
        }

        public class ViewHolder {
            public TextView wifiNameView;
            public TextView wifiFrequencyView;
            public ImageView iconWifi;
            public ImageView iconLock;
        }
    }

    private void updateWIFI() {
        // Resetting the counter gives each manual refresh the full number of retries.
        mScanCount = 0;
        mDialogFragmentProgress.show(getChildFragmentManager(), "progress");
        startChooseProcess();
    }

    private void startChooseProcess() {
        LocationManager myLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Wi-Fi scan results need location services, so with both the GPS and network providers
        // off the user is sent to the location settings instead of scanning.
        if(!myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Location is off: ask the user to enable it in the settings
            mDialogFragmentProgress.dismissAllowingStateLoss();
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.config_wifi_choose_scanner_hint))
                    .setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Returning from settings reruns the check in onActivityResult
                            // whatever the result code is, so the dialog reappears if location is
                            // still off.
                            startActivityForResult(intent, OPEN_LOCATION_REQUEST_CODE);
                        }
                    }).setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining leaves this screen.
                    getActivity().onBackPressed();
                }
            }).show();
        } else {
            // The scan runs off the main thread; results and UI work go back through myHandler.
            new Thread() // Start new thread
        {
            public void run() {
                    int wifiState = wifiManager.getWifiState();
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            // getScanResults is read right after startScan, so it returns the
                            // latest cached results, which may be empty or come from an earlier
                            // scan.
                            wifiManager.startScan();
                            scanResultList = wifiManager.getScanResults();
                            // For example, with 3 empty reads mScanCount becomes 3 and a retry is
                            // posted after 1000 ms. On the 10th empty read 10 is not below 10, so
                            // message 1 shows the empty list.
                            if ((scanResultList == null || scanResultList.size() < 1) && ++mScanCount < SCAN_MAX_COUNT) {
                                //延遲1秒重新掃描
                                myHandler.sendEmptyMessageDelayed(2, 1000);
                            } else {
                                Message msg = new Message();
                                msg.what = 1;// message ID
                                myHandler.sendMessage(msg);
                            }
                            break;
                        // Any state other than enabled, including enabling, shows the disabled
                        // message and stops here without retrying.
                        default:
                            // Toasts must be shown from the main thread
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mToast != null) {
                                        mToast.cancel();
                                    }
                                    mToast = Toast.makeText(getContext(), R.string.config_wifi_detect_wifi_disable, Toast.LENGTH_SHORT);
                                    mToast.show();
                                    mDialogFragmentProgress.dismissAllowingStateLoss();
                                }
                            });
                            break;
                    }
                }
            }.start();
        }
    }

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.config_wifi_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only returns from the location settings screen restart the process.
        if(requestCode == OPEN_LOCATION_REQUEST_CODE) {
            startChooseProcess();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * which is where these messages run.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Messages arriving after the fragment is detached are dropped, so no adapter or child
            // fragment manager is touched without a host.
            if (!isAdded()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Message 1 delivers the list gathered by the scan thread and ends the
                    // progress dialog.
                    mAdapter.swapData(scanResultList);
                    mDialogFragmentProgress.dismissAllowingStateLoss();
                    break;
                case 2:
                    // Message 2 is a delayed retry; it rechecks location and starts a new scan
                    // thread.
                    startChooseProcess();
                    break;
            }
        }
    };// Create Handler object
}
