// Stand-in for the SEUIC scanner SDK (com.seuic.scanner): gives the built-in barcode engine.
package com.seuic.scanner;

import android.content.Context;

public class ScannerFactory {
    private static Scanner scanner;

    public static synchronized Scanner getScanner(Context context) {
        if (scanner == null) {
            scanner = new Scanner();
        }
        return scanner;
    }
}
