/*
 * Edits which hardware keys fire the scan and command triggers and stores those settings in the
 * fragment's SharedPreferences. loadPreferences fills the string and boolean fields first, and the
 * preference widgets take their summaries, titles and switch states from those fields. The
 * key-choice dialogs and the hex switches change only the fields. doBack checks any hex commands,
 * then savePreferences writes every field at once and the activity finishes. On devices with a
 * built-in scanner, choosing a key for a scan trigger opens a second dialog for the trigger type.
 * Separate dialogs record a new key code and give it a name in the app's shared key-code-to-name
 * map.
 */
package com.garrobex.mobileattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garrobex.serialdevicemanager.ListPreferenceShowValueInSummary;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Acts as the activity's back handler, so leaving the screen goes through doBack. While resumed it
 * also listens for preference changes so that summaries stay current.
 */
public class TriggerSettingFragment extends PreferenceFragment implements TriggerSettingActivity.OnBackPressedListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Command texts for the three command triggers. doBack and savePreferences reload them from
     * the EditTextPreferences, so the values loaded here only seed the summaries.
     */
    private String strCommand1 = "";
    private String strCommand2 = "";
    private String strCommand3 = "";

    /**
     * Loaded and saved back unchanged, because no dialog here edits it. isKeyFree still keeps its
     * key out of every menu.
     */
    private String strTriggerCamera = "";
    /**
     * Key names, which are values of the trigger key map, assigned to the two scan triggers; they
     * are also shown as the preference summaries.
     */
    private String strTriggerScan1 = "";
    private String strTriggerScan2 = "";

    /**
     * Trigger type labels for the scan triggers. They appear in the preference titles and are
     * saved under triggerScanType1_key and triggerScanType2_key.
     */
    private String strTriggerScanType1 = "";
    private String strTriggerScanType2 = "";

    /**
     * Key names for the command triggers; the numbering is shifted by one, so strTrigger2 belongs
     * to pref_trigger_cmd1 and is saved as trigger2_key.
     */
    private String strTrigger2 = "";
    private String strTrigger3 = "";
    private String strTrigger4 = "";

    /**
     * Hex flags for the three commands, kept in step with the switches by their change listeners
     * so that doBack checks the current state before anything is saved.
     */
    private boolean bTrigger2Hex = false;
    private boolean bTrigger3Hex = false;
    private boolean bTrigger4Hex = false;

    /**
     * These three names and DISABLE cannot be deleted through the long-press action in openDialog.
     */
    public static final String VOLUME_UP = "Volume UP";
    public static final String VOLUME_DOWN = "Volume Down";
    public static final String DISABLE = "Disable";
    /**
     * Its string form "-1" is the map key whose name is the default for every key field in
     * loadPreferences.
     */
    public static final int DISABLE_KEY_CODE = -1;
    /**
     * Labels offered in the trigger type dialog; prepareItemsTriggerType chooses which of them a
     * device model gets.
     */
    public static final String TYPE_TRIGGER_A9_BARCODE  = "idChamp® A9 Barcode";
    public static final String TYPE_TRIGGER_A9_UHF      = "idChamp® A9 UHF";
    public static final String TYPE_TRIGGER_NB801_BARCODE    = "dChamp® MT8-B Barcode";
    public static final String TYPE_TRIGGER_NB801_UHF   = "idChamp® MT8-B UHF";



    public static final String TYPE_TRIGGER_C5100_UHF = "idChamp® C5100 UHF";
    public static final String TYPE_TRIGGER_C5100_BARCODE = "idChamp® C5100 Barcode";

    public static final String TYPE_TRIGGER_R1102_BARCODE = "idChamp® MP5 Barcode";
    public static final String TYPE_TRIGGER_R1102_UHF   = "idChamp® MP5 UHF";
    public static final String TYPE_TRIGGER_R1115_UHF   = "idChamp® MT8-A UHF";
    public static final String TYPE_TRIGGER_R1115_BARCODE = "idChamp® MT8-A Barcode";
    public static final String TYPE_TRIGGER_BLUETOOTH     = "Bluetooth";

    ListPreferenceShowValueInSummary ListDoTriggerWhilePress;

    SwitchPreference prefIsHexCmd1;
    SwitchPreference prefIsHexCmd2;
    SwitchPreference prefIsHexCmd3;


    EditTextPreference prefValueCmd1;
    EditTextPreference prefValueCmd2;
    EditTextPreference prefValueCmd3;

    Preference triggerScan1;
    Preference triggerScan2;

    /**
     * Set when a key other than DISABLE is chosen for a scan trigger, and cleared by a long-press
     * or by showTriggerTypeDialog itself. Cancelling an Android dialog also dismisses it, so both
     * listeners can fire, and the flag makes the type dialog open only once.
     */
    boolean bNeedToShowDialogTypeOfTrigger;
    /**
     * Filled only on devices with a built-in scanner, and still null if the model matches no
     * branch in prepareItemsTriggerType.
     */
    String[] TriggerTypes;
    iSdmHandler sdmHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before the summaries below are set, because each of them reads a field this
        // call fills.
        loadPreferences();
        // The result stays canceled, because nothing in this fragment sets a different one.
        getActivity().setResult(AppCompatActivity.RESULT_CANCELED);
        addPreferencesFromResource(R.xml.preference_trigger);

        // Each trigger preference shows its current key name as summary and sends clicks to
        // onClick, which opens the key chooser.
        triggerScan1 = findPreference("pref_trigger_scan1");
        triggerScan1.setSummary(strTriggerScan1);
        triggerScan1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference pref)
            {
                onClick(pref);
                return true;
            }
        });

        triggerScan2 = findPreference("pref_trigger_scan2");
        triggerScan2.setSummary(strTriggerScan2);
        triggerScan2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference pref)
            {
                onClick(pref);
                return true;
            }
        });

        Preference triggerCmd1 = findPreference("pref_trigger_cmd1");
        triggerCmd1.setSummary(strTrigger2);
        triggerCmd1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference pref)
            {
                onClick(pref);
                return true;
            }
        });

        Preference triggerCmd2 = findPreference("pref_trigger_cmd2");
        triggerCmd2.setSummary(strTrigger3);
        triggerCmd2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference pref)
            {
                onClick(pref);
                return true;
            }
        });

        Preference triggerCmd3 = findPreference("pref_trigger_cmd3");
        triggerCmd3.setSummary(strTrigger4);
        triggerCmd3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference pref)
            {
                onClick(pref);
                return true;
            }
        });

        // The switch starts from the loaded flag, and the listener copies each new value straight
        // into the field. Returning true lets the switch keep the change.
        prefIsHexCmd1 = (SwitchPreference) findPreference("pref_cmd1_as_hex");
        prefIsHexCmd1.setChecked(bTrigger2Hex);
        prefIsHexCmd1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                bTrigger2Hex = (boolean) o;
                return true;
            }
        });

        prefIsHexCmd2 = (SwitchPreference) findPreference("pref_cmd2_as_hex");
        prefIsHexCmd2.setChecked(bTrigger3Hex);
        prefIsHexCmd2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                bTrigger3Hex = (boolean) o;
                return true;
            }
        });

        prefIsHexCmd3 = (SwitchPreference) findPreference("pref_cmd3_as_hex");
        prefIsHexCmd3.setChecked(bTrigger4Hex);
        prefIsHexCmd3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                bTrigger4Hex = (boolean) o;
                return true;
            }
        });

        // The command text boxes show the loaded command as summary. onSharedPreferenceChanged
        // replaces it once the text is edited.
        prefValueCmd1 = (EditTextPreference) findPreference("pref_cmd1_value");
        prefValueCmd1.setSummary(strCommand1);

        prefValueCmd2 = (EditTextPreference) findPreference("pref_cmd2_value");
        prefValueCmd2.setSummary(strCommand2);

        prefValueCmd3 = (EditTextPreference) findPreference("pref_cmd3_value");
        prefValueCmd3.setSummary(strCommand3);

        //  Default value: first entry of the read mode list
        ListDoTriggerWhilePress = (ListPreferenceShowValueInSummary) findPreference( "cmode_trigger_mode" );
        // An empty or missing mode is set to the first value of const_read_mode_value, so the
        // summary always has an entry to show.
        String triggerMode = ListDoTriggerWhilePress.getValue();
        if ( (triggerMode == null) || (triggerMode.length()==0) )
        {
            List<String> Lines;
            Lines = Arrays.asList(getResources().getStringArray(R.array.const_read_mode_value));

            ListDoTriggerWhilePress.setValue(Lines.get(0));
        }


        updatePrefSummary(ListDoTriggerWhilePress);

        sdmHandler = SdmSingleton.getInstance();

        // With a built-in scanner the type list is built and both scan titles show their type.
        // Without one, the second scan trigger is removed from the screen and only the first
        // remains.
        if (sdmHandler.isCurrentDeviceHasBuiltInScanner() == true) {
            TriggerTypes = prepareItemsTriggerType();

            triggerScan1.setTitle(String.format("Trigger Scan\n[Type: %s]",strTriggerScanType1));
            triggerScan2.setTitle(String.format("Trigger Scan\n[Type: %s]",strTriggerScanType2));
        } else {
            PreferenceCategory main_pref = (PreferenceCategory) findPreference("trigger_settings");
            main_pref.removePreference(triggerScan2);
        }
    }

    /**
     * Only the custom list preference gets a summary here, namely the display text of its chosen
     * entry. Any other type, or null, is ignored.
     */
    private void updatePrefSummary(Preference p)
    {
        if (p instanceof ListPreferenceShowValueInSummary)
        {
            ListPreferenceShowValueInSummary listPref = (ListPreferenceShowValueInSummary) p;
            p.setSummary(listPref.getEntry());
        }

    }

    /**
     * Every trigger preference comes here first: a toast explains the trigger's reach, then the
     * key chooser opens.
     */
    public void onClick(Preference pref)
    {
        String s = "Trigger key will trigger first connected device";
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
        openDialog(pref);
    }

    /**
     * Lists only free key names. The chosen name goes into the field that matches the preference's
     * key and becomes its summary. For example, choosing "Volume UP" for pref_trigger_cmd1 sets
     * strTrigger2 to "Volume UP".
     */
    private void openDialog(final Preference preferef)
    {
        final String items[] = prepareItems();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Choose a key");
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                String selectedText = items[item].toString();

                // The DISABLE choice sets no flag, so a scan trigger that is switched off gets no
                // type dialog.
                if (selectedText.equals(DISABLE) == false) {
                    //  Need to show dialog for selection type of trigger
                    bNeedToShowDialogTypeOfTrigger = true;
                }
                if (preferef.getKey().equals("pref_trigger_scan1"))
                {
                    strTriggerScan1 = selectedText;
                } else if (preferef.getKey().equals("pref_trigger_scan2"))
                {
                    strTriggerScan2 = selectedText;
                } else if (preferef.getKey().equals("pref_trigger_cmd1"))
                {
                    strTrigger2 = selectedText;
                } else if (preferef.getKey().equals("pref_trigger_cmd2"))
                {
                    strTrigger3 = selectedText;
                } else if (preferef.getKey().equals("pref_trigger_cmd3"))
                {
                    strTrigger4 = selectedText;
                }
                preferef.setSummary(selectedText);
            }
        });

        // The type dialog is chained through the dismiss and cancel listeners, so it opens after
        // the key list closes. This happens only for scan triggers, and only on devices with a
        // built-in scanner.
        if (sdmHandler.isCurrentDeviceHasBuiltInScanner() == true &&
                (preferef.getKey().equals("pref_trigger_scan1") || preferef.getKey().equals("pref_trigger_scan2"))) {
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showTriggerTypeDialog(preferef.getKey());
                }
            });

            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showTriggerTypeDialog(preferef.getKey());
                }

            });
        }

        final AlertDialog ad = dialogBuilder.create();

        // The long-press listener is attached in onShow because the dialog's ListView is ready
        // only once the dialog is shown.
        ad.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                ListView lv = ad.getListView();
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Reserved names are skipped, but the long-press is still consumed so it
                        // is not taken as a normal click.
                        if (!items[position].equals(DISABLE) && !items[position].equals(VOLUME_DOWN) && !items[position].equals(VOLUME_UP))
                        {
                            // Clearing the flag first means the key list closing after a delete
                            // does not open the type dialog.
                            bNeedToShowDialogTypeOfTrigger = false;
                            showRemoveKeyDialog(items[position], ad);
                        }
                        return true;
                    }
                });
            }
        });
        ad.show();
    }

    /**
     * Asks before deleting. On Delete it removes the key from the app map, then closes this dialog
     * and the key list behind it.
     */
    private void showRemoveKeyDialog(final String key, final AlertDialog ad)
    {
        prepareItems();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Do you want to delete this key ( " + key + " )");
        dialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                removeTriggerKey(key);
                dialog.dismiss();
                ad.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps summary updates limited to
        // the time the screen is visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * Turns the display name back into its key code and lets the app drop that entry. The code
     * passed is null when no entry has this name.
     */
    private boolean removeTriggerKey(String keyName)
    {
        MobileAttendanceApp app = (MobileAttendanceApp) getActivity().getApplication();
        return app.removeTriggerKey(getKeyCodeByName(keyName));
    }

    /**
     * Builds the chooser from map names that no trigger field already holds; DISABLE is always
     * included. A trigger's own current key is also left out. The order follows HashMap iteration,
     * so it is unspecified.
     */
    private String[] prepareItems()
    {
        MobileAttendanceApp app = (MobileAttendanceApp) getActivity().getApplication();
        HashMap<String, String> triggerMap = app.loadTriggerKeyMap();
        Set<Entry<String, String>> set = triggerMap.entrySet();
        Iterator<Entry<String, String>> it = set.iterator();
        ArrayList<String> menu = new ArrayList<String>();

        while (it.hasNext())
        {
            Entry<String, String> trigger = it.next();
            String value = trigger.getValue();
            if (isKeyFree(value))
            {
                menu.add(value);
            }
        }

        return menu.toArray(new String[menu.size()]);
    }

    /**
     * Without a built-in scanner only Bluetooth is offered. Otherwise Bluetooth comes first,
     * followed by the options for the first model substring matched in order. An unmatched model
     * returns null.
     */
    private String[] prepareItemsTriggerType()
    {

        String []  menu_trigger_type;

        if (!sdmHandler.isCurrentDeviceHasBuiltInScanner()) {
            menu_trigger_type = new String[]{TYPE_TRIGGER_BLUETOOTH};
            return menu_trigger_type;
        } else {
            // These models get a single built-in label, placed in the second slot after Bluetooth.
            menu_trigger_type = new String[2];
            menu_trigger_type[0] = TYPE_TRIGGER_BLUETOOTH;
            if (Build.MODEL.contains("CipherLab RS30")) {
                menu_trigger_type[1] = "Built-in RS30";
            } else if (Build.MODEL.contains("Juno_T41")) {
                menu_trigger_type[1] = "Built-in T41";
            } else if (Build.MODEL.contains("XC1003")) {
                menu_trigger_type[1] = "Built-in XC1003";
            } else if (Build.MODEL.contains("H450")) {
                menu_trigger_type[1] = "Built-in H450";
            } else if (Build.MODEL.contains("XG200")) {
                menu_trigger_type[1] = "Built-in XG200";
            } else if (Build.MODEL.contains("PDT-90P")) {
                // The models below replace the two-slot array with a three-item list of Bluetooth
                // and two device-specific labels.
                menu_trigger_type = new String[]{TYPE_TRIGGER_BLUETOOTH, TYPE_TRIGGER_A9_BARCODE, TYPE_TRIGGER_A9_UHF};
            } else if (Build.MODEL.contains("SG7100")) {
                menu_trigger_type = new String[]{TYPE_TRIGGER_BLUETOOTH, TYPE_TRIGGER_R1102_UHF, TYPE_TRIGGER_R1102_BARCODE};
            } else if (Build.MODEL.contains("SG8108")) {
                menu_trigger_type = new String[]{TYPE_TRIGGER_BLUETOOTH, TYPE_TRIGGER_R1115_UHF, TYPE_TRIGGER_R1115_BARCODE};
            } else if (Build.MODEL.contains("C5100")) {
                menu_trigger_type = new String[]{TYPE_TRIGGER_BLUETOOTH, TYPE_TRIGGER_C5100_UHF, TYPE_TRIGGER_C5100_BARCODE};
            } else if (Build.MODEL.contains("ax6753_66_sh_n")) {
                menu_trigger_type = new String[]{TYPE_TRIGGER_BLUETOOTH, TYPE_TRIGGER_NB801_UHF, TYPE_TRIGGER_NB801_BARCODE};
            }else {
                return null;
            }
        }
        return menu_trigger_type;

    }

    /**
     * Runs only while the flag is set, and clears it at once so that the second listener call
     * returns early.
     */
    void showTriggerTypeDialog(final String strKey)
    {
        if (bNeedToShowDialogTypeOfTrigger == false)
            return;
        bNeedToShowDialogTypeOfTrigger = false;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Choose a type of Trigger");

        dialogBuilder.setItems(TriggerTypes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                String selectedText = TriggerTypes[item].toString();

                // The chosen label updates both the stored type field and the title of the
                // matching scan trigger. Any other key leaves both scan triggers unchanged.
                if (strKey.equals("pref_trigger_scan1")) {
                    strTriggerScanType1 = selectedText;
                    triggerScan1.setTitle(String.format("Trigger Scan\n[Type: %s]",strTriggerScanType1));
                } else if (strKey.equals("pref_trigger_scan2")) {
                    strTriggerScanType2 = selectedText;
                    triggerScan2.setTitle(String.format("Trigger Scan\n[Type: %s]",strTriggerScanType2));
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Reverse lookup from display name to key code, returning the first entry whose name matches,
     * or null. Names stay unique because openEnterNameForKeyDialog refuses duplicates.
     */
    private String getKeyCodeByName(String name)
    {
        MobileAttendanceApp app = (MobileAttendanceApp) getActivity().getApplication();
        HashMap<String, String> triggerMap = app.loadTriggerKeyMap();
        Set<Entry<String, String>> set = triggerMap.entrySet();
        Iterator<Entry<String, String>> it = set.iterator();
        while (it.hasNext())
        {
            Entry<String, String> trigger = it.next();
            if (name.equals(trigger.getValue()))
            {
                return trigger.getKey();
            }
        }
        return null;
    }

    /**
     * Registers this fragment with the hosting activity as its back-press handler once the view
     * exists.
     */
    public void onViewCreated(View view, Bundle savedInstanceSstate){
        super.onViewCreated(view, savedInstanceSstate);
        ((TriggerSettingActivity)getActivity()).setOnBackPressedListener(this);
    }

    /**
     * Back press is the only path that saves. A hex command is checked only when its switch is on
     * and its text is not empty. The first failing command shows a toast and returns without
     * saving or finishing, so the user stays here to fix it.
     */
    @Override
    public void doBack()
    {
        strCommand1 = prefValueCmd1.getText();
        strCommand2 = prefValueCmd2.getText();
        strCommand3 = prefValueCmd3.getText();

        if ((bTrigger2Hex) && (strCommand1.length() > 0))
            if (MobileAttendanceApp.commandAsHex(strCommand1) == null) {
                Toast.makeText(getActivity(), "Command 1 has wrong symbols.\nPlease check it.", Toast.LENGTH_LONG).show();
                return;
            }


        if ((bTrigger3Hex) && (strCommand2.length() > 0))
            if (MobileAttendanceApp.commandAsHex(strCommand2) == null) {
                Toast.makeText(getActivity(), "Command 2 has wrong symbols.\nPlease check it.", Toast.LENGTH_LONG).show();
                return;
            }

        if ((bTrigger4Hex) && (strCommand3.length() > 0))
            if (MobileAttendanceApp.commandAsHex(strCommand3) == null) {
                Toast.makeText(getActivity(), "Command 3 has wrong symbols.\nPlease check it.", Toast.LENGTH_LONG).show();
                return;
            }

        // Saving must come before finish so the values are written while the fragment still has
        // its preference manager.
        savePreferences();
        getActivity().finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Keys written by savePreferences that have no widget on this screen give null here. Both
        // instanceof checks then fail, so nothing happens.
        Preference pref = findPreference(key);
        // Text fields show their raw text as summary, and updatePrefSummary then handles the list
        // preference.
        if (pref instanceof EditTextPreference)
        {
            EditTextPreference listPref = (EditTextPreference) pref;
            pref.setSummary(listPref.getText());
        }
        updatePrefSummary(pref);
    }

    /**
     * DISABLE is always free so that any trigger can be switched off. Any other name is taken if
     * any of the six key fields holds it, the camera field included.
     */
    private boolean isKeyFree(String strKey)
    {
        if (strKey.equals(TriggerSettingFragment.DISABLE)) return true;
        if (strTriggerScan1.contentEquals(strKey)) return false;
        if (strTriggerScan2.contentEquals(strKey)) return false;
        if (strTrigger2.contentEquals(strKey)) return false;
        if (strTrigger3.contentEquals(strKey)) return false;
        if (strTrigger4.contentEquals(strKey)) return false;
        if (strTriggerCamera.contentEquals(strKey)) return false;
        return true;
    }

    /**
     * Every key field defaults to the name stored under "-1" in the app map. The command texts and
     * hex flags default to their current field values.
     */
    public void loadPreferences()
    {
        SharedPreferences mySharedPrefs = getPreferenceManager().getSharedPreferences();
        MobileAttendanceApp app = (MobileAttendanceApp) getActivity().getApplication();

        HashMap<String, String> map = app.loadTriggerKeyMap();
        strTriggerCamera = mySharedPrefs.getString("triggerCam_key", map.get(String.valueOf(DISABLE_KEY_CODE)));
        strTriggerScan1 = mySharedPrefs.getString("triggerScan1_key", map.get(String.valueOf(DISABLE_KEY_CODE)));
        strTriggerScan2 = mySharedPrefs.getString("triggerScan2_key", map.get(String.valueOf(DISABLE_KEY_CODE)));
        strTrigger2 = mySharedPrefs.getString("trigger2_key", map.get(String.valueOf(DISABLE_KEY_CODE)));
        strTrigger3 = mySharedPrefs.getString("trigger3_key", map.get(String.valueOf(DISABLE_KEY_CODE)));
        strTrigger4 = mySharedPrefs.getString("trigger4_key", map.get(String.valueOf(DISABLE_KEY_CODE)));

        strCommand1 = mySharedPrefs.getString("trigger2_command", strCommand1);
        strCommand2 = mySharedPrefs.getString("trigger3_command", strCommand2);
        strCommand3 = mySharedPrefs.getString("trigger4_command", strCommand3);

        bTrigger2Hex = mySharedPrefs.getBoolean("trigger2_hex", bTrigger2Hex);
        bTrigger3Hex = mySharedPrefs.getBoolean("trigger3_hex", bTrigger3Hex);
        bTrigger4Hex = mySharedPrefs.getBoolean("trigger4_hex", bTrigger4Hex);

        // Scan type 1 defaults by model. The checks are not exclusive, so when several substrings
        // match, the last matching check wins.
        String TrigType1 = TYPE_TRIGGER_BLUETOOTH;
        if (Build.MODEL.contains("PDT-90P"))
            TrigType1 = TYPE_TRIGGER_A9_BARCODE;
        if (Build.MODEL.contains("SG7100"))
            TrigType1 = TYPE_TRIGGER_R1102_UHF;
        if (Build.MODEL.contains("SG8108"))
            TrigType1 = TYPE_TRIGGER_R1115_UHF;
        if (Build.MODEL.contains("Juno_T41")) {
            TrigType1 = "Built-in T41";
        }
        if (Build.MODEL.contains("XC1003")) {
            TrigType1 = "Built-in XC1003";
        }
        if (Build.MODEL.contains("CipherLab RS30")) {
            TrigType1 = "Built-in RS30";
        }
        if (Build.MODEL.contains("H450")) {
            TrigType1 = "Built-in H450";
        }
        if (Build.MODEL.contains("XG200")) {
            TrigType1 = "Built-in XG200";
        }
        if (Build.MODEL.contains("ax6753_66_sh_n")) {
            TrigType1 = TYPE_TRIGGER_NB801_UHF;
        }
        if (Build.MODEL.contains("C5100")) {
            TrigType1 = TYPE_TRIGGER_C5100_UHF;
        }      

        strTriggerScanType1 = mySharedPrefs.getString("triggerScanType1_key",TrigType1);
        // Scan type 2 always defaults to Bluetooth whatever the model.
        strTriggerScanType2 = mySharedPrefs.getString("triggerScanType2_key",TYPE_TRIGGER_BLUETOOTH);
    }

    /**
     * Writes all fields in one editor and commits synchronously. The command texts are read again
     * from the text boxes so that the latest edits are kept.
     */
    public void savePreferences()
    {
        SharedPreferences mySharedPrefs = getPreferenceManager().getSharedPreferences();
        SharedPreferences.Editor editor = mySharedPrefs.edit();
        editor.putString("triggerCam_key", strTriggerCamera);
        editor.putString("triggerScan1_key", strTriggerScan1);
        editor.putString("triggerScan2_key", strTriggerScan2);
        editor.putString("trigger2_key", strTrigger2);
        editor.putString("trigger3_key", strTrigger3);
        editor.putString("trigger4_key", strTrigger4);

        strCommand1 = prefValueCmd1.getText();
        strCommand2 = prefValueCmd2.getText();
        strCommand3 = prefValueCmd3.getText();

        editor.putString("trigger2_command", strCommand1);
        editor.putString("trigger3_command", strCommand2);
        editor.putString("trigger4_command", strCommand3);

        editor.putBoolean("trigger2_hex", bTrigger2Hex);
        editor.putBoolean("trigger3_hex", bTrigger3Hex);
        editor.putBoolean("trigger4_hex", bTrigger4Hex);

        editor.putString("triggerScanType1_key",strTriggerScanType1);
        editor.putString("triggerScanType2_key",strTriggerScanType2);

        editor.commit();
    }


    /**
     * The capture dialog's text box. It is non-null while that dialog is in use and is set to null
     * after OK, which also tells the broadcast receiver to ignore key events.
     */
    EditText keyCodeEdit = null;
    AlertDialog alert;

    /**
     * Records a new key code, from a key press on the dialog or from the "EVENT_R1102_KEY" local
     * broadcast. Codes already in the map are refused with a toast. On OK a non-empty code goes on
     * to the naming dialog.
     */
    void showGetCustomKeyCode()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Assign new key code");
        alertDialog.setMessage("Please press desired key");
        keyCodeEdit = new EditText(getActivity());
        // Not focusable, so key presses reach the dialog's key listener instead of being typed
        // into the box.
        keyCodeEdit.setFocusable(false);

        alertDialog.setView(keyCodeEdit);

        // Registered before the dialog opens and unregistered in the dismiss listener, so
        // broadcasts are handled only while the dialog is open.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                R1102_KeyReceiver, new IntentFilter("EVENT_R1102_KEY"));

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (!TextUtils.isEmpty(keyCodeEdit.getText()))
                {
                    openEnterNameForKeyDialog(keyCodeEdit.getText().toString());
                }
                keyCodeEdit = null;
            }
        });

        alertDialog.setNegativeButton("Cancel", null);
        // Returns true for every key event, so pressed keys are recorded as codes instead of being
        // handled by the dialog.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                MobileAttendanceApp app = (MobileAttendanceApp) getActivity().getApplication();
                HashMap<String, String> map = app.loadTriggerKeyMap();
                if (!map.containsKey(String.valueOf(keyCode)))
                {
                    keyCodeEdit.setText(String.valueOf(keyCode));
                }
                else
                {
                    Toast.makeText(getActivity(), "This key already in the list", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(R1102_KeyReceiver);
            }
        });

        alert = alertDialog.create();
        alertDialog.show();
    }

    private BroadcastReceiver R1102_KeyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing "key" extra gives 0, which the check below treats as no key.
            int keyCode = intent.getIntExtra("key", 0);
            MainActivity.gLogger.putt("R1102_KeyReceiver: keyCode=%d\n", keyCode);

            if (keyCodeEdit != null && keyCode != 0)
            {
                MobileAttendanceApp app = (MobileAttendanceApp) getActivity().getApplication();
                HashMap<String, String> map = app.loadTriggerKeyMap();
                if (!map.containsKey(String.valueOf(keyCode)))
                {
                    keyCodeEdit.setText(String.valueOf(keyCode));
                }
                else
                {
                    Toast.makeText(getActivity(), "This key already in the list", Toast.LENGTH_LONG).show();
                }
            }

        }
    };

    /**
     * Saves the code with a typed name only when that name is not empty and not already used.
     * Unique names let getKeyCodeByName and removeTriggerKey find the right entry by name.
     */
    private void openEnterNameForKeyDialog(final String keyCode)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Please type name for this key");

        final EditText keyCodeName = new EditText(getActivity());
        alertDialog.setView(keyCodeName);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (!TextUtils.isEmpty(keyCodeName.getText()))
                {
                    MobileAttendanceApp app = (MobileAttendanceApp) getActivity().getApplication();
                    HashMap<String, String> map = app.loadTriggerKeyMap();
                    if (!map.containsValue(keyCodeName.getText().toString()))
                    {
                        // Adds the new entry to a freshly loaded copy of the map and saves it back
                        // through the application.
                        map.put(String.valueOf(keyCode), keyCodeName.getText().toString());
                        MobileAttendanceApp app1 = (MobileAttendanceApp) getActivity().getApplication();
                        app1.saveTriggerKeyMap(map);
                    }
                    else
                    {
                        Toast.makeText(getActivity(),
                                "This key name match another name. Please enter new name", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.show();
    }
}
