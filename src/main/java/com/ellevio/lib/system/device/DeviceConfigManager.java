/*
 * Holds the device's barcode, RFID, GPS, NFC and sleep settings as enum fields, and persists them
 * to an XML file dev_option.config whose directory depends on the model reported by
 * ATDeviceManager. getInstance creates the single object on first use and immediately runs load2,
 * so the fields reflect the file from then on, and save2 writes the current fields back. The file
 * has a configuration root holding item elements, each with a type attribute and an integer code
 * as text. Both load2 and save2 build the same path through getDeviceDirectory, so they always
 * read and write one file for a given device.
 */
package com.ellevio.lib.system.device;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Xml;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.system.device.type.BarcodeModuleType;
import com.ellevio.lib.system.device.type.GpsModuleStateType;
import com.ellevio.lib.system.device.type.NfcModuleStateType;
import com.ellevio.lib.system.device.type.RfidModuleType;
import com.ellevio.lib.system.device.type.SleepType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

@SuppressLint("WorldWriteableFiles")
public class DeviceConfigManager {

    private static final String tag = DeviceConfigManager.class.getSimpleName();
    /**
     * Set once by getInstance, which also loads the file into the new object.
     */
    private static DeviceConfigManager instance = null;
    /**
     * Each setting starts at None and stays None if the file is absent or has no readable item of
     * that type.
     */
    private GpsModuleStateType gpsModuleState = GpsModuleStateType.None;
    private NfcModuleStateType nfcModuleState = NfcModuleStateType.None;
    private SleepType sleepType = SleepType.None;
    private BarcodeModuleType barcodeModuleType = BarcodeModuleType.None;
    private RfidModuleType rfidModuleType = RfidModuleType.None;

    /**
     * Private so instances come only from getInstance, which does the loading the constructor
     * leaves out.
     */
    private DeviceConfigManager() {

    }

    public RfidModuleType getRfidModuleType() {
        return rfidModuleType;
    }

    /**
     * Changes only the in-memory value; save2 must run afterwards for it to reach the file.
     */
    public void setRfidModuleType(RfidModuleType rfidModuleType) {
        this.rfidModuleType = rfidModuleType;
    }

    /**
     * A missing file returns at once and leaves every field as it was, while a failure to open an
     * existing file resets all five fields to None.
     */
    public void load2() {
        ATLog.info(tag, "+++ INFO. load()");
        String fileName = String.format(Locale.US, "%s/%s", getDeviceDirectory(), "dev_option.config");

        File file = new File(fileName);

        if (!file.exists()) {
            ATLog.error(tag, "ERROR. load() - Failed to not exist file [%s]", fileName);
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            ATLog.exception(tag, e, "ERROR. load() - Failed to open input device option stream [%s]", fileName);
            barcodeModuleType = BarcodeModuleType.None;
            rfidModuleType = RfidModuleType.None;
            gpsModuleState = GpsModuleStateType.None;
            nfcModuleState = NfcModuleStateType.None;
            sleepType = SleepType.None;
            return;
        }

        // Any parse failure, or an item without a type attribute, ends the whole loop through the
        // outer catch; fields already set by earlier items keep their new values.
        try {
            DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
            Document doc = dfactory.newDocumentBuilder().parse(fis);

            Element root = doc.getDocumentElement();
            NodeList items = root.getElementsByTagName("item");

            // Items are handled in document order, so if a type appears twice the later value
            // wins, and items with other type names are skipped.
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                String type = item.getAttributes().getNamedItem("type").getNodeValue();
                int value = 0;
                if (type.equals("barcode")) {
                    try {
                        // An empty item has no text child, so reading it throws just like
                        // non-numeric text and only this item is skipped; for example an item of
                        // type barcode with text 3 passes 3 to BarcodeModuleType.fromCode.
                        value = Integer.parseInt(item.getFirstChild().getNodeValue());
                        barcodeModuleType = BarcodeModuleType.fromCode(value);
                        ATLog.debug(tag, "DEBUG. load() - Barcode Module : %s", barcodeModuleType);
                    } catch (Exception e) {
                        ATLog.exception(tag, e, "ERROR. load() - Failed to read barcode device type");
                        continue;
                    }
                } else if (type.equals("rfid")) {
                    try {
                        value = Integer.parseInt(item.getFirstChild().getNodeValue());
                        rfidModuleType = RfidModuleType.fromCode(value);
                        ATLog.debug(tag, "DEBUG. load() - UHF Module : %s", rfidModuleType);
                    } catch (Exception e) {
                        ATLog.exception(tag, e, "ERROR. load() - Failed to read RFID device type");
                        continue;
                    }
                } else if (type.equals("gps")) {
                    try {
                        value = Integer.parseInt(item.getFirstChild().getNodeValue());
                        gpsModuleState = GpsModuleStateType.fromCode(value);
                        ATLog.debug(tag, "DEBUG. load() - GPS : %s", gpsModuleState);
                    } catch (Exception e) {
                        ATLog.exception(tag, e, "ERROR. load() - Failed to read GPS device type");
                        continue;
                    }
                } else if (type.equals("nfc")) {
                    try {
                        value = Integer.parseInt(item.getFirstChild().getNodeValue());
                        nfcModuleState = NfcModuleStateType.fromCode(value);
                        ATLog.debug(tag, "DEBUG. load() - NFC : %s", nfcModuleState);
                    } catch (Exception e) {
                        ATLog.error(tag, "ERROR. load() - Failed to read NFC device type");
                        continue;
                    }
                } else if (type.equals("sleep")) {
                    try {
                        value = Integer.parseInt(item.getFirstChild().getNodeValue());
                        sleepType = SleepType.fromCode(value);
                        ATLog.debug(tag, "DEBUG. load() - Sleep Mode : %s", sleepType);
                    } catch (Exception e) {
                        ATLog.exception(tag, e, "ERROR. load() - Failed to read sleep type");
                        continue;
                    }
                }

            }
        } catch (Exception e) {
            ATLog.exception(tag, e, "ERROR. load() - Failed to read device option");
            return;
        }

