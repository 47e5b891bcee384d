/*
 * Lets the user pick one of eight kinds of NDEF content, fill in a form for it, and hands the
 * encoded bytes back to the activity that started this one. The spinner selection decides which
 * nested form fragment fills the R.id.ndefFragment container. That fragment's tag is what the
 * write button later switches on to call the matching class's static buildNdefMessage. Each form
 * keeps its views and context in static fields, saves its text to default SharedPreferences on
 * stop and reloads it when its view is made. A built message is one record from NDEFRecordCreator
 * wrapped by NDEFMessageTLVCreator, returned with the offset from the offset field. The chosen
 * type name is saved on pause and reselected on the next create.
 */
package com.garrobex.serialdevicemanager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.garrobex.scanners.utils.NDEFMessageTLVCreator;
import com.garrobex.scanners.utils.NDEFRecordCreator;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hosts the type spinner, the offset field, the write button and one swapped-in form fragment; the
 * bytes are returned through setResult and are not written to a tag here.
 */
public class WriteNDEFActivity extends MainBroadcastActivity {
	/**
	 * The spinner shows these in this order, and the listener maps each one to a fragment tag. The
	 * exact string is what gets saved under ndef_type_pref. Restore looks the saved value up by
	 * name, so reordering is harmless, but renaming an entry makes an old saved value match
	 * nothing.
	 */
	public static final String[] typeNames = { "URL", "Plain text", "Phone number", "SMS", "GEO Location", "EMail",
			"Application", "Business card" };
	Spinner typeSpinner;
	Button writeButton;
	EditText offsetField;
	private static boolean selectionChanged = false;
	protected static final char[] hexChars = "0123456789ABCDEF".toCharArray();

