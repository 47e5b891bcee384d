// Stand-in for the ATID handheld library (com.ellevio.lib.dev.barcode.Module): base of the barcode engine modules.
package com.ellevio.lib.dev.barcode;

public abstract class Module {
}