        // Reached only when parsing finished without an exception.
        try {
            fis.close();
        } catch (Exception e) {
            ATLog.exception(tag, e, "ERROR. load() - Failed to close input device option stream [%s]", fileName);
            return;
        }

        ATLog.info(tag, "--- INFO. load()");
    }

    /**
     * Creates the directory and file when they are missing, then writes all five fields as items,
     * replacing whatever the file held before.
     */
    public void save2() {
        ATLog.info(tag, "+++ INFO. save()");
        String directory = getDeviceDirectory();
        String fileName = String.format(Locale.US, "%s/%s", directory, "dev_option.config");

        File dirFile = new File(directory);
        // If the directory cannot be created the save is abandoned; the permission commands run
        // only right after creating it, so an existing folder is not touched.
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                ATLog.error(tag, "ERROR. save() - Failed to create device option folder [%s]", directory);
                return;
            } else {
                try {
                    // Failures to launch these commands are only logged, and the save carries on.
                    Runtime.getRuntime().exec("su");
                    Runtime.getRuntime().exec("chmod 777 " + directory);
                } catch (Exception e) {
                    ATLog.exception(tag, e, "ERROR. save() - Failed to change permission option folder [%s]", directory);
                }
            }
        }

        File fileFile = new File(fileName);
        // The file is created and given permissions only on the first save; later saves reuse it,
        // and FileOutputStream truncates it before writing.
        if (!fileFile.exists()) {
            try {
                fileFile.createNewFile();
            } catch (IOException e) {
                ATLog.exception(tag, e, "ERROR. save() - Failed to create device option file [%s]", fileName);
                return;
            }

            try {
                Runtime.getRuntime().exec("su");
                Runtime.getRuntime().exec("chmod 777 " + fileName);
            } catch (Exception e) {
                ATLog.exception(tag, e, "ERROR. save() - Failed to change permission device option file [%s]", fileName);
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileFile);
        } catch (Exception e) {
            ATLog.exception(tag, e, "ERROR. save() - Failed to open output device option stream [%s]", fileName);
            return;
        }

        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            // The encoding is already fixed by setOutput, so null is passed here, and indentation
            // is asked for through the xmlpull indent-output feature.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "configuration");

            // Each item has its own try, so one failing field is logged and the remaining fields
            // are still written; the code goes out as decimal text, so code 2 becomes "2".
            try {
                serializer.startTag(null, "item");
                serializer.attribute(null, "type", "barcode");
                serializer.text(barcodeModuleType.getCode() + "");
                serializer.endTag(null, "item");
                ATLog.debug(tag, "DEBUG. save() - Barcode Module : %s", barcodeModuleType);
            } catch (Exception e) {
                ATLog.exception(tag, e, "ERROR. save() - Failed to write barcode device type");
            }

            try {
                serializer.startTag(null, "item");
                serializer.attribute(null, "type", "rfid");
                serializer.text(rfidModuleType.getCode() + "");
                serializer.endTag(null, "item");
                ATLog.debug(tag, "DEBUG. save() - UHF Module : %s", rfidModuleType);
            } catch (Exception e) {
                ATLog.exception(tag, e, "ERROR. save() - Failed to write rfid device type");
            }

            try {
                serializer.startTag(null, "item");
                serializer.attribute(null, "type", "gps");
                serializer.text(gpsModuleState.getCode() + "");
                serializer.endTag(null, "item");
                ATLog.debug(tag, "DEBUG. save() - GPS : %s", gpsModuleState);
            } catch (Exception e) {
                ATLog.exception(tag, e, "ERROR. save() - Failed to write gps device type");
            }

            try {
                serializer.startTag(null, "item");
                serializer.attribute(null, "type", "nfc");
                serializer.text(nfcModuleState.getCode() + "");
                serializer.endTag(null, "item");
                ATLog.debug(tag, "DEBUG. save() - NFC : %s", nfcModuleState);
            } catch (Exception e) {
                ATLog.exception(tag, e, "ERROR. save() - Failed to write nfc device type");
            }

            try {
                serializer.startTag(null, "item");
                serializer.attribute(null, "type", "sleep");
                serializer.text(sleepType.getCode() + "");
                serializer.endTag(null, "item");
                ATLog.debug(tag, "DEBUG. save() - Sleep Mode : %s", sleepType);
            } catch (Exception e) {
                ATLog.exception(tag, e, "ERROR. save() - Failed to write sleep device type");
            }

            serializer.endTag(null, "configuration");

            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            ATLog.exception(tag, e, "ERROR. save() - Failed to write device option");
            return;
        }

        // The stream is flushed and closed only after the whole document was written.
        try {
            fos.flush();
            fos.close();
        } catch (Exception e) {
            ATLog.exception(tag, e, "ERROR. save() - Failed to close output device option stream [%s]", fileName);
        }
        ATLog.info(tag, "--- INFO. save()");
    }

    /**
     * The first call builds the object and loads it from disk, so even a missing or broken file
     * yields an instance holding None defaults; later calls return that same object without
     * reloading.
     */
    public static DeviceConfigManager getInstance() {

        if (null == instance) {
            instance = new DeviceConfigManager();
            instance.load2();
        }

        return instance;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %s, %s, %s, %s", barcodeModuleType, rfidModuleType, gpsModuleState, nfcModuleState, sleepType);
    }

    /**
     * AT911 and its two HILTI variants resolve to the device folder under the data directory;
     * every other type, Unknown included, resolves to the device folder under external storage,
     * with the AT870A and default branch giving the same path as the middle group.
     */
    private String getDeviceDirectory() {
        ATDeviceType deviceType = ATDeviceManager.getDeviceType();

        ATLog.debug(tag, "GetUserDataPass, deviceType: %s", deviceType);
        String string_DeviceDirectory = "";
        switch (deviceType) {
            case AT911_HILTI_US:
            case AT911_HILTI_EU:
            case AT911:
                string_DeviceDirectory = String.format(Locale.US, "%s/%s", Environment.getDataDirectory(), "device");
                break;
            case AT511:
            case AT311:
            case AT312:
            case AT911N:
            case XCRF1003:
            case AT911N_HILTI_US:
            case AT911N_HILTI_EU:
                string_DeviceDirectory = String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory(), "device");
                break;
            case AT870A:
            default:
                string_DeviceDirectory = String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory(), "device");
                break;
        }

        return string_DeviceDirectory;
    }
}
