package com.garrobex.utils;

import java.util.Base64;

/**
 * Base64 of strings, as the CIH protocol carries names, logins and values.
 */
public class Base64Coder {

    public static String encodeString(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }
}
