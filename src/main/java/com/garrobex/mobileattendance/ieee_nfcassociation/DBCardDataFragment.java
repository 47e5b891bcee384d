/*
 * Shows one attendee record from a roster database and, when it was opened with a scan, takes the
 * user through linking an NFC tag to that attendee. The record map, the scan and a column id
 * travel in the fragment arguments. When the record already has a tag,
 * AssociationFoundDialogFragment asks whether to replace it. Otherwise, or after the user answers
 * Yes, WaitingNFCtagDialogFragment listens for the next scan broadcast. Each child dialog reports
 * back through getTargetFragment().onActivityResult with its request code. A successful scan is
 * passed to the host activity together with the column id and the attendee's full name.
 */
package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.util.HashMap;

public class DBCardDataFragment extends DialogFragment
{
	/**
	 * Attendee row keyed by column name. Later steps read the TagID, First_Name and Last_Name keys
	 * from it.
	 */
	HashMap<String,String> data;
	String                 barcodeScan;
	String                 dbID;
	ListView               lvDBnames;

	/**
	 * Request codes set on the child dialogs, so onActivityResult can tell which child is
	 * reporting.
	 */
	public static final int REQUEST_ASSOCIATION_FOUND_FRAGMENT = 1;
	public static final int REQUEST_WAITING_NFC_FRAGMENT       = 2;
    public static final int REQUEST_ASSOCIATION_NOT_FOUND_FRAGMENT       = 3;

	/**
	 * Extra key the waiting dialog uses to hand the scanned value back in its result Intent.
	 */
	private static final String NFC_SCAN_RESULT     = "nfc_scan_result";

	private OnNFCScanReceiveListener mListener;
	private OnStartStopReceivingScansInIEEE startStopListener;

	/**
	 * The host activity must implement both listener interfaces. Otherwise attaching fails with a
	 * ClassCastException that names both.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnNFCScanReceiveListener) activity;
			startStopListener = (OnStartStopReceivingScansInIEEE)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNFCScanReceiveListener and OnStartStopReceivingScansInIEEE");
		}
	}


	/**
	 * Receives the scan value that should be linked, the column id from the arguments, and the
	 * attendee's display name.
	 */
	public interface OnNFCScanReceiveListener
	{
		public void onNFCScanReceive(String scan,String dbId,String text);
	}

	/**
	 * The waiting dialog calls these to pause and resume the activity's own handling of scans
	 * while it consumes them.
	 */
	public interface OnStartStopReceivingScansInIEEE
	{
		public void onStartReceiving ();
		public void onStopReceiving ();
	}


	/**
	 * Keeps the values in the arguments Bundle so they are restored if the system recreates the
	 * fragment.
	 */
	public static DBCardDataFragment newInstance(HashMap<String,String> dataList,String scan,String dbID)
	{
		DBCardDataFragment f = new DBCardDataFragment();

		Bundle args = new Bundle();
		args.putSerializable("hash_map_data", dataList);
		args.putString("barcodeScan",scan);
		args.putString("columnID",dbID);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		data                      = (HashMap<String,String>) getArguments().getSerializable("hash_map_data");
		barcodeScan               =  getArguments().getString("barcodeScan");
		dbID                      =  getArguments().getString("columnID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Must run before the content view is set, because a window feature cannot be requested
		// after that.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view  = inflater.inflate(R.layout.dialog_list_fragment, null, false);
		lvDBnames  = (ListView) view.findViewById(R.id.lvNames);
		return view;
	}



	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);

		TextView tvProcessName = (TextView) getDialog().findViewById(R.id.dialogTitle);
		tvProcessName.setText("Attendee Info");

		NFCAssociationCardListAdapter adapter =new NFCAssociationCardListAdapter (data);
		lvDBnames.setAdapter(adapter);


