// Stand-in for the SEUIC scanner SDK (com.seuic.scanner): one decoded barcode.
package com.seuic.scanner;

public class DecodeInfo {
    public String barcode;
}
