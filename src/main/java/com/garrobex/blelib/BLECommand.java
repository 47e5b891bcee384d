/*
 * Describes one Bluetooth LE operation as a value object: a name, a BLEcmdType, an argument GUID,
 * an optional service GUID in extra, and at most one of a notify flag, an option string or a
 * ByteBuffer payload, depending on which constructor is used. Callers read it through the getters,
 * and status is the only field with a setter; it starts at 0.
 */
package com.garrobex.blelib;

import java.io.Serializable;
import java.nio.ByteBuffer;

class BLECommand implements Serializable {
    String name;
    private BLEcmdType type;
    String extra; // service GUID
    String argument;
    private String options;
    private ByteBuffer payload;
    private boolean notify;
    private int status = 0;
    private String message = "";

    /**
     * Each constructor fills only the fields it takes and sets the rest to null or false. Only the
     * three five-argument forms assign extra, so in every other form it keeps its default of null.
     */
    BLECommand(String aName, BLEcmdType aType) {
        name = aName;
        type = aType;
        argument = null;
        options = null;
        payload = null;
        notify = false;
    }

    BLECommand(String aName, BLEcmdType aType, String argGUID) {
        name = aName;
        type = aType;
        argument = argGUID;
        options = null;
        payload = null;
        notify = false;
    }

    BLECommand(String aName, BLEcmdType aType, String argGUID, boolean bNotify) {
        name = aName;
        type = aType;
        argument = argGUID;
        payload = null;
        options = null;
        notify = bNotify;
    }

    BLECommand(String aName, BLEcmdType aType, String argGUID, ByteBuffer bb) {
        name = aName;
        type = aType;
        argument = argGUID;
        options = null;
        payload = bb;
        notify = false;
    }

    BLECommand(String aName, BLEcmdType aType, String argGUID, String aOpt) {
        name = aName;
        type = aType;
        argument = argGUID;
        options = aOpt;
        payload = null;
        notify = false;
    }

    BLECommand(String aName, BLEcmdType aType, boolean bNotify) {
        name = aName;
        type = aType;
        argument = null;
        options = null;
        payload = null;
        notify = bNotify;
    }

    /**
     * The five-argument forms take the service GUID before the argument GUID. For example, (name,
     * type, serviceGuid, charGuid, true) sets extra to serviceGuid and argument to charGuid.
     */
    BLECommand(String aName, BLEcmdType aType, String ext_servGUID, String argGUID, boolean bNotify) {
        name = aName;
        type = aType;
        extra = ext_servGUID;
        argument = argGUID;
        payload = null;
        options = null;
        notify = bNotify;
    }

    BLECommand(String aName, BLEcmdType aType, String ext_servGUID, String argGUID, String aOpt) {
        name = aName;
        type = aType;
        argument = argGUID;
        extra = ext_servGUID;
        options = aOpt;
        payload = null;
        notify = false;
    }

    BLECommand(String aName, BLEcmdType aType, String ext_servGUID, String argGUID, ByteBuffer bb) {
        name = aName;
        type = aType;
        argument = argGUID;
        extra = ext_servGUID;
        options = null;
        payload = bb;
        notify = false;
    }

    String getName() {
        return name;
    }
    BLEcmdType getType() {
        return type;
    }
    String getArgument() {
        return argument;
    }
    String getExtra() {
        return extra;
    }
    boolean isNotify() {
        return notify;
    }
    String getOptions() {
        return options;
    }
    /**
     * The buffer is returned as the same reference that was stored, so its position and limit are
     * shared with whoever built the command.
     */
    ByteBuffer getPayload() {
        return payload;
    }
    String getMessage() { return message; }
    int getStatus() {
        return status;
    }
    void setStatus(int aStatus) {
        status = aStatus;
    }
}
