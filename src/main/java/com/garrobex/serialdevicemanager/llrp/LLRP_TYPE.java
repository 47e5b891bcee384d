package com.garrobex.serialdevicemanager.llrp;

/**
 * Kind of LLRP reader: a plain LLRP reader, or an xArray / xSpan reader driven through Octane.
 * The order matters: settings pass the type by its ordinal.
 */
public enum LLRP_TYPE {
    /**
     * Only add new values at the end. Inserting or reordering changes the stored ordinals.
     */
    LLRP,
    XARRAY,
    XSPAN
}
