/*
 * Hosts the scan modification settings fragment and passes both onBackPressed and goBack to the
 * listener that fragment registers, so values are saved before the screen closes. With no
 * listener, goBack finishes the activity and onBackPressed uses the default behaviour.
 */
package com.garrobex.serialdevicemanager.settings;

import android.preference.PreferenceFragment;

public class ScanModificationSettingsActivitySDM extends BasePreferenceActivity {
  protected OnBackPressedListener backPressedListener;


  public interface OnBackPressedListener {
    void handleBackPressed();
  }

  public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
    this.backPressedListener = backPressedListener;
  }

  @Override
  public PreferenceFragment createPreferenceFragment() {
    return new ScanModificationSettingsFragmentSDM();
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
    // Cleared so the destroyed activity keeps no reference to the fragment.
    backPressedListener = null;
    super.onDestroy();
  }
}
