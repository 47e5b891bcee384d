/*
 * Binds a SearchableList of SioDevice entries to list rows and turns row gestures into calls on a
 * DeviceManagerInterface listener. getView reuses rows through a ViewHolder and fills name,
 * address, serial, type label, status and battery from the device at that position. It attaches
 * click handlers again on every call. The handlers look the device up by the address text shown in
 * the row when clicked, so a recycled row acts on the device it currently shows. The listener from
 * setListener is called without a null check, so it must be set before any row is used.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.loggerlib.Logger;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LLRP_TYPE;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

public class ActiveDeviceAdapter extends ArrayAdapter<SioDevice> {

    Activity activity;
    Logger logger;
    /**
     * Same list passed to the superclass. It is looked up both by position when binding and by
     * address string in the click handlers.
     */
    SearchableList<SioDevice> devices;
    DeviceManagerInterface listener = null;


    public ActiveDeviceAdapter(Activity activity, SearchableList<SioDevice> list) {
        super(activity, R.layout.device_manager_list_sdm, list);
        SdmSingleton.getInstance();
        logger = SdmHandler.gLogger;
        this.activity = activity;
        this.devices = list;
    }

    public void setListener(DeviceManagerInterface listener) {
        this.listener = listener;
    }

    static class ViewHolder {
        TextView nameView;
        TextView indexView;
        TextView statusView;
        TextView typeLabel;
        TextView addressView;
        TextView bleNameView;
        TextView serialNumberView;
        ImageButton connectButton;
        ImageButton settingsButton;
    }

    /**
     * removeOrDeactivateDevice receives the remove dialog's checkbox state as makeReplace.
     */
    public interface DeviceManagerInterface {

        // action: 0 = disconnect, 1 = connect
        public void connectDevice(String address, int action);

        public void removeOrDeactivateDevice(String address, boolean makeReplace);

        public void requestDeviceSettings(String address);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;

        // No recycled row: inflate a new one and cache its child views in a ViewHolder stored as
        // the row tag, so later calls skip findViewById.
        if (rowView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.device_manager_field_sdm, null);
            holder.indexView = (TextView) rowView.findViewById(R.id.txtId);
            holder.nameView = (TextView) rowView.findViewById(R.id.txtName);
            holder.typeLabel = (TextView) rowView.findViewById(R.id.device_namger_ble);
            holder.addressView = (TextView) rowView.findViewById(R.id.txtAddr);
            holder.statusView = (TextView) rowView.findViewById(R.id.txtStatus);
            holder.bleNameView = (TextView) rowView.findViewById(R.id.ble_type_name);
            holder.serialNumberView = (TextView) rowView.findViewById(R.id.device_sn);
            holder.settingsButton = (ImageButton) rowView.findViewById(R.id.btnSettings);
            holder.connectButton = (ImageButton) rowView.findViewById(R.id.btnConnectDisconnect);
            rowView.setTag(holder);
        } else {

            holder = (ViewHolder)convertView.getTag();
        }

        // Final copy so the anonymous listeners can reach the holder. They read its address view
        // at click time, not the address at bind time.
        final ViewHolder listenerHolder = holder;
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                String address = listenerHolder.addressView.getText().toString();
                final SioDevice d = devices.get(address);

                // Confirmation dialog whose checkbox starts checked, so removal from the device
                // database is the default.
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                View alertView = LayoutInflater.from(activity).inflate(R.layout.remove_device, null);
                b.setView(alertView);
                final CheckBox reaplCheckBox = (CheckBox) alertView.findViewById(R.id.chb_remove_from_db);
                reaplCheckBox.setText("Also remove from device database");
                reaplCheckBox.setChecked(true);

                b.setTitle(R.string.remove_from_active_list_sdm);
                final String  message = String.format("Remove this device\n%s[%s] ?", d.getDeviceName(), address);
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        boolean delete = reaplCheckBox.isChecked();
                        SdmHandler.gLogger.putt("DeviceAdapter. %s = %B  RemoveFromDB=%B\n", message, true, delete);               // Logger
                        // States 2 and 3 are the ones this adapter treats as connected. Such a
                        // device is first sent action 0 (disconnect) and then removed.
                        int state = d.getDeviceState();
                        if (state == 3 || state == 2) {
                            listener.connectDevice(d.getDeviceAddr(), 0);
                        }
                        listener.removeOrDeactivateDevice(d.getDeviceAddr(), delete);
                    }
                });

                b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        SdmHandler.gLogger.putt("DeviceAdapter. %s = %B\n", message, false); // Logger
                    }
                });
                b.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = listenerHolder.addressView.getText().toString();
                SioDevice device = devices.get(address);
                if (device != null) {
                    // Example: state 3 or 2 gives action 0 (disconnect); any other state, such as
                    // 0, gives 1 (connect).
                    int action = 0;
                    switch (device.getDeviceState()) {
                        case 3:
                        case 2:
                            action = 0; break;
                        default: action = 1;
                    }
                    listener.connectDevice(device.getDeviceAddr(), action);
                }
            }
        });

        holder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = listenerHolder.addressView.getText().toString();
                if (address != null) {
                    listener.requestDeviceSettings(address);
                }
            }
        });

        SioDevice device = devices.get(position);
        String name = device.getDeviceName();
        String addr = device.getDeviceAddr();
        int status = device.getDeviceState();
        String statusName = BluetoothThread.getStateName(status);
        device.getBleName();
        String serial = device.getDeviceSN();

        // Battery is capped at 100 for display; a negative level suppresses the percentage below.
        int batt = device.getLastBattLevel();
        if (batt > 100) batt = 100;

        // Cleared first so a recycled row that showed a USB device does not keep its name; only
        // type 4 fills it.
        holder.bleNameView.setText("");
        // Type codes map to labels: 2 is "BLE", 1 the SPP string, 4 the USB string, 11 the HID
        // string, 5 the LLRP string. Any other type gets an empty label.
        if(device.getDeviceType() == 2) {
            holder.typeLabel.setText("BLE");
        } else if(device.getDeviceType() == 4) {
            holder.typeLabel.setText(activity.getString(R.string.usb_sdm));
            holder.bleNameView.setText(device.getBleName());
        } else if(device.getDeviceType() == 1) {
            holder.typeLabel.setText(activity.getString(R.string.spp_sdm));
        } else if(device.getDeviceType() == 11) {
            holder.typeLabel.setText(activity.getString(R.string.hid_sdm));
        } else if(device.getDeviceType() == 5) {
            holder.typeLabel.setText(activity.getString(R.string.llrp_sdm));

            // When the reader params name a type other than LLRP_TYPE.LLRP, that type's name
            // replaces the serial in the serial column.
            if (device.getLlrpReaderParams().type != LLRP_TYPE.LLRP) {
                serial = device.getLlrpReaderParams().type.name();
            }

        } else {
            holder.typeLabel.setText("");
        }

        // States 2 and 3 show the disconnect icon, matching the connect button's choice of action;
        // only state 3 draws the name and label in black.
        if ((status == 3) || (status == 2)) {
            holder.connectButton.setImageResource(R.drawable.ic_menu_disconnect_sdm);
        } else {
            holder.connectButton.setImageResource(R.drawable.ic_menu_connect_sdm);
        }

        if (status == 3) {
            holder.nameView.setTextColor(Color.BLACK);
            holder.typeLabel.setTextColor(Color.BLACK);
        } else {
            holder.nameView.setTextColor(Color.GRAY);
            holder.typeLabel.setTextColor(Color.GRAY);
        }

        // The index shown is one-based.
        holder.indexView.setText(String.valueOf(position + 1));

        if (name != null) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText(this.activity.getResources().getString(R.string.name_not_detected_sdm));
        }

        if (addr != null) {
            holder.addressView.setText(addr);
        } else {
            holder.addressView.setText(this.activity.getResources().getString(R.string.address_not_detected_sdm));
        }

        if (serial != null) {
            holder.serialNumberView.setText(serial);
        } else {
            holder.serialNumberView.setText("");
        }

        if (statusName != null) {
            // Example: state 3 with battery 12 shows the state name plus " 12%" in red; with 120
            // it shows " 100%" in black. A negative level or any other state shows the plain name
            // in black.
            if ((status == 3) && (batt >= 0) ) {
                if (batt > 100) batt = 100;
                statusName += String.format(" %d%%", batt);
                if (batt < 15) {
                    holder.statusView.setTextColor(Color.RED);
                } else {
                    holder.statusView.setTextColor(Color.BLACK);
                }
            } else {
                holder.statusView.setTextColor(Color.BLACK);
            }
            holder.statusView.setText(statusName);
        } else {
            holder.statusView.setText(this.activity.getResources().getString(R.string.status_not_detected_sdm));
        }

        return rowView;
    }

}
