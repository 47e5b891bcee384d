package com.garrobex.serialdevicemanager.llrp;

import java.util.ArrayList;

/**
 * What LLRPhelper reports to its owner: tags, locations, directions, reader states, errors and
 * the progress of a subnet search.
 */
public interface SioLlrpInterface {
    /**
     * Tag reads arrive as one list per call, not one call per tag.
     */
    void onTagDataList(ArrayList<TagData> data);
    void onLocation(LocationData locationData);
    void onDirection(DirectionData data);
    void onReaderState(String deviceAddress, int state, String message);
    void onError(String deviceAddress, int state, String message);
    /**
     * Reports search progress per device as a percent.
     */
    void scanProgress(int device_index, int iPercent);
    void scanFinished(int nDevicesFound, String error);
}
