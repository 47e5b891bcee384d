/*
 * Module subclass ModuleIT5X80 that declares only a private log tag.
 */
package com.ellevio.lib.dev.barcode;

public class ModuleIT5X80 extends Module {

    private static final String TAG = ModuleIT5X80.class.getSimpleName();

}
