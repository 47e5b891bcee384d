/*
 * Collects user data, a format (HEX or ASCII), a tag type and an offset, converts the data and
 * hands it back to the calling activity as the result extras "data" (a string) and "offset" (an
 * int). onCreate loads preferences and opens the history database before building the views,
 * because format, userData, offset and the stored rows preset the spinners and fields. Each newly
 * entered value is stored in a SQLite table user_data together with its format. Picking a history
 * row refills the data field and the format spinner. The result stays RESULT_CANCELED unless a
 * write passes the checks in the write button handler.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.scanners.Constants;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.SQLiteHelper;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WriteUserDataActivity extends MainBroadcastActivity implements OnItemSelectedListener 
{
	/**
	 * Order matters: index 0 is HEX and 1 is ASCII, and onItemSelected maps the format spinner
	 * position straight into this array, so the adapter built from it must keep the same order.
	 */
	public static final String FORMATS[] = 
		{"HEX",
		 "ASCII"};
	
	/**
	 * Static, so the last entered text outlives the activity instance; it is also written by
	 * savePreferences and read back by loadPreferences in onCreate.
	 */
	static String userData = "";
	
	/**
	 * Set true in onCreate and onResume, and false in onPause and onDestroy.
	 */
	private static boolean active = false;
	
	public static String dbPath = ConstantsSdm.FOLDER_PATH + "/user_data.sql"; // db file
	String connectedDevice;
	SQLiteHelper dbHelper; // sqlite db
	Spinner historySpinner;
	EditText dataEdit;
	ArrayAdapter<String> historyAdapter;
	ArrayAdapter<String> formatAdapter; 
	Button clearHistoryButton;
	TextView charCounter;
	/**
	 * Parallel to the history list: savedFormats[i] is the data_format of the row shown at spinner
	 * position i. refreshHistory fills both from the same table with two separate queries, so
	 * lookups by position rely on both queries returning rows in the same order.
	 */
	String savedFormats[];
	
	private Spinner formatSpinner = null;
	private Spinner tagTypeSpinner = null;
	
	private TextView offsetLabel = null;
	
	String format = FORMATS[0];
	/**
	 * Overwritten in onCreate by the "tag_type" intent extra, after initDatabase has already used
	 * this initial value.
	 */
	String tagType = Constants.TAG_TYPES[0];
	String offset = "0";
	int  scannerType = 0;
	
	final private TextWatcher charCountWatcher = new TextWatcher() 
	{
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
        	// Shows the character count, not the byte count; for HEX text that includes spaces and
        	// two digits per byte.
        	charCounter.setText(String.valueOf(s.length()));
        }
    };
    
	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_userdata_sdm);
		charCounter = (TextView)findViewById(R.id.tvCharCounter);
		// Must run before the views are filled below, since format, userData and offset seed the
		// spinner selection and the edit fields.
		loadPreferences();
		initDatabase();
		historySpinner = (Spinner)findViewById(R.id.spUserDataHistory);
		historySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id)
			{
				String value = parent.getItemAtPosition(pos).toString();
				dataEdit.setText(value);
				// The stored format for the chosen row, when there is one, also moves the format
				// spinner, which updates format through onItemSelected.
				if(savedFormats != null && savedFormats[pos] != null)
				{
					formatSpinner.setSelection(formatAdapter.getPosition(savedFormats[pos]));
				}	// if saved format exists
			}
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});
		
		SdmHandler.gLogger.putt("use old selected format %s\n", format);
		Intent getReceiverData = getIntent();
		connectedDevice = getReceiverData.getStringExtra("connected_device");
		tagType = getReceiverData.getStringExtra("tag_type");
		scannerType = getReceiverData.getIntExtra("scanner_type", 0);
		
		offsetLabel = (TextView) findViewById(R.id.textOffset);
		TextView textView = (TextView) findViewById(R.id.textView2);
		
		// change labels for DX1 (scanner type 32)
		if(scannerType == 32)
		{
			((TextView) findViewById(R.id.textOffset)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.editOffset)).setVisibility(View.GONE);
			textView.setText("Enter User Data: new string - new page(64bit Data). Max 17 pages");
		}
		
		tagTypeSpinner = (Spinner)findViewById(R.id.spnTagType);
		tagTypeSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> tagTypeAdapter;
		// Scanner type 32 takes its tag types from a separate array; onItemSelected does not read
		// tag type positions for that scanner type.
		if(scannerType == 32)
		{
			tagTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Constants.DX1_TAG_TYPE);
		}
		else
		{
			tagTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Constants.TAG_TYPES);
		}
		tagTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tagTypeSpinner.setAdapter(tagTypeAdapter);
		tagTypeSpinner.setSelection(tagTypeAdapter.getPosition(tagType));
		// The tag type can only be changed for RS4 devices; for any other device it stays at the
		// value passed in.
		tagTypeSpinner.setEnabled(ScannerHandler.isDeviceRS4(connectedDevice));
		
		formatSpinner = (Spinner)findViewById(R.id.spnFormat);
		formatSpinner.setOnItemSelectedListener(this);
		formatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, FORMATS);
		formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		formatSpinner.setAdapter(formatAdapter);
		formatSpinner.setSelection(formatAdapter.getPosition(format));
		dataEdit = (EditText)findViewById(R.id.editData);
		dataEdit.setText(userData);
		
		final EditText offsetEdit = (EditText)findViewById(R.id.editOffset);
		offsetEdit.setText(offset);
		clearHistoryButton = (Button) findViewById(R.id.btnClearHistory);
		clearHistoryButton.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				showClearHistoryDialog();
			}
		});
		
		Button writeButton = (Button)findViewById(R.id.btn_write_data);
		writeButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Format is read straight from the spinner here, so the conversion below uses the
				// visible selection.
				offset= offsetEdit.getText().toString();
				userData = dataEdit.getText().toString();
				format = formatSpinner.getSelectedItem().toString();
				if(TextUtils.isEmpty(offset))
				{
					Toast.makeText(getApplicationContext(), R.string.error_offset_empty_sdm, Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					userData = dataEdit.getText().toString();
					// Lookup is by exact string. New text is inserted with the current format and
					// the list is reloaded. Known text only has its stored format updated, and
					// only when that format differs from the selection.
					int index = historyAdapter.getPosition(userData);
					if(index == -1)
					{ // if not exists
						insertUserData(userData, format);
						refreshHistory();
					}
					else if(savedFormats != null && savedFormats[index] != null)
					{
						if(!format.equals(savedFormats[index]))
							updateFormat(userData, format);
					}	// save format
					Intent intent = new Intent();
					String writingData;
					// Scanner type 32 gets hex text, one line per page, from formatDx1Data. Other
					// scanners get one char per byte from formatTagData, which returns null on bad
					// hex.
					if(scannerType == 32)
						writingData = formatDx1Data(userData);
					else
						writingData = formatTagData(userData);
					// Devices other than RS4 return at once with valid data and skip the padding
					// checks below; RS4 devices fall through to them.
					if(writingData != null && !ScannerHandler.isDeviceRS4(connectedDevice))
					{
						savePreferences();
						intent.putExtra("data", writingData);
						// The offset text was checked for emptiness above, but Integer.parseInt
						// still throws NumberFormatException on non-numeric text.
						intent.putExtra("offset", Integer.parseInt(offset));
						setResult(Activity.RESULT_OK, intent);
						finish();
						return;
					}
					else if(writingData == null)
					{
						Toast.makeText(getApplicationContext(), R.string.error_inapproprioated_format_selected_sdm, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				String returnedString = userData;
				
				// Data pad check for RS4 devices
				if(ScannerHandler.isDeviceRS4(connectedDevice))
				{
					// For RS4 devices the data is always converted with formatTagData here,
					// whatever the scanner type.
					returnedString = formatTagData(userData);
					
					if(returnedString == null)
					{
						Toast.makeText(getApplicationContext(), "Wrong text format", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// hex: ask before padding the write to the block size
					if(format.equalsIgnoreCase(FORMATS[0]))
					{
						// Example: with TAG_TYPES[1], 20 converted chars give 20 % 16 = 4, so the
						// pad dialog opens with a block size of 16; 32 chars pass through.
						// TAG_TYPES[2] works the same way with blocks of 4.
						if(tagType.equalsIgnoreCase(Constants.TAG_TYPES[1])
						   &&
						   returnedString.length() % 16 != 0)
						{
							showPadDialog(offset, returnedString, 16);
							return;
						}

						if(tagType.equalsIgnoreCase(Constants.TAG_TYPES[2])
						   &&
						   returnedString.length() % 4 != 0)
						{
							showPadDialog(offset, returnedString, 4);
							return;
						}
					}
					else
					{	// ascii
						// ASCII input is not checked against any block size; the user only gets a
						// notice, and the data is returned unchanged.
						if(tagType.equalsIgnoreCase(Constants.TAG_TYPES[1])
						   ||
						   tagType.equalsIgnoreCase(Constants.TAG_TYPES[2]))
						{
							Toast.makeText(getApplicationContext(), "Write will be padded", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				returnResult(offset, returnedString);
			}
		});
		// Default result, so backing out, or any path that never calls setResult with RESULT_OK,
		// reports RESULT_CANCELED to the caller.
		setResult(Activity.RESULT_CANCELED);
		active = true;
		// Runs last because it needs the history spinner, the format spinner, their adapters and
		// the clear button created above.
		refreshHistory();
	}
	
	/**
	 * The format parameter carries the converted data, not a format name. Yes passes that data
	 * unchanged to returnResult, so this method adds no bytes itself. No only closes the dialog
	 * and leaves the activity open.
	 */
	private void showPadDialog(final String offset, final String format, int count)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Write User Data");
		alert.setMessage(String.format("Mifare requires %d byte blocks. Do you want to pad your write with zero values?", count));

		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				returnResult(offset, format);
			}
		});

		alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		});
		alert.show();
	}
	
	/**
	 * Exit path for RS4 writes: saves preferences, puts the data and the parsed offset in the
	 * result and finishes. Null data only shows a toast and keeps the activity open.
	 */
	private void returnResult(String offset, String data)
	{
		Intent intent = new Intent();
		if(data != null)
		{
			savePreferences();
			intent.putExtra("data", data);
			intent.putExtra("offset", Integer.parseInt(offset));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Error: inappropriated format selected", Toast.LENGTH_SHORT).show();
		}
	}
	
	private String formatTagData(String data)
	{
		SdmHandler.gLogger.putt("formatTag: %s (%s)\n", data, format);
		// HEX input becomes one char per byte, ASCII input is returned as typed, and any other
		// format value yields an empty string rather than null.
		if(format.contentEquals(FORMATS[0]))
		{ // hex
			data = data.replace(" ", "");
			// Spaces are removed, then each pair of hex digits becomes one byte. For example "41
			// 42" becomes "4142", then bytes 0x41 0x42, then "AB". A trailing odd digit is dropped
			// by the integer division. The bytes are turned back into text with ISO-8859-1, one
			// char per byte, so bytes of 0x80 and above are kept.
			byte bytes[] = new byte[data.length()/2];
			for(int i = 0; i < bytes.length; i++)
			{
				String tmp = data.substring(i*2, (i+1)*2);
				try
				{
					// Two hex digits give 0 to 255. The cast stores values above 127 as negative
					// bytes, which the ISO-8859-1 decoding below maps back to chars 128 to 255.
					bytes[i] = (byte)(Integer.parseInt(tmp, 16) & 0xff);
				}
				catch(NumberFormatException ex)
				{
					// Any pair that is not a hex number aborts the whole conversion; callers treat
					// null as a wrong-format error.
					return null;	// wrong format
				}
			}
			data = new String(bytes, StandardCharsets.ISO_8859_1);
		}
		else if(format.contentEquals(FORMATS[1]))
		{ // ascii		
		}
		else
		{
			data = "";
		}
		SdmHandler.gLogger.putt("formatted tag: %s\n", data);
		
		return data;
	}
	
	/**
	 * Builds hex text with one line per page. HEX input is passed through after checkNullData, and
	 * ASCII input is hex-encoded with its newlines kept. For example, ASCII "AB\nCD" becomes
	 * "AB\nCD\n" and then "4142\n4344\n". Any other format gives an empty string.
	 */
	private String formatDx1Data(String data)
	{
		String formattedText = "";
		SdmHandler.gLogger.putt("formatted tag DX1[in]: %s\n", data);
		String text = checkNullData(data);
		if(format.contentEquals(FORMATS[0]))
		{ // hex
			formattedText = text;
		}
		else if(format.contentEquals(FORMATS[1]))
		{ // ascii
			formattedText = toHexString(text);		
		}
		SdmHandler.gLogger.putt("formatted tag DX1[out]: %s\n", formattedText);
		return formattedText;
	}
	
	/**
	 * Splits on newlines and rebuilds the text with every line ending in \n. An empty line, or one
	 * reading NULL in any case, is kept as a blank line so the lines after it keep their
	 * positions. For example, "11\nnull\n22" becomes "11\n\n22\n". split drops trailing empty
	 * strings, so trailing blank lines are not kept.
	 */
	private String checkNullData(String rawData)
	{
		String data = "";
		String[] separateData = rawData.split("\n");
		if(separateData != null)
    	{
			for(int i = 0; i < separateData.length; i++)
			{
				if(separateData[i].length() > 0 && !separateData[i].toUpperCase().equals("NULL"))
				{
					data = data + separateData[i] + "\n";
				}
				else
				{
					data = data + "\n";
				}
			}
        }
		ScannerHandler.gLogger.putt("idChampDX1.checkNullData:\n%s\n", data);
		return data;
	}

	/**
	 * Shared by the format and tag type spinners, which are told apart by view id. TAG_TYPES[0]
	 * labels the offset as an address, and every other tag type labels it as a starting block.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	{
		if(parent.getId() == R.id.spnFormat)
		{
			format = FORMATS[pos];
			SdmHandler.gLogger.putt("selected format %s\n", format);
		}
		if(parent.getId() == R.id.spnTagType && scannerType != 32)
		{
			tagType = Constants.TAG_TYPES[pos];
			if(tagType.equalsIgnoreCase(Constants.TAG_TYPES[0]))
			{
				offsetLabel.setText(getString(R.string.enter_user_data_address_sdm));			
			}
			else
			{
				offsetLabel.setText(getString(R.string.enter_starting_block_sdm));
			}
		}
		
	}
	
	public void onNothingSelected(AdapterView<?> parent) { }

	/**
	 * Encodes each byte of s, in the platform default charset, as two upper-case hex digits, and
	 * keeps newline bytes as newlines. For example, "A\n" gives "41\n". A null or one-char input
	 * gives an empty string.
	 */
	private String toHexString(String s)
	{
		String str = new String("");
		if(s != null && s.length() > 1)
		{
			byte bytes[] = s.getBytes(); 
			for(int i = 0; i < bytes.length; i++)
			{
				if(bytes[i] == '\n')
				{
					str = str + "\n";
				}
				else
				{
					str = str + String.format("%02X", bytes[i]);
				}
			}
		}
		return (str);
	}
	
	/**
	 * Writes the same keys that loadPreferences reads. commit writes synchronously, so the values
	 * are stored before finish is called.
	 */
	public void savePreferences()
	{
		SharedPreferences settings = getSharedPreferences("SDM-prefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("write_userdata_format", format);
		editor.putString("write_userdata_sdm", userData);
		editor.putString("write_userdata_offset", offset);
		editor.commit();
	}
	
	public void loadPreferences()
	{
		SharedPreferences settings = getSharedPreferences("SDM-prefs", 0);
		format = settings.getString("write_userdata_format", format);
		userData = settings.getString("write_userdata_sdm", "");
		offset = settings.getString("write_userdata_offset", "0");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		active = false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		active = true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		active = false;
	}
	
	private void initDatabase()
	{
		 // sqlite db
		dbHelper = new SQLiteHelper(dbPath, false, false);
		// check if db was opened
		if(!dbHelper.isOpened())
		{
			// Reached when the helper reports the database as not open. The file and table are
			// created, then six sample strings are stored with the initial tagType in their
			// data_format column.
			dbHelper.createDB(dbPath);
	        ArrayList<String> columns = new ArrayList<String>();
	        ArrayList<String> columnTypes = new ArrayList<String>();
	       
	        columns.add("id");
	        columns.add("user_data_value");
	        columns.add("data_format");
	        columnTypes.add("INTEGER PRIMARY KEY AUTOINCREMENT");
	        columnTypes.add("TEXT NOT NULL");
	        columnTypes.add("TEXT NOT NULL");
	        dbHelper.createTable("user_data", columns, columnTypes);

	        insertUserData(getString(R.string.sixteen_16_bytes_sdm), tagType);
	        insertUserData(getString(R.string.serialio_write_test_32_chars_sdm), tagType);
	        insertUserData(getString(R.string.serialio_write_test_64_sdm), tagType);
	        insertUserData(getString(R.string.serialio_write_test_112_sdm), tagType);
	        insertUserData(getString(R.string.serialio_write_test_118_sdm), tagType);
	        insertUserData(getString(R.string.serialio_write_test_128_sdm), tagType);
		}
		else
		{ // check data formats
			// An older table without data_format gets that column, with the current tagType passed
			// as its default value.
			if(!hasFormatColumn())
			{ // if doesn't have column
				addFormatColumn();
			}	// older db, add format column
		}
	}	// find or create database
	
	private boolean hasFormatColumn()
	{ // checks if user data table has data format column
		return dbHelper.isColumnExist("user_data", "data_format");
	}
	
	private void addFormatColumn()
	{ // adds data format column into user data table
		dbHelper.addColumnWithDefaultValue("user_data", "data_format", "TEXT", tagType);
	}
	
	/**
	 * The second argument is stored as data_format; the write handler passes the selected format
	 * through it.
	 */
	private void insertUserData(String value, String tagType)
	{ // inserts new user data
		ContentValues values = new ContentValues();
		values.put("user_data_value", value);
		values.put("data_format", tagType);
        dbHelper.insertData("user_data", values);
	}
	
	/**
	 * Matches rows by exact value, so every duplicate of uData gets the new format. Nothing
	 * happens while the helper is not open.
	 */
	public void updateFormat(String uData, String tagType)
	{ // updates data format
		if(dbHelper.isOpened())
		{
			// escape quotes so the value stays a single SQL string literal
			String escapedData = uData != null ? uData.replace("'", "''") : null;
			dbHelper.updateData("user_data", "data_format", tagType, "user_data_value='" + escapedData + "'");
		}
	}	// update user data format
	
	private void refreshHistory()
	{
		if(dbHelper.isOpened())
		{
			String[] values = dbHelper.selectColumn("user_data", "user_data_value", null);
			savedFormats = dbHelper.selectColumn("user_data", "data_format", null);

			// A null values array means the table has no rows: the spinner gets an empty list and
			// is made unclickable, and the clear button is disabled.
			if(values == null)
			{ // if there's no items
				values = new String[0];
				historySpinner.setClickable(false);
				setClearEnabled(false);
			} // if no items
			else
			{
				setClearEnabled(true);
			}
			historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
			historyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			historySpinner.setAdapter(historyAdapter);
			int pos;
			// Prefers the row that matches the current userData, otherwise the last row. For
			// example, with 6 rows and new text, pos is 5.
			if(historyAdapter.getPosition(userData) != -1)
			{
				pos = historyAdapter.getPosition(userData);
				historySpinner.setSelection(pos);
			}
			else
			{
				pos = historyAdapter.getCount() - 1;
				historySpinner.setSelection(pos);
			}
			
			// The selected row's stored format overrides the format spinner, which then feeds
			// format through onItemSelected.
			if(savedFormats != null && savedFormats[pos] != null)
			{
				formatSpinner.setSelection(formatAdapter.getPosition(savedFormats[pos]));
			}
		}
	}
	
	private void setClearEnabled(boolean e) 
	{
		this.clearHistoryButton.setEnabled(e);
	}
	
	private void showClearHistoryDialog() 
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getString(R.string.delete_history_sdm));
		build.setMessage(getString(R.string.delete_user_data_history_sdm));
		build.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Passes the condition "1" to the helper's deleteRow, then reloads the list so the
				// spinner and the clear button match the table.
				dbHelper.deleteRow("user_data", "1");
				refreshHistory();
			}
		});

		build.setNegativeButton(getString(android.R.string.cancel),  new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		build.show();
	}
}
