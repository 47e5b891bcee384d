/*
 * Declares a logging tag and an empty no-argument constructor.
 */
package com.ellevio.lib.dev.rfid.module;

public class ModuleAT9200P1 {
     
    private static final String TAG = ModuleAT9200P1.class.getSimpleName();

    public ModuleAT9200P1() {

    }
}
