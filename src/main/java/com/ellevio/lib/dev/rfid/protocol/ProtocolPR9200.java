/*
 * Declares only a log tag taken from the class's simple name.
 */
package com.ellevio.lib.dev.rfid.protocol;

public class ProtocolPR9200 {

    private static final String logTag = ProtocolPR9200.class.getSimpleName();

}
