/*
 * Hosts the RS4 contactless configuration screen. It reads the device address from the launching
 * intent, builds the settings fragment for that address and keeps it so the menu's write action
 * can call its writeConfig. Back navigation, whether from onBackPressed or goBack, is handed to a
 * listener the fragment registers. With no listener set, goBack finishes the activity and
 * onBackPressed uses the default back behaviour.
 */
package com.garrobex.serialdevicemanager.settings;

import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.serialdevicemanager.R;

public class RS4ContactlessConfigSettingsActivitySDM extends BasePreferenceActivity {
  protected OnBackPressedListener backPressedListener;
  /**
   * Kept from createPreferenceFragment so the write menu item reaches the same fragment the screen
   * shows.
   */
  RS4ContactlessConfigSettingsFragmentSDM fragment;
  String deviceAddress;

  public interface OnBackPressedListener {
    void handleBackPressed();
  }

  public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
    this.backPressedListener = backPressedListener;
  }

  @Override
  public PreferenceFragment createPreferenceFragment() {
    deviceAddress = getIntent().getStringExtra("deviceAddress");
    fragment = RS4ContactlessConfigSettingsFragmentSDM.newInstance(deviceAddress);
    return fragment;
  }

  @Override
  public void goBack() {
    if (backPressedListener != null)
      backPressedListener.handleBackPressed();
    else finish();
  }

  @Override
  public void onBackPressed() {
    if (backPressedListener != null)
      backPressedListener.handleBackPressed();
    else super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    // Cleared so this activity no longer holds the fragment once it is destroyed.
    backPressedListener = null;
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.rs4_contacless_config, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.write_rs4_contactless_settings) {
      fragment.writeConfig(deviceAddress);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
