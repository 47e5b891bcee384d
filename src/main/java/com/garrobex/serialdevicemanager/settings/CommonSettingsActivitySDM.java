/*
 * Hosts the common settings screen. onCreate sets the layout, installs the toolbar with a back
 * arrow, and places a CommonSettingsFragmentSDM in the R.id.content container. Leaving by the back
 * button or by the toolbar's home arrow first calls reload on that fragment, then closes the
 * activity.
 */
package com.garrobex.serialdevicemanager.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class CommonSettingsActivitySDM extends MainBroadcastActivity {
	public CommonSettingsActivitySDM() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SdmHandler.gLogger.putt("CommonSettingsActivitySDM.onCreate\n");
		setContentView(R.layout.device_settings_activity_sdm);
		setupToolbar();
			
		getFragmentManager()
		.beginTransaction()
		.replace(R.id.content, new CommonSettingsFragmentSDM())
		.commit();
		SdmHandler.gLogger.putt("CommonSettingsActivitySDM.onCreate [end]\n");
	}
	
    @Override
    public void onBackPressed() {
      // reload runs before the default back handling finishes the activity, while the fragment is
      // still attached.
      saveFragmentSettings();
      super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
      switch (item.getItemId()) {
      // android.R.id.home is the toolbar's up arrow; any other item falls through to the default
      // handling.
      case android.R.id.home:
        saveFragmentSettings();
        finish();
        return true;
      }
      return super.onOptionsItemSelected(item);
    }
    /**
     * The cast relies on the fragment at R.id.content being the CommonSettingsFragmentSDM that
     * onCreate added.
     */
    private void saveFragmentSettings() {
        ((CommonSettingsFragmentSDM) getFragmentManager().findFragmentById(R.id.content)).reload();
      }	
    void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setCollapsible(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);
    }
}
