package com.garrobex.serialdevicemanager.cih;

/**
 * Cloud-in-hand address and the XML-RPC bodies of the SDM requests.
 */
public class CihTemplates {

    // Cloud host; the app sets it from the same setting as MobileAttendanceApp.CIH_DOMAIN.
    public static String CIH_DOMAIN = "cloud-in-hand.com";

    /**
     * Built on each call, so a change to CIH_DOMAIN applies from the next request on.
     */
    public static String getCihXmlRpc() {
        return "https://" + CIH_DOMAIN + "/upload_scanlist.php";
    }

    /**
     * The six values become string params in this order. They are appended as given, so each one
     * must already be valid XML text.
     */
    public static String getPartnerScannersBody(String version, String source, String appID, String appModel,
                                                String appOsVersion, String appPackage) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"?>\n");
        xml.append("<methodCall>\n");
        xml.append("<methodName>iscanlist.getPartnerScanners</methodName>\n");
        xml.append("<params>\n");
        for (String param : new String[]{version, source, appID, appModel, appOsVersion, appPackage}) {
            xml.append("<param><value><string>").append(param).append("</string></value></param>\n");
        }
        xml.append("</params>\n");
        xml.append("</methodCall>\n");
        return xml.toString();
    }
}
