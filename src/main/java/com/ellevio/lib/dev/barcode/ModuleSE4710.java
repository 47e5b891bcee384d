/*
 * Module subclass ModuleSE4710 that declares only a private log tag.
 */
package com.ellevio.lib.dev.barcode;

public class ModuleSE4710 extends Module {

    private static final String TAG = ModuleSE4710.class.getSimpleName();

}