	/**
	 * Wires the spinner and its listener before restoring the saved type, so the restored
	 * selection goes through the same listener that swaps fragments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_ndef_sdm);
		// Full width, with height following the content, so the window's height tracks whichever
		// form is shown.
		final Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		winParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		winParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		win.setLayout(winParams.width, winParams.height);

		offsetField = (EditText) findViewById(R.id.edtOffset);
		typeSpinner = (Spinner) findViewById(R.id.spinnerNDEFtype);

		// The adapter is built from typeNames itself, so spinner position n is typeNames[n]; the
		// listener relies on this when it indexes the array.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeNames);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(dataAdapter);

		// Turns the selected name into a fragment tag; position 4, GEO Location, for example shows
		// fragment_geo. It fires for user picks and also when the spinner applies a selection set
		// in code, such as the restored one.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedItem = typeNames[position];

				if (selectedItem.equals(typeNames[0])) {
					showFragment(WriteNDEFActivity.this, "fragment_url");
				} else if (selectedItem.equals(typeNames[1])) {
					showFragment(WriteNDEFActivity.this, "fragment_text");
				} else if (selectedItem.equals(typeNames[2])) {
					showFragment(WriteNDEFActivity.this, "fragment_phone");
				} else if (selectedItem.equals(typeNames[3])) {
					showFragment(WriteNDEFActivity.this, "fragment_sms");
				} else if (selectedItem.equals(typeNames[4])) {
					showFragment(WriteNDEFActivity.this, "fragment_geo");
				} else if (selectedItem.equals(typeNames[5])) {
					showFragment(WriteNDEFActivity.this, "fragment_email");
				} else if (selectedItem.equals(typeNames[6])) {
					showFragment(WriteNDEFActivity.this,
							"fragment_launch_app");
				} else if (selectedItem.equals(typeNames[7])) {
					showFragment(WriteNDEFActivity.this, "fragment_vcard");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Load saved type
		restoreTypeSelection();
		// Puts the text form in the container straight away so there is a form before any
		// selection arrives. The spinner's selection callback, delivered once it is laid out, then
		// replaces it with the restored type, or with URL at position 0 when nothing was saved.
		showFragment(this, "fragment_text");

		writeButton = (Button) findViewById(R.id.btnWriteNDEF);
		writeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				byte[] ndf = null;
				String selectedFragmentTag = "";
				// The fragment in the container is the one last committed by showFragment, and its
				// tag is the tag given there. The case labels below must therefore match the tags
				// used in showFragment and in the spinner listener.
				Fragment fragment = WriteNDEFActivity.this
						.getSupportFragmentManager().findFragmentById(
								R.id.ndefFragment);
				selectedFragmentTag = fragment.getTag();
				// A tag that matches no case leaves ndf null, which takes the failure branch
				// below.
				switch (selectedFragmentTag) {
				case "fragment_url":
					UrlFragment urlFragment = (UrlFragment) fragment;
					// buildNdefMessage is static and reads the class's static fields. Those point
					// at the views of the most recently created instance of that fragment class,
					// not necessarily this fragment object.
					ndf = UrlFragment.buildNdefMessage();
					break;
				case "fragment_text":
					TextFragment textFragment = (TextFragment) fragment;
					ndf = TextFragment.buildNdefMessage();
					break;
				case "fragment_phone":
					PhoneFragment phoneFragment = (PhoneFragment) fragment;
					ndf = PhoneFragment.buildNdefMessage();
					break;
				case "fragment_sms":
					SMSFragment smsFragment = (SMSFragment) fragment;
					ndf = SMSFragment.buildNdefMessage();
					break;
				case "fragment_geo":
					GEOFragment geoFragment = (GEOFragment) fragment;
					ndf = GEOFragment.buildNdefMessage();
					break;
				case "fragment_email":
					EMailFragment eFragment = (EMailFragment) fragment;
					ndf = EMailFragment.buildNdefMessage();
					break;
				case "fragment_launch_app":
					LaunchApplicationFragment lAppFragment = (LaunchApplicationFragment) fragment;
					ndf = LaunchApplicationFragment.buildNdefMessage();
					break;
				case "fragment_vcard":
					VCardFragment vcardFragment = (VCardFragment) fragment;
					ndf = VCardFragment.buildNdefMessage();
					break;
				}
				// ndf is null when the builder rejected the input or its encoding threw.
				// Validation failures already show their own toast, so this generic toast can
				// appear as well.
				if (ndf != null) {
					// The offset text is read at click time, so the value sent is whatever the
					// field shows when the button is pressed.
					putDataToIntent(ndf,
							parseOffset(offsetField.getText().toString()));
					// setResult has already stored the intent, so finishing delivers ndefData and
					// offset to the activity that started this one, if it asked for a result.
					WriteNDEFActivity.this.finish();
				} else {
					SdmHandler.gLogger
							.putt("WriteNDEFActivity Can't create NDEF message2\n");
					Toast
							.makeText(WriteNDEFActivity.this,
									R.string.can_t_create_ndef_msg_sdm,
									Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// Falls back to offset 1 when the text is not a number
	public static Integer parseOffset(String str) {
		// Examples: "3" gives 3, and "-2" gives -2 since no range is checked. "", "0x10" and a
		// number beyond int range all throw NumberFormatException and give 1.
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * Packs the bytes under the extra ndefData and the offset under offset, then marks the result
	 * OK. It does not finish the activity; the click handler does that next.
	 */
	private void putDataToIntent(byte[] result, int offset) {
		SdmHandler.gLogger.putt("WriteNDEFActivity putDataToIntent %s\n",
				result);

		Intent intent = new Intent();
		intent.putExtra("ndefData", result);
		intent.putExtra("offset", offset);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void onPause() {
		// Runs each time the activity leaves the foreground, including right after a successful
		// build, so the type last used is the one restored in onCreate.
		super.onPause();
		// Save selection
		saveTypeSelection();
	}

	/**
	 * Moves the spinner to the index of the name stored in ndef_type_pref. An empty or unknown
	 * value leaves the spinner at its default position 0.
	 */
	private void restoreTypeSelection() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String textData = sharedPref.getString("ndef_text_pref", "");
		String typeSelection = sharedPref.getString("ndef_type_pref", "");
		if (Arrays.asList(typeNames).contains(typeSelection))
			typeSpinner.setSelection(Arrays.asList(typeNames).indexOf(
					typeSelection));
	}

