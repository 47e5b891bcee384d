// Stand-in for the ATID handheld library (com.ellevio.lib.system.ModuleControl): switches the power
// lines of the built-in modules. The state is kept so the serial-port stand-in can see it.
package com.ellevio.lib.system;

public class ModuleControl {
    public static volatile boolean modulePower;
    public static volatile boolean rfidPower;

    public static void setModulePower(boolean on) {
        modulePower = on;
    }

    public static void setRfidPower(boolean on) {
        rfidPower = on;
    }
}
