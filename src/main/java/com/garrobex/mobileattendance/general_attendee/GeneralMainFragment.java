/*
 * Hosts a two-tab pager for one attendee session: a default view that shows the last scanned
 * attendee, and a grid tab that collects attendee rows. Badge IDs come from local reader or NFC
 * broadcasts, or from the find-attendee activity. Each ID is looked up in the database and, if
 * found, added to the grid; a scan outside the session's date and time window needs confirmation
 * first. Grid uploads come from the menu, from a repeating interval and from a one-shot post at
 * session end, all run on one Handler and driven by settings in SharedPreferences. onAttach must
 * run before onCreateView, and onStart and onStop register and unregister the receiver and the
 * interval upload.
 */
package com.garrobex.mobileattendance.general_attendee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.national_lutheran.FindAttendeeActivity;
import com.garrobex.utils.SoundManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class GeneralMainFragment extends Fragment
{

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; when grid
	 * settings return, the upload settings are reread and the interval upload is rescheduled.
	 */
	public final static int REQUEST_GRID_SETTINGS = 2;
	public final static int REQUEST_SOUND_SETTINGS = 3;
	/**
	 * Key in "MA-prefs" whose stored string getGridSettings parses into intUploadWithSessionEnd;
	 * any value above zero makes onCreateView post one upload at the session's end time. The int
	 * fields are static, so every instance of this class shares them.
	 */
	public static String PREF_UPLOAD_WIRH_SESSIOn_END = "general_upload_with_session_end";
	public static int intUploadWithSessionEnd ;

	/**
	 * Keys in "MA-prefs" holding numbers as strings; getGridSettings parses the count and interval
	 * keys, and falls back to 0 when a value is missing or not numeric.
	 */
	public static String PREF_UPLOAD_ROW_COUNT = "general_upload_count_value";
	public static String PREF_UPLOAD_TIME_INTERVAL = "general_upload_time_value";
	public static String PREF_UPLOAD_ROW_COUNT_ENABLE = "general_upload_count_enable";
	public static String PREF_UPLOAD_TIME_INTERVAL_ENABLE = "general_upload_timer_enable";
	/**
	 * Minutes between automatic uploads, with 0 turning the interval upload off;
	 * startAutoUploadTimer and runnableCode both convert it to milliseconds, so 5 gives 300000.
	 */
	public static int intUploadByTimer ;
	public static int intUploadByCount ;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Created on the thread that builds the fragment and uses that thread's looper; both upload
	 * runnables are posted here, so the stop methods can cancel them with removeCallbacks.
	 */
	Handler handler = new Handler();

	// ------------------
	// General variables 
	// ------------------
	protected GeneralMainActivity m_activity;

	/**
	 * Last grid name, read by loadPreferences before the grid tab is created and passed into it;
	 * onStop refreshes it from the grid and saves it.
	 */
	private String m_strLastGrid;
	/**
	 * Both values come from the arguments bundle that newInstance fills.
	 */
	private AttendeeSession attendeeClass;
	private	boolean isLoadLastSession;


	//Tabs
	private GeneralDefaultTabFragment m_frDefaultTab = new GeneralDefaultTabFragment();
	/**
	 * Built in onCreateView, but ViewPagerAdapter.instantiateItem may replace it with the instance
	 * the pager actually shows.
	 */
	private GeneralGridTabFragment gridFragment ;

	ViewPager viewPager;
	TabLayout tabLayout;
	private ViewPagerAdapter adapter;

	/**
	 * Public entry that resets the default tab to the "Start scan" prompt.
	 */
	public void defaultTabRootFragmentCreated()
	{
		showStartScanTagFragmentInDefaultTab();
	}

	private void showStartScanTagFragmentInDefaultTab()
	{
		// Index 0 is the default tab because setupViewPager adds it first; instantiateItem keeps
		// this entry pointing at the shown instance, so the cast stays valid.
		Fragment fr = adapter.mFragmentList.get(0);
		((GeneralDefaultTabFragment)fr).setAttendeeText("Start scan");
	}



	// Instance of this fragment
	public static GeneralMainFragment newInstance(AttendeeSession index, boolean isLoadLastSession) 
	{

		GeneralMainFragment myFragment = new GeneralMainFragment();

		// Values go into the arguments bundle rather than fields, so they are still there when the
		// fragment is recreated; the session is stored as Serializable.
		Bundle args = new Bundle();

		args.putSerializable("attendeeClass", index);
		args.putBoolean("isLoadLastSession", isLoadLastSession);
		myFragment.setArguments(args);
		return myFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MainActivity.gLogger.putt("GeneralMainFragment.onCreate\n");

		// getArguments is only filled when the fragment is built through newInstance.
		attendeeClass = (AttendeeSession)getArguments().getSerializable("attendeeClass");
		isLoadLastSession = getArguments().getBoolean("isLoadLastSession");

		// Without this call onCreateOptionsMenu is not called, and the upload, delete, search and
		// settings items would not appear.
		setHasOptionsMenu(true);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MainActivity.gLogger.putt("GeneralMainFragment.onCreateView\n");

		// loadPreferences uses m_activity from onAttach, and it must run before the grid tab is
		// created so that m_strLastGrid is set when it is handed over.
		loadPreferences();
		getSoundSettings();

		View v = inflater.inflate(R.layout.national_lutheran_main_fragment, container, false);

		// Фрагмент для таба grid
		gridFragment = GeneralGridTabFragment.newInstance(attendeeClass, m_strLastGrid, isLoadLastSession );

		//Label						
		TextView tcClassName	=	(TextView)v.findViewById(R.id.tvClassName);
		tcClassName.setText("Attendee class: "+attendeeClass.getSessionTitle());
		// Get the tabs
		viewPager = (ViewPager) v.findViewById(R.id.viewpager1);
		// gridFragment must already exist here because setupViewPager adds it as the second page.
		setupViewPager(viewPager);

		tabLayout = (TabLayout) v.findViewById(R.id.tabs1);
		tabLayout.setupWithViewPager(viewPager);

		//  Load grid settings after viewPager draw
		getGridSettings();
		// Each start is preceded by its stop, so a recreated view still leaves only one pending
		// callback of each kind.
		stopAutoUploadTimer();
		startAutoUploadTimer();
		
		stopAutoWithSessionEndTimer();
		startAutoWithSessionEndTimer( attendeeClass );
		
		return v;
	}




	@Override
	public void onStart()
	{
		super.onStart();

		MainActivity.gLogger.putt("GeneralMainFragment.onStart\n");

		// One receiver handles both sources; onReceive tells them apart by action and reads a
		// different extra for each.
		IntentFilter filter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
		filter.addAction("com.garrobex.mobileattendance.scandata_event");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scanReceiver, filter);

		// onStop removes the interval upload, so it is scheduled again here. Any pending callback
		// is removed first to keep only one.
		stopAutoUploadTimer();
		startAutoUploadTimer();
	}


	@Override
	public void onStop()
	{
		super.onStop();
		MainActivity.gLogger.putt("TimeWindowCheckinFragment.onStop\n");


		// Captured before saving so the next onCreateView can hand the same grid name back to the
		// grid tab.
		m_strLastGrid = gridFragment.getCurrentSession();

		savePreferences();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scanReceiver);
		// Only the interval upload is cancelled here; a session-end upload already posted stays on
		// the handler.
		stopAutoUploadTimer();
	}



	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		MainActivity.gLogger.putt("GeneralMainFragment.onAttach\n");

		m_activity = (GeneralMainActivity) activity;
	}


	@Override
	public void onDetach()
	{
		super.onDetach();

		MainActivity.gLogger.putt("GeneralMainFragment.onDetach\n");

	}


	private void loadPreferences()
	{
		MainActivity.gLogger.putt("GeneralMainFragment.loadPreferences\n");

		// Same "MA-prefs" file that savePreferences writes and getGridSettings reads.
		SharedPreferences spPrefs = m_activity.getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);

		m_strLastGrid = spPrefs.getString("pref_general_attendee_last_grid", "");
	}


	private void savePreferences()
	{
		MainActivity.gLogger.putt("GeneralMainFragment.savePreferences\n");

		SharedPreferences mySharedPrefs = m_activity.getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor pref = mySharedPrefs.edit();

		pref.putString("pref_general_attendee_last_grid", m_strLastGrid);

		// commit writes synchronously, so the grid name is stored before onStop returns.
		pref.commit();
	}

	// ------------------------------ 
	//          Tabs
	// ------------------------------
	private void setupViewPager(ViewPager viewPager) 
	{
		// Child fragment manager because the tab fragments are nested inside this fragment.
		adapter = new ViewPagerAdapter(getChildFragmentManager());
		adapter.addFragment(m_frDefaultTab, "Default view");
		adapter.addFragment(gridFragment, "Attendee list");
		viewPager.setAdapter(adapter);
	}

	/**
	 * Returns "" while no grid tab exists.
	 */
	public String getCurrentSession()
	{
		MainActivity.gLogger.putt("GeneralMainFragment.getCurrentGridName\n");

		if (gridFragment != null)
		{
			return gridFragment.getCurrentSession();
		}
		else
			return "";
	}

	// --------------------------
	// Scanning NFC data
	// -------------------------
	private BroadcastReceiver scanReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			String strScan = null;

			// The snackbar labels the source; strScan stays null if neither action matches or the
			// extra is missing.
			if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_event"))
			{
				strScan = intent.getStringExtra("com.garrobex.mobileattendance.scandata");

				MainActivity.gLogger.putt("GeneralMainFragment.onReceive  SCAN_DATA_EVENT scan =%s\n"
						, strScan);
				((GeneralMainActivity)getActivity()).showSnackBar("Reader scan: "+strScan);
			}
			else if (intent.getAction().equals("com.garrobex.mobileattendance.scandata_nfc_event"))
			{
				strScan = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");

				MainActivity.gLogger.putt("GeneralMainFragment.onReceive SCAN_NFC_EVENT scan =%s\n"
						, strScan );
				((GeneralMainActivity)getActivity()).showSnackBar("NFC scan: "+strScan);
			}
			// A null result is only logged, with no lookup and no sound.
			if( strScan!=null ) processNewData(strScan);
			else {
				MainActivity.gLogger.putt("GeneralMainFragment.onReceive tagId == null\n");
			}
			//   Return to default fragment after scan
			if (viewPager.getCurrentItem() == 1 ) viewPager.setCurrentItem(0);
		}

	};


	//----------------------------------------------
	//       Обработка считанных данных
	//----------------------------------------------
	void processNewData(String strTagID)
	{
		MainActivity.gLogger.putt("GeneralMainFragment.processNewData\n");
		// ищем в базе данных участника с таким тегом
		if (strTagID != null)
		{
			MainActivity.gLogger.putt("GeneralMainFragment.processNewData isScanInTimeInverval\n");

			// Session and attendee data are opened on the shared engine before the lookup.
			GeneralDBEngine dbEngine = GeneralDBEngine.getInstance();
			dbEngine.openSession();
			dbEngine.openAttendee();

			Attendee att = null;
			try {

				// A ParseException during lookup shows a message and returns early, so the
				// not-found sound does not play.
				att = dbEngine.getAttendeeByTag(attendeeClass, strTagID);

			} catch (ParseException e)
			{

				((GeneralMainActivity) getActivity()).showSnackBar("Can't found attendee\nParsing date problem");
				return;
			}

			if (att != null)
			{
				Attendee attendee = att;

				// In-window scans go straight to the grid and the default tab; out-of-window scans
				// wait for the dialog in attendeeIsOutOfSession.
				if( isScanInTimeInverval(attendeeClass) ) {
					// Add attendee to grid
					gridFragment.gridAddRow(attendee);
					showAttendeeInEventFragmentInDefaultTab(attendee);
				}
				else {
					attendeeIsOutOfSession(attendee);
				}
			}
			else
			{
				// The sound name comes from getSoundSettings and is played only when its checkbox
				// preference is on.
				if (isScanNotFoundSoundEnable)
					SoundManager.doPlaysound(getActivity(), strScanNotFoundSound, true);

				((GeneralMainActivity) getActivity())
						.showNotFound("Attendee with Badge ID\n" + strTagID + "\nnot found");
			}

		} else {
			MainActivity.gLogger.putt("GeneralMainFragment.processNewData Scan is NULL\n");
			((GeneralMainActivity)getActivity()).showSnackBar("Scan is NULL");
		}


	}

	// ----------------------------
	//  Показать участника в событии
	// ----------------------------
	private void showAttendeeInEventFragmentInDefaultTab( Attendee attendee )
	{
		Fragment fr = adapter.mFragmentList.get(0);
		((GeneralDefaultTabFragment)fr).setAttendeeInMainFragment(attendee);
	}


	// ------------------------
	//  Grid processing
	// ------------------------
	public void sendGrid()
	{
		MainActivity.gLogger.putt("GeneralMainFragment.sendGrid \n");

		// Uploads only when a grid exists; the activity check keeps the snackbar from being shown
		// after the fragment is detached.
		if (gridFragment != null && gridFragment.isGrigCreated())
		{
			gridFragment.uploadGrid();
		}
		else
		{
			MainActivity.gLogger.putt("sendGrid. grid not created!!!\n");
			if (getActivity() != null)
				((GeneralMainActivity) getActivity()).showSnackBar("Grid is empty. Nothing to upload");
		}
	}

	//--------------------
