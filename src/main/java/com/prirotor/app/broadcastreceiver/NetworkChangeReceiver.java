/*
 * Reacts to Wi-Fi broadcasts that carry network info, and reads the SSID from the Wi-Fi info extra
 * once the connection is reported as up.
 */
package com.prirotor.app.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(
                WifiManager.EXTRA_NETWORK_INFO);
        // Broadcasts without the network-info extra are ignored.
        if (null != networkInfo) {
            if (networkInfo.isConnected()) {
                WifiInfo wifiInfo = intent.getParcelableExtra(
                        WifiManager.EXTRA_WIFI_INFO);
                String ssid = wifiInfo.getSSID();
            }
        }
    }
}
