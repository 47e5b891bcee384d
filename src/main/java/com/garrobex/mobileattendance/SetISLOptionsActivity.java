/*
 * Settings screen that edits the login, password and list name prefix stored in the shared
 * preferences file also read by the session manager. loadPreferences fills every field from
 * storage with defaults, onCreate copies three of them into the edit boxes, and the OK button
 * reads the boxes back with getData and writes all fields with savePreferences before closing.
 * Fields not shown on this screen, such as the byte settings, column states and names, are loaded
 * and written back so that saving here keeps their stored values. Leaving by the toolbar's up
 * arrow closes the screen without saving.
 */
package com.garrobex.mobileattendance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class SetISLOptionsActivity extends AppCompatActivity {
    private Boolean 	packet_mode_on=true;
    private Boolean 	bt_auto_reconnect=false;

    private Boolean     vibrate_on_scan=true;

    /**
     * Defaults here match the defaults in loadPreferences, so a first save stores the same values
     * a first load would return.
     */
    private int 		action_byte=13;
    private int 		start_byte=0;
    private String		isl_user="";
    private String		isl_pass="";
    private String      btsn = "";
    private String      list_name_prefix = "";

    /**
     * Stored as View visibility values; every optional column starts hidden.
     */
    int col2_state = View.GONE;
    int col3_state = View.GONE;
    int col4_state = View.GONE;
    int col5_state = View.GONE;

    String col1_name = "Scan";
    String col2_name = "";
    String col3_name = "";
    String col4_name = "";
    String col5_name = "";

    public void savePreferences(){
        SharedPreferences mySharedPrefs = getSharedPreferences("MA-prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPrefs.edit();

        editor.putBoolean("bt_auto_reconnect", bt_auto_reconnect);
        editor.putBoolean("packet_mode_on", packet_mode_on);

        editor.putInt("action_byte",           action_byte);
        editor.putInt("start_byte",            start_byte);
        // The user and password are written under the keys from Constants; SessionManagerActivity
        // reads its credentials with the keys "cih_user" and "cih_pass".
        editor.putString(Constants.PREF_CIH_USER, isl_user);
        editor.putString(Constants.PREF_CIH_PASS, isl_pass);

        editor.putString("btsn", btsn);

        editor.putString("list_name_prefix", list_name_prefix);

        editor.putBoolean("vibrate_on_scan", vibrate_on_scan);

        editor.putInt("col2_state",           col2_state);
        editor.putInt("col3_state",            col3_state);
        editor.putInt("col4_state",           col4_state);
        editor.putInt("col5_state",           col5_state);

        editor.putString("col1_name", col1_name);
        editor.putString("col2_name", col2_name);
        editor.putString("col3_name", col3_name);
        editor.putString("col4_name", col4_name);
        editor.putString("col5_name", col5_name);

        // commit writes synchronously, so the values are on disk before the OK handler calls
        // finish.
        editor.commit();
    }

    public void loadPreferences(){

        SharedPreferences mySharedPrefs = getSharedPreferences("MA-prefs", MODE_PRIVATE);

        packet_mode_on      = mySharedPrefs.getBoolean("packet_mode_on",true);
        bt_auto_reconnect      = mySharedPrefs.getBoolean("bt_auto_reconnect",false);
        vibrate_on_scan     = mySharedPrefs.getBoolean("vibrate_on_scan", true);

        action_byte =      mySharedPrefs.getInt("action_byte" , 13);  // 0x0D
        start_byte  =      mySharedPrefs.getInt("start_byte" ,   0);
        isl_user  =      mySharedPrefs.getString(Constants.PREF_CIH_USER,  "");
        isl_pass  =      mySharedPrefs.getString(Constants.PREF_CIH_PASS,  "");

        list_name_prefix = mySharedPrefs.getString("list_name_prefix", "");

        // Unlike its field initializer of "", a missing serial falls back to "Unknown" once
        // preferences are loaded.
        btsn      =      mySharedPrefs.getString("btsn",  "Unknown");

        col2_state = mySharedPrefs.getInt("col2_state", View.GONE);
        col3_state = mySharedPrefs.getInt("col3_state", View.GONE);
        col4_state = mySharedPrefs.getInt("col4_state", View.GONE);
        col5_state = mySharedPrefs.getInt("col5_state", View.GONE);

        // Column names use their current field values as defaults, so a missing key keeps the
        // initial name, for example "Scan" for the first column.
        col1_name = mySharedPrefs.getString("col1_name", col1_name);
        col2_name = mySharedPrefs.getString("col2_name", col2_name);
        col3_name = mySharedPrefs.getString("col3_name", col3_name);
        col4_name = mySharedPrefs.getString("col4_name", col4_name);
        col5_name = mySharedPrefs.getString("col5_name", col5_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isl_options);
        // Starts as cancelled, and neither OK nor the up arrow changes it, so a caller waiting for
        // a result always gets RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Must run before the edit boxes are filled below, since they are set from these loaded
        // fields.
        loadPreferences();

        Button btnSignUp = (Button) findViewById(R.id.btnISLSignUp);
        if(btnSignUp!=null)
            btnSignUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the sign-up page on the server domain in whatever app handles web
                    // links.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"+MobileAttendanceApp.CIH_DOMAIN+"/signup.php"));
                    startActivity(myIntent);

                }
            });
        Button btnOK = (Button) findViewById(R.id.btnISLOK);
        if(btnOK!=null)
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The boxes are read into the fields before saving; otherwise savePreferences
                    // would store the values loaded at start.
                    getData();
                    savePreferences();
                    finish();
                }
            });

        final EditText user = (EditText)findViewById(R.id.txtisluser);
        final EditText pass = (EditText)findViewById(R.id.txtislpass);
        final EditText prfx = (EditText)findViewById(R.id.txtislprfx);
        if(user != null)
            user.setText(isl_user);
        if(pass != null)
            pass.setText(isl_pass);
        if(prfx != null)
            prfx.setText(list_name_prefix);
    }
    /**
     * Each box is looked up again and read only if present, so a layout without one of them leaves
     * that field at its loaded value.
     */
    protected void getData() {
        EditText user = (EditText) findViewById(R.id.txtisluser);
        EditText pass = (EditText) findViewById(R.id.txtislpass);
        EditText prfx = (EditText)findViewById(R.id.txtislprfx);
        if(user!=null)
            isl_user = user.getText().toString();
        if(pass!=null)
            isl_pass = pass.getText().toString();
        if(prfx!=null)
            list_name_prefix = prfx.getText().toString();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns without calling getData or savePreferences, so edits made on the screen are
            // dropped.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
