/*
 * Shows the RS4 reader's credential types as checkboxes and reads and writes them through the
 * device handler. onCreate looks up the device and handler from their singletons and inflates the
 * preferences. It then registers a local receiver for "rs4_configuration" and requests a read, and
 * any configuration broadcast that arrives is copied onto the checkboxes. A write gathers the
 * checkbox states into a new configuration and hands it to the handler. Both read and write go
 * ahead only while the device reports STATE_CONNECTED; otherwise they only show a toast.
 */
package com.garrobex.serialdevicemanager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.sioutils.RS4ContactlessConfig;

public class RS4ContactlessConfigSettingsFragmentSDM extends PreferenceFragment implements RS4ContactlessConfigSettingsActivitySDM.OnBackPressedListener {
  DeviceHandler deviceHandler;
  CheckBoxPreference
    ble,
    prox,
    felica,
    iso14443a,
    iso14443b,
    iso15693,
    configCards,
    iclass14443b,
    iclass15693;
  String deviceAddress;
  SioDevice device;


  /**
   * Passes the address through the argument bundle, which onCreate reads back under the same
   * "deviceAddress" key.
   */
  public static RS4ContactlessConfigSettingsFragmentSDM newInstance(String deviceAddress) {
    RS4ContactlessConfigSettingsFragmentSDM fragment = new RS4ContactlessConfigSettingsFragmentSDM();
    Bundle args = new Bundle();
    args.putString("deviceAddress", deviceAddress);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    deviceAddress = getArguments().getString("deviceAddress");
    // The device is looked up once here, and readConfig and writeConfig check its state on each
    // call.
    device = DeviceListSingleton.getInstance().getDevice(deviceAddress);
    deviceHandler = SdmSingleton.getInstance().getDeviceHandler();
    addPreferencesFromResource(R.xml.rs4_contactlessconfig);

    // Keys must match those in the rs4_contactlessconfig preference XML; a key not found there
    // leaves its field null, and updatePreferences or writeConfig would then fail on it.
    iso14443a = (CheckBoxPreference) findPreference("pref_sdm_rs4_iso14443a");
    iso14443b = (CheckBoxPreference) findPreference("pref_sdm_rs4_iso14443b");
    felica = (CheckBoxPreference) findPreference("pref_sdm_rs4_felica");
    iclass14443b = (CheckBoxPreference) findPreference("pref_sdm_rs4_iclass14443b");
    iclass15693 = (CheckBoxPreference) findPreference("pref_sdm_rs4_iclass15693");
    iso15693 = (CheckBoxPreference) findPreference("pref_sdm_rs4_iso15693");
    prox = (CheckBoxPreference) findPreference("pref_sdm_rs4_prox");
    ble = (CheckBoxPreference) findPreference("pref_sdm_rs4_ble");
    configCards = (CheckBoxPreference) findPreference("pref_sdm_rs4_config_cards");

    // Registered before readConfig starts a read so a reply broadcast can be caught; it stays
    // registered until onDestroy.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(configReceiver, new IntentFilter("rs4_configuration"));
    readConfig();
  }

  /**
   * Copies each of the nine flags of a received configuration onto its checkbox, so the screen
   * shows what the broadcast reported.
   */
  private void updatePreferences(RS4ContactlessConfig config) {
    iso14443a.setChecked(config.isIso14443a());
    iso14443b.setChecked(config.isIso14443b());
    felica.setChecked(config.isFelica());
    iclass14443b.setChecked(config.isIclass14443b());
    iclass15693.setChecked(config.isIclass15693());
    iso15693.setChecked(config.isIso15693());
    prox.setChecked(config.isProx());
    ble.setChecked(config.isBle());
    configCards.setChecked(config.isConfigCards());
  }

  /**
   * Registering as the activity's back listener means back presses and goBack both call
   * handleBackPressed, which only finishes the activity; checkbox changes not written through the
   * menu are not sent anywhere.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((RS4ContactlessConfigSettingsActivitySDM) getActivity()).setOnBackPressedListener(this);
  }

  @Override
  public void onDestroy() {
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(configReceiver);
    super.onDestroy();
  }

  @Override
  public void handleBackPressed() {
    getActivity().finish();
  }

  /**
   * The state check uses the device found in onCreate, while the handler receives the address
   * passed in. Nothing here waits for or confirms the write; the toast only says it was started.
   */
  public void writeConfig(String deviceAddress) {
    // device state 3: connected
    if (device.getDeviceState() == SioDevice.STATE_CONNECTED) {
      RS4ContactlessConfig config = new RS4ContactlessConfig();
      config.setIso14443a(iso14443a.isChecked());
      config.setIso14443b(iso14443b.isChecked());
      config.setFelica(felica.isChecked());
      config.setIclass14443b(iclass14443b.isChecked());
      config.setIclass15693(iclass15693.isChecked());
      config.setIso15693(iso15693.isChecked());
      config.setProx(prox.isChecked());
      config.setBle(ble.isChecked());
      config.setConfigCards(configCards.isChecked());
      deviceHandler.startRS4ContactlessConfig(deviceAddress, config);

      Toast.makeText(getActivity(), "Writing RS4 Credential Types ...", Toast.LENGTH_SHORT).show();

    } else {
      Toast.makeText(getActivity(), "No device connected", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The checkboxes change only when configReceiver later gets a "rs4_configuration" broadcast, not
   * from any return value here.
   */
  public void readConfig() {
    // device state 3: connected
    if (device.getDeviceState() == SioDevice.STATE_CONNECTED) {
      deviceHandler.startRS4ContactlessConfigReading(deviceAddress);
      Toast.makeText(getActivity(), "Reading RS4 Credential Types ...", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(getActivity(), "No device connected", Toast.LENGTH_SHORT).show();
    }
  }

  private BroadcastReceiver configReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The configuration arrives as a serialized extra under "rs4_config" and is applied to the
      // checkboxes as is.
      RS4ContactlessConfig config = (RS4ContactlessConfig) intent.getSerializableExtra("rs4_config");
      updatePreferences(config);
    }
  };
}
