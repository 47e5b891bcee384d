/*
 * Lists the tables of a chosen roster database and reports the user's pick to the host activity
 * through OnDBTableChooserListener. onActivityCreated reads the table names through
 * NFCAssociationDataProvider and leaves out SQLite's internal sqlite_sequence table. If exactly
 * one table remains, it is reported at once and the dialog dismisses itself. Otherwise a tap on a
 * row reports that table.
 */
package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.List;

public class DBTableChooserDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{

	String dbName;
	ListView lvDBTablesNames;
	List<String> listitems;
	NFCAssociationDataProvider dataProvider;

	private OnDBTableChooserListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnDBTableChooserListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDBTableChooserListener");
		}
	}

	public interface OnDBTableChooserListener {
		public void onChooseDBTale(String dbTableName);
	}

	/**
	 * Stores the database name in the arguments, where onCreate reads it back, so it survives
	 * fragment recreation.
	 */
	public static DBTableChooserDialogFragment newInstance(String dbName)
	{
		DBTableChooserDialogFragment f = new DBTableChooserDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("db_name", dbName);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dbName = getArguments().getString("db_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Created here so it exists before onActivityCreated calls listTables.
		dataProvider = new NFCAssociationDataProvider ();
		View view  = inflater.inflate(R.layout.dialog_list_fragment, null, false);
		lvDBTablesNames   = (ListView) view.findViewById(R.id.lvNames);
		return view;
	}



	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);

		TextView tvProcessName = (TextView) getDialog().findViewById(R.id.dialogTitle);
		tvProcessName.setText("DB tables name");

		listitems = listTables(dbName);

		// A database with a single user table needs no choice, so that table is reported without
		// waiting for a tap.
		if(listitems.size() == 1)
		{
			dismiss();
			mListener.onChooseDBTale(listitems.get(0));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listitems);
		lvDBTablesNames.setAdapter(adapter);
		lvDBTablesNames.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		dismiss ();

		mListener.onChooseDBTale(listitems.get(position));
	}

	/**
	 * Closes any roster left open before opening this one, and closes again after reading, so the
	 * dialog holds no open database afterwards.
	 */
	private List<String> listTables(String dbName)
	{
		dataProvider.closeSourceRoster ();
		dataProvider.openAttendeeRoster (dbName);
        List<String> list = dataProvider.getTableList ();

        List<String> newList = new ArrayList<String>();
        for(String s : list)
        {
        	// sqlite_sequence is the table SQLite creates to track AUTOINCREMENT values. It is not
        	// roster data.
        	if(!s.equals("sqlite_sequence"))
        		newList.add(s);
        }

		dataProvider.closeSourceRoster ();
        return newList;
	}



}
