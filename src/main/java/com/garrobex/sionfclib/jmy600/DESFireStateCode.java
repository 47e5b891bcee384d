package com.garrobex.sionfclib.jmy600;

/** DESFire status bytes as text. */
public class DESFireStateCode {
    public static String describe(byte code) {
        switch (code & 0xFF) {
            case 0x00: return "Operation OK";
            case 0x0C: return "No changes";
            case 0x0E: return "Out of EEPROM";
            case 0x1C: return "Illegal command code";
            case 0x1E: return "Integrity error";
            case 0x40: return "No such key";
            case 0x7E: return "Length error";
            case 0x9D: return "Permission denied";
            case 0x9E: return "Parameter error";
            case 0xA0: return "Application not found";
            case 0xA1: return "Application integrity error";
            case 0xAE: return "Authentication error";
            case 0xAF: return "Additional frame";
            case 0xBE: return "Boundary error";
            case 0xC1: return "PICC integrity error";
            case 0xCA: return "Command aborted";
            case 0xCD: return "PICC disabled";
            case 0xCE: return "Count error";
            case 0xDE: return "Duplicate error";
            case 0xEE: return "EEPROM error";
            case 0xF0: return "File not found";
            case 0xF1: return "File integrity error";
            default: return String.format("DESFire status %02X", code & 0xFF);
        }
    }
}
