// Stand-in for the CipherLab barcode SDK (com.cipherlab.barcode.decoder): how decoded data is output.
package com.cipherlab.barcode.decoder;

public enum KeyboardEmulationType {
    None, InputMethod
}