//			CallBack
	//--------------------
	public void onGridUpload(boolean bRes)
	{
		MainActivity.gLogger.putt("GeneralMainFragment.onGridUpload result = %b\n"
				, bRes);

		// The grid is cleared only after a successful upload; on failure its rows stay for the
		// next attempt.
		if (bRes)
		{
			gridFragment.deleteGrid();
		}
	}


	// --------------
//     Options
// --------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.general_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Every handled item returns true; other ids go to the superclass.
		int id = item.getItemId();

		if (id == R.id.action_upload)
		{			// Upload grid
			MainActivity.gLogger.putt("GeneralMainFragment onOptionsItemSelected action_upload\n");

			// Upload and delete both need an existing grid and ask for confirmation before acting.
			if (gridFragment.isGrigCreated())
				showDialogToUpload();
			else
				((GeneralMainActivity)getActivity()).showSnackBar("Grid is empty. Nothing to upload");

			return true;

		}

		//---------------------------
		// Delete grid

		if (id == R.id.action_delete)
		{
			MainActivity.gLogger.putt("GeneralMainFragment onOptionsItemSelected action_delete\n");

			if (gridFragment.isGrigCreated())
				showDialogToDeleteGrid();
			else
				((GeneralMainActivity)getActivity()).showSnackBar("Grid is empty. Nothing to delete");

			return true;
		}

			//------------------------------
			// Open find item activity
			if (id == R.id.menu_search)
			{
				MainActivity.gLogger.putt("GeneralMainFragment onOptionsItemSelected find_item\n");

				doFindItem();
				return true;
			}

			if (id == R.id.menu_camera_scan)
			{
				MainActivity.gLogger.putt("GeneralMainFragment onOptionsItemSelected find_item\n");

				((GeneralMainActivity)getActivity()).startCameraScan();
				return true;
			}


			//------------------------------
			// Open grid settings
			if (id == R.id.action_grid_settings)
			{
				MainActivity.gLogger.putt("GeneralMainFragment onOptionsItemSelected action_grid_settings\n");

				doOpenGridSettings();
				return true;
			}

			//------------------------------
			// Open sound settings
			if (id == R.id.action_sound_settings)
			{
				MainActivity.gLogger.putt("GeneralMainFragment onOptionsItemSelected action_sound_settings\n");

				doOpenSoundSettings();
				return true;
			}


			return super.onOptionsItemSelected(item);
		}

	private void doOpenGridSettings()
	{
		MainActivity.gLogger.putt("GeneralMainFragment doOpenGridSettings\n");

		Intent fiIntent = new Intent(getActivity(), GridPreferenceActivity.class);
		startActivityForResult(fiIntent, REQUEST_GRID_SETTINGS);

	}

	private void doOpenSoundSettings()
	{
		MainActivity.gLogger.putt("GeneralMainFragment doOpenSoundSettings\n");

		Intent fiIntent = new Intent(getActivity(), GeneralSoundPreferenceActivity.class);
		startActivityForResult(fiIntent, REQUEST_SOUND_SETTINGS);
	}


	protected void doFindItem()
	{
		MainActivity.gLogger.putt("GeneralMainFragment doFindItem\n");

		Intent fiIntent = new Intent(getActivity(), FindAttendeeActivity.class);
		startActivityForResult(fiIntent, Constants.REQUEST_FIND_ITEM);
	}

	//-----------------------------------------------------------------------------------------------------
	//                   Called from FindItemActivity and PreferenceActivity
	//-----------------------------------------------------------------------------------------------------
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case REQUEST_GRID_SETTINGS:
				// Grid settings may have changed the interval, so the timer is cancelled and
				// posted again with the new value; a new value of 0 leaves it stopped.
				getGridSettings();
				stopAutoUploadTimer();
				startAutoUploadTimer();
				break;
			case REQUEST_SOUND_SETTINGS:
				getSoundSettings();
				break;
			case Constants.REQUEST_FIND_ITEM:	// find item
				// No result data means nothing was chosen, so nothing is processed.
				if (data != null)
				{
					MainActivity.gLogger.putt("MainActivity REQUEST_FIND_ITEM\n");

					Bundle b = data.getExtras();

					String strUpc = b.getString("com.garrobex.mobilegrid.upc");

					b.getString("com.garrobex.mobilegrid.description");

					if (strUpc != null)
					{
						MainActivity.gLogger.putt("MainActivity Result from FindItemActivity: %s\n", strUpc);
						// A chosen item goes through the same lookup path as a scanned badge.
						processNewData(strUpc);
					}

				}
				break;


		}


	}


	// ----------------------------
	//    Preferences
	// ----------------------------

	private void getSoundSettings()
	{

		// Sound settings use the default shared preferences, not the "MA-prefs" file used for grid
		// settings.
		SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		isScanNotFoundSoundEnable = mySharedPrefs.getBoolean("chb_scan_not_found_general", false);
		strScanNotFoundSound = mySharedPrefs.getString("pref_scan_not_found_general", "");
	}
	private boolean 	isScanNotFoundSoundEnable;
	private String 		strScanNotFoundSound;

	private Runnable runnableCode = new Runnable()
	{
		@Override
		public void run()
		{
			MainActivity.gLogger.putt("GeneralMainFragment autoupload run\n");
			gridFragment.uploadGrid();
			// Posts itself again, so it repeats each interval until stopAutoUploadTimer removes
			// it; for example, 10 minutes reposts after 600000 ms.
			handler.postDelayed(runnableCode, intUploadByTimer * 60 * 1000 );
		}
	};

	private Runnable uploadWithSessionEnd= new Runnable()
	{
		@Override
		public void run()
		{
			MainActivity.gLogger.putt("GeneralMainFragment autoupload run\n");
			// One-shot: it is not reposted, so only one session-end upload runs per post.
			gridFragment.uploadGrid();
		}
	};

	private void startAutoUploadTimer()
	{
		// if timer enabled, timeid > 0
		if ( intUploadByTimer > 0)
		{
			// Runs only when the interval is above zero, so a missing or unparseable setting never
			// starts the repeat.
			handler.postDelayed(runnableCode, intUploadByTimer * 60 * 1000);
		}
	}
	private void startAutoWithSessionEndTimer(AttendeeSession session)
	{
		// if timer enabled, timeid > 0
		if ( intUploadWithSessionEnd > 0)
		{
            // The date and time patterns are joined in the same order as the strings at the parse
            // call, and parsed in the engine's time zone, so the date and end time are read as one
            // value.
            SimpleDateFormat f = new SimpleDateFormat(GeneralDBEngine.SessionDateFormat.m_strSessionDateormat
                                                +GeneralDBEngine.SessionDateFormat.m_strSessionTimeFormat);
            f.setTimeZone(TimeZone.getTimeZone(GeneralDBEngine.SessionDateFormat.m_strTimeZone));

			Calendar calendar = Calendar.getInstance();
			long currentTimestamp = calendar.getTimeInMillis();

            try
            {
                Date sessionEndDate = f.parse(session.getDate() + session.getEndTime());
                // Milliseconds until the session ends; for example, ending at 18:00 with the
                // device at 17:30 gives 1800000. A negative difference means the session is
                // already over, so the delay stays 0 and the upload posts at once.
                long diffTimestamp = sessionEndDate.getTime() - currentTimestamp;
                long myDelay = 0;

                if( diffTimestamp >= 0 )
                {
                    myDelay = diffTimestamp;
                }

				// Date.toString shows the end time in the device's default time zone, which may
				// differ from the zone used to parse it.
				Toast.makeText(getActivity(), "Upload with session end at: "
						+ sessionEndDate.toString() , Toast.LENGTH_LONG).show();
                MainActivity.gLogger.putt("startAutoWithSessionEndTimer myDelay %s\n",String.valueOf(myDelay));
                handler.postDelayed(uploadWithSessionEnd, myDelay);
            }
            catch( ParseException ex )
            {
                // On a parse failure nothing is posted, so there is no session-end upload for this
                // session.
                MainActivity.gLogger.putt("startAutoWithSessionEndTimer ParseException %s\n", ex.getMessage());
            }
		}
	}
	private void stopAutoWithSessionEndTimer()
	{
		handler.removeCallbacks(uploadWithSessionEnd);
	}


	private void stopAutoUploadTimer()
	{
		handler.removeCallbacks(runnableCode);

    }

	private void getGridSettings()
	{
		SharedPreferences mySharedPrefs = getActivity().getSharedPreferences("MA-prefs", Context.MODE_PRIVATE);

		// Each value defaults to "0", and a non-numeric string also gives 0, which leaves that
		// upload mode off.
		String strCount =    mySharedPrefs.getString(PREF_UPLOAD_ROW_COUNT, "0");
		String strInterval = mySharedPrefs .getString(PREF_UPLOAD_TIME_INTERVAL, "0");
		String strWithSessionEnd = mySharedPrefs .getString(PREF_UPLOAD_WIRH_SESSIOn_END, "0");

		// Преобразуем в цифры
		try {
			intUploadByTimer = Integer.parseInt( strInterval );
		}
		catch ( NumberFormatException e1 ) {
			intUploadByTimer  = 0;
		}

		try {
			intUploadByCount = Integer.parseInt( strCount );
		}
		catch ( NumberFormatException e1 ) {
			intUploadByCount  = 0;
		}

		try {
			intUploadWithSessionEnd = Integer.parseInt( strWithSessionEnd );
		}
		catch ( NumberFormatException e1 ) {
			intUploadWithSessionEnd  = 0;
		}
	}

	// ----------------------------------------------------
	//   Upload dialog
	// ----------------------------------------------------



	private void showDialogToUpload()
	{

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage("Do you want to upload grid now?");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						MainActivity.gLogger.putt("GeneralMainFragment showDialogToUpload YES\n");
						sendGrid();
					}
				});
		alertDialog.setNegativeButton("NO", null);
		alertDialog.show();
	}

	//----------------------------------------------------
