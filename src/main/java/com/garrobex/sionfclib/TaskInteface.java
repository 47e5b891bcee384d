package com.garrobex.sionfclib;

/** Starting a job (101 setup, 102 read user data, 103 read NDEF, 129/130/131 writes, ...) on a chip. */
public interface TaskInteface {
    void sendCommand(int job);
}
