/*
 * Provisions a device onto a Wi-Fi network and then registers it with a cloud API. A background
 * thread scans for the device's access point. It then opens a TCP socket to a fixed address and
 * sends an "apply" line with the target SSID and password, and switches the phone to that network.
 * A supplicant-state receiver sees the join complete and starts polling the server until the
 * device reports a recent modify time. After that the device is registered, inherited or
 * recovered, and its time zone is pushed. Threads and network callbacks never touch views; they
 * post integer codes to messageHandler, and the shared mSendStatus field decides which of them may
 * act.
 */
package com.prirotor.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.fragment.dialog.DialogFragmentDeviceInherit;
import com.prirotor.app.utilities.CryptUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link ConfigWIFIConnectingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConfigWIFIConnectingFragment extends BaseFragment {

  /**
   * Values of mSendStatus. It is STATUS_INIT until the socket thread sends credentials, then
   * STATUS_SENDING_CHECK_PWD until the receiver sees COMPLETED (becomes SUCCESS) or an
   * authentication error (becomes FAIL). The polling give-up path also sets FAIL.
   * STATUS_CONNECTING_SERVER_FAIL goes into mStatus, not mSendStatus.
   */
  private static final int STATUS_INIT = 0;
  private static final int STATUS_SENDING_CHECK_PWD = 1;
  private static final int STATUS_SENDING_CHECK_PWD_SUCCESS = 2;
  private static final int STATUS_SENDING_CHECK_PWD_FAIL = 3;
  private static final int STATUS_CONNECTING_SERVER_FAIL = 4;
  WifiManager mWifiManager;
  TextView StatusView;
  View WIFISuccessLayout;
  View WIFIFailLayout;
  View WIFIStatusLayout;
  TextView WIFIStatus;
  ImageView WIFIStatusImage;
  TextView WIFIStatusValue;
  View CloudStatusLayout;
  ImageView CloudStatusImage;
  TextView SuccessView;
  TextView WIFIFailView;
  TextView WIFIFailContentView;
  SpinKitView spinView;
  /**
   * Created in onCreate on the main thread. It schedules checkServer_runnable for the first poll
   * and for every retry, so each poll starts on the main thread and a later post never overlaps a
   * running one.
   */
  Handler connectHandler;
  private static String TAG = "ConfigWIFIConnecting";
  /**
   * Counts polls issued by checkServerForDevice. It is reset to 0 only when it reaches
   * CHECK_MAX_COUNT, so a later polling chain in the same fragment starts from wherever it
   * stopped.
   */
  private int check_count = 0;
  private static int counter = 0;
  PrintWriter out;
  private NetworkChangeReceiver changeReceiver;
  private int mStatus = -1;
  private String mAP_LocalIP = "";
  /**
   * Overwritten in getOriginalWifi with the SSID the phone is on when the screen starts, with its
   * quotes stripped, e.g. "\"Lab\"" becomes Lab. It is sent as device_name on registration.
   */
  String mAddDevice = "DefaultDevice";
  private int mDeviceType = 0;
  private String mDeviceSSID = "";
  int mSendStatus = STATUS_INIT;
  /**
   * tmp_connect_netId holds the id returned by addNetwork when no saved configuration matched the
   * target SSID. It is removed again on failure and after a successful time zone update.
   * real_connect_netId holds the id of a saved configuration with the same quoted SSID, or -1 when
   * none matched.
   */
  int tmp_connect_netId = -1;
  int real_connect_netId = -1;
  private IRestfulServiceProvider mRestfulServiceProvider;
  private Socket socket = null;
  String stock_ssid;
  String stock_password;
  /**
   * Filled from the last completed scan by the socket thread; only read there.
   */
  List<ScanResult> scanResultlists;
  /**
   * BSSID of the first scan result whose SSID equals mDeviceSSID. With colons removed and
   * upper-cased it becomes device_id in every request, e.g. aa:bb:cc:00:11:22 becomes
   * AABBCC001122.
   */
  String stock_mac;
  /**
   * Capabilities string of the scan result named mDevice. connectToWifiCheckPWD chooses WPA, WEP
   * or open settings by substring search in it.
   */
  String mSecurityType;
  String mPWD;
  String mMessageToast = "";
  String target_ssid;
  String target_pwd;
  String mDevice;
  int TryCount = 0;
  /**
   * Network id the phone was using when the socket thread ran. Failure paths re-enable it, and it
   * is removed once polling succeeds.
   */
  int machine_netid = -1;

  /**
   * Built with the no-argument Handler constructor during field initialisation, so it runs on the
   * looper of the thread creating the fragment. Codes: 1 is success; 2, 7 and 11 show progress; 3,
   * 8 and 9 show the full failure page; 4, 5, 6 and 10 show a cloud failure with retry; 12 means
   * the socket stage ran out of attempts.
   */
  private Handler messageHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      // Network callbacks and delayed runnables can deliver messages after the fragment has left
      // its activity. Returning here avoids getString and mParentActivity calls without a host.
      if (!isAdded()) return;
      Log.d(TAG, "handleMessage: " + msg.what);
      switch (msg.what) {

        // Code 1 follows a successful registration, inheritance or recovery. It stops the spinner,
        // shows a check on the cloud row, and swaps in a confirm button that resets the run status
        // before returning to the top page.
        case 1:
          mParentActivity.setAppRunStatus(2);
          WIFIStatus.setText(getString(R.string.config_wifi_process_connect));
          WIFIStatusImage.setVisibility(View.VISIBLE);
          spinView.setVisibility(View.GONE);
          SuccessView.setVisibility(View.VISIBLE);
          SuccessView.setText(getString(R.string.action_confirm));
          SuccessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mParentActivity.setAppRunStatus(0);
              mParentActivity.getBackToTop();
            }
          });
          StatusView.setText(R.string.config_wifi_process_cloud_sucess);
          CloudStatusLayout.setVisibility(View.VISIBLE);
          CloudStatusImage.setImageResource(R.drawable.check);
          break;
        // Both codes show the spinner with the cloud text. Code 2 is sent when polling succeeds
        // and by the retry button of codes 4 to 6; code 7 is sent by addDevice when it starts.
        case 2:
        case 7:
          WIFIStatusImage.setVisibility(View.GONE);
          spinView.setVisibility(View.VISIBLE);
          SuccessView.setVisibility(View.GONE);
          CloudStatusLayout.setVisibility(View.GONE);
          WIFIStatusValue.setText(mDevice);
          WIFIStatusLayout.setVisibility(View.VISIBLE);
          StatusView.setText(R.string.config_wifi_process_cloud);
          break;
        // For code 3 (polling gave up or authentication failed) and code 9, confirm restarts
        // detection through fragmentDetect with the same device type.
        case 3:
        case 8:
        case 9:
          mParentActivity.setAppRunStatus(0);
          if (msg.what == 3) {
            WIFIFailContentView.setText(getString(R.string.config_wifi_process_logining_error));
            WIFIFailView.setText(getString(R.string.action_confirm));
            WIFIFailView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                mParentActivity.fragmentDetect(0, mDeviceType);
              }
            });
          } else if (msg.what == 9) {
            WIFIFailContentView.setText(getString(R.string.config_wifi_process_logining_error));
            WIFIFailView.setText(getString(R.string.action_confirm));
            WIFIFailView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                mParentActivity.fragmentDetect(0, mDeviceType);
              }
            });
          } else if (msg.what == 8) {
            WIFIFailContentView.setText(getString(R.string.config_wifi_process_cloud_fail4));
            WIFIFailView.setText(getString(R.string.config_wifi_process_logining_error2_success));
            WIFIFailView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The code 8 retry only clears TryCount and mMessageToast and swaps the layouts
                // back; it starts no request, so the progress page stays until another message
                // arrives.
                TryCount = 0;
                mMessageToast = "";
                mParentActivity.setAppRunStatus(1);
                WIFISuccessLayout.setVisibility(View.VISIBLE);
                WIFIFailLayout.setVisibility(View.GONE);
              }
            });
          }
          // Runs for all three codes after the button is set: the progress layout is hidden and
          // the failure layout shown.
          WIFISuccessLayout.setVisibility(View.GONE);
          WIFIFailLayout.setVisibility(View.VISIBLE);
          break;

        // Registration failures. Code 4 comes from server code 0001, code 5 from a request error,
        // and code 6 from a null, unsuccessful or undecodable response. Each picks its own status
        // text below.
        case 4:
        case 5:
        case 6:
          mParentActivity.setAppRunStatus(0);
          mStatus = STATUS_CONNECTING_SERVER_FAIL;
          WIFIStatus.setText(getString(R.string.config_wifi_process_connect));
          WIFIStatusImage.setVisibility(View.VISIBLE);
          spinView.setVisibility(View.GONE);
          SuccessView.setVisibility(View.VISIBLE);
          SuccessView.setText(getString(R.string.config_wifi_process_logining_error2_success));
          // Retry first posts code 2 so the spinner reappears. After 10 s it runs addDevice again,
          // but only if Wi-Fi is enabled at click time; otherwise the spinner stays with nothing
          // pending.
          SuccessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mParentActivity.setAppRunStatus(1);
              Message msg1 = new Message();
              msg1.what = 2;
              messageHandler.sendMessage(msg1);

              if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                  public void run() {
                    addDevice();
                  }
                }, 10000);
              }
            }
          });
          if (msg.what == 4) {
            StatusView.setText(R.string.config_wifi_process_cloud_fail);
          } else if (msg.what == 5) {
            StatusView.setText(R.string.config_wifi_process_cloud_fail2);
          } else if (msg.what == 6) {
            StatusView.setText(R.string.config_wifi_process_cloud_fail3);
          }
          CloudStatusLayout.setVisibility(View.VISIBLE);
          CloudStatusImage.setImageResource(R.drawable.error);
          break;
        // Same screen as codes 4 to 6, but its retry shows code 11 and polls the server again
        // after 2 s instead of re-registering.
        case 10:
          mParentActivity.setAppRunStatus(0);
          mStatus = STATUS_CONNECTING_SERVER_FAIL;
          WIFIStatus.setText(getString(R.string.config_wifi_process_connect));
          WIFIStatusImage.setVisibility(View.VISIBLE);
          spinView.setVisibility(View.GONE);
          SuccessView.setVisibility(View.VISIBLE);
          SuccessView.setText(getString(R.string.config_wifi_process_logining_error2_success));
          SuccessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mParentActivity.setAppRunStatus(1);
              Message msg1 = new Message();
              msg1.what = 11;
              messageHandler.sendMessage(msg1);

              if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                  public void run() {
                    checkServerForDevice();
                  }
                }, 2000);
              }
            }
          });
          StatusView.setText(R.string.config_wifi_process_cloud_fail2);
          CloudStatusLayout.setVisibility(View.VISIBLE);
          CloudStatusImage.setImageResource(R.drawable.error);
          break;
        case 11:
          WIFIStatusImage.setVisibility(View.GONE);
          spinView.setVisibility(View.VISIBLE);
          SuccessView.setVisibility(View.GONE);
          CloudStatusLayout.setVisibility(View.GONE);
          WIFIStatusValue.setText(mDevice);
          WIFIStatusLayout.setVisibility(View.VISIBLE);
          StatusView.setText(R.string.config_wifi_process_check);
          break;
        // Code 12 is sent by the socket thread after more than 30 attempts. Confirm sends the user
        // back to detection.
        case 12:
          mParentActivity.setAppRunStatus(0);
          spinView.setVisibility(View.GONE);
          SuccessView.setText(R.string.action_confirm);
          SuccessView.setVisibility(View.VISIBLE);
          SuccessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mParentActivity.fragmentDetect(0, mDeviceType);

            }
          });
          StatusView.setText(R.string.config_phone_to_machine_error);
          break;
      }
    }
  };
  /**
   * Incremented at the start of every run of thread_set_wifi2. Once it passes 30, the next failure
   * sends code 12 instead of another attempt.
   */
  int socketConnectCount = 0;
  /**
   * The socket stage. Each attempt after the first wraps this object in a new Thread, because a
   * Thread can be started only once. Scan and socket retries share socketConnectCount.
   */
  Thread thread_set_wifi2 = new Thread() {

    @Override
    public void run() {
      socketConnectCount++;
      // Captured before any network change, so the give-up paths can put the phone back on the
      // network it started from.
      machine_netid = mWifiManager.getConnectionInfo().getNetworkId();
      Log.d(TAG, "on thread_set_wifi2,machine_netid >>" + machine_netid);
      // startScan is asynchronous and getScanResults returns the last completed scan. That is why
      // a missing match leads to a retry one second later rather than a failure.
      mWifiManager.startScan();
      scanResultlists = mWifiManager.getScanResults();
      for (ScanResult result : scanResultlists) {
        if (result.SSID.equals(mDeviceSSID)) {
          // The isEmpty guards keep the first match; the fields persist, so a value found on an
          // earlier attempt is never replaced.
          if (TextUtils.isEmpty(stock_mac)) stock_mac = result.BSSID;
        }
        if (result.SSID.equals(mDevice)) {
          if (TextUtils.isEmpty(mSecurityType)) mSecurityType = result.capabilities;
        }
      }

      // Both the device BSSID and the target's security type are needed: the first for device_id,
      // the second for connectToWifiCheckPWD.
      if (!TextUtils.isEmpty(stock_mac) && !TextUtils.isEmpty(mSecurityType)) {

        try {
          // A fixed address on port 80. A one-second pause comes before the 10-second connect
          // timeout.
          InetAddress serverAddr = InetAddress.getByName("192.168.1.1");
          InetSocketAddress remoteAddr = new InetSocketAddress(serverAddr, 80);
          counter++;
          socket = new Socket();
          if (socket != null) {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            socket.connect(remoteAddr, 10 * 1000);
          }
          out = new PrintWriter(new BufferedWriter(
              new OutputStreamWriter(socket.getOutputStream())), true);
          // One line with autoflush. For example, SSID Home and password abc give
          // "apply,Home,2,abc,".
          out.println("apply,"
              + stock_ssid + ","
              + 2 + ","
              + stock_password + ",");
          // Toasts must be shown on the UI thread; this runs on the socket thread.
          getActivity().runOnUiThread(new Runnable() {
            public void run() {

              Toast.makeText(getContext(), getString(R.string.waitconnecting), Toast.LENGTH_SHORT).show();
            }
          });
          // The status must be set before the network switch so the receiver links the next
          // COMPLETED or authentication error to this attempt.
          mSendStatus = STATUS_SENDING_CHECK_PWD;
          target_ssid = stock_ssid;
          target_pwd = stock_password;
          connectToWifiCheckPWD();
        } catch (IOException e) {
          e.printStackTrace();
          // A connect or write failure retries at once, with no delay, on the same 30-attempt
          // budget.
          if (socketConnectCount <= 30) {
            new Thread(thread_set_wifi2).start();
          } else {
            Message msg = new Message();
            msg.what = 12;
            messageHandler.sendMessage(msg);
          }
        }
      } else if (socketConnectCount <= 30 && isAdded()) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        new Thread(thread_set_wifi2).start();
      } else {
        Message msg = new Message();
        msg.what = 12;
        messageHandler.sendMessage(msg);
      }
    }
  };
  /**
   * Polling budget: up to 10 requests. Each retry is posted 4 s after the previous response, and
   * the first poll comes 10 s after COMPLETED. The give-up call therefore comes roughly 50 s plus
   * request time after joining.
   */
  private final int CHECK_MAX_COUNT = 10; //連接server的次數
  private final int CHECK__COUNT_PERIOD = 4 * 1000; //間隔時間四秒
  /**
   * A single shared Runnable, posted again for every retry of checkServerForDevice.
   */
  Runnable checkServer_runnable = new Runnable() {
    @Override
    public void run() {
      checkServerForDevice();
    }
  };

  public ConfigWIFIConnectingFragment() {

  }

  /**
   * Packs the target SSID, password, device type and device access point SSID into arguments;
   * onCreate reads them back with defaults.
   */
  public static ConfigWIFIConnectingFragment newInstance(String device, String pwd, int type, String deviceSSID) {
    ConfigWIFIConnectingFragment fragment = new ConfigWIFIConnectingFragment();
    Bundle args = new Bundle();
    args.putString("name", device);
    args.putString("pwd", pwd);
    args.putInt("device_type", type);
    args.putString("device_ssid", deviceSSID);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A missing "name" becomes "fail"; missing strings otherwise become empty and the type
      // becomes 0.
      mDevice = getArguments().getString("name", "fail");
      mPWD = getArguments().getString("pwd", "");
      mDeviceType = getArguments().getInt("device_type", 0);
      mDeviceSSID = getArguments().getString("device_ssid", "");
    }
    mRestfulServiceProvider = Application.getRestfulService();
    changeReceiver = new NetworkChangeReceiver();
    // Uses the application context for WifiManager. A scan starts here, ahead of the socket
    // thread, which only reads results.
    mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    mWifiManager.startScan();
    connectHandler = new Handler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.fragment_config_wifi_connecting, null, false);
    StatusView = view.findViewById(R.id.status_text);
    WIFISuccessLayout = view.findViewById(R.id.config_connecting);
    WIFIFailLayout = view.findViewById(R.id.config_connecting_fail);
    WIFIStatusLayout = view.findViewById(R.id.wifi_status);
    WIFIStatus = view.findViewById(R.id.connect1_status);
    WIFIStatusImage = view.findViewById(R.id.wifi_show_image);
    // Theme type 1 selects the check icon and primary color; any other value selects the pink
    // variants.
    WIFIStatusImage.setImageResource((AppPreference.getAppThemeColorType() == 1) ? R.drawable.check : R.drawable.check_s);
    WIFIStatusValue = view.findViewById(R.id.connect_status_value);
    CloudStatusLayout = view.findViewById(R.id.cloud_status);
    CloudStatusImage = view.findViewById(R.id.cloud_show_image);
    spinView = view.findViewById(R.id.spin_kit);
    spinView.setColor((AppPreference.getAppThemeColorType() == 1) ? R.color.colorPrimary : R.color.colorPinkPrimary);
    SuccessView = view.findViewById(R.id.success_confirm);
    // Default confirm action; messageHandler replaces this listener for most outcomes.
    SuccessView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //連網成功按確定返回最上層頁面
        mParentActivity.getBackToTop();

      }
    });
    WIFIFailView = view.findViewById(R.id.fail_confirm);
    WIFIFailContentView = view.findViewById(R.id.fail_text);


    // Provisioning starts as soon as the view is built, so each recreation of the view starts the
    // whole flow again.
    startGetWifi();

    return view;
  }

  /**
   * Sets the run status to busy and checks Wi-Fi. If it is enabled the socket stage starts;
   * otherwise a failure page offers a retry that calls this method again after 1.5 s.
   */
  private void startGetWifi() {
    mParentActivity.setAppRunStatus(1);
    int status = getOriginalWifi();
    if (status == 0) {
      startProcess();
    } else if (status == 1) {
      mParentActivity.setAppRunStatus(0);
      WIFIFailContentView.setText(getString(R.string.config_wifi_process_logining_error2));
      WIFISuccessLayout.setVisibility(View.GONE);
      WIFIFailLayout.setVisibility(View.VISIBLE);
      WIFIFailView.setText(getString(R.string.config_wifi_process_re_confirm));
      WIFIFailView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mParentActivity.setAppRunStatus(1);
          WIFISuccessLayout.setVisibility(View.VISIBLE);
          WIFIFailLayout.setVisibility(View.GONE);
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            public void run() {
              startGetWifi();
            }
          }, 1500);
        }
      });
    } else if (status == 2) {
      mParentActivity.setAppRunStatus(0);
      WIFIFailContentView.setText(getString(R.string.config_wifi_process_logining_error3));
      WIFISuccessLayout.setVisibility(View.GONE);
      WIFIFailLayout.setVisibility(View.VISIBLE);
      WIFIFailView.setText(getString(R.string.config_wifi_process_re_confirm));
      WIFIFailView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mParentActivity.setAppRunStatus(1);
          WIFISuccessLayout.setVisibility(View.VISIBLE);
          WIFIFailLayout.setVisibility(View.GONE);
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            public void run() {
              startGetWifi();
            }
          }, 1500);
        }
      });
    }
  }

  public void startProcess() {
    connectToWifiByApp(mDevice, mPWD);

  }


  /**
   * Returns 0 with Wi-Fi enabled, recording the current SSID into mAddDevice; returns 1 otherwise.
   */
  public int getOriginalWifi() {

    if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
      mAddDevice = mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * True only for 10, 26 or 58 characters that are all hex digits in either case. "0123456789"
   * passes, "01234" fails on length, "012345678g" fails on the g.
   */
  private static boolean isHexWepKey(String s) {
    if (s == null) {
      return false;
    }
    int len = s.length();
    if ((len != 10) // 40 bit WEP key
        && (len != 26) // 104 bit WEP key
        && (len != 58)) // 232 bit WEP key
    {
      return false;
    }
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);
      if (((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F'))) {
        continue;
      }
      return false;
    }

    return true;
  }

  /**
   * Switches the phone to the target network. Every saved network is disabled first so the phone
   * can only join the one enabled here. A saved configuration with the same SSID is reused;
   * otherwise a new one is built from mSecurityType. Always returns true.
   */
  public boolean connectToWifiCheckPWD() {
    String networkSSID = target_ssid;
    String networkPass = target_pwd;

    WifiConfiguration conf = new WifiConfiguration();
    // WifiConfiguration expects the SSID in double quotes, and saved entries are compared in that
    // quoted form.
    conf.SSID = String.format("\"%s\"", networkSSID);

    List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
    for (WifiConfiguration existingConfig : existingConfigs) {
      mWifiManager.disableNetwork(existingConfig.networkId);
      if (existingConfig.SSID != null) {
        if (existingConfig.SSID.equals(conf.SSID)) {
          real_connect_netId = existingConfig.networkId;
        }
      }
    }
    // real_connect_netId is a field and is not reset here, so a match found by an earlier call
    // keeps the saved entry in use.
    if (real_connect_netId == -1) {
      // Any capabilities string containing WPA (WPA2 included), such as "[WPA2-PSK-CCMP][ESS]",
      // gets a PSK setup; the passphrase is quoted as ASCII.
      if (mSecurityType.contains("WPA2") || mSecurityType.contains("WPA")) {
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.preSharedKey = "\"" + networkPass + "\"";
      } else {
        // For WEP, keys that are exactly hex of a valid length go in raw and anything else is
        // quoted as an ASCII key.
        if (mSecurityType.contains("WEP")) {
          conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
          conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
          conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
          conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
          conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
          conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
          conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
          conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
          conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
          if (isHexWepKey(networkPass)) conf.wepKeys[0] = networkPass;
          else conf.wepKeys[0] = "\"".concat(networkPass).concat("\"");
          conf.wepTxKeyIndex = 0;
        } else {
          conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
          conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
          conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
          conf.allowedAuthAlgorithms.clear();
          conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
          conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
          conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
          conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
          conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
          conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        }
      }

      // The new id is kept in tmp_connect_netId so failure handling and updateTimeZone can remove
      // it later.
      tmp_connect_netId = mWifiManager.addNetwork(conf);
      mWifiManager.enableNetwork(tmp_connect_netId, true);
    } else {
      mWifiManager.enableNetwork(real_connect_netId, true);
    }

    return true;
  }


  @Override
  protected String onCreatePageTitle() {
    return getString(R.string.config_wifi_title);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The receiver is registered only while resumed. Supplicant events during a pause are missed,
    // including a COMPLETED that would start polling.
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    getActivity().registerReceiver(changeReceiver, filter);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Balanced with onResume; unregistering a receiver that is not registered throws
    // IllegalArgumentException.
    getActivity().unregisterReceiver(changeReceiver);
  }

  /**
   * Registers the device: shows code 7, then posts an encrypted devices_inherit request. The
   * response is turned into handler codes, and the code 0002 branch may hand off to recovery or
   * inheritance.
   */
  private void addDevice() {
    Message msg1 = new Message();
    msg1.what = 7;
    messageHandler.sendMessage(msg1);
    String langCode = "en";
    // Language type 0 maps to an empty code and 1 to 4 map to cn, en, nl and jp; any other value
    // keeps "en".
    switch (AppPreference.getLanguageType()) {
      case 0:
        langCode = "";
        break;
      case 1:
        langCode = "cn";
        break;
      case 2:
        langCode = "en";
        break;
      case 3:
        langCode = "nl";
        break;
      case 4:
        langCode = "jp";
        break;
    }

    Map<String, String> map = new HashMap<String, String>();
    JSONObject params = new JSONObject();
    try {
      params.put("api", "devices");
      params.put("formaction", "devices_inherit");
      params.put("type", AppPreference.getLoginType());
      params.put("email", AppPreference.getMail());
      params.put("phone", AppPreference.getPhone());
      params.put("country_code", AppPreference.getCountryCode());
      params.put("openid", AppPreference.getOpenId());
      params.put("device_id", stock_mac.replace(":", "").toUpperCase());
      params.put("permission", "0");
      params.put("device_name", mAddDevice); //設備的名稱
      params.put("device_ip", mAP_LocalIP); //區域連絡用IP位置。
      params.put("ver", getString(R.string.device_default_version));
      params.put("lang", langCode);
      // Device type 1 sends FAT; every other value sends FLAT.
      if (mDeviceType == 0) {
        params.put("device_type", "FLAT");
      } else if (mDeviceType == 1) {
        params.put("device_type", "FAT");
      } else {
        params.put("device_type", "FLAT");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Log.d(TAG, "addDevice: map >> " + map);
    // The whole JSON payload is encrypted into the single form field "data".
    map.put("data", CryptUtils.encrypt(params.toString()));

    FormUrlEncodedJsonObjectRequest mRequest =
        new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.1/api/", map,
            new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

              @Override
              public void onRequestResponse(JSONObject data) {
                if (data != null) {
                  if (data.optString("status").equals("success")) {
                    // Code 0000: the decrypted data is read as an array and the first element's
                    // device_id gets a time zone update. Code 1 is sent even if that parsing
                    // throws.
                    if (data.optString("code").equals("0000")) {
                      JSONArray array = null;
                      try {
                        Log.d(TAG, "onRequestResponse: data >> " + data.optString("data"));
                        Log.d(TAG, "onRequestResponse: data >> " + CryptUtils.decrypt(data.optString("data")));
                        array = new JSONArray(CryptUtils.decrypt(data.optString("data")));
                        updateTimeZone(array.optJSONObject(0).optString("device_id"));
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }

                      Message msg1 = new Message();
                      msg1.what = 1; //Success
                      messageHandler.sendMessage(msg1);

                    } else if (data.optString("code").equals("0001")) {
                      Message msg1 = new Message();
                      msg1.what = 4;
                      messageHandler.sendMessage(msg1);
                    } else if (data.optString("code").equals("0002")) {
                      try {
                        final JSONObject jsonObject = new JSONObject(CryptUtils.decrypt(data.optString("data")));
                        if (jsonObject.getString("member_id").equals(AppPreference.getMemberId())) {
                          final long deviceId = jsonObject.getLong("device_id");
                          DialogFragmentDeviceInherit dialogFragmentDeviceInherit = new DialogFragmentDeviceInherit();
                          dialogFragmentDeviceInherit.setListener(new DialogFragmentDeviceInherit.DeviceInheritListener() {
                            @Override
                            public void onClick(boolean isRecovery) {
                              if (isRecovery)
                                updateDeviceRecovery(deviceId);
                              else
                                doInheritProcess();
                            }
                          });
                          dialogFragmentDeviceInherit.show(getFragmentManager(), "dialogFragmentDeviceInherit");
                        } else {
                          doInheritProcess();
                        }
                      } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg1 = new Message();
                        msg1.what = 6;
                        messageHandler.sendMessage(msg1);
                      }

                    }
                  } else {
                    Message msg1 = new Message();
                    msg1.what = 6;
                    messageHandler.sendMessage(msg1);
                  }
                } else {
                  Message msg1 = new Message();
                  msg1.what = 6; //網路異常
                  messageHandler.sendMessage(msg1);
                }
              }
            }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

          @Override
          public void onRequestError(int errorCode, byte[] errorResponse) {
            Message msg1 = new Message();
            msg1.what = 5; //網路異常
            messageHandler.sendMessage(msg1);
          }
        });
    mRestfulServiceProvider.execute(mRequest, this);
  }


  /**
   * Stores the credentials the socket thread will send and starts its first attempt.
   */
  public void connectToWifiByApp(String networkSSID, String networkPass) {
    stock_ssid = networkSSID;
    stock_password = networkPass;
    new Thread(thread_set_wifi2).start();
  }


  /**
   * Each call either gives up or sends one check_devices_detail request, and every non-success
   * response schedules the next call 4 s later. With CHECK_MAX_COUNT 10, calls with counts 0 to 9
   * send requests and the eleventh gives up.
   */
  private void checkServerForDevice() {

    if (check_count >= CHECK_MAX_COUNT) {
      // Giving up resets the counter and marks the send failed. It disconnects, rejoins the
      // starting network, shows code 3 and deletes the temporary network.
      check_count = 0;
      mSendStatus = STATUS_SENDING_CHECK_PWD_FAIL;
      mWifiManager.disconnect();
      mWifiManager.enableNetwork(machine_netid, true);
      Message msg1 = new Message();
      msg1.what = 3;
      messageHandler.sendMessage(msg1);
      mWifiManager.removeNetwork(tmp_connect_netId);
    } else {
      check_count++;
      Map<String, String> map = new HashMap<String, String>();
      JSONObject params = new JSONObject();
      try {
        params.put("api", "devices");
        params.put("formaction", "check_devices_detail");
        params.put("type", AppPreference.getLoginType());
        params.put("email", AppPreference.getMail());
        params.put("phone", AppPreference.getPhone());
        params.put("country_code", AppPreference.getCountryCode());
        params.put("openid", AppPreference.getOpenId());
        params.put("device_id", stock_mac.replace(":", "").toUpperCase());
        params.put("openid", AppPreference.getOpenId());
      } catch (JSONException e) {
        e.printStackTrace();
      }

      map.put("data", CryptUtils.encrypt(params.toString()));
      FormUrlEncodedJsonObjectRequest mRequest =
          new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.1/api/", map,
              new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

                @Override
                public void onRequestResponse(JSONObject data) {
                  if (data != null) {
                    if (data.optString("status").equals("success")) {

                      try {
                        // Success needs code 0000 and a modifytime within 60 s of the phone's
                        // clock, compared in milliseconds. With current 1,000,000 and modifytime
                        // 950,000 the gap is 50,000 and passes; with 900,000 the gap is 100,000
                        // and polling continues.
                        JSONObject deviceDetail = new JSONObject(CryptUtils.decrypt(data.optString("data")));
                        long status_modifytime = deviceDetail.optLong("modifytime");
                        long current = System.currentTimeMillis();
                        if (data.optString("code").equals("0000") && current - status_modifytime <= 60 * 1000) {
                          //Success
                          Message msg1 = new Message();
                          msg1.what = 2;
                          messageHandler.sendMessage(msg1);
                          // The starting network is forgotten once the device is confirmed online;
                          // registration follows 2 s later.
                          mWifiManager.removeNetwork(machine_netid);
                          Log.d(TAG, "machine_netid " + machine_netid + " is delete");

                          Handler handler = new Handler();
                          handler.postDelayed(new Runnable() {
                            public void run() {
                              addDevice();
                            }
                          }, 2000);
                        } else if (data.optString("code").equals("0001")) {
                          // Both code 0001 and any other code poll again on the same 4-second
                          // schedule, each consuming one of the ten attempts.
                          connectHandler.postDelayed(checkServer_runnable, CHECK__COUNT_PERIOD);
                        } else {
                          connectHandler.postDelayed(checkServer_runnable, CHECK__COUNT_PERIOD);
                        }
                      } catch (JSONException e) {
                        e.printStackTrace();
                        connectHandler.postDelayed(checkServer_runnable, CHECK__COUNT_PERIOD);
                      }

                    } else {
                      connectHandler.postDelayed(checkServer_runnable, CHECK__COUNT_PERIOD);
                    }
                  } else {
                    connectHandler.postDelayed(checkServer_runnable, CHECK__COUNT_PERIOD);
                  }
                }
              }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

            @Override
            public void onRequestError(int errorCode, byte[] errorResponse) {
              connectHandler.postDelayed(checkServer_runnable, CHECK__COUNT_PERIOD);
            }
          });
      mRestfulServiceProvider.execute(mRequest, this);
    }
  }


  /**
   * Sends the phone's raw GMT offset, which excludes daylight saving, as "+HH:MM" or "-HH:MM". An
   * offset of -12,600,000 ms gives hour 3 and minute 210 % 60 = 30, so "-03:30".
   */
  private void updateTimeZone(String deviceId) {
    String timeZoneString = "";
    int real_time_span = Math.abs(TimeZone.getDefault().getRawOffset());
    int hour = real_time_span / (3600 * 1000);
    int minute = real_time_span / (60 * 1000) % 60;
    timeZoneString = String.format("%s%02d:%02d", TimeZone.getDefault().getRawOffset() >= 0 ? "+" : "-", hour, minute);

    Map<String, String> map = new HashMap<String, String>();
    JSONObject params = new JSONObject();
    String langCode = "en";
    switch (AppPreference.getLanguageType()) {
      case 0:
        langCode = "";
        break;
      case 1:
        langCode = "cn";
        break;
      case 2:
        langCode = "en";
        break;
      case 3:
        langCode = "nl";
        break;
      case 4:
        langCode = "jp";
        break;
    }
    try {
      params.put("api", "devices");
      params.put("formaction", "devices_update");
      params.put("type", AppPreference.getLoginType());
      params.put("email", AppPreference.getMail());
      params.put("phone", AppPreference.getPhone());
      params.put("country_code", AppPreference.getCountryCode());
      params.put("openid", AppPreference.getOpenId());
      params.put("device_id", deviceId);
      params.put("permission", "0");
      params.put("gmt", timeZoneString);
      params.put("lang", langCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    map.put("data", CryptUtils.encrypt(params.toString()));
    FormUrlEncodedJsonObjectRequest mRequest =
        new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.1/api/", map,
            new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

              @Override
              public void onRequestResponse(JSONObject data) {
                if (data != null) {
                  if (data.optString("status").equals("success")) {
                    if (data.optString("code").equals("0000")) {
                      // Only when a saved configuration was matched: the temporary id is removed
                      // and the saved network enabled. Other codes and request errors change
                      // nothing.
                      if (real_connect_netId != -1) {
                        mWifiManager.removeNetwork(tmp_connect_netId);
                        mWifiManager.enableNetwork(real_connect_netId, true);
                      }

                    } else if (data.optString("code").equals("0001")) {
                      //Fail
                    }

                  }
                }
              }
            }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

          @Override
          public void onRequestError(int errorCode, byte[] errorResponse) {
          }
        });
    mRestfulServiceProvider.execute(mRequest, this);
  }

  /**
   * Sends the same devices_inherit payload as addDevice and maps its response the same way, apart
   * from code 0002, which is not handled here.
   */
  private void doInheritProcess() {
    Map<String, String> map = new HashMap<String, String>();
    JSONObject params = new JSONObject();
    int type = AppPreference.getLanguageType();
    try {
      String langCode = "en";
      switch (type) {
        case 0:
          langCode = "";
          break;
        case 1:
          langCode = "cn";
          break;
        case 2:
          langCode = "en";
          break;
        case 3:
          langCode = "nl";
          break;
        case 4:
          langCode = "jp";
          break;
      }
      params.put("api", "devices");
      params.put("formaction", "devices_inherit");
      params.put("type", AppPreference.getLoginType());
      params.put("email", AppPreference.getMail());
      params.put("phone", AppPreference.getPhone());
      params.put("country_code", AppPreference.getCountryCode());
      params.put("openid", AppPreference.getOpenId());
      params.put("device_id", stock_mac.replace(":", "").toUpperCase());
      params.put("permission", "0");
      params.put("device_name", mAddDevice); //設備的名稱
      params.put("device_ip", mAP_LocalIP); //區域連絡用IP位置。
      params.put("ver", getString(R.string.device_default_version));
      params.put("lang", langCode);
      if (mDeviceType == 0) {
        params.put("device_type", "FLAT");
      } else if (mDeviceType == 1) {
        params.put("device_type", "FAT");
      } else {
        params.put("device_type", "FLAT");
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    map.put("data", CryptUtils.encrypt(params.toString()));
    FormUrlEncodedJsonObjectRequest mRequest =
        new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.1/api/", map,
            new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

              @Override
              public void onRequestResponse(JSONObject data) {
                if (data != null) {
                  if (data.optString("status").equals("success")) {
                    if (data.optString("code").equals("0000")) {
                      JSONArray array = null;
                      try {
                        array = new JSONArray(CryptUtils.decrypt(data.optString("data")));
                        updateTimeZone(array.optJSONObject(0).optString("device_id"));
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                      Message msg1 = new Message();
                      msg1.what = 1; //Success
                      messageHandler.sendMessage(msg1);

                    } else if (data.optString("code").equals("0001")) {
                      Message msg1 = new Message();
                      msg1.what = 4;
                      messageHandler.sendMessage(msg1);
                    }
                  } else {
                    Message msg1 = new Message();
                    msg1.what = 6;
                    messageHandler.sendMessage(msg1);
                  }
                } else {
                  Message msg1 = new Message();
                  msg1.what = 6; //網路異常
                  messageHandler.sendMessage(msg1);
                }
              }
            }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

          @Override
          public void onRequestError(int errorCode, byte[] errorResponse) {
            Message msg1 = new Message();
            msg1.what = 5; //網路異常
            messageHandler.sendMessage(msg1);
          }
        });
    mRestfulServiceProvider.execute(mRequest, this);
  }


  /**
   * Sends devices_update with trash "0" for the device id the server returned. Toasts use the
   * application context because the response may arrive after the fragment is detached.
   */
  private void updateDeviceRecovery(long deviceId) {
    Map<String, String> map = new HashMap<String, String>();
    JSONObject params = new JSONObject();
    int type = AppPreference.getLanguageType();
    String langCode = "en";
    switch (type) {
      case 0:
        langCode = "";
        break;
      case 1: //中國
        langCode = "cn";
        break;
      case 2: //English
        langCode = "en";
        break;
      case 3: //荷蘭
        langCode = "nl";
        break;
      case 4: //日語
        langCode = "jp";
        break;
    }
    try {
      params.put("api", "devices");
      params.put("formaction", "devices_update");
      params.put("type", AppPreference.getLoginType());
      params.put("email", AppPreference.getMail());
      params.put("phone", AppPreference.getPhone());
      params.put("country_code", AppPreference.getCountryCode());
      params.put("openid", AppPreference.getOpenId());
      params.put("device_id", String.valueOf(deviceId));
      params.put("trash", "0");
      params.put("lang", langCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    map.put("data", CryptUtils.encrypt(params.toString()));
    FormUrlEncodedJsonObjectRequest mRequest =
        new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.1/api/", map,
            new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {

              @Override
              public void onRequestResponse(JSONObject data) {
                if (data != null) {
                  if (data.optString("status").equals("success")) {
                    // Code 0000 sends code 1; code 0001 and any unsuccessful status send code 4; a
                    // null response sends nothing.
                    if (data.optString("code").equals("0000")) {
                      Toast.makeText(Application.getInstance(), data.optString("message", "success"), Toast.LENGTH_SHORT).show();
                      Message msg1 = new Message();
                      msg1.what = 1; //Success
                      messageHandler.sendMessage(msg1);

                    } else if (data.optString("code").equals("0001")) {
                      Toast.makeText(Application.getInstance(), data.optString("message", "error"), Toast.LENGTH_SHORT).show();
                      Message msg1 = new Message();
                      msg1.what = 4;
                      messageHandler.sendMessage(msg1);
                    }
                  } else {
                    Toast.makeText(Application.getInstance(), data.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    Message msg1 = new Message();
                    msg1.what = 4;
                    messageHandler.sendMessage(msg1);
                  }
                }
              }
            }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {

          @Override
          public void onRequestError(int errorCode, byte[] errorResponse) {
            Message msg1 = new Message();
            msg1.what = 5; //網路異常
            messageHandler.sendMessage(msg1);
          }
        });
    mRestfulServiceProvider.execute(mRequest, this);
  }

  /**
   * Logs each supplicant state. Only COMPLETED and an authentication error attached to the
   * broadcast change the flow.
   */
  public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        switch (state) {
          case DISCONNECTED:
            Log.i("SupplicantState", "Disconnected");
            break;
          case INTERFACE_DISABLED:
            Log.i("SupplicantState", "INTERFACE_DISABLED");
            break;
          case INACTIVE:
            Log.i("SupplicantState", "INACTIVE");
            break;
          case SCANNING:
            Log.i("SupplicantState", "SCANNING");
            break;
          case DORMANT:
            Log.i("SupplicantState", "DORMANT");
            break;
          case UNINITIALIZED:
            Log.i("SupplicantState", "UNINITIALIZED");
            break;
          case INVALID:
            Log.i("SupplicantState", "INVALID");
            break;
          case COMPLETED:
            Log.i("SupplicantState", "Connected");
            // Only the first completion after the credentials were sent starts polling, 10 s
            // later. Flipping the status stops later completions, such as rejoining another
            // network, from starting a second polling chain.
            if (mSendStatus == STATUS_SENDING_CHECK_PWD) {
              mSendStatus = STATUS_SENDING_CHECK_PWD_SUCCESS;//代表已經連線成功
              connectHandler.postDelayed(checkServer_runnable, 10000);
            }
            break;
          case ASSOCIATED:
            Log.i("SupplicantState", "ASSOCIATED");
            break;
          case ASSOCIATING:
            Log.i("SupplicantState", "ASSOCIATING");
            break;
          case FOUR_WAY_HANDSHAKE:
            Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
            break;
          case GROUP_HANDSHAKE:
            Log.i("SupplicantState", "GROUP_HANDSHAKE");
            break;
          case AUTHENTICATING:
            Log.i("SupplicantState", "Authenticating...");
            break;
          default:
            Log.i("SupplicantState", "Unknown");
            break;
        }

        // ERROR_AUTHENTICATING arrives as an extra on the same broadcast. If the join is still
        // pending, the send is marked failed; 5 s later the phone returns to the starting network,
        // code 3 is shown and the temporary network is removed.
        int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
          if (mSendStatus == STATUS_SENDING_CHECK_PWD) {
            mSendStatus = STATUS_SENDING_CHECK_PWD_FAIL;
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                mWifiManager.disconnect();
                mWifiManager.enableNetwork(machine_netid, true);
                Message msg1 = new Message();
                msg1.what = 3;
                messageHandler.sendMessage(msg1);
                mWifiManager.removeNetwork(tmp_connect_netId);
              }
            }, 5000);
          }
        }
      }
    }
  }


}
