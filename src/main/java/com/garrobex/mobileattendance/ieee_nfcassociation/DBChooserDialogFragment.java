/*
 * Lets the user pick a roster database suitable for NFC association. When the view is created, the
 * roster file names from RosterEngine are handed to a background task. That task keeps only the
 * names that IEEENfcAssociationScanItemActivity.isSourceDBHeadersOK accepts. The survivors are
 * shown without their .sql extension. A tap restores the extension and passes the name to the host
 * activity. If no roster qualifies, a toast is shown and the dialog closes itself.
 */
package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;
import com.garrobex.mobileattendance.RosterEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBChooserDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{

	ProgressBar progressBar;
    ListView    lvDBnames;
	List<String> listDBnames;

	private DBChooserDialogFragment.OnDBNameChooserListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (DBChooserDialogFragment.OnDBNameChooserListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDBNameChooserListener");
		}
	}

	public interface OnDBNameChooserListener {
		public void onChooseDBName(String dbName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view  = inflater.inflate(R.layout.dialog_list_fragment, null, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		lvDBnames   = (ListView) view.findViewById(R.id.lvNames);

		// Checking headers opens databases, so it runs off the UI thread while the view is shown
		// with a progress bar.
		List<String> dbNames = listFilesForFolder(new File(Constants.ROSTER_PATH));
		DBCheckHeadersTask dbCheckHeadersTask = new DBCheckHeadersTask();
		dbCheckHeadersTask.execute(dbNames);

		return view;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);

		TextView tvProcessName = (TextView) getDialog().findViewById(R.id.dialogTitle);
		tvProcessName.setText("DB Names List");

	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		dismiss ();

		// Adds the extension back that removeSQLExtension stripped. For example, a row shown as
		// members is reported as members.sql.
		mListener.onChooseDBName(parent.getItemAtPosition(position).toString()+".sql");
	}


	/*********************************************************************************************************
	 *  DataBases Search
	 *********************************************************************************************************/
	private List<String> listFilesForFolder(final File folder) {
		// Builds the names from RosterEngine.getRostersList rather than by scanning the folder
		// that was passed in.
		List<String> list = new ArrayList<>();
		for (final File fileEntry : RosterEngine.getRostersList()){
			list.add(fileEntry.getName());
		}
		return list;
	}

	/**
	 * Works on a copy and removes every .sql occurrence in each name. For example, club.sql
	 * becomes club.
	 */
	private static List<String> removeSQLExtension (List<String> dbNames)
	{
		ArrayList<String> clone = new ArrayList<String>(dbNames.size());
		for (String item: dbNames)
			clone.add(new String(item));

		List<String> list = new ArrayList<>();
		if(clone.size() > 0) {
		for (String s: clone)
			list.add(s.replace(".sql",""));
		}
		return list;
	}

	private void setupListViewAdapter(ArrayList<String> dbNames)
	{
		// Keeps the displayed names in the same order as the adapter, so a clicked position maps
		// to the same entry.
		listDBnames = removeSQLExtension(dbNames);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listDBnames);
		lvDBnames.setAdapter(adapter);
		lvDBnames.setOnItemClickListener(this);
	}

 /***********************************************************************************
  * DBCheckHeadersTask  run in background thread
  ***********************************************************************************/
class DBCheckHeadersTask extends AsyncTask<List<String>, Void, ArrayList<String>>
{
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute ();
		// Runs on the UI thread before the background work starts, so the spinner appears at once.
		progressBar.setVisibility (View.VISIBLE);
	}

	@Override
	protected ArrayList<String> doInBackground (List<String>... params)
	{
		List<String> dbNames         = params [0];
		ArrayList<String> dbWithCorrectHeaders = new ArrayList<String>();
		// A null or empty list yields an empty result, which leads to the not-found toast and
		// dismissal.
		if (dbNames != null && dbNames.size () > 0)
		{
			for(int i=0;i< dbNames.size();i++)
			{
				if(IEEENfcAssociationScanItemActivity.isSourceDBHeadersOK(dbNames.get(i)))
				{
					dbWithCorrectHeaders.add(dbNames.get(i));
					MainActivity.gLogger.putt ("DBCheckHeadersTask NFCAssociation  corect\n");
				}
				else
					MainActivity.gLogger.putt ("DBCheckHeadersTask NFCAssociation  NOT corect\n");

			}

		}


		return dbWithCorrectHeaders;
	}

	@Override
	protected void onPostExecute (ArrayList<String> result)
	{
		super.onPostExecute(result);
		// The fragment may have been detached while the task ran. In that case no UI is touched.
		if (getActivity() == null)
			return;

		if(result != null && result.size() > 0)
		setupListViewAdapter(result);

		else
		{
			Toast.makeText(getActivity(), "Correct DB for this task not found!", Toast.LENGTH_LONG).show();
			dismiss();
		}
		// Hides the spinner whether or not a list was shown.
		progressBar.setVisibility (View.GONE);
	}
	}
}
