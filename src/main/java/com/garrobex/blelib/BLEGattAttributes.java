/*
 * Builds a fixed table that maps GATT UUID strings to readable labels, filled once by the static
 * block when the class loads, and answers lookups against it with a caller-chosen fallback. Keys
 * match only as exact strings, so the short form "180A" and the full lowercase 128-bit form are
 * separate keys, and a query in a different letter case finds nothing.
 */
package com.garrobex.blelib;

import java.util.HashMap;

public class BLEGattAttributes {
    /**
     * Written only by the static block below; lookup only reads it, and every member is static, so
     * every caller sees one shared table.
     */
    private static HashMap<String, String> attributes = new HashMap();

    static {
        attributes.put("999f9f99-a999-49bd-9627-815a6a27de2a", "VIRTUAL_PERIPHERAL_UUID");
        // Short 16-bit forms are keys of their own: a lookup of
        // "0000180a-0000-1000-8000-00805f9b34fb" does not reach this entry, nor the reverse.
        attributes.put("180A", "SERVICE_DEVICE_INFORMATION_UUID");
        attributes.put("2A26", "CHARACTERISTIC_FIRMWARE_REVISION_STRING_UUID");
        attributes.put("2A29", "CHARACTERISTIC_MANUFACTURER_NAME_UUID");
        // The same key is put again a few entries below, and HashMap.put replaces the old value,
        // so lookup of this UUID returns "Device Information Service".
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "DEVICE_INFORMATION_UUID");
        attributes.put("00001801-0000-1000-8000-00805f9b34fb", "SERVICE_GATT_UUID");
        attributes.put("00001800-0000-1000-8000-00805f9b34fb", "SERVICE_GAP_UUID");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        attributes.put("00002a24-0000-1000-8000-00805f9b34fb", "Model_Number");
        attributes.put("00002a25-0000-1000-8000-00805f9b34fb", "Serial_Number");
        attributes.put("00002a28-0000-1000-8000-00805f9b34fb", "Software_Revision");
        attributes.put("00002a27-0000-1000-8000-00805f9b34fb", "Hardware_Revision");
        attributes.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery_Service_UUID");
        attributes.put("00002a19-0000-1000-8000-00805f9b34fb", "Battery_Level_UUID");
        attributes.put("b2e7d564-c077-404e-9d29-b547f4512dce", "SERVICE_OTA_UPGRADE_UUID");
        attributes.put("48cbe15e-642d-4555-ac66-576209c50c1e", "CHARACTERISTIC_OTA_UPGRADE_CONTROL_POINT_UUID");
        attributes.put("db96492d-cf53-4a43-b896-14cbbf3bf4f3", "CHARACTERISTIC_OTA_DATA_UUID");
        attributes.put("175f8f23-a570-49bd-9627-815a6a27de2a", "SERVICE_TRUCONNECT_UUID");
        attributes.put("1cce1ea8-bd34-4813-a00a-c76e028fadcb", "CHARACTERISTIC_TRUCONNECT_PER_RX_UUID");
        attributes.put("cacc07ff-ffff-4c48-8fae-a9ef71b75e26", "CHARACTERISTIC_TRUCONNECT_PER_TX_UUID");
        attributes.put("20b9794f-da1a-4d14-8014-a0fb9cefb2f7", "CHARACTERISTIC_TRUCONNECT_MODE_UUID");
        attributes.put("46409be5-6967-4557-8e70-784e1e55263b", "SERVICE_OPTICON_OPN2006_UUID");
        attributes.put("720330f4-1db7-4fd7-ae5a-87e5bd942880", "CHARACTERISTIC_OPTICON_OPN2006_READ_UUID");
        attributes.put("708346f9-2a8f-4df6-aba8-b94625aede49", "CHARACTERISTIC_OPTICON_OPN2006_WRITE_UUID");
        attributes.put("3a1bc6e0-fb06-11e1-b9c2-0002a5d5c51b", "SERVICE_1862_UHF_UUID");
        attributes.put("cc330a40-fb09-11e1-a84d-0002a5d5c51b", "CHARACTERISTIC_1862_UHF_UUID");
        attributes.put("3ab10100-f831-4395-b29d-570977d5bf94", "DISTO_SERVICE");
        attributes.put("3ab10101-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_DISTANCE");
        attributes.put("3ab10102-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_DISTANCE_DISPLAY_UNIT");
        attributes.put("3ab10103-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_INCLINATION");
        attributes.put("3ab10104-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_INCLINATION_DISPLAY_UNIT");
        attributes.put("3ab10105-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION");
        attributes.put("3ab10106-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION_DISTPLAY_UNIT");
        attributes.put("3ab10107-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_HORIZONTAL_INCLINE");
        attributes.put("3ab10108-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_VERTICAL_INCLINE");
        attributes.put("3ab10109-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_COMMAND");
        // This key has an uppercase "A" where the other keys are lowercase, so only the exact
        // spelling matches. The entry below repeats the same key and value, so the map keeps one
        // entry.
        attributes.put("3ab1010A-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_STATE_RESPONSE");
        attributes.put("3ab1010A-f831-4395-b29d-570977d5bf94", "DISTO_CHARACTERISTIC_STATE_RESPONSE");
        attributes.put("0000ffe0-0000-1000-8000-00805f9b34fb", "iTagDev.BUTTON_SERVICE");
        attributes.put("0000ffe1-0000-1000-8000-00805f9b34fb", "iTagDev.BUTTON_STATE");
        attributes.put("00001803-0000-1000-8000-00805f9b34fb", "iTagDev.LINK_LOSS_SERVICE");
        attributes.put("00002a06-0000-1000-8000-00805f9b34fb", "iTagDev.LINK_LOSS_ALERT_LEVEL");
        attributes.put("00001802-0000-1000-8000-00805f9b34fb", "iTagDev.IMMEDIATE_ALERT_SERVICE");
        // This key was put earlier with the link-loss label; this later put replaces it, so lookup
        // returns "iTagDev.IMMEDIATE_ALERT_LEVEL".
        attributes.put("00002a06-0000-1000-8000-00805f9b34fb", "iTagDev.IMMEDIATE_ALERT_LEVEL");
        attributes.put("00001804-0000-1000-8000-00805f9b34fb", "SERVICE_TX_POWER");
        attributes.put("00002a07-0000-1000-8000-00805f9b34fb", "CHARACTERISTIC_TX_POWER_LEVEL");
    }

    /**
     * Holds no state; lookup is static and needs no instance.
     */
    public BLEGattAttributes() {
    }

    /**
     * Returns the stored label on an exact key match, otherwise defaultName. For example,
     * "00002a19-0000-1000-8000-00805f9b34fb" gives "Battery_Level_UUID", while the same UUID in
     * uppercase gives defaultName. A null uuid is a legal HashMap key that is absent here, so it
     * also yields defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
