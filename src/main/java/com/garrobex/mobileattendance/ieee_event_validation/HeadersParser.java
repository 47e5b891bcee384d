/*
 * Groups spreadsheet header columns into events and their child columns. parseHeaders skips any
 * column containing "Hold" or "Check_in" and ignores every column before the first one containing
 * "Meeting_Registration". It groups the remaining columns by their text up to the second
 * underscore, and renames each group to the longest common substring of its key and the newest
 * member. isContain, getFullKeyFromShort and longestSubstring are the helpers it relies on. Key
 * order follows insertion, and a regrouped key moves to the end.
 */
package com.garrobex.mobileattendance.ieee_event_validation;

import com.garrobex.mobileattendance.MainActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class HeadersParser {
    public static String START_COLUMN = "Meeting_Registration";
    public static String NOT_STORED_COLUMNS_1 = "Hold";
    public static String NOT_STORED_COLUMN_2 = "Check_in";

    HashMap<String, ArrayList<String>> parseHeaders(String[] headers) {
        MainActivity.gLogger.putt("HeadersParser. parseHeaders\n");
        // Stays true once set, so all later kept columns are saved even if they do not contain
        // START_COLUMN.
        boolean startSaving = false;
        HashMap<String, ArrayList<String>> map_groups_childs = new LinkedHashMap<>();

        for (String s : headers) {

            if (!s.contains(NOT_STORED_COLUMNS_1) && !s.contains(NOT_STORED_COLUMN_2)) {
                if (s.contains(START_COLUMN)) {
                    startSaving = true;
                }

                if (startSaving) {
                    // Index of the second underscore. With fewer than two underscores it is -1,
                    // and the column always starts its own group, as "Meeting_Registration" does.
                    int second = s.indexOf("_", s.indexOf("_") + 1);
                    String shortStr = null;
                    if (second != -1)
                        shortStr = s.substring(0, second);

                    // Example: once "Day1_Lunch_Veg" is stored as its own group, "Day1_Lunch_Meat"
                    // has the short form "Day1_Lunch", which that key contains. The group is then
                    // renamed "Day1_Lunch_" and holds both columns.
                    if (shortStr != null && isContain(map_groups_childs.keySet(), shortStr)) {
                        String fullKey = getFullKeyFromShort(map_groups_childs.keySet(), shortStr);
                        ArrayList<String> list = map_groups_childs.get(fullKey);
                        String storedChild = list.get(0);
                        // The group key becomes the longest common substring of its current key
                        // and this column. LinkedHashMap keeps insertion order, so the re-inserted
                        // key moves to the end.
                        String commonString = longestSubstring(s, fullKey);
                        map_groups_childs.remove(fullKey);
                        list.add(s);
                        map_groups_childs.put(commonString, list);
                    } else {
                        ArrayList<String> new_temp_childs_list = new ArrayList<>();
                        new_temp_childs_list.add(s);
                        // A column that matches no existing key starts a group keyed by its full
                        // name.
                        map_groups_childs.put(s, new_temp_childs_list);
                    }
                }
            }
        }
        return map_groups_childs;
    }

    /**
     * Matches a substring, not a prefix, against every key.
     */
    public static boolean isContain(Set<String> setKey, String shortStr) {
        for (String key : setKey) {
            if (key.contains(shortStr))
                return true;
        }
        return false;
    }

    /**
     * Returns the first key in iteration order that contains the short string, which is the same
     * key isContain found, or null.
     */
    public static String getFullKeyFromShort(Set<String> setKey, String shortString) {
        for (String key : setKey) {
            if (key.contains(shortString))
                return key;
        }
        return null;
    }

    /**
     * Finds the longest common substring by dynamic programming, where table[i][j] is the length
     * of the common run ending at first[i] and second[j]. Only a strictly longer run replaces the
     * result, so among runs of equal length the first one found wins. Null or empty input returns
     * "", and the table holds first.length() times second.length() ints.
     */
    public static String longestSubstring(String first, String second) {
        StringBuilder sb = new StringBuilder();
        if (first == null || first.isEmpty() || second == null || second.isEmpty()) {
            return "";
        }

        int maxlen = 0;
        int lastSubsBegin = 0;

        int[] dimensions = {first.length(), second.length()};
        int[][] table = (int[][]) Array.newInstance(int.class, dimensions);

        for (int i = 0; i < first.length(); i++) {
            for (int j = 0; j < second.length(); j++) {
                if (first.charAt(i) == second.charAt(j)) {
                    if ((i == 0) || (j == 0)) {
                        table[i][j] = 1;
                    } else {
                        table[i][j] = table[i - 1][j - 1] + 1;
                    }
                    if (table[i][j] > maxlen) {
                        maxlen = table[i][j];
                        int thisSubsBegin = i - table[i][j] + 1;
                        // The same start as the current best means the run grew by one character,
                        // so appending is enough; a new start rebuilds the builder from that
                        // position.
                        if (lastSubsBegin == thisSubsBegin) {
                            sb.append(first.charAt(i));
                        } else {
                            lastSubsBegin = thisSubsBegin;
                            sb = new StringBuilder();
                            sb.append(first.substring(lastSubsBegin, i + 1));
                        }
                    }
                }
            }
        }

        return sb.toString();
    }
}
