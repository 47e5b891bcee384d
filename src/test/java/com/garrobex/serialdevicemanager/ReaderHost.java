package com.garrobex.serialdevicemanager;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.garrobex.blelib.BLEHandlerSingleton;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.SDM;
import com.garrobex.mobileattendance.TestData;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.siousblib.SioUSB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device side of the reader tests: Bluetooth on (the pom has bindService start real services), the SDM's
 * singletons fresh, and MainActivity started on a session whose roster holds the given badges.
 */
public class ReaderHost {

    /**
     * Everything the activity starts from is set first: Bluetooth permissions and adapter on,
     * singletons dropped, roster and current session written. Only then is MainActivity built. The
     * caller owns the returned controller and should pass it to stop().
     */
    public static ActivityController<MainActivity> startMain(String strSession, String[]... rows) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        clear(SDM.class, "instanse");
        clear(SdmSingleton.class, "ourInstance");
        clear(BLEHandlerSingleton.class, "sInstance");
        clear(SioUSB.class, "instance");
        clear(SioLLRP.class, "instance");
        TestData.makeRoster("readers.sql", true, rows);
        // Removes a session file left under this name, so the session starts with no check-ins;
        // delete() just returns false when there is none.
        new File(Constants.SESSIONS_PATH, strSession + ".sql").delete();
        TestData.setCurrentSession(strSession, "readers.sql");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns only once the device handler is bound; a handler that never binds ends in
        // loopUntil's failure.
        TestData.loopUntil(() -> connectedToService(controller.get()));
        return controller;
    }

    /** The SDM's DeviceHandler has its BluetoothService. */
    static boolean connectedToService(MainActivity activity) throws Exception {
        // Reads a private flag by reflection, so renaming bBounded in the handler's class makes
        // this throw NoSuchFieldException.
        Field f = activity.sdmHandler.getDeviceHandler().getClass().getDeclaredField("bBounded");
        f.setAccessible(true);
        // Boolean.TRUE.equals counts a null field value as not bound.
        return Boolean.TRUE.equals(f.get(activity.sdmHandler.getDeviceHandler()));
    }

    /** Singletons live on between tests in one sandbox and keep the last test's context. */
    static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target sets the static field; a non-static field name throws NullPointerException
        // here.
        f.set(null, null);
    }

    public static void stop(ActivityController<MainActivity> controller) {
        // Null-safe, so teardown can call it when startMain threw before returning a controller.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    public static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_status)).getText().toString();
    }
}
