package com.garrobex.blelib;

import com.garrobex.loggerlib.Logger;

/** Logger shared by the connection and command-queue classes; LIBHandler.setLogger sets it. */
public class BLEService {
    /**
     * LIBHandler.setLogger replaces this, so a reference taken earlier keeps the old logger.
     */
    public static Logger gLogger = new Logger();
}
