/*
 * Shows a dialog listing several attendee rows that match one scan so the user can pick one.
 * newInstance stores the rows in the argument bundle, onCreate reads them back, and onCreateView
 * binds them to a PickAssociationAdapter. Done sends the chosen row to the host activity, which
 * must implement OnAssociationPickedListener, and closes the dialog. A row's description button
 * opens a DBCardDataFragment with that row's data.
 */
package com.garrobex.mobileattendance.ieee_nfcassociation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobileattendance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickAssocitionDialogFragment extends DialogFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, PickAssociationAdapter.OnShowCardDataPosListener {

    ListView lvDBTablesNames;
    RadioGroup group;
    List<String> listitems;
    int nt;
    List <HashMap<String, String>> data;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows the checked id as a toast and does nothing more.
        Toast.makeText(getActivity(), "id=" + checkedId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        int i = (int) ((Integer) v.getTag());
        Toast.makeText(getActivity(), "id " + i, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShowCardData(int position) {
        showCardDataDialog(data.get(position));
    }

    public interface OnAssociationPickedListener{
        public void onPickedAssociation(HashMap<String, String> data);
    }

    private OnAssociationPickedListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is captured on attach, so a host without the interface fails as soon as the
            // dialog is attached rather than when Done is pressed.
            mListener = (OnAssociationPickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAssociationPickedListener");
        }
    }

    public static PickAssocitionDialogFragment newInstance(ArrayList<HashMap<String, String>> data) {
        PickAssocitionDialogFragment f = new PickAssocitionDialogFragment();

        Bundle args = new Bundle();
        // The list travels as a Serializable in the arguments, which the framework keeps for the
        // fragment, so onCreate reads it back under the same key.
        args.putSerializable("list_hash_map_data", data);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (ArrayList<HashMap<String, String>>)getArguments().getSerializable("list_hash_map_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, hence before the
        // layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.multy_association_list_fragment, null, false);
        ListView lvDBnames = (ListView) view.findViewById(R.id.lvAssociations);

        final PickAssociationAdapter adapter = new PickAssociationAdapter(getActivity(), data, this);
        lvDBnames.setAdapter(adapter);
        TextView tvTitle = (TextView)view.findViewById(R.id.dialogTitle);
        Button btnDone = (Button)view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tap, the adapter's default selection sends the first row.
                mListener.onPickedAssociation(data.get(adapter.getSelectedPosition()));
                PickAssocitionDialogFragment.this.dismiss();
            }
        });
        tvTitle.setText("Found multiply barcode association. Pick up one of them.");
        return view;

    }

    private void showCardDataDialog(HashMap <String, String> cardData) {
        FragmentManager fm = getFragmentManager();
        // Passes the row's N value, its key in the attendee table, alongside the full row.
        DBCardDataFragment dbCardDataFragment = DBCardDataFragment.newInstance(cardData, null, cardData.get("N"));
        dbCardDataFragment.show(fm, "card_dialog_frag");
    }
}
