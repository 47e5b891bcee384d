// Stand-in for the CipherLab barcode SDK (com.cipherlab.barcode.decoder): reader engine types.
package com.cipherlab.barcode.decoder;

public enum BcReaderType {
    CL_1D_SM1, Moto_1D_SE955, Moto_1D_SE965, Moto_2D_4500
}
