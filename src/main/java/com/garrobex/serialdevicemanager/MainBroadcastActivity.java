package com.garrobex.serialdevicemanager;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDM screens.
 */
public class MainBroadcastActivity extends AppCompatActivity {
}
