/*
 * Shows and edits the settings of one built-in reader, chosen by the host activity's scanner
 * index; that reader's stored values use keys ending in the index. onCreate loads the values,
 * hides categories that do not apply to the stored reader type, and allows the wake-up option only
 * after a screen-lock check. A write-EPC flow opens the write-tag screen, then on its result
 * starts a trigger scan and shows a progress dialog. Other code reports progress through the
 * static post methods, which queue messages on a static handler that acts on the instance kept in
 * m_instance.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.utilssio.DataConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BuildInReaderSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreate and read by messageHandler, so the static post methods reach a fragment; it
     * stays null until the first onCreate, and messages that arrive before then are only logged.
     */
    private static BuildInReaderSettingsFragment m_instance = null;

    int readerType = 0;
	/**
	 * Appended to every stored key read or written here, which gives each reader its own values;
	 * for readerIndex 1 the power is kept under pref_buildin_reader_power1.
	 */
	String readerSuffix = "0";
	int readerIndex;
	SdmHandler sdmHandler;
	PowerSeekBarPreference powerSeekBarPref;
    CheckBoxPreference constantReadModePref;
	ListPreferenceShowValueInSummary regionPref;
	Preference temperaturePref;
	Preference firmwarePref;
	ListPreferenceShowValueInSummary triggerScanKeyPref;
	CheckBoxPreference triggerWakeUpPref;
	Preference writeEpcPref;

    public static String batteryLevelNotifyKey = "pref_buildin_a9_battery_level_notify";
    public static String batteryLevelNotifyValueListKey = "pref_buildin_a9_battery_level_notify_value_list";
    private CheckBoxPreference batteryLevelNotifyPref;
    private ListPreferenceShowValueInSummary batteryLevelNotifyValuePref;

	/* write epc parameters */
	ProgressDialog progressDialog;
	/**
	 * Static, so the write state is shared across instances: it is set true when a trigger scan
	 * for writing starts and cleared when the progress closes, is cancelled, or the fragment is
	 * destroyed.
	 */
	public static boolean waitingForTag = false;
	/**
	 * EPC bytes to write, parsed from the hex text returned by the write-tag screen.
	 */
	public static byte []targetEpc = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SdmHandler.gLogger != null) {
            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onCreate\n");
        }

		// The host must be a BuildInReaderSettingsActivity or this cast throws; its scannerIndex
		// selects which reader's stored values are shown.
		readerIndex = ((BuildInReaderSettingsActivity)getActivity()).scannerIndex;
		readerSuffix = String.valueOf(readerIndex);
		addPreferencesFromResource(R.xml.build_in_pref_sdm);

		m_instance = this;
		sdmHandler = SdmSingleton.getInstance();

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());

		// Stored values use suffixed keys, but the preferences below are looked up by unsuffixed
		// keys, so these reads fill the widgets by hand; savePreferences writes read mode, power
		// and region back under the suffixed keys.
		readerType = sharedPrefs.getInt("builtin_type" + readerSuffix, 0);
		int power = sharedPrefs.getInt("pref_buildin_reader_power" + readerSuffix, 15);
        boolean constantReadMode = sharedPrefs.getBoolean("pref_buildin_constant_read_mode" + readerSuffix, false);
		String region = sharedPrefs.getString("pref_buildin_region" + readerSuffix, "");
		String temperature = sharedPrefs.getString("pref_buildin_temperature" + readerSuffix, "");
		String firmware = sharedPrefs.getString("pref_buildin_firmware" + readerSuffix, "");
		String strTriggerScanKey = sharedPrefs.getString("pref_trigger_scan_key_sdm" + readerSuffix, "UNKNOWN");

		powerSeekBarPref = (PowerSeekBarPreference)findPreference("pref_buildin_reader_power");
		constantReadModePref = (CheckBoxPreference)findPreference("pref_buildin_constant_read_mode");
		regionPref = (ListPreferenceShowValueInSummary)findPreference("pref_region_sdm");
		temperaturePref = (Preference)findPreference("pref_buildin_temperature_sdm");
		firmwarePref = (Preference)findPreference("pref_buildin_firmware_sdm");
		triggerScanKeyPref = (ListPreferenceShowValueInSummary)findPreference("pref_trigger_scan_key_sdm");
		triggerWakeUpPref = (CheckBoxPreference)findPreference("pref_buildin_trigger_wake_up_mode");
		writeEpcPref = (Preference)findPreference("pref_write_epc");

        batteryLevelNotifyPref = (CheckBoxPreference)findPreference(batteryLevelNotifyKey);
        batteryLevelNotifyValuePref = (ListPreferenceShowValueInSummary)findPreference(batteryLevelNotifyValueListKey);

		// Disabling is always accepted; enabling is accepted only when isScreenLockDisabled
		// reports no secure lock, otherwise the box is unchecked and a dialog offers to open the
		// lock settings.
		triggerWakeUpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean enabled = (Boolean) newValue;
					if (enabled && isScreenLockDisabled(getActivity())) {
						// Returning true lets the change persist; an enable blocked by the
						// screen lock returns false below so it is not stored.
						return true;
					}
					else if (enabled && !isScreenLockDisabled(getActivity())) {
						// isScreenLockDisabled runs a second time here; with a secure lock it
						// returns false, so an enable request lands in this branch and is
						// rejected.
						triggerWakeUpPref.setChecked(false);
						showScreenLockDialog("To use this feature, Android \"Screen lock\" setting must first be set to \"none\".");
						return false;
					}
				}
				return true;
			}
		});

		// A stored power outside 0..30 falls back to 15 on load, so 42 shows as 15;
		// savePreferences instead sets out-of-range values to 30.
		if (power < 0 ||  power > 30) {
            power = 15;
        }

		powerSeekBarPref.setCurrentValue(power);
		constantReadModePref.setChecked(constantReadMode);

		PreferenceScreen root = (PreferenceScreen) this.findPreference("builtin_settings");

		// The else branch sets gLogger when it was null, so later methods such as onResume and
		// onActivityResult use it without a null check.
		if (SdmHandler.gLogger != null) {
            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onCreate[%d] ReaderType=%d  constant_read_mode=%B strTriggerScanKey=%s\n", readerIndex, readerType, constantReadMode, strTriggerScanKey);
        }
		else
			SdmHandler.gLogger = LoggerSinglton.getInstance();

		// Categories are pruned by reader type. Type 5 loses power_cat here and keeps the wake-up
		// category, then falls to the final else, which also removes the post-format category,
		// a9_uhf_cat and write EPC. Type 6 keeps everything except the trigger key.
		if (readerType == 5) {
            PreferenceCategory policoryToRemove = (PreferenceCategory) findPreference("power_cat");
            root.removePreference(policoryToRemove);
        }

		PreferenceCategory a9_uhf_cat = (PreferenceCategory)findPreference("a9_uhf_cat");
		if (readerType != 6 && readerType != 5)
			root.removePreference((PreferenceCategory) findPreference("a9_uhf_cat_wakeup"));



		// Type 2 keeps the post-format category but drops its four EPC-related items; the UHF
		// category and write EPC stay, while the wake-up category was already removed above.
		if (readerType == 2) {
            PreferenceCategory postFormat = (PreferenceCategory) this.findPreference("built_in_post_format_cat");
            postFormat.removePreference((CheckBoxPreference) findPreference("include_id_to_scan_data"));
            postFormat.removePreference((CheckBoxPreference) findPreference("drop_0_from_scan_data"));
            postFormat.removePreference((CheckBoxPreference) findPreference("is_post_certain_epc_length"));
            postFormat.removePreference((EditTextPreference) findPreference("pref_epc_data_length"));
        }
        else if (readerType == 6) {
			// Region, temperature and firmware come only from the stored suffixed values; the null
			// checks skip any of them that the layout lacks.
			if (regionPref != null)
				regionPref.setValue(region);
			if (temperaturePref != null)
				temperaturePref.setSummary(temperature);
			if (firmwarePref != null)
				firmwarePref.setSummary(firmware);

			a9_uhf_cat.removePreference(triggerScanKeyPref);

			// The value list starts disabled when notification is off; onSharedPreferenceChanged
			// keeps it in step after that.
			if (!batteryLevelNotifyPref.isChecked()) {
                batteryLevelNotifyValuePref.setEnabled(false);
            }
		}
		else {
            root.removePreference((PreferenceCategory) this.findPreference("built_in_post_format_cat"));
            root.removePreference(a9_uhf_cat);
            root.removePreference(writeEpcPref);
        }
	}

    /**
     * Returns true when no secure lock is set. On Android M and later this is the inverse of
     * KeyguardManager.isDeviceSecure; earlier versions call the internal
     * LockPatternUtils.isLockScreenDisabled by reflection.
     */
    private boolean isScreenLockDisabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return !keyguardManager.isDeviceSecure();
        } else {
            try {
                Class<?> lockUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                Object lockUtils = lockUtilsClass.getConstructor(Context.class).newInstance(context);
                Method method = lockUtilsClass.getMethod("isLockScreenDisabled");
                boolean isDisabled = true;
                try {
                    // The result is turned into text and parsed, so only a returned true counts as
                    // disabled; an InvocationTargetException keeps the default of true, as the log
                    // notes for a lock type of none.
                    isDisabled = Boolean.valueOf(String.valueOf(method.invoke(lockUtils)));
                } catch (InvocationTargetException ex) {
                    Log.w("SDM", "Expected exception with screen lock type equals 'None': " + ex);
                }
                return isDisabled;
            } catch (Exception ex) {
                // Any other failure, such as a missing class or method, reports the lock as
                // enabled, so the wake-up option stays blocked.
                Log.e("SDM", "Error detecting whether screen lock is disabled: " + ex);
                ex.printStackTrace();
                return false;
            }
        }
    }


    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must pick a button;
     * Go to Settings uses request code 1, which onActivityResult checks again.
     */
    public void showScreenLockDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent screenLockIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                startActivityForResult(screenLockIntent, 1);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                triggerWakeUpPref.setChecked(false);
            }
        });
        builder.show();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // On return from the lock settings the lock is checked again, and the wake-up box is
        // ticked only if the lock is now off; otherwise it stays unchecked.
        if (requestCode == 1) {
            SdmHandler.gLogger.putt("BuildInReaderSettingsFragment REQUEST_SCREEN_LOCK_SETTINGS\n");
            if (isScreenLockDisabled(getActivity())) {
                triggerWakeUpPref.setChecked(true);
            }
        }

		// Back from the write-tag screen: a non-empty hex EPC starts a single trigger scan and
		// shows the waiting dialog.
		if (requestCode == ConstantsSdm.REQUEST_WRITE_EPC) {
			Activity activity = getActivity();
			// A result other than RESULT_OK is ignored without a message.
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_epc_defined_sdm), Toast.LENGTH_SHORT).show();
					return;
				}
				String id = data.getStringExtra("com.garrobex.serialdevicemanager.bt_message_data");
				BuiltInReaderManager manager = sdmHandler.getBuildInReaderManager();
				SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onActivityResult.  TagID = %s\n", id);
				// With a null manager the EPC is still parsed, but no scan starts and neither a
				// dialog nor a toast is shown.
				if (id != null && id.length() > 0) {
					targetEpc = DataConverter.hexStringToByteArray(id);
					if (manager != null) {
						SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onActivityResult.  manager != null\n");
						waitingForTag = true;
						manager.startTriggerScan(1);
						showProgress(0, getString(R.string.write_epc_options_sdm), getString(R.string.waiting_for_tag_sdm));
					}
				}
				else
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_epc_defined_sdm), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onResume()\n");
		super.onResume();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		// The registration is undone in onStop; while registered, every stored change, including
		// other readers' suffixed keys, triggers onSharedPreferenceChanged.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.onStop()\n");
		super.onStop();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference returns null for keys with no widget on this screen, such as suffixed
		// keys; updateSummary then does nothing, because null fails instanceof.
		Preference connectionPref = findPreference(key);
		updateSummary(connectionPref);

		if (key.equals(batteryLevelNotifyKey)) {
            // A missing value reads as true, which enables the value list.
            boolean temp = sharedPreferences.getBoolean(batteryLevelNotifyKey, true);
            if (!temp) {
                batteryLevelNotifyValuePref.setEnabled(false);
            } else {
                batteryLevelNotifyValuePref.setEnabled(true);
            }
        }
	}

	private void updateSummary(Preference pref) {

		if (pref instanceof ListPreferenceShowValueInSummary) {
			// Shows the display text of the chosen entry rather than its stored value.
			pref.setSummary(((ListPreferenceShowValueInSummary) pref).getEntry());
		}
	}

	/**
	 * Writes read mode, power and region under this reader's suffixed keys; commit writes
	 * synchronously, so the values are stored when it returns.
	 */
	public void savePreferences() {
		SharedPreferences.Editor powerEditor = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).edit();
		powerEditor.putBoolean("pref_buildin_constant_read_mode" + readerSuffix, constantReadModePref.isChecked());

		// Out-of-range power is saved as 30, so -1 becomes 30.
		int val = powerSeekBarPref.getCurrentValue();
		if (val < 0 || val > 30)
			val = 30;
		powerEditor.putInt("pref_buildin_reader_power" + readerSuffix, val);
        powerEditor.putString("pref_buildin_region" + readerSuffix, regionPref.getValue());
        SdmHandler.gLogger.putt("BuildInReaderSettingsFragment.savePreferences[%d] ReaderType=%d  constant_read_mode=%B \n", readerIndex, readerType, constantReadModePref.isChecked());
		powerEditor.commit();
	}

	/**
	 * Starts the write flow; the hex EPC comes back in onActivityResult under REQUEST_WRITE_EPC.
	 */
	public void writeEpc() {
		startWriteTagActivity();
	}

	private void startWriteTagActivity() {
		Intent writeActivityIntent = new Intent(Intent.ACTION_VIEW);
		// The explicit component targets WriteTagActivity inside this app's own package.
		writeActivityIntent.setComponent(new ComponentName(getActivity().getPackageName(), WriteTagActivity.class.getName()));
		startActivityForResult(writeActivityIntent, ConstantsSdm.REQUEST_WRITE_EPC);
	}

	/**
	 * Drives a single progress dialog. State 3 clears waitingForTag and dismisses the dialog, 0
	 * replaces any showing dialog with a new spinner, and 2 updates only the message of a showing
	 * dialog or else creates one with the given title.
	 */
	private void showProgress(int prgState, String title, String message) {
		switch(prgState) {
		case 3:
			waitingForTag = false;
			if (progressDialog != null) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
			break;
		case 0:
			if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling the dialog clears waitingForTag, which ends the wait without any result
			// message.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SdmHandler.gLogger.putt("wait tag canceled\n");
					waitingForTag =  false;
				}
			});
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
			break;
		case 2:
			// While the dialog from state 0 is still showing, only the message changes; a tag
			// arrival therefore keeps the waiting title and shows please_wait.
			if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(message);
            }
			else {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						SdmHandler.gLogger.putt("wait tag canceled\n");
						waitingForTag =  false;
					}
				});
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the static flag so a wait does not carry over to a later instance, and drops the
		// dialog.
		waitingForTag = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity().getApplicationContext(), String.format("%s", msg), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each post method only queues a message on messageHandler, so the dialog and toast work runs
	 * on the Looper that the handler was created on.
	 */
	public static void postWriteTagResult(boolean result) {
		if (messageHandler != null) {
			Message msg = messageHandler.obtainMessage(1);
			Bundle bndl = new Bundle();
			bndl.putBoolean("result", result);
			msg.setData(bndl);
			msg.sendToTarget();
		}
		else
			LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment sendResultWriteTag.handler is null\n");
	}

	/**
	 * Moves the progress to state 2; the arrived EPC appears in the title only when no dialog is
	 * already showing.
	 */
	public static void postTagDetected(String tagID) {
		if (messageHandler != null) {
			Message msg = messageHandler.obtainMessage(3);
			Bundle bndl = new Bundle();
			bndl.putString("tag_epc", tagID);
			msg.setData(bndl);
			msg.sendToTarget();
		}
		else
			LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment sendResultTagDetected.handler is null\n");
	}

	/**
	 * Shows msg as a plain alert with an OK button through the handler; nothing is shown if the
	 * fragment has no activity.
	 */
	public static void postConfirmationDialog(String msg) {
		if (messageHandler != null) {
			Message message = messageHandler.obtainMessage(4);
			Bundle bndl = new Bundle();
			bndl.putString("msg", msg);
			message.setData(bndl);
			message.sendToTarget();
		}
		else
			LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment showConformationDialog.handler is null\n");
	}

	private void showAlert(String message) {
		if (getActivity() != null) {
			LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment showAlert\n");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}
		else
			LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment showAlert activity NULL!!!\n");
	}

	/**
	 * Closes the progress without a toast, unlike a write result.
	 */
	public static void postCloseProgress() {
		if (messageHandler != null) {
			Message msg = messageHandler.obtainMessage(5);
			msg.sendToTarget();
		}
		else
			LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment closeProgress.handler is null\n");
	}

	// what: 1 = write result, 3 = tag arrived, 4 = show alert, 5 = close progress
	private static final Handler messageHandler = new Handler() {
		// Every case acts on m_instance, the last fragment created; the no-argument Handler binds
		// to the Looper of the thread that initialises this class.
		@Override
		public void handleMessage(Message msg) {
			if (m_instance != null) {
				switch (msg.what) {
					case 1: {
						// A write result both closes the progress and reports Success or Failed as
						// a toast.
						boolean result = msg.getData().getBoolean("result");
						LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.Handler.[MSG_RESULT_WRITE_TAG] Result:%b\n", result);
						m_instance.showProgress(3, "", "");
						m_instance.showToast(result ? "Success" : "Failed");
						break;
					}
					case 3: {
						String id = msg.getData().getString("tag_epc");
						LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.Handler.[MSG_RESULT_TAG_ARRIVED] EPC= %s\n", id);
						m_instance.showProgress(2, "Trying to write EPC to tag: " + id, m_instance.getString(R.string.please_wait));

						break;
					}
					case 5: {
						LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.Handler.[MSG_CLOSE_PROGRESS]\n");
						m_instance.showProgress(3, "", "");
						break;
					}
					case 4: {
						String message = msg.getData().getString("msg");
						m_instance.showAlert(message);
						break;
					}
				}
			}
            else
                LoggerSinglton.getInstance().putt("BuildInReaderSettingsFragment.m_instance NULL\n");
		}
	};
}
