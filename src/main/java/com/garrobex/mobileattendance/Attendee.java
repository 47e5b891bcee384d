/*
 * Holds one attendee record in two forms. The first is a set of named string fields, filled by the
 * nine-argument constructor or the setters. The second is a field-name-to-value map, filled by the
 * header constructor from parallel header and value arrays. getHeader and getValues expose that
 * map as two arrays that callers pair by index. The class is Serializable so a record can be
 * passed as an intent extra.
 */
package com.garrobex.mobileattendance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Attendee implements Serializable {
    // name of attendee
    public String strName;
    // identifier of attendee
    public String strId;
    // holds path of picture file
    public String strPhotoFile;
    // string with comapany
    public String strCompany;
    // string holds email
    public String strEmail;
    // string holds phone number
    public String strPhone;
    // string holds check in time&date
    public String strCheckedIn;
    // string holds checkout time&date
    public String strCheckedOut;
    // string holds coordinates where has been scanned
    public String strCoordinates;
    //map for all fields values
    Map<String, String> data;


    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrPhotoFile() {
        return strPhotoFile;
    }

    public void setStrPhotoFile(String strPhotoFile) {
        this.strPhotoFile = strPhotoFile;
    }


    public String getStrCompany() {
        return strCompany;
    }

    public void setStrCompany(String strCompany) {
        this.strCompany = strCompany;
    }

    public String getStrEmail() {
        return strEmail;
    }

    public void setStrEmail(String strEmail) {
        this.strEmail = strEmail;
    }

    public String getStrPhone() {
        return strPhone;
    }

    public void setStrPhone(String strPhone) {
        this.strPhone = strPhone;
    }

    public String getStrCheckedIn() {
        return strCheckedIn;
    }

    public void setStrCheckedIn(String strCheckedIn) {
        this.strCheckedIn = strCheckedIn;
    }

    public String getStrCheckedOut() {
        return strCheckedOut;
    }

    public void setStrCheckedOut(String strCheckedOut) {
        this.strCheckedOut = strCheckedOut;
    }

    public String getStrCoordinates() {
        return strCoordinates;
    }

    public void setStrCoordinates(String coordinates) {
        strCoordinates = coordinates;
    }

    /**
     * Adds a field, or replaces the value already stored under the same name.
     */
    public void setDataValue(String strField, String strValue) {
        data.put(strField, strValue);
    }


    public Attendee(String name, String id, String photoFile, String company, String email, String phone,
                    String checkedIn, String checkedOut, String strCoordinates) {
        this.strName = name;
        this.strId = id;
        this.strPhotoFile = photoFile;
        this.strCompany = company;
        this.strEmail = email;
        this.strPhone = phone;
        this.strCheckedIn = checkedIn;
        this.strCheckedOut = checkedOut;
        this.strCoordinates = strCoordinates;
    }

    /**
     * Pairs straHeader[i] with straFields[i] for every header index, so straFields needs at least
     * as many entries as straHeader and any extra values are skipped. A repeated header name keeps
     * its last value, and the named string fields stay null with this constructor.
     */
    public Attendee(String[] straHeader, String[] straFields) {
        data = new HashMap<>();
        MainActivity.gLogger.putt("new Attendee\n");
        for (int i = 0; i < straHeader.length; i++) {
            MainActivity.gLogger.putt("%s:%s\n", straHeader[i], straFields[i]);
            data.put(straHeader[i], straFields[i]);
        }
    }

    /**
     * Returns the keys in the HashMap's own iteration order, not the order the header was given
     * in; the array is sized to the map, so toArray fills it and returns it.
     */
    public String[] getHeader() {
        String[] s = new String[data.size()];
        return data.keySet().toArray(s);
    }

    public String[] getValues() {
        String[] s = new String[data.size()];
        return data.values().toArray(s);
    }

    /**
     * Builds a new six-column array on each call.
     */
    public static String[] getDefaultHeader() {
        String header[] = {"N", "Scan", "Name", "photo", "CheckIn", "CheckOut"};
        return header;
    }

}
