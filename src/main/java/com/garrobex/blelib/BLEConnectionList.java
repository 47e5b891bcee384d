/*
 * Wraps a SearchableList of BLEConnection objects that is looked up by device address, ignoring
 * case. Adding a connection for an address that is already present swaps the old entry out instead
 * of adding a second one.
 */
package com.garrobex.blelib;

import com.garrobex.serialdevicemanager.utilssio.SearchableList;

class BLEConnectionList {
    private SearchableList<BLEConnection> connections;

    BLEConnectionList(SearchableList<BLEConnection> aConnections) {
        connections = aConnections;
    }

    /**
     * Null input is ignored and returns false. Otherwise any entry with the same address is
     * dropped first, the new connection is appended last, and the underlying list's add result is
     * returned.
     */
    boolean add(BLEConnection aConn) {
        String addr;
        boolean bRet = false;
        if (aConn != null) {
            addr = aConn.getDeviceAddress();
            // Lookup and removal compare addresses ignoring case.
            BLEConnection allreadyexist_conn = findByAddress(addr);
            if(allreadyexist_conn != null) {
                removeByAddress(addr);
                BLEService.gLogger.putt("BLEConnectionList. remove [%s]\n", addr);
            }

            bRet = connections.add(aConn);
            BLEService.gLogger.putt("BLEConnectionList.added:%s. Size=%d\n", addr, connections.size());
        }
        return bRet;
    }

    /**
     * A negative index or an empty list gives null; any other index is passed straight to the
     * list.
     */
    BLEConnection get(int index) {
        if (index >= 0) {
            if (connections.size() > 0) {
                return connections.get(index);
            }
        }
        return null;
    }

    /**
     * Null and empty addresses return null before any scan. Otherwise a linear scan returns the
     * first connection whose address matches, so "AA:BB" finds one stored as "aa:bb".
     */
    BLEConnection findByAddress(String aAddr) {
        if(aAddr == null)
            return null;
        int i;
        BLEConnection connection;
        if (aAddr.contentEquals(""))
        	return null;
        for (i = 0; i < connections.size(); i++) {
            connection = connections.get(i);
            if(aAddr.equalsIgnoreCase(connection.getDeviceAddress())) {
                return connection;
            }
        }
        return null;
    }

    void clear() {
        connections.clear();
    }

    int size() {
        return connections.size();
    }
    
    /**
     * aAddr must not be null, since equalsIgnoreCase is called on it. Only the first matching
     * entry is removed.
     */
    boolean removeByAddress(String aAddr) {
        int i;
        BLEConnection connection;
        for (i = 0; i < connections.size(); i++) {
            connection = connections.get(i);
            if(aAddr.equalsIgnoreCase(connection.getDeviceAddress())) {
                return connections.remove(connection);
            }
        }
        return false;
    }
}
