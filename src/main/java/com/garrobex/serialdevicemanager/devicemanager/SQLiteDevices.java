/*
 * Stores device records and their scanner settings in one SQLite table named "main" and reads them
 * back, with each row found by the text column device_addr, all through one SQLiteHelper kept in
 * the sqlHelperDevices field. The constructor opens the database file, creates the table if it is
 * missing, and then adds any newer column that an older file lacks, giving it a default value.
 * Writes fill ContentValues from a SioDevice (identity and connection fields) and from
 * ScannerParams or ScannerCommonParams (settings), then insert or update by address. Reads turn
 * each cursor row back into a SioDevice and attach a ScannerParams to it. Addresses placed in
 * hand-built filters pass through escapeSql first.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.io.File;
import java.util.ArrayList;

public class SQLiteDevices {

	/**
	 * Package-private, so only code in this package can create an instance. Opening the database
	 * here means sqlHelperDevices is set before any other method can run.
	 */
	SQLiteDevices() {
		openDevicesDatabase();
	}

	/**
	 * The only state the class holds. openDevicesDatabase replaces it on each call.
	 * CloseDevicesDatabase closes it but leaves the reference in place, so methods that check
	 * isOpened return their fallback value after a close.
	 */
	private SQLiteHelper sqlHelperDevices;

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// String.valueOf turns a null argument into the text "null" instead of throwing. For
		// example, a'b becomes a''b, which fits inside the quotes as device_addr='a''b'.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Builds the current schema in two stages. A new table gets the full column list in one step.
	 * Every open then checks each newer column one by one, so a file made by an older schema gains
	 * the missing columns and their defaults. It can run more than once because every column is
	 * added only after a failed existence check.
	 */
	public void openDevicesDatabase() {
		boolean create = false;
		Log.d("SerialDeviceManager", "openDevicesDatabase()");
		// The existence check has to come before the helper is built, because its result is passed
		// to the SQLiteHelper constructor as the create flag.
		if (!new File(ConstantsSdm.DEVICE_DB).exists()) {
			Log.d("SerialDeviceManager", "openDevicesDatabase(). file does not exist");
			create = true;
		}
		SdmHandler.gLogger.putt("SQLiteDevices.openDevicesDatabase[create:%B]: %s\n",create, ConstantsSdm.DEVICE_DB);
		sqlHelperDevices = new SQLiteHelper(ConstantsSdm.DEVICE_DB, create, true );
		// Table creation and setVersion run only when the helper reports open. The column checks
		// below run either way.
		if( sqlHelperDevices.isOpened() ) {
			// col and types are parallel lists: the type at position i belongs to the column at
			// position i. Both hold 45 entries, so any new column needs its type added at the same
			// position in the other list.
			ArrayList<String> col = new ArrayList<String>();
			ArrayList<String> types = new ArrayList<String>();
			col.add("device_addr");
			col.add("device_name");
			col.add("device_sn");
			col.add("active");
			col.add("device_type");
			col.add("ble_type");
			col.add("ble_name");
			col.add("rssi");
			col.add("connection_time");
			col.add("compare_connect_time");
			col.add("discovered_time");
			col.add("device_bt_type");
			col.add("device_partner");
			col.add("raw_mode");
			col.add("beep");
			col.add("b_autoreconnect");
			col.add("rfid_constant_read");
			col.add("rfid_rssi_post");
			col.add("show_batt");
			col.add("rfid_scanning_time");
			col.add("rfid_interval_time");
			col.add("rfid_ip30_power");
			col.add("rfid_scanfob_nfc_mode");
			col.add("epc_posting_format");
			col.add("tid_posting_format");
			col.add("utidu_posting_format");
			col.add("userdata_posting_format");
			col.add("write_id_format");
			col.add("userdata_size");
			col.add("ndef_read");
			col.add("tag_type");
			col.add("rfid_delimiter");
			col.add("vibrate_on_scan");
			col.add("start_byte");
			col.add("action_byte");
			col.add("batch_mode");
			col.add("autoclear_batch");
			col.add("setup_time");
			col.add("sound_on_scan");
			col.add("stream_monitor_time");
			col.add("packet_by_timer");
			col.add("auto_off_time");

			// These three columns pair with the last three types: TEXT, TEXT and INTEGER.
			col.add("rs4_pacs_credential_format");
			col.add("byte_order_format");
			col.add("fixed_number_digits");
			types.add("TEXT");
			types.add("TEXT");
			types.add("TEXT");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("TEXT");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("TEXT");
			types.add("TEXT");
			types.add("TEXT");
			types.add("TEXT");
			types.add("TEXT");
			types.add("TEXT");
			types.add("TEXT");
			types.add("INTEGER");
			types.add("TEXT");
			types.add("TEXT");

			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("TEXT");
			types.add("INTEGER");
			types.add("INTEGER");
			types.add("INTEGER");

			types.add("TEXT");
			types.add("TEXT");
			types.add("INTEGER");

			// A table that already exists keeps its layout. Only the per-column checks below bring
			// it up to date.
			if( !sqlHelperDevices.isTablePresent("main"))
				sqlHelperDevices.createTable("main", col, types);
			
			// The version is set to 3 on every successful open, whether the table was just created
			// or already existed.
			sqlHelperDevices.setVersion( 3 );
		}
		// Each pair checks for one column and adds it with a default only when it is absent. Of
		// all these columns, only rs4_ble_mode is missing from the create list above, so a newly
		// created table still gets that one column added here.
		if( !isDeviceBtTypeExist() ) {
			addDeviceBtTypeColumns();
		}
		if( !isDiscoverTimeColumnExist() ) {
			addDiscoverTimeColumns();
		}
		if( !isVibrateColumnExist() ) {
			addVibrateColumns();
		}
		if( !isStartByteColumnExist() ) {
			addStartByteColumns();
		}
		if( !isActionByteColumnExist() ) {
			addActionByteColumns();
		}
		if( !isBatchMmodeColumnExist() ) {
			addBatchMmodeColumns();
		}
		if( !isAutoclear_batchColumnExist() ) {
			addAutoclear_batchColumns();
		}
		if( !isSetup_timeColumnExist() ) {
			addSetup_timeColumns();
		}
		if( !isRawNodeColumnExist() ) {
			addRawModeColumns();
		}
		if( !isSoundOnScanColumnExist() ) {
			addSoundOnScanColumns();
		}
		if( !isNDEFReadColumnExist() ) {
			addNDEFReadColumns();
		}
		if( !isStreamMonitorColumnExist() ) {
			addStreamMonitorColumns();
		}
		if( !isPacketByTimerColumnExist() ) {
			addPacketByTimerColumns();
		}
		if( !isRS4BLEModeColumnExist() ) {
			addRS4BLEModeColumns();
		}
		if( !isauto_off_timeColumnExist() ) {
			addauto_off_timeColumns();
		}
		if( !isRS4CredendialFormatExist() ) {
			addRS4CredendialFormatColumns();
		}
		if( !isByteOrderFormatExist() ) {
			addByteOrderFormatColumns();
		}
		if( !isCompareConnectTimeExist() ) {
			addCompareConnectTimeColumns();
		}
		if ( !isPartnerExist() ){
			addPartnerColumns();
		}
		if ( !isWriteIdFormatColumnExist() ) {
			addWriteIDFormatColumns();
		}
		if (!isFixedNumberDigitsColumnExist() ){
			addFixedNumberDigitsColumns();
		}

		return;
	}

	private boolean isDeviceBtTypeExist() {
		return sqlHelperDevices.isColumnExist("main", "device_bt_type");
	}

	/**
	 * Rows that already exist get 0 in the new column.
	 */
	private void addDeviceBtTypeColumns (){
		sqlHelperDevices.addColumnWithDefaultValue("main", "device_bt_type", "INTEGER" ,"0");
	}

	private boolean isSoundOnScanColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "sound_on_scan");
	}
	
	private void addSoundOnScanColumns() {
		// The new text column starts as an empty string on existing rows.
		sqlHelperDevices.addColumnWithDefaultValue("main", "sound_on_scan", "TEXT", "");
	}


	private boolean isVibrateColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "vibrate_on_scan");
	}
	
	private void addVibrateColumns() {
		// Existing rows get 1, which ReadSannerSettingsFromDB reads back as bVibrateOnScan = true.
		// Every other flag column starts at 0.
		sqlHelperDevices.addColumnWithDefaultValue("main", "vibrate_on_scan", "INTEGER", "1");
	}
	
	private boolean isStartByteColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "start_byte");
	}
	
	private void addStartByteColumns() {
		sqlHelperDevices.addColumnWithDefaultValue("main", "start_byte", "INTEGER", "0");
	}
	
	
	private boolean isActionByteColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "action_byte");
	}
	
	private void addActionByteColumns() {
		// Existing rows receive 13 as their action byte.
		sqlHelperDevices.addColumnWithDefaultValue("main", "action_byte", "INTEGER", "13");
	}

	private boolean isBatchMmodeColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "batch_mode");
	}
	
	private void addBatchMmodeColumns() {
		sqlHelperDevices.addColumnWithDefaultValue("main", "batch_mode", "INTEGER", "0");
	}

	private boolean isAutoclear_batchColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "autoclear_batch");
	}
	
	private void addAutoclear_batchColumns() {
		sqlHelperDevices.addColumnWithDefaultValue("main", "autoclear_batch", "INTEGER", "0");
	}
	private boolean isSetup_timeColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "setup_time");
	}
	
	private void addSetup_timeColumns() {
		sqlHelperDevices.addColumnWithDefaultValue("main", "setup_time", "INTEGER", "0");
	}
	
	private boolean isDiscoverTimeColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "discovered_time");
	}
	
	private void addDiscoverTimeColumns() {
		sqlHelperDevices.addColumnWithDefaultValue("main", "discovered_time", "INTEGER", "0");
	}
	
	private boolean isRawNodeColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "raw_mode");
	}
	
	private void addRawModeColumns() {
		sqlHelperDevices.addColumnWithDefaultValue("main", "raw_mode", "INTEGER", "0");
	}
	
	private boolean isNDEFReadColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "ndef_read");
	}
	
	private void addNDEFReadColumns() {
		sqlHelperDevices.addColumnWithDefaultValue("main", "ndef_read", "INTEGER", "0");
	}
	
	private boolean isStreamMonitorColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "stream_monitor_time");
	}
	
	private boolean isPacketByTimerColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "packet_by_timer");
	}

	private boolean isWriteIdFormatColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "write_id_format");
	}

	private boolean isRS4BLEModeColumnExist() {
		// rs4_ble_mode is not in the create list in openDevicesDatabase, so this returns false on
		// a newly created table as well. That makes addRS4BLEModeColumns run on the first open of
		// every file.
		return sqlHelperDevices.isColumnExist("main", "rs4_ble_mode");
	}
	private boolean isRS4CredendialFormatExist() {
		return sqlHelperDevices.isColumnExist("main", "rs4_pacs_credential_format");
	}
	
	private void addStreamMonitorColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "stream_monitor_time", "INTEGER", "0");
	}
	
	private void addPacketByTimerColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "packet_by_timer", "INTEGER", "0");
	}

	private void addRS4BLEModeColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "rs4_ble_mode", "INTEGER", "0");
	}
	
	private boolean isauto_off_timeColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "auto_off_time");
	}
	
	private void addauto_off_timeColumns () {
		// Existing rows get 5. Rows written later by addDeviceToDb or updateScannerParams store
		// the value from ScannerParams.auto_off_time instead.
		sqlHelperDevices.addColumnWithDefaultValue("main", "auto_off_time", "INTEGER", "5");
	}

	private boolean isFixedNumberDigitsColumnExist() {
		return sqlHelperDevices.isColumnExist("main", "fixed_number_digits");
	}

	private void addFixedNumberDigitsColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "fixed_number_digits", "INTEGER", "0");
	}

	private void addRS4CredendialFormatColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "rs4_pacs_credential_format", "TEXT", "");
	}
	
	private boolean isByteOrderFormatExist() {
		return sqlHelperDevices.isColumnExist("main", "byte_order_format");
	}
	
	private void addByteOrderFormatColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "byte_order_format", "TEXT", "");
	}
	
	private boolean isCompareConnectTimeExist() {
		return sqlHelperDevices.isColumnExist("main", "compare_connect_time");
	}
	
	private void addCompareConnectTimeColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "compare_connect_time", "INTEGER", "0");
	}

	private boolean isPartnerExist() {
		return sqlHelperDevices.isColumnExist("main", "device_partner");
	}
	private void addPartnerColumns() {
		// Existing rows get -1 as their partner state, which getDeviceFromCursor passes to
		// setPartnerState unchanged.
		sqlHelperDevices.addColumnWithDefaultValue("main", "device_partner", "INTEGER", "-1");
	}
	private void addWriteIDFormatColumns () {
		sqlHelperDevices.addColumnWithDefaultValue("main", "write_id_format", "TEXT", "");
	}

	/**
	 * Hands out the same helper this object uses. Closing it or changing the schema through this
	 * reference affects every method here.
	 */
	public SQLiteHelper getSQLiteHelper() {
		return sqlHelperDevices;
	}

	/**
	 * Calls closeDB only when a helper exists and reports open.
	 */
	public void CloseDevicesDatabase() {
		if( sqlHelperDevices!=null && sqlHelperDevices.isOpened() ) {
			sqlHelperDevices.closeDB();
		}
	}

	/**
	 * Uses the same filter as deleteDeviceFromDb. The difference is that this method returns false
	 * without touching the helper when it is not open.
	 */
	public boolean RemoveDeviceFromDB( String dev_addr ) {
		if(!sqlHelperDevices.isOpened())
			return false;
		String params = "device_addr='"+escapeSql(dev_addr)+"'";
		return sqlHelperDevices.deleteRow( "main", params );
	}

	/**
	 * Returns the result of insertData, or -2 when dev is null. The row combines the address, the
	 * main values and all scanner settings, including rs4_ble_mode, which openDevicesDatabase adds
	 * on open. No existing row with the same address is looked up first.
	 */
	public long addDeviceToDb( SioDevice dev ) {
		long res;
		if( dev!=null ) {
			String dev_addr = dev.getDeviceAddr();
			ContentValues cVal = new ContentValues();
			cVal.put("device_addr", dev_addr);

			// dev.getScannerParams() must not be null, because SetScanParamInContentValue reads
			// its fields with no null check.
			setMainValues( cVal, dev );
			SetScanParamInContentValue(cVal, dev.getScannerParams() );
			res = sqlHelperDevices.insertData("main", cVal);
		}
		else
			res = -2L;
		return res;
	}

	/**
	 * Rewrites only the columns that setMainValues fills. device_addr is not in cVal, so the key
	 * stays the same. A null device is ignored.
	 */
	public void updateMainValue(SioDevice sioDevice){
		if(sioDevice!=null) {
			String devAddr = sioDevice.getDeviceAddr();
			ContentValues cVal = new ContentValues();
			setMainValues(cVal, sioDevice);
			sqlHelperDevices.updateValues("main",cVal, "device_addr='"+escapeSql(devAddr)+"'");
		}
	}

	/**
	 * Overwrites all 32 settings columns of the matching row with the values in scannerParams. The
	 * main device columns are left as they are.
	 */
	public void updateScannerParams(String devAddr, ScannerParams scannerParams){
		ContentValues cVal = new ContentValues();
		SetScanParamInContentValue(cVal, scannerParams);
		sqlHelperDevices.updateValues("main", cVal, "device_addr='"+escapeSql(devAddr)+"'");

	}

	/**
	 * Touches only show_batt, b_autoreconnect, vibrate_on_scan and sound_on_scan. Every other
	 * setting keeps its stored value.
	 */
	public void updateScannerCommonParams(String devAddr, ScannerCommonParams scannerParams){
		ContentValues cVal = new ContentValues();
		setCommonValues(cVal,scannerParams);
		sqlHelperDevices.updateValues("main", cVal, "device_addr='"+escapeSql(devAddr)+"'");

	}

	/**
	 * Does not put device_addr, so the same method serves both an insert (where the caller adds
	 * the address) and an update by address. dev must be non-null when cVal is non-null.
	 */
	void setMainValues(ContentValues cVal, SioDevice dev) {
		if( cVal!=null ) {
			cVal.put("device_name", dev.getDeviceName());
			cVal.put("device_sn", dev.getDeviceSN());
			cVal.put("active", dev.getActive());
			cVal.put("device_type", dev.getDeviceType());
			cVal.put("ble_type", dev.getBLEtype());
			cVal.put("ble_name", dev.getBleName());
			cVal.put("rssi", dev.getRSSI() );
			cVal.put("connection_time", dev.getConnectTime());
			cVal.put("compare_connect_time", dev.getConnectTimeForCompare());
			cVal.put("discovered_time", dev.getDiscoverTime());
			cVal.put("device_bt_type", dev.getBtDeviceType() );
			cVal.put("device_partner", dev.getPartnerState());
		}
	}

	/**
	 * Boolean flags that the code converts explicitly are stored as 1 or 0.
	 * ReadSannerSettingsFromDB reads any nonzero value as true. A null cVal skips every put. The
	 * ScannerParams argument, named dev, must be non-null.
	 */
	void SetScanParamInContentValue(ContentValues cVal, ScannerParams dev) {
		if( cVal!=null ) {
			cVal.put("raw_mode", dev.bRawMode?1:0 );
			cVal.put("beep", dev.bBeep?1:0 );
			cVal.put("b_autoreconnect", dev.bAutoReconnect?1:0 );
			cVal.put("rfid_constant_read", dev.rfid_constant_read?1:0);
			cVal.put("rfid_rssi_post", dev.rfid_rssi_post?1:0);
			cVal.put("show_batt", dev.show_batt?1:0);
			cVal.put("rfid_scanning_time", dev.rfid_scanning_time);
			cVal.put("rfid_interval_time", dev.rfid_interval_time);
			cVal.put("rfid_ip30_power", dev.rfid_reader_power);
			cVal.put("rfid_scanfob_nfc_mode",dev.rfid_scanfob_nfc_mode);
			cVal.put("epc_posting_format", dev.epc_posting_format);
			cVal.put("tid_posting_format", dev.tid_posting_format);
			cVal.put("utidu_posting_format", dev.utidu_posting_format);
			cVal.put("userdata_posting_format", dev.userdata_posting_format);
			cVal.put("write_id_format", dev.write_id_format);
			cVal.put("userdata_size", dev.userdata_size);
			cVal.put("tag_type", dev.tag_type);
			cVal.put("rfid_delimiter", dev.rfid_delimiter);
			cVal.put("vibrate_on_scan", dev.bVibrateOnScan?1:0 );
			cVal.put("start_byte", dev.iStartByte );
			cVal.put("action_byte", dev.iActionByte );
			cVal.put("batch_mode", dev.batch_mode );
			cVal.put("autoclear_batch", dev.autoclear_batch );
			cVal.put("setup_time", dev.setup_time );
			cVal.put("sound_on_scan", dev.strSoundOnScan );
			cVal.put("stream_monitor_time", dev.stream_monitor_time);
			cVal.put("packet_by_timer", dev.packet_by_timer);
			cVal.put("rs4_ble_mode", dev.RS4BLEMode);
			cVal.put("auto_off_time", dev.auto_off_time );
			cVal.put("rs4_pacs_credential_format", dev.RS4PACSCredentialFormat);
			cVal.put("byte_order_format", dev.byteOrderPost);
			cVal.put("fixed_number_digits", dev.fixed_number_digits );
		}
		return;
	}




	/**
	 * ScannerCommonParams.bSowBatt is written to the show_batt column.
	 */
	void setCommonValues(ContentValues cVal, ScannerCommonParams dev) {
		if( cVal!=null ) {
			cVal.put("show_batt", dev.bSowBatt?1:0);
			cVal.put("b_autoreconnect", dev.bAutoReconnect?1:0 );
			cVal.put("vibrate_on_scan", dev.bVibrateOnScan?1:0 );
			cVal.put("sound_on_scan", dev.strSoundOnScan );
		}
	}

	/**
	 * Returns the first matching row as a SioDevice, or null when the cursor is null or has no
	 * rows.
	 */
	public SioDevice getDevice(String addr) {
		String selectArg = "device_addr='"+escapeSql(addr)+"'";
		Cursor cursorDevices = sqlHelperDevices.selectCursor("main", "*",selectArg, false);

		return cursorDevices!=null && cursorDevices.moveToFirst()? getDeviceFromCursor(cursorDevices): null;
	}

	/**
	 * Both conditions sit in the SQL filter, so a row for this address with active=0 counts as not
	 * found.
	 */
	public boolean isDeviceActive(String addr) {
		Cursor cursorDevices = sqlHelperDevices.selectCursor("main", "*", "device_addr='"+escapeSql(addr)+"' AND active=1", false);
		return (cursorDevices!=null && cursorDevices.getCount()>0);
	}

	public boolean deleteDeviceFromDb( String addr ) {
		return sqlHelperDevices.deleteRow("main", "device_addr='"+escapeSql(addr)+"'");
	}

	/**
	 * This and the next two methods return silently when the helper is closed. The updateXxx
	 * methods below them call the helper without that check.
	 */
	public void updateNameInDB( String addr, String name ) {
		if(!sqlHelperDevices.isOpened())
			return;
		sqlHelperDevices.updateData( "main", "device_name", name, "device_addr='"+escapeSql(addr)+"'" );
	}

	/**
	 * Rewrites the key column itself, so every later lookup for this row has to use newAddr.
	 */
	public void updateAddressInDB( String oldAddr, String newAddr ) {
		if(!sqlHelperDevices.isOpened())
			return;
		sqlHelperDevices.updateData( "main", "device_addr", newAddr, "device_addr='"+escapeSql(oldAddr)+"'" );
	}

	public void updateBleNameInDB(String addr, String bleName) {
		if(!sqlHelperDevices.isOpened())
			return;
		sqlHelperDevices.updateData( "main", "ble_name", bleName, "device_addr='"+escapeSql(addr)+"'" );
	}

	public void updateSNInDB( String addr, String sn ) {
		sqlHelperDevices.updateData( "main", "device_sn", sn, "device_addr='"+escapeSql(addr)+"'" );
	}

	public void updateTagTypeInDB(String addr, String tagType) {
		sqlHelperDevices.updateData( "main", "tag_type", tagType, "device_addr='"+escapeSql(addr)+"'" );
	}

	/**
	 * The int is converted to a string before being passed. The time and partner setters below
	 * pass numeric values directly.
	 */
	public void updateBleTypeInDB( String addr, int bletype ) {
		sqlHelperDevices.updateData( "main", "ble_type", String.valueOf(bletype), "device_addr='"+escapeSql(addr)+"'" );
	}

	public void updateBtDeviceTypeInDB( String addr, int bt_dev_type ) {
		sqlHelperDevices.updateData( "main", "device_bt_type", String.valueOf(bt_dev_type), "device_addr='"+escapeSql(addr)+"'" );
	}
	
	public void updateConnectionTimeInDB( String addr, long connection_time ) {
		sqlHelperDevices.updateData( "main", "connection_time", connection_time, "device_addr='"+escapeSql(addr)+"'" );
	}

	public void updateDiscoverTimeInDB( String addr, long discover_time ) {
		sqlHelperDevices.updateData( "main", "discovered_time", discover_time, "device_addr='"+escapeSql(addr)+"'" );
	}

	public void updateConnectCompareTimeInDB( String addr, long compare_connect_time ) {
		sqlHelperDevices.updateData( "main", "compare_connect_time", compare_connect_time, "device_addr='"+escapeSql(addr)+"'" );
	}

	public void updatePartnerStateInDB( String addr, int partnerState ) {
		sqlHelperDevices.updateData( "main", "device_partner", partnerState, "device_addr='"+escapeSql(addr)+"'" );
	}

	/**
	 * Stores true as 1 and false as 0, matching the !=0 test that getDeviceFromCursor uses when it
	 * reads active.
	 */
	public void updateActiveInDB( String addr, boolean bActive ) {
		sqlHelperDevices.updateData( "main", "active", bActive?1l:0l, "device_addr='"+escapeSql(addr)+"'" );
	}

	public void updateRawModeInDB( String addr, boolean bRaw ) {
		sqlHelperDevices.updateData( "main", "raw_mode", bRaw?1l:0l, "device_addr='"+escapeSql(addr)+"'" );
	}
	
	/**
	 * Returns an empty list, never null, when the cursor is null or has no rows. Otherwise it adds
	 * one SioDevice for each row, in cursor order.
	 */
	public SearchableList<SioDevice> getAll() {
		Cursor cursor = sqlHelperDevices.selectCursor( "main", "*", null, false );
		SearchableList<SioDevice> arrDev = new SearchableList<>();
		if( cursor!=null && cursor.moveToFirst() ) {
			do {
				SioDevice dev = getDeviceFromCursor( cursor );
				arrDev.add(dev);
			} while( cursor.moveToNext() );
		}
		return arrDev;
	}

	/**
	 * Reads the row the cursor is currently on, so the caller must have moved it there first. Only
	 * device_bt_type is guarded against a missing column. The other indexes assume a cursor that
	 * selected "*" from main.
	 */
	private SioDevice getDeviceFromCursor( Cursor cur ) {
		SioDevice dev = null;
		if( cur!=null ) {
			dev = new SioDevice();
			int iAddr	= cur.getColumnIndex("device_addr");
			int iName	= cur.getColumnIndex("device_name");
			int iSn		= cur.getColumnIndex("device_sn");
			int iAct	= cur.getColumnIndex("active");
			int iType	= cur.getColumnIndex("device_type");
			int iBleType= cur.getColumnIndex("ble_type");
			int iBleName= cur.getColumnIndex("ble_name");
			int iRSSI	= cur.getColumnIndex("rssi");
			int iCTime	= cur.getColumnIndex("connection_time");
			int iCCTime	= cur.getColumnIndex("compare_connect_time");
			int iDTime	= cur.getColumnIndex("discovered_time");
			int iDevBtType = cur.getColumnIndex("device_bt_type");
			int iDevPartner = cur.getColumnIndex("device_partner");

			dev.setDeviceAddr( cur.getString(iAddr) );
			dev.setDeviceName( cur.getString(iName) );
			dev.setDeviceSN( cur.getString(iSn) );
			dev.setRSSI(cur.getInt(iRSSI));
			dev.setConnectTime(cur.getLong(iCTime));
			dev.setConnectTime(cur.getLong(iCTime));
			dev.setConnectTimeForCompare(cur.getLong(iCCTime));
			dev.setDiscoverTime(cur.getLong(iDTime));
			dev.setPartnerState(cur.getInt(iDevPartner));
 
			int dev_type = cur.getInt(iType);
			dev.setDeviceType(dev_type);
			if( iDevBtType >= 0 )
				dev.setBtDeviceType(cur.getInt(iDevBtType));
			// Any nonzero stored value counts as active.
			dev.setActive( cur.getInt(iAct)!=0? true: false );
			// only device types 2 and 4 keep their BLE name and type
			if( dev_type==2 || dev_type==4 ) {
				dev.setBleName(cur.getString(iBleName));
				dev.setBLEtype( cur.getInt(iBleType) );
			}
			else {
				// For every other device type, the stored BLE values are replaced. For example, a
				// row with device_type 3 and ble_type 5 comes back with BLE type -1 and an empty
				// BLE name.
				dev.setBLEtype( -1 );
				dev.setBleName("");
			}
			ScannerParams sp = ReadSannerSettingsFromDB( cur );
			dev.setScannerParams( sp );
		}
		return dev;
	}

	/**
	 * Starts from a fresh ScannerParams and copies a value only when its column is present in the
	 * cursor, so a missing column leaves that field at its ScannerParams default. Integer flags
	 * become booleans by testing for nonzero, for example batch_mode 2 reads as true.
	 */
	ScannerParams ReadSannerSettingsFromDB( Cursor cur ){
		ScannerParams sp = new ScannerParams();
		if( cur!=null ) {
			int col = cur.getColumnIndex("raw_mode");
			if( col>=0 ) sp.bRawMode = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("beep");
			if( col>=0 ) sp.bBeep = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("b_autoreconnect");
			if( col>=0 ) sp.bAutoReconnect = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("rfid_constant_read");
			if( col>=0 ) sp.rfid_constant_read = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("rfid_rssi_post");
			if( col>=0 ) sp.rfid_rssi_post = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("show_batt");
			if( col>=0 ) sp.show_batt = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("rfid_scanning_time");
			if( col!=-1 ) sp.rfid_scanning_time = cur.getInt(col);
			col = cur.getColumnIndex("rfid_interval_time");
			if( col>=0 ) sp.rfid_interval_time = cur.getInt(col);
			col = cur.getColumnIndex("rfid_ip30_power");
			if( col>=0 ) sp.rfid_reader_power = cur.getInt(col);
			col = cur.getColumnIndex("rfid_scanfob_nfc_mode");
			if( col>=0 ) sp.rfid_scanfob_nfc_mode = cur.getString(col);
			col = cur.getColumnIndex("epc_posting_format");
			if( col>=0 ) sp.epc_posting_format = cur.getString(col);
			col = cur.getColumnIndex("tid_posting_format");
			if( col>=0 ) sp.tid_posting_format = cur.getString(col);
			col = cur.getColumnIndex("utidu_posting_format");
			if( col>=0 ) sp.utidu_posting_format = cur.getString(col);
			col = cur.getColumnIndex("rs4_pacs_credential_format");
			if( col>=0 ) sp.RS4PACSCredentialFormat = cur.getString(col);
			col = cur.getColumnIndex("userdata_posting_format");
			if( col>=0 ) sp.userdata_posting_format = cur.getString(col);
			col = cur.getColumnIndex("write_id_format");
			if( col>=0 ) sp.write_id_format = cur.getString(col);
			col = cur.getColumnIndex("userdata_size");
			if( col>=0 ) sp.userdata_size = cur.getString(col);
			col = cur.getColumnIndex("tag_type");
			if( col>=0 ) sp.tag_type = cur.getString(col);
			col = cur.getColumnIndex("rfid_delimiter");
			if( col>=0 ) sp.rfid_delimiter = cur.getString(col);
			col = cur.getColumnIndex("epc_posting_format");
			if( col>=0 ) sp.epc_posting_format = cur.getString(col);
			col = cur.getColumnIndex("vibrate_on_scan");
			if( col>=0 ) sp.bVibrateOnScan = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("start_byte");
			if( col>=0 ) sp.iStartByte = cur.getInt(col);
			col = cur.getColumnIndex("action_byte");
			if( col>=0 ) sp.iActionByte = cur.getInt(col);
			col = cur.getColumnIndex("batch_mode");
			if( col>=0 ) sp.batch_mode = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("autoclear_batch");
			if( col>=0 ) sp.autoclear_batch = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("setup_time");
			if( col>=0 ) sp.setup_time = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("sound_on_scan");
			if( col>=0 ) sp.strSoundOnScan = cur.getString(col);
			col = cur.getColumnIndex("stream_monitor_time");
			if( col>=0 ) sp.stream_monitor_time = cur.getInt(col);
			col = cur.getColumnIndex("packet_by_timer");
			if( col>=0 ) sp.packet_by_timer = cur.getInt(col);
			col = cur.getColumnIndex("rs4_ble_mode");
			if( col>=0 ) sp.RS4BLEMode = cur.getInt(col) != 0? true: false;
			col = cur.getColumnIndex("auto_off_time");
			if( col>=0 ) sp.auto_off_time = cur.getInt(col);
			col = cur.getColumnIndex("byte_order_format");
			if( col>=0 ) sp.byteOrderPost = cur.getString(col);
			col = cur.getColumnIndex("fixed_number_digits");
			if( col>=0 ) sp.fixed_number_digits = cur.getInt(col);

		}
		return sp;
	}
	
	public void setRSSIToDeviceDB(String macAddress, int rssiValue ) {
		SdmHandler.gLogger.putt("setRSSIToDeviceDB address =%s rssiValue =%d\n", macAddress, rssiValue );
		// Unlike the other filters, this one has spaces around the equals sign. The address is
		// still escaped.
		sqlHelperDevices.setColumnValue("main", "rssi", rssiValue, "device_addr = '"+escapeSql(macAddress) + "'");
	}
	
	public int getRSSIFromDeviceDB(String macAddress) {
		SdmHandler.gLogger.putt("getRSSIFromDeviceDB address =%s\n", macAddress );
		// Passes the column name and the raw address as separate arguments, with no escapeSql call
		// here. How the filter is built is left to getColumnValue.
		return sqlHelperDevices.getColumnValue( "main", "rssi", "device_addr",macAddress);
	}

	/**
	 * Returns null when the helper is closed or no row matches. Otherwise it builds a whole
	 * SioDevice from the row just to read its name.
	 */
	public String getNameFromDB(String macAddress) {
		String retVal = null;
		if(!sqlHelperDevices.isOpened())
			return null;
		Cursor cursorDevices = getSQLiteHelper().selectCursor("main", "*", "device_addr='" + escapeSql(macAddress) + "'",false );
		if (cursorDevices != null && cursorDevices.moveToFirst()) {
			SioDevice end_dev = getDeviceFromCursor(cursorDevices);
			if( end_dev!=null )
				retVal = end_dev.getDeviceName();
			cursorDevices = null;
		}
		return retVal;
	}
	
	/**
	 * Follows the same steps as getNameFromDB, but returns the serial number.
	 */
	public String getSNFromDB(String macAddress) {
		String retVal = null;
		if(!sqlHelperDevices.isOpened())
			return null;
		Cursor cursorDevices = getSQLiteHelper().selectCursor("main", "*","device_addr='" + escapeSql(macAddress) + "'",false);
		if (cursorDevices != null && cursorDevices.moveToFirst()) {
			SioDevice end_dev = getDeviceFromCursor(cursorDevices);
			if( end_dev!=null )
				retVal = end_dev.getDeviceSN();
			cursorDevices = null;
		}

		return retVal;
	}
	/**
	 * Devices whose type is neither 2 nor 4 return an empty string here rather than null, because
	 * getDeviceFromCursor replaces their BLE name.
	 */
	public String getBleNameFromDB(String macAddress) {
		String retVal = null;
		if(!sqlHelperDevices.isOpened())
			return null;
		Cursor c = getSQLiteHelper().selectCursor("main", "*", "device_addr='" + escapeSql(macAddress) + "'",false);
		if (c != null && c.moveToFirst()) {
			SioDevice end_dev = getDeviceFromCursor(c);
			if( end_dev!=null ) {
				retVal = end_dev.getBleName();
			}
		}

		return retVal;
	}

	/**
	 * Returns -1 in three cases: the helper is closed, no row matches, or the device type is
	 * neither 2 nor 4. A caller cannot tell these cases apart.
	 */
	public int getBleTypeFromDB(String macAddress) {
		int retVal = -1;
		if(!sqlHelperDevices.isOpened())
			return -1;
		Cursor cursorDevices = getSQLiteHelper().selectCursor("main", "*", "device_addr='" + escapeSql(macAddress) + "'",false);
		if (cursorDevices != null && cursorDevices.moveToFirst()){
			SioDevice end_dev = getDeviceFromCursor(cursorDevices);
			if( end_dev!=null ) {
				retVal = end_dev.getBLEtype();
			}
		}
		return retVal;
	}
}
