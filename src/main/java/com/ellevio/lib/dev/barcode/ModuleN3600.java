/*
 * Module subclass ModuleN3600 that declares only a private log tag.
 */
package com.ellevio.lib.dev.barcode;

public class ModuleN3600 extends Module {

    private static final String TAG = ModuleN3600.class.getSimpleName();

}
