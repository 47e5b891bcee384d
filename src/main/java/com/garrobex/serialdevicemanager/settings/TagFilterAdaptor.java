/*
 * Shows a list of filter tags, one row each. A row shows its 1-based index, an on/off filter icon,
 * the tag text, the chosen sound's title and a delete icon. Row clicks toggle, delete or open an
 * edit dialog, and the same dialog called with position -1 adds a new tag. Each change is applied
 * to the shared tagRows list and reported through TagFilterInterface, whose implementer persists
 * it and refreshes the view. The dialog keeps its state in dialogShowing, editText,
 * pendingSoundUri and soundValueView, which the OK, Cancel and dismiss handlers clear; setSound
 * feeds a picked sound into the open dialog.
 */
package com.garrobex.serialdevicemanager.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.DataFilterSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

public class TagFilterAdaptor extends ArrayAdapter<FilterTagRow> {
    /**
     * The same list instance is passed to ArrayAdapter, so rows added, set or removed here are
     * what the adapter shows after notifyDataSetChanged.
     */
    SearchableList<FilterTagRow> tagRows;
    Activity activity;
    DataFilterSingleton dataFilter;
    /**
     * Points at the open dialog's sound label, or null when no dialog is open; setSound writes the
     * picked title into it.
     */
    public TextView soundValueView = null;
    /**
     * Tag field of the open dialog; set to null again when the dialog closes.
     */
    EditText editText;

    /**
     * True while the edit dialog is open, so a second showEditDialog call fills the existing field
     * instead of opening another dialog.
     */
    boolean dialogShowing = false;
    /**
     * Table that duplicate checks use; 0 and 1 match the IGNORE and ALLOW spinner positions of the
     * hosting screen.
     */
    int filterMode = 0;
    /**
     * Sound URI string that the OK handler stores; seeded from the edited row and replaced by
     * setSound.
     */
    String pendingSoundUri = "";

    /**
     * Every change handler calls it without a null check, so setListener must run before the rows
     * can be clicked.
     */
    TagFilterInterface listener = null;

    /**
     * Each callback receives the row object itself: after it is added or updated, and before it is
     * removed.
     */
    public interface TagFilterInterface {
        void onTagAdded(FilterTagRow newTag);
        void onTagRemoved(FilterTagRow oldTag);
        void onTagUpdated(FilterTagRow oldTag);
    }

    public TagFilterAdaptor(Activity activity, SearchableList<FilterTagRow> tagRows,
                            DataFilterSingleton dataFilter, int filterMode) {
        super(activity, R.layout.activity_tag_filters_settings_sdm, tagRows);
        this.activity = activity;
        this.tagRows = tagRows;
        this.dataFilter = dataFilter;
        this.filterMode = filterMode;
    }

    public void setListener(TagFilterInterface listener){
        this.listener = listener;
    }

    /**
     * Rebinds every listener on each call, so a recycled row view acts on the current position and
     * not on the one it was first inflated for.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates only when no recycled view is offered; the ViewHolder stored as the view's tag
        // avoids repeating the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_filter_item_sdm, parent, false);
            holder = new ViewHolder();
            holder.positionView = convertView.findViewById(R.id.TVN);
            holder.filterIcon = convertView.findViewById(R.id.IVfilter);
            holder.epcView = convertView.findViewById(R.id.ET_EPC);
            holder.deleteIcon = convertView.findViewById(R.id.IVdel);
            holder.soundView = convertView.findViewById(R.id.tv_tag_sound);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.filterIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time; the bounds check skips clicks on a row
                // that no longer exists after the list shrank.
                if (position < 0 || position >= tagRows.size()) return;
                FilterTagRow t = tagRows.get(position);
                // Flips the enabled flag in place; set writes back the same object and the
                // listener then persists it.
                t.selected = !t.selected;
                SdmHandler.gLogger.putt("OnClick.Filter pos:%d Enable:%B  EPC:%s\n", position, t.selected, t.name);
                tagRows.set(position, t);
                listener.onTagUpdated(t);
            }
        });

        OnClickListener openEditListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < 0 || position >= tagRows.size()) return;
                FilterTagRow t = tagRows.get(position);
                // Passes the row's current values so the dialog opens prefilled, and passes the
                // position so OK updates this row instead of adding one.
                showEditDialog(position, t.name, t.value, t.selected);
            }
        };

        holder.epcView.setOnClickListener(openEditListener);
        holder.soundView.setOnClickListener(openEditListener);

        holder.deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position >= 0 && position < tagRows.size()) {
                    FilterTagRow t = tagRows.get(position);
                    SdmHandler.gLogger.putt("OnClick.Remove pos:%d Enable:%B  EPC:%s\n",
                            position, t.selected, t.name);
                    // The listener receives the row while it is still in tagRows.
                    listener.onTagRemoved(t);
                    tagRows.remove(position);
                }
            }
        });

        FilterTagRow t = tagRows.get(position);

        // Position is 0-based and the label is 1-based, so position 0 shows "1".
        holder.positionView.setText(String.format("%s", (position + 1)));
        if (t.selected == true) {
            holder.filterIcon.setImageResource(R.drawable.ic_action_filter_black1_sdm);
        }
        else {
            holder.filterIcon.setImageResource(R.drawable.ic_action_filter_data_off_sdm);
        }

        holder.epcView.setText("Tag:" + t.name);
        holder.deleteIcon.setImageResource(R.drawable.ic_action_remove_sdm);
        // A null sound is replaced by "" in the row object itself, so length() can be called on it
        // here and later.
        if (t.value == null)
            t.value = "";
        if (t.value.length() > 0) {
            // The value is a ringtone URI string whose title is looked up; a URI RingtoneManager
            // cannot resolve shows "Sound:" with no name.
            Uri uri = Uri.parse(t.value);
            Ringtone ring = RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
            String ringName = ring != null ? ring.getTitle(activity.getApplicationContext()) : "";
            holder.soundView.setText("Sound:" + ringName);
        }
        else
            holder.soundView.setText("");
        return convertView;
    }

    /**
     * Called by the activity when the ringtone picker returns. The URI string becomes the sound
     * that OK saves, and its title replaces the dialog's label if a dialog is open.
     */
    public void setSound(Uri uri){
        pendingSoundUri = uri.toString();
        Ringtone ring = RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
        String newSound = ring != null ? ring.getTitle(activity.getApplicationContext()) : "";
        if (soundValueView != null)
            soundValueView.setText(newSound);
    }

