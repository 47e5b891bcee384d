/*
 * Hosts the per-device settings fragment, passes it the device address from the launching intent,
 * and routes back presses to the fragment when one has registered as listener. Without a listener,
 * back behaves as usual. setResultData returns the address and status as the result, setting it on
 * the parent activity when there is one.
 */
package com.garrobex.serialdevicemanager.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garrobex.serialdevicemanager.DeviceListActivity;

public class ITagSettingActivitySDM extends BasePreferenceActivity {
	String address = "";    // device address
    protected OnBackPressedListener backPressedListener;

    public interface OnBackPressedListener {
        void onBackPressed2();
    }
    ITagSettingFragmentSDM fragment;

	public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the address is already set if the base class creates the
        // fragment during that call.
        address = getIntent().getStringExtra("address");
		super.onCreate(savedInstanceState);
	}
    public void setOnBackPressedListener(OnBackPressedListener listener){
        backPressedListener = listener;
    }


    @Override
    public PreferenceFragment createPreferenceFragment() {
        fragment = new ITagSettingFragmentSDM();
        // The fragment looks the device up inside setAddress, so the address must be known here.
        fragment.setAddress(address);
        return fragment;
    }

    @Override
    public void handleBackPress(){
        if (backPressedListener != null){
            backPressedListener.onBackPressed2();
        }
        else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedListener != null){
            backPressedListener.onBackPressed2();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy(){
        // Clears the listener so the activity no longer holds the fragment.
        backPressedListener=null;
        super.onDestroy();
    }

    void setResultData(String address, boolean status ){
        Intent intent = new Intent();
        intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(DeviceListActivity.EXTRA_STATUS, status);
        // When the activity is embedded in a parent, the result goes to the parent instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

    }
}
