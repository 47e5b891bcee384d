/*
 * Application-wide setup and helpers for the attendance app. On start it installs a global crash
 * handler, records the package version, builds the duplicate-read filter, applies the CIH server
 * setting, prepares the CIH request queue and seeds a default trigger-key map. It also derives a
 * 16-character device identifier from telephony, Wi-Fi or Bluetooth data, reads radio, storage and
 * location state, and drives a CIH file download. That download is a chain of callbacks in which
 * each server response issues the next request for the file held in islFile. Trigger-key mappings
 * are kept as one JSON object in the default SharedPreferences.
 */
package com.garrobex.mobileattendance;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garrobex.cih.CihEngine;
import com.garrobex.cih.CihResponseListener;
import com.garrobex.serialdevicemanager.cih.CihTemplates;
import com.garrobex.utils.DataFilter;
import com.garrobex.utils.PersistentDataFilter;

import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * As the CIH listener, the class gets every server reply through onResponse or onErrorResponse,
 * keyed by command id. Those callbacks move the file download forward one request at a time.
 */
public class MobileAttendanceApp extends Application implements CihResponseListener{

    public static final String NATIONAL_LUTHERAN_ATTENDEE = "National Lutheran Attendee";
    public static final String NATIONAL_LUTHERAN_ATTENDEE_TASK = "National Lutheran Attendee Task";

    /**
     * getLastBestLocation reads the location service through this static context, so it must be
     * non-null before that call; nothing in this class assigns it.
     */
    public static Context MainContext;
    /**
     * The file currently being fetched or acknowledged; it is replaced by CihEngine.getNextIslFile
     * after each file is finished or skipped, and is null once the queue is exhausted.
     */
    ISLFile islFile;

    public static String CIH_DOMAIN = "cloud-in-hand.com";

    /**
     * Together with m_iFilterSeeAsNew, these flags are the only inputs setDataFilter reads; with
     * the defaults it builds a plain DataFilter in mode 2.
     */
    private static boolean m_bFilterSeeAsNew=true, m_bFilterNeverPostDupDB=false;

    public static String deviceId="";

    static int m_iFilterSeeAsNew = 0;
    /**
     * Rebuilt as a fresh instance by every setDataFilter call, so any duplicate history held by
     * the previous filter object is dropped.
     */
    static DataFilter m_DataFilter;

    static String versionInfo;