	/**
	 * Stores the selected item's text, which is always an entry of typeNames because the adapter
	 * wraps that array. commit writes synchronously before onPause returns.
	 */
	private void saveTypeSelection() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("ndef_type_pref", typeSpinner
				.getSelectedItem().toString());
		editor.commit();
	}

	/**
	 * Makes a new form fragment for the tag, gives it the activity through setContext, and swaps
	 * it into R.id.ndefFragment under the same tag. Because a new instance is made on every call,
	 * a form's text survives a swap only through the preferences its onStop saves and its
	 * onCreateView reloads.
	 */
	private void showFragment(Context context, String newFragmentTag) {
		Fragment newFragment = null;
		switch (newFragmentTag) {
		case "fragment_text":
			newFragment = new TextFragment();
			// set current context
			((TextFragment) newFragment).setContext(context);
			break;
		case "fragment_url":
			newFragment = new UrlFragment();
			((UrlFragment) newFragment).setContext(context);
			break;
		case "fragment_phone":
			newFragment = new PhoneFragment();
			((PhoneFragment) newFragment).setContext(context);
			break;
		case "fragment_sms":
			newFragment = new SMSFragment();
			((SMSFragment) newFragment).setContext(context);
			break;
		case "fragment_geo":
			newFragment = new GEOFragment();
			((GEOFragment) newFragment).setContext(context);
			break;
		case "fragment_email":
			newFragment = new EMailFragment();
			((EMailFragment) newFragment).setContext(context);
			break;
		case "fragment_launch_app":
			newFragment = new LaunchApplicationFragment();
			((LaunchApplicationFragment) newFragment).setContext(context);
			break;
		case "fragment_vcard":
			newFragment = new VCardFragment();
			((VCardFragment) newFragment).setContext(context);
			break;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes the previous form, whose onStop then saves its fields. commit schedules
		// the change rather than applying it at once.
		transaction.replace(R.id.ndefFragment, newFragment, newFragmentTag);
		transaction.commit();
	}

	/**
	 * Single-field form whose text, if it passes Patterns.WEB_URL, becomes the payload of a
	 * UriRecord.
	 */
	public static class UrlFragment extends Fragment {
		/**
		 * Static so the static builder can reach the views without an instance; each onCreateView
		 * overwrites them with the newest views.
		 */
		static EditText urlField;
		static Context context;

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Builds the view in code rather than inflating a layout. loadPreferences must come
			// after the field exists because it writes into it.
			urlField = new EditText(getActivity());
			urlField.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			urlField.setHint("Type Url here");
			urlField.requestFocus();
			loadPreferences();
			return urlField;
		}

		/**
		 * Saving on stop keeps the text both when the user switches to another type and when the
		 * activity finishes.
		 */
		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		/**
		 * An absent ndef_url key gives an empty field.
		 */
		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String urlText = sharedPref.getString("ndef_url", "");
			urlField.setText(urlText);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_url", urlField.getText().toString());
			editor.commit();
		}

		/**
		 * Returns null with a toast when the field is missing or empty, or when the text fails
		 * Patterns.WEB_URL. Otherwise it encodes the text as ISO-8859-1, builds a UriRecord from
		 * it and wraps the record bytes in the TLV structure. Characters outside ISO-8859-1 turn
		 * into '?' during encoding.
		 */
		public static byte[] buildNdefMessage() {
			if (urlField != null && urlField.getText().toString().length() > 0) {
				if (!Patterns.WEB_URL.matcher(urlField.getText().toString())
						.matches()) {
					SdmHandler.gLogger
							.putt("WriteNDEFActivity URL not correct Please enter correct URL\n");
					Toast.makeText(context, R.string.url_not_correct_please_enter_correct_url_sdm, Toast.LENGTH_LONG)
							.show();
					return null;
				} else {
					// Both catch blocks log and return null without a toast of their own, so the
					// user then sees only the activity's generic message.
					try {
						byte[] thisBytes = NDEFMessageTLVCreator
								.createNDEFMessageWithTLVStructure(NDEFRecordCreator
										.createNDEFRecord(context,
												NDEFRecordCreator.NDEFMRecordType.UriRecord,
												urlField.getText().toString().getBytes(
														"ISO-8859-1"), null)
										.toByteArray());
						return thisBytes;
					} catch (UnsupportedEncodingException e) {
						SdmHandler.gLogger
								.putt("prepareNdefByteArray Unsupported character set %s\n",
										e.toString());
						return null;
					} catch (Exception e) {
						SdmHandler.gLogger
								.putt("prepareNdefByteArray Exception %s\n", e
										.toString());
						return null;
					}
				}
			} else {
				Toast.makeText(context, "URL field is empty!", Toast.LENGTH_LONG)
						.show();
				return null;

			}
		}
	}

	/**
	 * Single-field form whose number becomes a tel: URI record.
	 */
	public static class PhoneFragment extends Fragment {
		static EditText phoneField;
		static Context context;

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			phoneField = new EditText(getActivity());
			phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneField.setHint("Type phone number here");
			// Focus goes to the only field so typing can start at once.
			phoneField.requestFocus();
			loadPreferences();
			return phoneField;
		}

		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String phoneText = sharedPref.getString("ndef_phone_number", "");
			phoneField.setText(phoneText);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_phone_number", phoneField.getText()
					.toString());
			editor.commit();
		}

		/**
		 * Rejects an empty field, or text that fails Patterns.PHONE, with a toast and null. A
		 * valid number is prefixed with tel:, so 5550100 is written as the URI text tel:5550100.
		 */
		public static byte[] buildNdefMessage() {
			if (phoneField != null
					&& phoneField.getText().toString().length() > 0) {
				if (!Patterns.PHONE.matcher(phoneField.getText().toString())
						.matches()) {
					SdmHandler.gLogger
							.putt("WriteNDEFActivity URL not correct Please enter correct URL\n");
					Toast.makeText(context, "Phone number field not correct", Toast.LENGTH_LONG)
							.show();
					return null;
				} else {
					try {
						byte[] thisBytes = NDEFMessageTLVCreator
								.createNDEFMessageWithTLVStructure(NDEFRecordCreator
										.createNDEFRecord(context,
												NDEFRecordCreator.NDEFMRecordType.UriRecord,
												("tel:" + phoneField.getText()
														.toString())
														.getBytes("ISO-8859-1"), null)
										.toByteArray());
						return thisBytes;
					} catch (UnsupportedEncodingException e) {
						SdmHandler.gLogger
								.putt("prepareNdefByteArray Unsupported character set %s\n",
										e.toString());
						return null;
					} catch (Exception e) {
						SdmHandler.gLogger
								.putt("prepareNdefByteArray Exception %s\n", e
										.toString());
						return null;
					}
				}
			} else {
				Toast.makeText(context, "Phone number field is empty!",
						Toast.LENGTH_LONG).show();
				return null;

			}
		}
	}

	/**
	 * Single-field form whose text becomes a TextRecord payload. Unlike the URL and phone forms,
	 * it only checks that the text is not empty.
	 */
	public static class TextFragment extends Fragment {
		static EditText textField;
		static Context context;

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			textField = new EditText(getActivity());
			textField.setInputType(InputType.TYPE_CLASS_TEXT);
			textField.setHint("Type text here");
			textField.requestFocus();
			loadPreferences();
			return textField;
		}

		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String textText = sharedPref.getString("ndef_text", "");
			textField.setText(textText);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_text", textField.getText().toString());
			editor.commit();
		}

		/**
		 * Encodes as ISO-8859-1 before the record is built, so any other character becomes '?'. A
		 * missing or empty field gives a toast and null.
		 */
		public static byte[] buildNdefMessage() {
			if (textField != null && textField.getText().toString().length() > 0) {
				try {
					byte[] thisBytes = NDEFMessageTLVCreator
							.createNDEFMessageWithTLVStructure(NDEFRecordCreator
									.createNDEFRecord(context,
											NDEFRecordCreator.NDEFMRecordType.TextRecord,
											textField.getText().toString()
													.getBytes("ISO-8859-1"), null)
									.toByteArray());
					return thisBytes;
				} catch (UnsupportedEncodingException e) {
					SdmHandler.gLogger
							.putt("prepareNdefByteArray Unsupported character set %s\n",
									e.toString());
					return null;
				} catch (Exception e) {
					SdmHandler.gLogger.putt(
							"prepareNdefByteArray Exception %s\n", e.toString());
					return null;
				}
			} else {
				Toast.makeText(context, "Please fill text field", Toast.LENGTH_LONG).show();
				return null;
			}
		}
	}

	/**
	 * Two-field form, number then body, combined into one sms: URI record.
	 */
	public static class SMSFragment extends Fragment {
		static EditText phoneField, textField;
		static Context context;

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The layout is created with the stored context, so setContext must run before this
			// view is made; showFragment calls it before committing.
			LinearLayout lt = new LinearLayout(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lt.setLayoutParams(params);
			lt.setOrientation(LinearLayout.VERTICAL);
			phoneField = new EditText(getActivity());
			phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneField.setHint("Type phone number here");
			textField = new EditText(getActivity());
			textField.setInputType(InputType.TYPE_CLASS_TEXT);
			textField.setHint("Type SMS body");
			phoneField.requestFocus();
			lt.addView(phoneField);
			lt.addView(textField);
			loadPreferences();
			return lt;
		}

		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String phoneText = sharedPref.getString("ndef_sms_phone", "");
			phoneField.setText(phoneText);
			String smsText = sharedPref.getString("ndef_sms_text", "");
			textField.setText(smsText);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_sms_phone", phoneField.getText().toString());
			editor.putString("ndef_sms_text", textField.getText().toString());
			editor.commit();
		}

		/**
		 * Both fields must be non-empty, and only the number is validated, against Patterns.PHONE.
		 */
		public static byte[] buildNdefMessage() {
			if (phoneField != null
					&& phoneField.getText().toString().length() > 0
					&& textField != null
					&& textField.getText().toString().length() > 0) {
				if (!Patterns.PHONE.matcher(phoneField.getText().toString())
						.matches()) {
					SdmHandler.gLogger
							.putt("WriteNDEFActivity NDEF SMS phone number not correct\n");
					Toast.makeText(context, "Phone number field not correct", Toast.LENGTH_LONG)
							.show();
					return null;
				} else {
					try {
						// Number 5550100 and body "see you" give the URI text
						// "sms:5550100?body=see you", with the body appended exactly as typed.
						byte[] thisBytes = NDEFMessageTLVCreator
								.createNDEFMessageWithTLVStructure(NDEFRecordCreator
										.createNDEFRecord(context,
												NDEFRecordCreator.NDEFMRecordType.UriRecord,
												("sms:" + phoneField.getText()
														.toString()
														+ "?body="
														+ textField.getText()
																.toString())
														.getBytes("ISO-8859-1"), null)
										.toByteArray());
						return thisBytes;
					} catch (UnsupportedEncodingException e) {
						SdmHandler.gLogger
								.putt("NDEF SMS prepareNdefByteArray Unsupported character set %s\n",
										e.toString());
						return null;
					} catch (Exception e) {
						SdmHandler.gLogger
								.putt("NDEF SMS prepareNdefByteArray Exception %s\n",
										e.toString());
						return null;
					}
				}
			} else {
				Toast.makeText(context, "Please fill in all fields",
						Toast.LENGTH_LONG).show();
				return null;
			}
		}
	}

	/**
	 * Four-field contact form turned into a text/vcard MIME record.
	 */
	public static class VCardFragment extends Fragment {
		static EditText nameField, emailField, addressField, phoneField;
		static Context context;

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The layout and all four fields are created with the stored context, so setContext
			// has to run first.
			LinearLayout lt = new LinearLayout(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lt.setLayoutParams(params);
			lt.setOrientation(LinearLayout.VERTICAL);
			nameField = new EditText(context);
			nameField.setInputType(InputType.TYPE_CLASS_TEXT);
			nameField.setHint("Type name");
			nameField.requestFocus();
			emailField = new EditText(context);
			emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			emailField.setHint("Type email");
			addressField = new EditText(context);
			addressField.setInputType(InputType.TYPE_CLASS_TEXT);
			addressField.setHint("Type address");
			phoneField = new EditText(context);
			phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneField.setHint("Type phone");
			lt.addView(nameField);
			lt.addView(emailField);
			lt.addView(addressField);
			lt.addView(phoneField);
			loadPreferences();
			return lt;
		}

		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String nameText = sharedPref.getString("ndef_vcard_name", "");
			nameField.setText(nameText);
			String emailText = sharedPref.getString("ndef_vcard_mail", "");
			emailField.setText(emailText);
			String addressText = sharedPref.getString("ndef_vcard_address", "");
			addressField.setText(addressText);
			String phoneText = sharedPref.getString("ndef_vcard_phone", "");
			phoneField.setText(phoneText);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_vcard_name", nameField.getText().toString());
			editor
					.putString("ndef_vcard_mail", emailField.getText()
							.toString());
			editor.putString("ndef_vcard_address", addressField.getText()
					.toString());
			editor.putString("ndef_vcard_phone", phoneField.getText()
					.toString());
			editor.commit();
		}

		public static byte[] buildNdefMessage() {
			String vCard = "BEGIN:VCARD\nVERSION:2.1\nN:"
					+ nameField.getText().toString() + "\n";
			vCard += "EMAIL:" + emailField.getText().toString() + "\n";
			vCard += "ADR:" + addressField.getText().toString() + "\n";
			vCard += "TEL:" + phoneField.getText().toString() + "\n";
			vCard += "END:VCARD";

			try {
				// This is the only form that builds a MimeRecord, and its last argument supplies
				// the MIME type; the other forms pass null there.
				byte[] thisBytes = NDEFMessageTLVCreator
						.createNDEFMessageWithTLVStructure(NDEFRecordCreator
								.createNDEFRecord(
										context,
										NDEFRecordCreator.NDEFMRecordType.MimeRecord,
										vCard.getBytes("ISO-8859-1"), "text/vcard")
								.toByteArray());

				return thisBytes;
			} catch (UnsupportedEncodingException e) {
				SdmHandler.gLogger
						.putt("prepareNdefByteArray Unsupported character set %s\n",
								e.toString());
				return null;
			} catch (Exception e) {
				SdmHandler.gLogger.putt(
						"prepareNdefByteArray Exception %s\n", e.toString());
				return null;
			}
		}
	}

	/**
	 * Recipient, subject and body form encoded as one mailto: URI record.
	 */
	public static class EMailFragment extends Fragment {
		static EditText toField, subjectField, bodyField;
		static Context context;

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			LinearLayout lt = new LinearLayout(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lt.setLayoutParams(params);
			lt.setOrientation(LinearLayout.VERTICAL);
			toField = new EditText(getActivity());
			toField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			toField.setHint("Type email address here");
			toField.requestFocus();
			subjectField = new EditText(getActivity());
			subjectField
					.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
			subjectField.setHint("Type subject here");
			bodyField = new EditText(getActivity());
			bodyField.setInputType(InputType.TYPE_CLASS_TEXT);
			bodyField.setHint("Type your message here");
			lt.addView(toField);
			lt.addView(subjectField);
			lt.addView(bodyField);
			loadPreferences();
			return lt;
		}

		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String emailTo = sharedPref.getString("ndef_email_to", "");
			toField.setText(emailTo);
			String email_subj = sharedPref.getString("ndef_email_subject", "");
			subjectField.setText(email_subj);
			String email_text = sharedPref.getString("ndef_email_body", "");
			bodyField.setText(email_text);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_email_to", toField.getText().toString());
			editor.putString("ndef_email_subject", subjectField.getText()
					.toString());
			editor.putString("ndef_email_body", bodyField.getText().toString());
			editor.commit();
		}

		/**
		 * Only the recipient is required and validated, with Patterns.EMAIL_ADDRESS. Subject and
		 * body are each added only when non-empty.
		 */
		public static byte[] buildNdefMessage() {
			if (toField != null && toField.getText().toString().length() > 0) {
				if (!Patterns.EMAIL_ADDRESS.matcher(
						toField.getText().toString()).matches()) {
					SdmHandler.gLogger
							.putt("WriteNDEFActivity URL not correct Please enter correct URL\n");
					Toast.makeText(context, "Email address field not correct", Toast.LENGTH_LONG)
							.show();
					return null;
				} else {
					String mailString = "mailto:" + Uri.encode(toField.getText().toString());
					boolean hasSubject = !subjectField.getText().toString().isEmpty();
					if(hasSubject)
						mailString = mailString + "?subject=" + Uri.encode(subjectField.getText().toString());
					// The body starts the query when there is no subject
					if(!bodyField.getText().toString().isEmpty())
						mailString = mailString + (hasSubject ? "&body=" : "?body=") + Uri.encode(bodyField.getText().toString());
					try {
						byte[] thisBytes = NDEFMessageTLVCreator
								.createNDEFMessageWithTLVStructure(NDEFRecordCreator
										.createNDEFRecord(
												context,
												NDEFRecordCreator.NDEFMRecordType.UriRecord,
												mailString.getBytes("ISO-8859-1"), null)
										.toByteArray());

						return thisBytes;
					} catch (UnsupportedEncodingException e) {
						SdmHandler.gLogger
								.putt("prepareNdefByteArray Unsupported character set %s\n",
										e.toString());
						return null;
					} catch (Exception e) {
						SdmHandler.gLogger.putt(
								"prepareNdefByteArray Exception %s\n", e
										.toString());
						return null;
					}
				}
			} else {
				Toast.makeText(context, "Email address field is empty!",
						Toast.LENGTH_LONG).show();
				return null;
			}
		}
	}

	/**
	 * Latitude and longitude form that can be filled from the device's last known location and is
	 * written as a geo: URI record.
	 */
	public static class GEOFragment extends Fragment {
		static EditText latitudeField, longitudeField;
		static Context context;
		/**
		 * Passed to requestPermissions together with request code 1, the code that
		 * onRequestPermissionsResult checks for.
		 */
		private static final String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION };

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			LinearLayout lt = new LinearLayout(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lt.setLayoutParams(params);
			lt.setOrientation(LinearLayout.VERTICAL);
			latitudeField = new EditText(context);
			latitudeField.setInputType(InputType.TYPE_CLASS_PHONE);
			latitudeField.setHint("Type latitude like 40.7142700");
			latitudeField.requestFocus();
			longitudeField = new EditText(getActivity());
			longitudeField.setInputType(InputType.TYPE_CLASS_TEXT);
			longitudeField.setHint("Type longitude like -73.985428");
			// With permission, the fields are filled at once. Without it, the fragment asks for
			// permission, and the answer comes back to this fragment's onRequestPermissionsResult
			// because the request is made through the fragment.
			Button currentLocationBtn = new Button(context);
			currentLocationBtn
					.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							if (hasLocationPermission()) {
								SdmHandler.gLogger
										.putt("GEOFragment canAccessLocation true \n");
								fillCurrentLocation();
							} else {
								SdmHandler.gLogger
										.putt("GEOFragment canAccessLocation false \n");
								GEOFragment.this.requestPermissions(locationPermissions, 1);
							}
						}
					});
			currentLocationBtn.setText("Use current location");
			lt.addView(latitudeField);
			lt.addView(longitudeField);
			lt.addView(currentLocationBtn);
			loadPreferences();
			return lt;
		}

		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String latitudeText = sharedPref.getString("ndef_geo_latitude", "");
			latitudeField.setText(latitudeText);
			String longitudeText = sharedPref.getString("ndef_geo_longitude",
					"");
			longitudeField.setText(longitudeText);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_geo_latitude", latitudeField.getText()
					.toString());
			editor.putString("ndef_geo_longitude", longitudeField.getText()
					.toString());
			editor.commit();
		}

		private boolean hasLocationPermission() {
			return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		private boolean checkPermission(String permission) {
			final int res = ActivityCompat.checkSelfPermission(this.getActivity(), permission);
			return res == PackageManager.PERMISSION_GRANTED;
		}
		
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Ignores results of other requests; 1 is the code the button uses.
            if (requestCode != 1) {
            	return;
            }
            // Checks the permission again rather than reading grantResults, so the decision
            // reflects the state at this moment.
            if (hasLocationPermission()) {
    			SdmHandler.gLogger
    					.putt("GEOFragment onRequestPermissionsResult canAccessLocation true \n");
    			fillCurrentLocation();
    		} else {
    			SdmHandler.gLogger
    					.putt("GEOFragment onRequestPermissionsResult canAccessLocation false \n");
    			Toast.makeText(context, "Permission denied. Can't get location data", Toast.LENGTH_LONG).show();
    		}
        }
		
		/**
		 * Uses only cached fixes: GPS first, then the network provider when GPS has none. If both
		 * are null, a toast says so and the fields keep their text. A found fix is written with
		 * String.valueOf, for example 40.71427 and -73.985428.
		 */
		private void fillCurrentLocation() {
			Location m_lastLocation;

			LocationManager locManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			m_lastLocation = locManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (m_lastLocation == null) {
				SdmHandler.gLogger
						.putt("GEOFragment doLocationPost GPS_PROVIDER not found \n");
				m_lastLocation = locManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (m_lastLocation != null) {
				SdmHandler.gLogger
						.putt("GEOFragment doLocationPost m_lastLocation found \n");
				latitudeField.setText(String.valueOf(m_lastLocation
						.getLatitude()));
				longitudeField.setText(String.valueOf(m_lastLocation
						.getLongitude()));
			} else {
				SdmHandler.gLogger
						.putt("GEOFragment doLocationPost m_lastLocation NOT found \n");
				Toast.makeText(context, "Can't get current location",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Both fields must be non-empty, but neither is parsed, so any text is accepted. Latitude
		 * 40.7142700 and longitude -73.985428 give the URI text geo:40.7142700,-73.985428.
		 */
		public static byte[] buildNdefMessage() {
			if (latitudeField != null
					&& latitudeField.getText().toString().length() > 0
					&& longitudeField != null
					&& longitudeField.getText().toString().length() > 0) {
				try {
					String geoString = "geo:"
							+ latitudeField.getText().toString() + ","
							+ longitudeField.getText().toString();
					byte[] thisBytes = NDEFMessageTLVCreator
							.createNDEFMessageWithTLVStructure(NDEFRecordCreator
									.createNDEFRecord(
											context,
											NDEFRecordCreator.NDEFMRecordType.UriRecord,
											geoString.getBytes("ISO-8859-1"), null)
									.toByteArray());

					return thisBytes;
				} catch (UnsupportedEncodingException e) {
					SdmHandler.gLogger
							.putt("GEOFragment prepareNdefByteArray Unsupported character set %s\n",
									e.toString());
					return null;
				} catch (Exception e) {
					SdmHandler.gLogger
							.putt("GEOFragment prepareNdefByteArray Exception %s\n",
									e.toString());
					return null;
				}
			} else {
				Toast.makeText(context, "Please fill empty fields!",
						Toast.LENGTH_LONG).show();
				return null;
			}
		}
	}

	/**
	 * Package-name form that writes an ApplicationRecord, with a button that lists installed
	 * packages to pick from.
	 */
	public static class LaunchApplicationFragment extends Fragment {
		static EditText packageField;
		static Context context;

		public void setContext(Context _context) {
			context = _context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			LinearLayout lt = new LinearLayout(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lt.setLayoutParams(params);
			lt.setOrientation(LinearLayout.VERTICAL);
			packageField = new EditText(context);
			packageField.setInputType(InputType.TYPE_CLASS_TEXT);
			packageField.setHint("Type packagename");
			packageField.requestFocus();
			// Each click starts a new task object, since an AsyncTask instance can be executed
			// only once.
			Button packagenameFilter = new Button(context);
			packagenameFilter
					.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							new RetrieveWarehouseSalesTask().execute();
						}
					});
			packagenameFilter.setText("Select installed packagename");
			lt.addView(packageField);
			lt.addView(packagenameFilter);
			loadPreferences();
			return lt;
		}

		/**
		 * Inner class so it can reach the fragment's activity and showPackageChooser. onPreExecute
		 * and onPostExecute run on the UI thread and doInBackground runs on a worker thread, so
		 * the package list is gathered off the UI thread while the spinner dialog shows.
		 */
		public class RetrieveWarehouseSalesTask extends
				AsyncTask<Void, Void, ArrayList<PackageInfoData>> {

			/**
			 * Created when the task object is constructed on the click, so getActivity() must be
			 * non-null at that moment.
			 */
			ProgressDialog progressDialog = new ProgressDialog(
					LaunchApplicationFragment.this.getActivity());

			protected void onPreExecute() {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Get packages info...");
				progressDialog.setIndeterminate(true);
				// Not cancellable, so the dialog stays until onPackagesLoaded dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			/**
			 * Called from doInBackground on the worker thread; it returns whatever
			 * PackageInfoData.getInstalledPackages gives for the fragment's activity.
			 */
			protected ArrayList<PackageInfoData> loadPackages(Void... params) {
				return new PackageInfoData().getInstalledPackages(LaunchApplicationFragment.this
						.getActivity());
			}

			/**
			 * Reached through onPostExecute on the UI thread. It dismisses the spinner before
			 * opening the chooser, including when the list is null.
			 */
			protected void onPackagesLoaded(ArrayList<PackageInfoData> showList) {
				super.onPostExecute(showList);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				LaunchApplicationFragment.this.showPackageChooser(showList);
			}

			@Override
			protected ArrayList<PackageInfoData> doInBackground(Void... params) {
				final ArrayList<PackageInfoData> showList = loadPackages();
				return showList;
			}

			@Override
			protected void onPostExecute(ArrayList<PackageInfoData> showList) {
				onPackagesLoaded(showList);
			}
		}

		/**
		 * Inflates list_layout_sdm and fills its ListView through CustomPackagesList, then shows
		 * it in an AlertDialog. Picking a row copies that entry's package name into packageField
		 * and closes the dialog.
		 */
		private void showPackageChooser(
				final ArrayList<PackageInfoData> showList) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list_layout_sdm, null,
					false);
			ListView list_p = (ListView) layout.findViewById(R.id.list_p);
			// A null list returns before any dialog is shown; the progress dialog is already gone,
			// so nothing appears.
			if (showList == null)
				return;
			CustomPackagesList adapter = new CustomPackagesList(context,
					showList);
			list_p.setAdapter(adapter);
			builder.setView(layout);
			builder.create();
			// show() displays a dialog and returns it, and the row listener needs that reference
			// to cancel it.
			final AlertDialog dialog = builder.show();
			list_p.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// position indexes showList because the adapter was built on that same list.
					packageField.setText(showList.get(position).getPackageName());
					dialog.cancel();
				}
			});
		}

		@Override
		public void onStop() {
			savePreferences();
			super.onStop();
		}

		/**
		 * An absent ndef_app_package key gives an empty field.
		 */
		void loadPreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			String packageText = sharedPref.getString("ndef_app_package", "");
			packageField.setText(packageText);
		}

		void savePreferences() {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity()
							.getApplicationContext());
			Editor editor = sharedPref.edit();
			editor.putString("ndef_app_package", packageField.getText()
					.toString());
			editor.commit();
		}

		/**
		 * Only checks that the field is non-empty; the text is not matched against installed
		 * packages. It is encoded as ISO-8859-1 and becomes the payload of an ApplicationRecord.
		 */
		public static byte[] buildNdefMessage() {
			if (packageField != null
					&& packageField.getText().toString().length() > 0) {
				try {
					byte[] thisBytes = NDEFMessageTLVCreator
							.createNDEFMessageWithTLVStructure(NDEFRecordCreator
									.createNDEFRecord(
											context,
											NDEFRecordCreator.NDEFMRecordType.ApplicationRecord,
											packageField.getText().toString().getBytes(
													"ISO-8859-1"), null)
									.toByteArray());

					return thisBytes;
				} catch (UnsupportedEncodingException e) {
					SdmHandler.gLogger
							.putt("LaunchApplicationFragment prepareNdefByteArray Unsupported character set %s\n",
									e.toString());
					return null;
				} catch (Exception e) {
					SdmHandler.gLogger
							.putt("LaunchApplicationFragment prepareNdefByteArray Exception %s\n",
									e.toString());
					return null;
				}
			} else {
				Toast.makeText(context, "Field is empty!", Toast.LENGTH_LONG)
						.show();
				return null;
			}
		}
	}
}
