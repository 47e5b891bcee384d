/*
 * Reacts to connectivity broadcasts that carry a NetworkInfo in the connected state. It shows a
 * toast with the Wi-Fi adapter's current state, then sends a local in-app broadcast with a custom
 * action so the app's own components can respond.
 */
package com.garrobex.mobileattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // If the extra is missing, networkInfo is null and the receiver does nothing.
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        if (networkInfo != null && networkInfo.isConnected()) {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            wifi.getConnectionInfo();
            int iWiFiState = wifi.getWifiState();
            // These numbers are WifiManager's state constants: 0 disabling, 1 disabled, 2
            // enabling, 3 enabled. At most one toast appears. State 4 (unknown) shows none, but
            // the broadcast below is still sent.
            if (iWiFiState == 3) // ENABLED
                Toast.makeText(context, "WiFi state changed: ENABLED", Toast.LENGTH_LONG).show();
            if (iWiFiState == 2) // ENABLING
                Toast.makeText(context, "WiFi state changed: ENABLING", Toast.LENGTH_LONG).show();
            if (iWiFiState == 1) // DISABLED
                Toast.makeText(context, "WiFi state changed: DiSABLED", Toast.LENGTH_LONG).show();
            if (iWiFiState == 0) // DISABLING
                Toast.makeText(context, "WiFi state changed: DiSABLING", Toast.LENGTH_LONG).show();

            // Sent for any connected network, whatever the Wi-Fi state. It reaches only receivers
            // registered through LocalBroadcastManager in this process.
            Intent intentBroadcast = new Intent("com.garrobex.mobileattendance.WIFI_STATE_CHANGED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);
        }
    }
}