    /**
     * Opens a modal dialog to add a tag (position -1) or edit one (position 0 or more), with its
     * sound and enabled flag.
     */
    @TargetApi(17)
    public void showEditDialog(final int position, String epc, String sound, final boolean enabled){
        if (dialogShowing) {
            // Dialog already open: only fill in the tag if the field is still empty
            if (editText != null && editText.getText().toString().length() != 0)
                return;
            editText.setText(epc);
            return;
        }
        // Set before the dialog is built, so a call arriving meanwhile takes the early return
        // above.
        dialogShowing = true;
        if (epc == null) epc = "";
        if (sound == null) sound = "";

        SdmHandler.gLogger.putt("TagFilterAdaptor.showAlertEgit[position: %d] %s, %s, %B\n", position, epc, sound, enabled);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancellable, so the dialog closes only through OK or Cancel, whose handlers clear
        // the shared state.
        builder.setCancelable(false);
        LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.filter_edit_dialog, null);
        builder.setView(linearLayout);
        // The dismiss listener is set only from API 17; below that, the button handlers alone
        // reset the state.
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogShowing = false;
                    editText = null;
                    soundValueView = null;
                    pendingSoundUri = "";
                }
            });
        }

        TextView tvSoundLabel = linearLayout.findViewById(R.id.tv_tag_sound_label);
        editText = linearLayout.findViewById(R.id.et_tag_value);
        final TextView tvSoundValue = linearLayout.findViewById(R.id.tv_tag_value_sound);
        final CheckBox enableCheckBox = linearLayout.findViewById(R.id.chb_enabled);

        // AllCaps upper-cases the field's text, and the add path upper-cases again, so typing
        // "e2a1" stores "E2A1".
        editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        enableCheckBox.setChecked(enabled);
        editText.setText(epc);
        pendingSoundUri = sound;
        String ringName = "";
        if (pendingSoundUri.length() > 0) {
            Uri uri = Uri.parse(pendingSoundUri);
            Ringtone ring = RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
            ringName = ring != null ? ring.getTitle(activity.getApplicationContext()) : "";
        }
        tvSoundValue.setText(ringName);
        // Published so that setSound can update this label after the picker returns.
        soundValueView = tvSoundValue;

        OnClickListener soundClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TagFiltersSettings) activity).openRingtonePicker();
            }
        };
        tvSoundValue.setOnClickListener(soundClickListener);
        // The ringtone-picker handler casts the host activity to TagFiltersSettings, and the
        // picked sound returns through that activity's onActivityResult.
        tvSoundLabel.setOnClickListener(soundClickListener);


        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialogShowing = false;
                soundValueView = null;
                String newEpc = "";
                if (editText != null)
                    newEpc = editText.getText().toString().toUpperCase();
                // An empty tag closes the dialog without saving anything.
                if (newEpc == null || newEpc.length() == 0) {
                    pendingSoundUri = "";
                    editText = null;
                    return;
                }

                // Adding: a tag already in the current filter table is rejected with a toast, and
                // the typed input is dropped.
                if (position == -1) {
                    if (dataFilter.isTagInTagFilrer(filterMode, newEpc)) {
                        showToast(String.format("'%s' is already in list", newEpc), null);
                        pendingSoundUri = "";
                        editText = null;
                        return;
                    }
                    FilterTagRow newRow = new FilterTagRow();
                    newRow.selected = enableCheckBox.isChecked();
                    newRow.name = newEpc;
                    newRow.value = pendingSoundUri;
                    tagRows.add(newRow);
                    listener.onTagAdded(newRow);
                }
                else if (position >= 0) {
                    // Editing: the row at position is changed in place, its name included, and the
                    // listener is told.
                    FilterTagRow oldRow = tagRows.get(position);
                    oldRow.selected = enableCheckBox.isChecked();
                    oldRow.name = editText.getText().toString();
                    oldRow.value = pendingSoundUri;
                    tagRows.set(position, oldRow);
                    listener.onTagUpdated(oldRow);
                }
                // Cleared on every exit, so the next dialog starts from the values passed to
                // showEditDialog.
                pendingSoundUri = "";
                editText = null;
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel discards the typed tag and any picked sound.
                soundValueView = null;
                dialogShowing = false;
                pendingSoundUri = "";
                editText = null;
            }
        });
        builder.show();
    }

    /**
     * Routes the message to the device handler held by SdmSingleton; if either the handler or its
     * device handler is null, the message is dropped.
     */
    public void showToast(String msg, String event) {
        SdmHandler sv = SdmSingleton.getInstance();
        if (sv != null) {
            DeviceHandler fbs = sv.getDeviceHandler();
            if (fbs != null) {
                fbs.showToast(msg, event);
            }
        }
    }

    /**
     * Child views of one row, cached as the row view's tag.
     */
    static class ViewHolder{
        private TextView positionView;
        private ImageView filterIcon;
        private TextView epcView;
        private ImageView deleteIcon;
        private TextView soundView;
    }
}