		// With no scan the dialog only displays the record. With a scan, a TagID other than the
		// literal text NULL leads to the reassign question, and NULL goes straight to waiting for
		// a tag.
		if(barcodeScan != null)
		{
			if(!data.get("TagID").equals("NULL"))
				showReAssignNFCDialog(data.get("TagID"),barcodeScan);
			else
				showWaitingNFCtagDialog();
		}
	}


	/**
	 * Only OK results act. A cancel from either child matches its case, but nothing happens and
	 * this dialog stays open.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);
		MainActivity.gLogger.putt ("DBCardDataFragment onActivityResult resultCode = %d ,requestCode = %d\n",resultCode,requestCode);
		switch (requestCode)
		{
			case REQUEST_ASSOCIATION_FOUND_FRAGMENT:
				if(resultCode == Activity.RESULT_OK)
				{
					MainActivity.gLogger.putt ("DBCardDataFragment onActivityResult REQUEST_ASSOCIATION_FOUND_FRAGMENT\n");
					// The user agreed to replace the existing tag, so the flow continues the same
					// way as an untagged attendee.
					showWaitingNFCtagDialog();
				}
				break;

			case REQUEST_WAITING_NFC_FRAGMENT:
				if(resultCode == Activity.RESULT_OK && data != null)
				{
					MainActivity.gLogger.putt ("DBCardDataFragment onActivityResult REQUEST_WAITING_NFC_FRAGMENT\n");
					String nfcscan = data.getStringExtra(DBCardDataFragment.NFC_SCAN_RESULT);
					MainActivity.gLogger.putt ("DBCardDataFragment onActivityResult REQUEST_WAITING_NFC_FRAGMENT nfcscan= %s\n",nfcscan);
					// The name is built by concatenation, so a record missing a name key produces
					// the text null in that position.
					mListener.onNFCScanReceive(nfcscan,dbID,this.data.get("First_Name")+" "+this.data.get("Last_Name"));
					dismiss();
				}

				break;
		}

	}

	/**
	 * The attendee's current tag id and the scan go into the question text. This fragment becomes
	 * the target, so the answer arrives in onActivityResult.
	 */
	private void showReAssignNFCDialog(String tagId,String memeberId)
	{
		MainActivity.gLogger.putt ("DBCardDataFragment showReAssignNFCDialog\n");

		DialogFragment fragment = AssociationFoundDialogFragment.newInstance(tagId,memeberId);
		fragment.setTargetFragment(this, REQUEST_ASSOCIATION_FOUND_FRAGMENT);
		fragment.show(getFragmentManager(),fragment.getClass().getName());
	}


	private void showWaitingNFCtagDialog()
	{
		MainActivity.gLogger.putt ("DBCardDataFragment showWaitingNFCtagDialog\n");

		DialogFragment fragment = new WaitingNFCtagDialogFragment();
		fragment.setTargetFragment(this, REQUEST_WAITING_NFC_FRAGMENT);
		fragment.show(getFragmentManager(), fragment.getClass().getName());
	}
	/************************************************************************************************
	 * WaitingNFCtagDialogFragment Dialog Fragment class
	 * show dialog for waiting NFC scan
	 ***********************************************************************************************/
	public static class WaitingNFCtagDialogFragment extends DialogFragment
	{

		/**
		 * Mirrors onResume. The receiver is unregistered and the activity resumes scan handling
		 * whenever the dialog leaves the foreground, including after dismissal.
		 */
		@Override
		public void onStop ()
		{
			super.onStop ();
			MainActivity.gLogger.putt ("WaitingNFCtagDialogFragment.onStop \n");
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
			((OnStartStopReceivingScansInIEEE) getActivity()).onStartReceiving();
		}


		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState)
		{
			MainActivity.gLogger.putt ("WaitingNFCtagDialogFragment.onCreateDialog \n");


			LayoutInflater inflater = getActivity().getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
			{
				// Reports RESULT_CANCELED with no Intent. DBCardDataFragment takes no action on
				// that, so the attendee dialog remains on screen.
				public void onClick(DialogInterface dialog, int which)
				{
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
					dismiss();
				}
			});


			View layout = inflater.inflate (R.layout.nfc_scan, null);
			TextView     textProcess = (TextView) layout.findViewById (R.id.tvNFCScan);
			textProcess.setText ("Scan NFC tag");
			// The colour components are alpha 170 with red 95, green 163 and blue 208 on a 0 to
			// 255 scale.
			textProcess.setTextColor (Color.argb (170, 95, 163, 208));
			builder.setView (layout);
			return builder.create ();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState)
		{
			// Pins the dialog window to the bottom centre of the screen.
			WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			getDialog().getWindow().setAttributes(params);
			// getView() is still null here, so this fragment supplies no view of its own and the
			// dialog shows the layout set on the builder in onCreateDialog.
			return getView ();
		}


		@Override
		public void onResume()
		{
			super.onResume ();
			MainActivity.gLogger.putt("WaitingNFCtagDialogFragment.onResume \n");
			((OnStartStopReceivingScansInIEEE) getActivity()).onStopReceiving();

			// Listens for both barcode and NFC scan events, so either kind of scan can be linked.
			IntentFilter filter = new IntentFilter("com.garrobex.mobileattendance.scandata_nfc_event");
			filter.addAction("com.garrobex.mobileattendance.scandata_event");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,filter);

		}
		/**
		 * The same receiver instance is registered in onResume and unregistered in onStop, which
		 * keeps each registration paired with one removal.
		 */
		private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive (Context context, Intent intent)
			{
				if(intent.getAction().equals ("com.garrobex.mobileattendance.scandata_event"))
				{
					String scan = intent.getStringExtra("com.garrobex.mobileattendance.scandata");
					MainActivity.gLogger.putt("WaitingNFCtagDialogFragment.onReceive  SCAN_DATA_EVENT scan =%s\n",scan);
					Intent newIntent = new Intent();
					newIntent.putExtra(NFC_SCAN_RESULT, scan);

					// Dismisses before reporting. The target then tells the activity and closes
					// itself, so both dialogs close after one scan.
					dismiss();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, newIntent);
				}
				else if(intent.getAction().equals ("com.garrobex.mobileattendance.scandata_nfc_event"))
				{
					// NFC events carry their value under a different extra than barcode events.
					// Both are forwarded under the same result key.
					String nfcScan = intent.getStringExtra("com.garrobex.mobileattendance.scandata_nfc");
					MainActivity.gLogger.putt("WaitingNFCtagDialogFragment.onReceive SCAN_NFC_EVENT scan =%s\n",nfcScan);
					Intent newIntent = new Intent();
					newIntent.putExtra(NFC_SCAN_RESULT, nfcScan);

					dismiss();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, newIntent);
				}
			}
		};

	}



	/************************************************************************************************
	 * AssociationFoundDialogFragment Dialog Fragment class
	 ***********************************************************************************************/

	public static class AssociationFoundDialogFragment extends DialogFragment
	{
		String tagId;
		String memeberId;


		public static AssociationFoundDialogFragment newInstance(String tagId,String memeberId)
		{
			AssociationFoundDialogFragment f = new AssociationFoundDialogFragment();

			Bundle args = new Bundle();
			args.putString("tagId", tagId);
			args.putString("memeberId", memeberId);

			f.setArguments(args);

			return f;
		}


		@Override
		public void onCreate (Bundle savedInstanceState)
		{
			super.onCreate (savedInstanceState);
			tagId      = getArguments().getString("tagId");
			memeberId  = getArguments().getString("memeberId");
		}

		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState)
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("NFC association");
			builder.setMessage("Attendee badge " +tagId+ "\nis associated with\n"+ memeberId +"\nDo you want to assign new NFC tag?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					MainActivity.gLogger.putt ("AssociationFoundDialogFragment Ok\n");
					dismiss ();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					MainActivity.gLogger.putt ("AssociationFoundDialogFragment Ok\n");
					dismiss ();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
				}
			});
			return builder.create();
		}
	}


}
