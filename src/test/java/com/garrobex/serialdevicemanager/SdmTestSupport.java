package com.garrobex.serialdevicemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.garrobex.blelib.BLEHandlerSingleton;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.SDM;
import com.garrobex.serialdevicemanager.devicemanager.BluetoothDeviceScannerSingleton;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.DataFilterSingleton;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.settings.CommonSettingsActivitySDM;
import com.garrobex.siousblib.SioUSB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does (MainActivity starts the SDM) and follows the screens it opens. */
public class SdmTestSupport {

    public static final String ADDR = "00:11:22:33:44:55";

    /** Drops the singletons a previous test left, grants storage and location, starts MainActivity and waits for SDMInitFinished. */
    public static MainActivity startApp(boolean bBluetoothOn) {
        // Every reset happens before MainActivity is built. LocalBroadcastManager is included, so
        // receivers left by an earlier test (appScans among them) are dropped with it.
        reset(SDM.class, "instanse");
        // SdmSingleton has its own clear(). The rest are reset by field name, and a renamed field
        // fails here as a RuntimeException.
        SdmSingleton.clear();
        reset(DeviceListSingleton.class, "ourInstance");
        reset(DataFilterSingleton.class, "ourInstance");
        reset(CallbacksSender.class, "ourInstance");
        reset(BluetoothDeviceScannerSingleton.class, "ourInstance");
        reset(SioLLRP.class, "instance");
        reset(BLEHandlerSingleton.class, "sInstance");
        reset(SioUSB.class, "instance");
        reset(LocalBroadcastManager.class, "mInstance");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Only turns Bluetooth on; with false the adapter is left as it is.
        if (bBluetoothOn)
            BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted, up to 400 ms of looper time ahead, before the caller asserts.
        idle();
        return activity;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** A device added as the device list screen adds it: in the database and active. */
    public static SioDevice addDevice(String strName, String strAddr, int iType) {
        // Added, then made active by the same address, which is the key both calls use.
        SioDevice device = new SioDevice(strName, strAddr, "", iType, -1, false, -1);
        DeviceListSingleton.getInstance().addDevice(device);
        DeviceListSingleton.getInstance().setActiveDevice(strAddr, true);
        return device;
    }

    /** Starts the activity the app asked for last, checking its class. */
    public static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // Takes the oldest started intent not yet taken, so a second call gets the next one; null
        // fails the assert below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built with the started intent itself, so its extras reach the new screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Opens the device manager from the main menu. */
    public static ActivityController<DeviceManagerActivity> openDeviceManager(MainActivity main) {
        shadowOf(main).clickMenuItem(com.garrobex.mobileattendance.R.id.action_device_manager);
        return next(DeviceManagerActivity.class);
    }

    /** Hands the result the child screen set back to the screen that started it. */
    public static void returnResult(Activity parent, Activity child) {
        // receiveResult matches the child's intent against the parent's started-for-result list to
        // find the request code. The child must have been started for a result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Reader data as BluetoothService hands a parsed packet (message 112) to the device handler. */
    public static void readerSends(String strAddr, String strData) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", strData.getBytes());
        bundle.putString("address", strAddr);
        bundle.putString("string", strData);
        // arg1 is the char count, which equals the byte count only for single-byte text. A
        // non-ASCII string would give a length shorter than the "data" bytes.
        Message msg = Message.obtain(null, 112, strData.length(), 0);
        msg.setData(bundle);
        // Calls the handler's interface directly, with no BluetoothService involved; idle() then
        // runs what it posts.
        SdmSingleton.getInstance().getDeviceHandler().mDHInterface.BtCmdProcData(msg);
        idle();
    }

    /** Collects the scans the app posts as its scan event. */
    public static List<String> appScans() {
        final List<String> list = new ArrayList<>();
        // Register before the scans are caused. The list fills only while the main looper runs,
        // and the receiver stays until the next startApp resets LocalBroadcastManager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                list.add(intent.getStringExtra(Constants.SCAN_DATA));
            }
        }, new IntentFilter(Constants.SCAN_DATA_EVENT));
        return list;
    }

    /** The fragment a settings screen shows. */
    public static PreferenceFragment fragment(Activity activity) {
        // Null when the screen shows no fragment in R.id.content.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps a preference of the shown settings screen. */
    public static void click(Activity activity, String strKey) {
        Preference preference = fragment(activity).findPreference(strKey);
        // Calls the click listener directly; a preference with no listener, or an unknown key,
        // throws NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    /** Opens the common settings from the device manager's menu. */
    public static ActivityController<CommonSettingsActivitySDM> openCommonSettings(DeviceManagerActivity dm) {
        shadowOf(dm).clickMenuItem(R.id.common_option);
        return next(CommonSettingsActivitySDM.class);
    }

    static void reset(Class<?> cls, String strField) {
        try {
            Field field = cls.getDeclaredField(strField);
            field.setAccessible(true);
            // A null target sets the static field. Checked reflection exceptions are wrapped so
            // callers need no throws clause.
            field.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