    /**
     * The crash handler is installed first so that failures in the later setup steps reach it. The
     * request queue is prepared before anything can issue a CIH request.
     */
    @Override
    public void onCreate(){

        super.onCreate();

        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this));

        initVersionInfo();
        setDataFilter();

        getVersionInfo();

        // The "cih_domain" setting (host[:port]) points the app and the SDM at another CIH server.
        CIH_DOMAIN = CihTemplates.CIH_DOMAIN = PreferenceManager.getDefaultSharedPreferences(this).getString("cih_domain", CIH_DOMAIN);

        CihEngine.getInstance().prepareRequestQueue(this);

        // Writes the defaults only when no "trigger_map" entry exists yet, so a user's edited map
        // survives restarts.
        initTriggerKeyMap();

    }

    /**
     * Clearing the process-wide default handler means uncaught exceptions no longer reach the
     * GlobalExceptionHandler set in onCreate.
     */
    public static final void resetDefaultExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected void initVersionInfo() {

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            // With versionCode 12 and versionName "1.4" this yields "MobileAttendance ver:12,
            // 1.4". If the package lookup fails, VER_INFO keeps whatever value it had before.
            Constants.VER_INFO = String.format ("MobileAttendance ver:%d, %s",
                    info.versionCode, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Tries each source in turn: the WifiInfo MAC, then the wlan0 hardware address, then the
     * Bluetooth address setting, and finally the fixed value 02:00:00:00:00:00. The WifiInfo
     * result is used unless it is null or equal to that fixed value.
     */
    static String getWiFiMAC(Context context)
    {
        String strMAC = "";

        MainActivity.gLogger.putt( "SMG.getWiFiMAC\n");

        WifiManager wifiMan = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);

        // As a side effect Wi-Fi is switched on when it is off, and it is left on afterwards. Any
        // exception here is only logged, and strMAC keeps its value of "".
        try{
            // if Wi-FI OFF then turn ON
            if (! wifiMan.isWifiEnabled ())
                wifiMan.setWifiEnabled (true);

            strMAC = detectWiFiMAC (wifiMan);

            MainActivity.gLogger.putt("SMG after detectWiFiMAC: %s\n", strMAC);
        }
        catch (Exception e)
        {
            MainActivity.gLogger.putt( "SMG can't get wifi info: %s\n", e.toString());
        }

        // Fall back to wlan0's hardware address
        if (strMAC == null || strMAC.equals("02:00:00:00:00:00"))
        {
            // Only the interface named wlan0 (case-insensitive) is used. If it exists but reports
            // no hardware address, the method returns "" at once and the Bluetooth step is
            // skipped. If no wlan0 exists, the loop ends and the Bluetooth step runs.
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                MainActivity.gLogger.putt( "SMG try to detect network interfaces: %d\n", all.size());

                for (NetworkInterface nif : all) {

                    if (!nif.getName ().equalsIgnoreCase ("wlan0"))
                        continue;
                    else
                        MainActivity.gLogger.putt( "SMG wlan0 detected\n");

                    byte[] macBytes = nif.getHardwareAddress ();
                    if (macBytes == null)
                        return "";

                    StringBuilder res1 = new StringBuilder ();
                    for (byte b : macBytes)
                    {
                        // Bytes are masked to 0-255 and written without zero padding, so a byte
                        // 0x0A appears as "a", not "0a". Each part gets a trailing colon, and the
                        // last one is removed below.
                        res1.append (Integer.toHexString (b & 0xFF) + ":");
                    }

                    if (res1.length () > 0) {
                        res1.deleteCharAt (res1.length () - 1);
                    }

                    MainActivity.gLogger.putt( "SMG wlan0 has MAC: %s\n", res1);
                    return res1.toString ();
                }
            }
            catch (Exception ex)
            {
                MainActivity.gLogger.putt( "SMG can't get wifi info: %s\n", ex.toString());
            }

            // Try to detect Bluetooth MAC address
            String strBtMac = getBluetoothMAC (context);

            MainActivity.gLogger.putt( "SMG BT MAC: %s\n", strBtMac);

            if (strBtMac != null && strBtMac.length () > 0)
                return strBtMac;

            // Reached when neither wlan0 nor the Bluetooth setting gave an address.
            return "02:00:00:00:00:00";
        }
        return strMAC;
    }

    /**
     * Gets the MAC from the current connection info with no fallback; the caller checks the value
     * and handles any exception.
     */
    static String detectWiFiMAC (WifiManager wifiMan)
    {
        WifiInfo wifiInf;
        wifiInf = wifiMan.getConnectionInfo();
        return wifiInf.getMacAddress();
    }

    // Return device's identifier for restock data
    // If has no IMEI or MEID we use WiFi MAC address instead
    public static String detectDeviceID(Context context) {

        // The telephony ID is used when available; otherwise a MAC from getWiFiMAC is used with
        // its separators removed. Either way the result is left-padded with zeros to 16
        // characters.
        String strDeviceID = "";

        MainActivity.gLogger.putt( "SMG detectDeviceID\n");

        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tManager != null) {

            try {
                // If getDeviceId throws, strDeviceID stays "" rather than null, so the MAC branch
                // below is skipped and the padding step produces sixteen zeros.
                strDeviceID = tManager.getDeviceId();
            } catch (Exception e) {
            }
        }

        // Reached when telephony returned no ID or the telephony service is absent.
        if (strDeviceID == null || tManager==null) {

            // Try to get WiFi MAC address
            strDeviceID = getWiFiMAC(context);
            // if couldn't get it, create a hack
            if (strDeviceID == null) {
                strDeviceID = "00.00.00.00.00.00";
                MainActivity.gLogger.putt("Unable to get WIFi MAC\n");
            }

            MainActivity.gLogger.putt("WiFi address: %s\n", strDeviceID);

            // Both dot and colon separators are removed, so a 12-hex-digit MAC becomes a bare
            // 12-character string.
            if(strDeviceID.contains("."))
               strDeviceID = strDeviceID.replace(".", "");
            if(strDeviceID.contains(":"))
                strDeviceID = strDeviceID.replace(":", "");
        }

        // fill to 16 symbols
        int iRestLen = 16 - strDeviceID.length();
        // Zeros are prepended one at a time: a 15-digit IMEI gets one leading zero, and a 12-digit
        // MAC gets four. IDs that are already 16 characters or longer are left unchanged and only
        // logged.
        if (iRestLen > 0) {
            for (int i = 0; i<iRestLen; i++)
                strDeviceID = "0" + strDeviceID;
        }
        else
        {
            MainActivity.gLogger.putt("SMG DeviceID length greater 16!\n");
        }

        MainActivity.gLogger.putt("device id: %s\n", strDeviceID);

        return strDeviceID;
    }

    static String getBluetoothMAC (Context context)
    {
        // Reads the Secure setting directly; the caller treats null or "" as no address.
        String macAddress = android.provider.Settings.Secure.getString (context.getContentResolver(), "bluetooth_address");
        return macAddress;
    }
 
    // Create a session name
    public static String generateSessionName()
    {
        Calendar cal = Calendar.getInstance();
        // Two-digit year, month and day, an underscore, then 24-hour hour, minute and second, each
        // zero-padded. The result is always 13 characters and sorts in time order within a
        // century.
        String strName = String.format("%ty%tm%td_%tH%tM%tS", cal, cal, cal, cal, cal, cal);
        return strName;
    }

    // Shows message line on bottom of screen
    public void showSnackMessage(View view, String strMessage, int iColor){

        Snackbar snackbar = Snackbar
                .make(view, strMessage, Snackbar.LENGTH_LONG);

        // Recolors the text by finding the snackbar's own text view by id; only the text color
        // changes, not the background.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(iColor);

        snackbar.show();
    }

    // 0 - BT Off; 1 - Bt On; -1 - BT not supported
    // Returns  state of Bluetooth (works on supported OS and old)
    public int getBluetoothState()
    {
        BluetoothAdapter btAdapter = null;

        // BluetoothManager exists only from API 18 on. On older releases, or when it yields no
        // adapter, the legacy getDefaultAdapter is tried instead.
        if (Build.VERSION.SDK_INT >= 18)
        {
            BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBluetoothManager != null)
                btAdapter = mBluetoothManager.getAdapter();
        }

        if(btAdapter == null)
            btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter == null)
            return -1;

        return btAdapter.isEnabled() ? 1 : 0;
    }

    // Determines there is Bluetooth facility for this device
    public static boolean isBluetoothPresent()
    {
        // Only exact matches on five model strings count as lacking Bluetooth; every other model
        // is assumed to have it, whatever the hardware reports.
        return !(Build.MODEL.contentEquals("A28") ||
                Build.MODEL.contentEquals("T100") ||
                Build.MODEL.contentEquals("ME172V") ||
                Build.MODEL.contentEquals("H-27") ||
                Build.MODEL.contentEquals("CipherLab RS30"));

    }

    public boolean isWiFiEnabled ()
    {
        WifiManager wifim;
        wifim=(WifiManager) getSystemService(Context.WIFI_SERVICE);

        return wifim.isWifiEnabled();
    }

    public void enableWiFi (boolean bEnable)
    {
    	 MainActivity.gLogger.putt("enableWiFi: %d\n", bEnable?1:0);
        WifiManager wifim;
        wifim=(WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Only issues the request to the Wi-Fi manager; the state changes asynchronously, so
        // getWiFiState may still report an enabling or disabling state right after this call.
        wifim.setWifiEnabled (bEnable);
    }

    public int getWiFiState ()
    {
        WifiManager wifiManager;
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

        return wifiManager.getWifiState();
    }

	/**
	 * Builds a new filter from the static flags. "Never post duplicates" takes priority and
	 * selects the persistent filter in mode 1. Otherwise a plain DataFilter uses mode 2 or 0
	 * depending on m_bFilterSeeAsNew.
	 */
	private static void setDataFilter ()
	{
		if (m_bFilterNeverPostDupDB)
		{
			m_DataFilter = new PersistentDataFilter ();
			m_DataFilter.setIgnoreDuplicates (1);
		}
		else
		{
			m_DataFilter = new DataFilter ();

			if (m_bFilterSeeAsNew)
			{
				m_DataFilter.setIgnoreDuplicates (2);
			}
			else
			{
				m_DataFilter.setIgnoreDuplicates (0);
			}
		}

		// Applied to whichever filter was chosen, including the persistent one.
		m_DataFilter.setSeeAsNewAfter (m_iFilterSeeAsNew);
	}

    // setup the filter that will check for duplicate reads
	static void updateDataFilter (boolean bFilterSeeAsNew, boolean bFilterNeverPostDupDB, int iFilterSeeAsNew)
	{
		// All three values must be stored before setDataFilter runs, since it reads only the
		// static fields.
		m_bFilterSeeAsNew = bFilterSeeAsNew;
		m_bFilterNeverPostDupDB = bFilterNeverPostDupDB;

		m_iFilterSeeAsNew = iFilterSeeAsNew;

		setDataFilter();
	}

    // Determines SD Card is present in the device
    // note: SD card may be present or absent in the particular model
    public static boolean isSDCardPresent ()
	{
        boolean bRes = false;

        String state = Environment.getExternalStorageState();

        // A read-only mount also counts as present, so true here does not mean the card is
        // writable.
        if( Environment.MEDIA_MOUNTED.equals(state)) {
            bRes = true;
        }
        else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
            bRes = true;
        }

        return bRes;
    }

	public String getVersionInfo() {

		PackageManager manager = this.getPackageManager();
		PackageInfo info=null;

		try {
			info = manager.getPackageInfo(
					this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			MainActivity.gLogger.putt("Can't get a version info!\n");
		}
		// "---" is returned when the package info cannot be read.
		String v = "---";
		if (info != null)
			v = info.versionName.toString();

		return v;
	}
    public static String getLastBestLocation() {

        // Compares the last known GPS and network fixes by their timestamps and returns the newer
        // one as "latitude longitude" in decimal degrees.
        LocationManager locationManager = (LocationManager) MainContext.getSystemService(LOCATION_SERVICE);

        Location locationGPS = null;
        Location locationNet = null;

        try
        {
            // A missing location permission throws SecurityException. It is swallowed, both fixes
            // stay null, and the method returns "".
            locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        catch (SecurityException ex)
        {
        }

        long GPSLocationTime = 0;
        if (null != locationGPS)
        {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;
        if (null != locationNet)
            NetLocationTime = locationNet.getTime();

        // GPS wins only when its fix is strictly newer; on equal times the network fix is used. A
        // missing network fix counts as time 0, so any GPS fix with a positive time wins.
        if (null != locationGPS && 0 < GPSLocationTime - NetLocationTime)
        {
            return (Location.convert(locationGPS.getLatitude(),
                    Location.FORMAT_DEGREES) + " " + Location.convert(
                    locationGPS.getLongitude(), Location.FORMAT_DEGREES));
        }
        else if (locationNet != null)
            return (Location.convert(locationNet.getLatitude(),
                    Location.FORMAT_DEGREES)  + " " + Location.convert(
                    locationNet.getLongitude(), Location.FORMAT_DEGREES));
        else
            return "";
    }

    /**
     * Only one listener is held at a time; each doGetFileListV1_0 call replaces it, and the
     * callbacks below are dropped while it is null.
     */
    private onDownloadFileList downloadFileListListener;

    /**
     * Callbacks for the UI during a download: progress text while files sync, then one final
     * result with a message.
     */
    public interface onDownloadFileList{
        void onShowProgress(boolean isShow, String msg);
        void onFinishDownloadWithMsg(boolean result, String msg);
    }

    // Call CIH procedure to fetch files list.
    public void doGetFileListV1_0(onDownloadFileList downloadFileListListener){

        // The listener is stored before the request is sent, so the responses can reach it. Login
        // and password come from the "MA-prefs" file and are null if they were never saved.
        this.downloadFileListListener = downloadFileListListener;
        CihEngine.getInstance().doCihGetFilesList(this, getLogin(), getPassword(), "1.0");
    }

    public void showProgress(boolean isShow, String msg){
        if (downloadFileListListener != null) {
            downloadFileListListener.onShowProgress(isShow, msg);
        }
    }

    public void onDownloadResultWithMsg(boolean result, String msg){
        if (downloadFileListListener != null) {
            downloadFileListListener.onFinishDownloadWithMsg(result, msg);
        }
    }

    /**
     * Per file the chain is: fetch, then acknowledge, then remove from the engine queue, then
     * fetch the next file. Each step issues the next request from inside its response, so only one
     * request is in flight at a time.
     */
    @Override
    public void onResponse(int iCmd, boolean bResult, String strCihMessage) {

        MainActivity.gLogger.putt( "MobileAttendanceApp CIH response for command %d: %s, %s\n", iCmd, bResult?"true":"false", strCihMessage);

        switch (iCmd) {
            case Constants.CIH_CMD_GET_FILES_LIST: // files list

                if(bResult){

                    // islFile is the file being fetched; the later steps move it on through
                    // getNextIslFile.
                    CihEngine.getInstance().getIslFiles();
                    // The engine's file queue is loaded from the list response first, then its
                    // head becomes islFile. An empty queue ends the run with a success message.
                    islFile = CihEngine.getInstance().getFirstIslFile();

                    if(islFile!=null){

                        String strFileName = islFile.getFilename().replace(".sql", ""); //remove .sql
                        showProgress(true, "Syncing:\n" + strFileName + "...");

                        CihEngine.getInstance().doCihGetFile(this, getLogin(), getPassword(), islFile);
                    }else{
                        onDownloadResultWithMsg(true, "No new files to download");
                        finishDownloadFiles();
                    }

                }else{
                    onDownloadResultWithMsg(false, strCihMessage);
                    finishDownloadFiles();
                }
                break;

            case Constants.CIH_CMD_GET_FILE: // get file

                // After a successful fetch the same islFile is acknowledged before moving on. If
                // islFile is null here, the run is reported as complete.
                if (bResult) {

                    if(islFile!=null){

                        MainActivity.gLogger.putt("MobileAttendanceApp response CIH_CMD_GET_FILE islFile != null\n");

                        String strFileName = islFile.getFilename().replace(".sql", ""); //remove .sql

                        showProgress(true, "Sending acknowledge:\n" + strFileName + "..." );

                        CihEngine.getInstance().doCihSendAck(this, getLogin(), getPassword(), islFile);
                    }else {
                        showProgress(false, null);
                        MainActivity.gLogger.putt("MobileAttendanceApp all files downloaded\n");
                        onDownloadResultWithMsg(true, "Files downloaded");
                        finishDownloadFiles();
                    }
                } else {
                    // A failed fetch drops that file and moves to the next, so one bad file does
                    // not stop the rest. Only when no files remain is the failure message
                    // reported.
                    CihEngine.getInstance().removeIslFile();

                    ISLFile isltmpFile = islFile = CihEngine.getInstance().getNextIslFile();

                    if(isltmpFile!=null){
                        MainActivity.gLogger.putt("MobileAttendanceApp response CIH_CMD_GET_FILE  else islFile != null\n");

                        String strFileName = isltmpFile.getFilename().replace(".sql", ""); //remove .sql
                        showProgress(true, "Syncing:\n" + strFileName + "...");

                        CihEngine.getInstance().doCihGetFile(this, getLogin(), getPassword(), isltmpFile);
                    }else{
                        showProgress(false, null);

                        onDownloadResultWithMsg(false, strCihMessage);

                        MainActivity.gLogger.putt("MobileAttendanceApp Unable to get file: %s\n", strCihMessage);
                        finishDownloadFiles();
                    }
                }
                break;

            case Constants.CIH_CMD_GET_FILE_ACK: // send ack
                if (bResult) {
                    // Only after a successful acknowledgement is the file removed and the next one
                    // fetched. A failed acknowledgement below stops the whole run instead.
                    CihEngine.getInstance().removeIslFile();

                    ISLFile isltmpFile = islFile = CihEngine.getInstance().getNextIslFile();

                    if(isltmpFile!=null){
                        String strFileName = isltmpFile.getFilename().replace(".sql", ""); //remove .sql
                        showProgress(true, "Syncing:\n" + strFileName + "...");

                        CihEngine.getInstance().doCihGetFile(this, getLogin(), getPassword(), isltmpFile);

                    }else{
                        showProgress(false, null);
                        MainActivity.gLogger.putt("MobileAttendanceApp all files downloaded\n");
                        onDownloadResultWithMsg(true, "Files downloaded");
                        finishDownloadFiles();
                    }
                }
                else {
                    showProgress(false, null);
                    MainActivity.gLogger.putt("MobileAttendanceApp error with sending ACK to CIH.stop\n");
                    onDownloadResultWithMsg(false, "Warning: can't send ack to CIH");
                    finishDownloadFiles();
                }
                break;

            // This command only hides the progress display.
            case 5: // send data by file
                showProgress(false, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(int iCmd, String strErrorMessage) {
        MainActivity.gLogger.putt( "MobileAttendanceApp network error for command %d: %s\n", iCmd, strErrorMessage);

        // Any network error hides progress and reports failure without advancing the queue, so the
        // download run ends there.
        showProgress(false, null);
        onDownloadResultWithMsg(false, "Network error: " + strErrorMessage);
    }

    private void finishDownloadFiles(){
    }

    private String getLogin(){
        // Credentials live in the private "MA-prefs" file, separate from the default preferences
        // that hold "trigger_map" and "cih_domain".
        return getApplicationContext().getSharedPreferences("MA-prefs", 0).getString("cih_user", null);
    }

    private String getPassword(){
        return getApplicationContext().getSharedPreferences("MA-prefs", 0).getString("cih_pass", null);
    }

    public boolean isTriggerKeyMapEmpty()
    {
        // Only checks that the key exists; a stored "{}" counts as not empty.
        SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String s = pSharedPref.getString("trigger_map", null);
        if(s == null)
            return true;

        return false;
    }

    public void saveTriggerKeyMap(Map<String, String> inputTriggerKeyMap)
    {
        SharedPreferences pSharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (pSharedPref != null)
        {
            JSONObject jsonObject = new JSONObject(inputTriggerKeyMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            // The whole stored map is replaced: the old entry is removed and committed, then the
            // new JSON is written in a second commit.
            editor.remove("trigger_map").commit();
            editor.putString("trigger_map", jsonString);
            editor.commit();
        }
    }

    public HashMap<String, String> loadTriggerKeyMap()
    {
        HashMap<String, String> outputMap = new HashMap<String, String>();
        SharedPreferences pSharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        try
        {
            if (pSharedPref != null)
            {
                // A missing entry reads as "{}" and yields an empty map. Any non-string value
                // throws on the cast, is caught, and leaves the entries read before it in the
                // returned map.
                String jsonString = pSharedPref.getString("trigger_map",
                        (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext())
                {
                    String key = keysItr.next();
                    String value = (String) jsonObject.get(key);
                    outputMap.put(key, value);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return outputMap;
    }

    public boolean removeTriggerKey(String keyCode)
    {
        SharedPreferences pSharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        try
        {
            if (pSharedPref != null)
            {
                String jsonString = pSharedPref.getString("trigger_map",
                        (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext())
                {
                    String key = keysItr.next();
                    // Returns right after removing the key and saving the JSON, so the iterator is
                    // never advanced over the changed object. An absent key leaves storage
                    // untouched and returns false.
                    if (key.equals(keyCode))
                    {
                        jsonObject.remove(keyCode);

                        SharedPreferences.Editor edit = pSharedPref
                                .edit()
                                .putString("trigger_map", jsonObject.toString());
                        edit.commit();

                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isTriggerKeysHasKeyCode(int keyCode)
    {
        boolean result = false;
        SharedPreferences pSharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        try
        {
            if (pSharedPref != null)
            {
                String jsonString = pSharedPref.getString("trigger_map",
                        (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);

                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext())
                {
                    String key = keysItr.next();
                    // Keys are stored as decimal strings, so key code 24 matches "24", and -1
                    // matches the "Disable" entry.
                    if (key.equals(String.valueOf(keyCode)))
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Accepts pairs such as "0x01 0x2A" or "012A"; both give {1, 42}. Values above 0x7F are
     * stored as their unsigned byte pattern, so "0xFF" gives -1.
     */
    public static byte [] commandAsHex (String strCommand)
    {
        strCommand = strCommand.replace ("0x", "");
        strCommand = strCommand.replace (" ", "");

        // Two hex digits per byte after "0x" and spaces are removed. An empty string gives an
        // empty array.
        byte [] baCommand = new byte [strCommand.length ()/2];

        try
        {
            // With an odd length such as "ABC", the array holds one byte and substring(2, 4)
            // throws, so the method returns null. A non-hex pair such as "ZZ" fails in decode and
            // also returns null.
            for (int i = 0; i<strCommand.length (); i+=2)
            {
                String str = strCommand.substring (i, i+2);
                // byteValue keeps only the low eight bits, which is how values above 0x7F become
                // negative.
                Byte value= Integer.decode ("0x"+str).byteValue ();

                baCommand [i/2] = value;
            }
        }
        catch (NumberFormatException | StringIndexOutOfBoundsException ex)
        {
            MainActivity.gLogger.putt ("commandAsHex - exception: %s\n", ex.toString ());
            return null;
        }
        return baCommand;
    }

    private void initTriggerKeyMap()
    {
        if(isTriggerKeyMapEmpty())
        {
            HashMap<String, String> triggerKeyMap = new HashMap<>();
            // Keys are key-code strings: "-1" for Disable, "24" for volume up and "25" for volume
            // down.
            triggerKeyMap.put(String.valueOf(-1), "Disable");
            triggerKeyMap.put(String.valueOf(KeyEvent.KEYCODE_VOLUME_UP), "Volume UP");
            triggerKeyMap.put(String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN), "Volume Down");
            saveTriggerKeyMap(triggerKeyMap);
        }
    }

}
