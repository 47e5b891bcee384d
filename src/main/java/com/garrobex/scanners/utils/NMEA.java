/*
 * Converts NMEA text sentences from a GPS receiver into one running GPSPosition. parse checks with
 * isNmeaFormat that the line starts with "$" and that its type is a key in the static
 * sentenceParsers map. It then splits the line on commas and hands the fields to that type's
 * parser, which overwrites only the fields its sentence carries. The same position object is
 * updated and returned on every call, so values from earlier sentences stay until a later sentence
 * replaces them.
 */
package com.garrobex.scanners.utils;

import com.garrobex.scanners.ScannerHandler;

import java.util.HashMap;
import java.util.Map;

public class NMEA {

    /**
     * Converts ddmm.mmmm text to signed decimal degrees: "4807.038" gives 7.038/60 = 0.1173 plus
     * 48 = 48.1173, negated when the hemisphere starts with "S". A parse or index failure is
     * logged and the value built so far is returned, which is 0 when the minutes part failed.
     */
    static float Latitude2Decimal(String lat, String nshem) {

        float latitude = 0;
        try {
            latitude = Float.parseFloat(lat.substring(2)) / 60.0f;
            latitude += Float.parseFloat(lat.substring(0, 2));
            if (nshem.startsWith("S")) latitude = -latitude;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            ScannerHandler.gLogger.putt("NMEA.Latitude2Decimal.NumberFormatException: %s\n", e.getMessage().toString());
        }
        return latitude;
    }

    /**
     * Same as Latitude2Decimal but with three degree digits: "01131.000" gives 31.000/60 = 0.5167
     * plus 11 = 11.5167, negated for "W".
     */
    static float Longitude2Decimal(String lon, String ewhem) {

        float longitude = 0;
        try {
            longitude = Float.parseFloat(lon.substring(3)) / 60.0f;
            longitude += Float.parseFloat(lon.substring(0, 3));
            if (ewhem.startsWith("W")) longitude = -longitude;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            ScannerHandler.gLogger.putt("NMEA.Longitude2Decimal.NumberFormatException: %s\n", e.getMessage().toString());
        }
        return longitude;
    }

    public class GPSPosition {
        public String type = "";
        public float  time = 0;
        public float  lat = 0;
        public float  lon = 0;
        public boolean  fixed = false;
        public int    quality = 0;
        public float  dir = 0;
        public float  altitude = 0;
        public float  velocity = 0;

        public void updatefix() {
            fixed = (quality>0);
        }

        @Override
        public String toString() {
            return String.format("POSITION: lat: %f, lon: %f, time: %f, Q: %d, dir: %f, alt: %f, vel: %f", lat, lon, time, quality,dir,altitude,velocity);
        }
    }

    interface SentenceParser {
        boolean parseSentence(String[] parts, GPSPosition pos);
    }

    /**
     * Fields 1 to 6 and 9 are read in order, so a NumberFormatException partway through leaves the
     * fields already set.
     */
    class GPGGA implements SentenceParser {
        @Override
        public boolean parseSentence(String[] parts, GPSPosition pos) {

            pos.time = Float.parseFloat(parts[1]);
            pos.lat = Latitude2Decimal(parts[2], parts[3]);
            pos.lon = Longitude2Decimal(parts[4], parts[5]);
            pos.quality = Integer.parseInt(parts[6]);
            pos.altitude = Float.parseFloat(parts[9]);
            return true;
        }
    }

    /**
     * Registered under "GPGLL". Quality becomes 1 only when field 6 starts with "A"; otherwise it
     * keeps its previous value.
     */
    class GPGGL implements SentenceParser {
        @Override
        public boolean parseSentence(String[] parts, GPSPosition pos) {

            pos.lat = Latitude2Decimal(parts[1], parts[2]);
            pos.lon = Longitude2Decimal(parts[3], parts[4]);
            pos.time = Float.parseFloat(parts[5]);
            if (parts[6].startsWith("A")) pos.quality = 1;
            return true;
        }
    }

    class GPRMC implements SentenceParser {
        @Override
        public boolean parseSentence(String[] parts, GPSPosition pos) {

            pos.time = Float.parseFloat(parts[1]);
            pos.lat = Latitude2Decimal(parts[3], parts[4]);
            pos.lon = Longitude2Decimal(parts[5], parts[6]);
            pos.velocity = Float.parseFloat(parts[7]);
            // Course may be empty, and then dir keeps its previous value.
            if (!parts[8].isEmpty()) pos.dir = Float.parseFloat(parts[8]);
            if (parts[2].startsWith("A")) pos.quality = 1;
            return true;
        }
    }

    class GPVTG implements SentenceParser {

        @Override
        public boolean parseSentence(String[] parts, GPSPosition pos) {

            pos.dir = Float.parseFloat(parts[3]);
            return true;
        }
    }

    class GPRMZ implements SentenceParser {
        @Override
        public boolean parseSentence(String[] parts, GPSPosition pos) {

            pos.altitude = Float.parseFloat(parts[1]);
            return true;
        }
    }

    /**
     * Static, so it is shared by all NMEA instances. Each constructor call puts all five keys
     * again, replacing the parsers with ones bound to the newest instance.
     */
    private static final Map<String,SentenceParser> sentenceParsers = new HashMap<String,SentenceParser>();

    public NMEA() {
        sentenceParsers.put("GPGGA", new GPGGA());
        sentenceParsers.put("GPGLL", new GPGGL());
        sentenceParsers.put("GPRMC", new GPRMC());
        sentenceParsers.put("GPRMZ", new GPRMZ());
        sentenceParsers.put("GPVTG", new GPVTG());
    }

    public GPSPosition  position = new GPSPosition();

    /**
     * Besides checking the line, this records the sentence type in position.type, so a recognised
     * line changes the position even before parse runs.
     */
    public boolean isNmeaFormat(String line) {

        if(line.startsWith("$")) {
            String parts[] = line.substring(1).split(",");
            String type = parts[0];
            if(sentenceParsers.containsKey(type)) {
                position.type = type;
                return true;
            }
        }
        return false;
    }

    public GPSPosition parse(String line) {
        if (!isNmeaFormat(line)) {
            return null;
        }
        // String.split drops trailing empty fields, so a short sentence gives a shorter array.
        // Only NumberFormatException is caught here.
        String parts[] = line.substring(1).split(",");
        String type = parts[0];
        try {
            sentenceParsers.get(type).parseSentence(parts, position);
        } catch (NumberFormatException e) {
            ScannerHandler.gLogger.putt("NMEA.parse.NumberFormatException: %s\n", e.getMessage());
        }
        // fixed is recomputed even after a failed parse, from whatever quality now holds.
        position.updatefix();
        return position;
    }
};
