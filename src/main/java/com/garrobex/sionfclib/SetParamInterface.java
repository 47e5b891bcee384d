package com.garrobex.sionfclib;

/** Parameters a tag sets on its chip. */
public interface SetParamInterface {
    /**
     * The same setters as BasicTagInterface.
     */
    void setBlockCount(int n);
    void setBlockRange(int from, int to);
}
