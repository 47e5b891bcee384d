// Stand-in for the CipherLab barcode SDK (com.cipherlab.barcode.decoder): call result.
package com.cipherlab.barcode.decoder;

public enum ClResult {
    S_OK, S_ERR
}
