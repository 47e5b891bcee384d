package com.garrobex.mobileattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The system's connectivity broadcast reaches WifiReceiver through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {

    /**
     * Counts the app's local BCAST_WIFI_STATE_CHANGED broadcasts.
     */
    int m_iAppBroadcasts;
    final BroadcastReceiver m_Counter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            m_iAppBroadcasts++;
        }
    };

    @Before
    public void setUp() {
        // Registered for each test and removed in tearDown, because the LocalBroadcastManager
        // instance outlives the test. With Wi-Fi enabled, the toast is expected to read ENABLED.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(m_Counter, new IntentFilter(Constants.BCAST_WIFI_STATE_CHANGED));
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(m_Counter);
    }

    /**
     * The detailed state is looked up by the plain state's name. The broadcast is a system one,
     * not a local one, so the receiver declared in the manifest gets it. Idling delivers it.
     */
    static void connectivityChanged(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectedWifiIsShownAndToldToTheApp() {
        connectivityChanged(NetworkInfo.State.CONNECTED);

        assertEquals("WiFi state changed: ENABLED", ShadowToast.getTextOfLatestToast());
        assertEquals(1, m_iAppBroadcasts);
    }

    @Test
    public void lostConnectionIsIgnored() {
        // Neither a toast nor a local broadcast may follow a disconnect.
        connectivityChanged(NetworkInfo.State.DISCONNECTED);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, m_iAppBroadcasts);
    }
}