//            Dialog delete grid

	private void showDialogToDeleteGrid()
	{

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage("Do you want to delete grid?");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						MainActivity.gLogger.putt("GeneralMainFragment showDialogToDeleteGrid YES\n");
						gridFragment.deleteGrid();
					}
				});
		alertDialog.setNegativeButton("NO", null);
		alertDialog.show();
	}


	//-----------------------------------------------
	//              Время действия класс
	//-----------------------------------------------
	private boolean isScanInTimeInverval( AttendeeSession att )
	{
		MainActivity.gLogger.putt("GeneralMainFragment isScanWithinSession  %s   %s    %s\n",
				att.getStartTime(), att.getEndTime(), att.getTimeZone());

		// Same pattern and time zone as startAutoWithSessionEndTimer, so both methods read the
		// session's date and times the same way.
		SimpleDateFormat f = new SimpleDateFormat(GeneralDBEngine.SessionDateFormat.m_strSessionDateormat
													+GeneralDBEngine.SessionDateFormat.m_strSessionTimeFormat);
		f.setTimeZone(TimeZone.getTimeZone(GeneralDBEngine.SessionDateFormat.m_strTimeZone));
		Date dStart, dEnd;
		try
		{
			 dStart	= f.parse(att.getDate() + att.getStartTime() );
			 dEnd	= f.parse(att.getDate() + att.getEndTime());

		} catch ( ParseException ex )
		{
			MainActivity.gLogger.putt("GeneralMainFragment isScanWithinSession ParseException %s\n"
													,ex.getMessage());

			// A session whose times cannot be parsed counts as out of window, so every scan leads
			// to the confirmation dialog.
			return false;
		}
		Calendar cStartTime = Calendar.getInstance();
		cStartTime.setTime(dStart);
		Calendar cEndTime   = Calendar.getInstance();
		cEndTime.setTime(dEnd);

		Calendar cDevice = Calendar.getInstance();
		cDevice.setTime(new Date());

		boolean isInside = false;
		// Both ends are inclusive: for a session from 09:00 to 10:00, a scan at exactly 10:00:00
		// is inside and one at 10:00:01 is not.
		if(cDevice.compareTo(cStartTime)>=0)
		if(cDevice.compareTo(cEndTime)<=0)
			isInside = true;
		return isInside;
	}

	private void attendeeIsOutOfSession(Attendee attendee)
	{
		// "Process" adds the attendee the same way an in-window scan does; "Cancel" drops the
		// scan.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );
		alertDialog.setMessage("Attendee is out of session time!");
		alertDialog.setPositiveButton("Process", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// Add attendee to grid
										gridFragment.gridAddRow(attendee);
										showAttendeeInEventFragmentInDefaultTab(attendee);
									}
								});
		alertDialog.setNegativeButton("Cancel", null);
		alertDialog.show();
	}

	//-----------------------------------------------------
//					View Pager ViewPagerAdapter
	//-----------------------------------------------------
	class ViewPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Pages, lists and titles share positions: index 0 is the default tab and index 1 is the
		 * grid tab, in the order addFragment was called.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragmentList.get(position);
		}

		@Override
		public int getCount()
		{
			return mFragmentList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The pager may return a fragment restored by the child fragment manager, so the held
			// references follow the fragment actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// The list entry is replaced so that later casts of index 0 act on the fragment
			// actually shown.
			mFragmentList.set(position, fragment);
			// Position 1 is the grid tab, so gridFragment follows the instance the pager shows,
			// including one restored by the fragment manager.
			if (position == 1) gridFragment = (GeneralGridTabFragment) fragment;
			return fragment;
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}
