/*
 * Module subclass ModuleSE955 that declares only a private log tag.
 */
package com.ellevio.lib.dev.barcode;

public class ModuleSE955 extends Module {

    private static final String TAG = ModuleSE955.class.getSimpleName();

}
