// Stand-in for the CipherLab barcode SDK (com.cipherlab.barcode.decoderparams): output settings.
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.KeyboardEmulationType;

public class ReaderOutputConfiguration {
    public KeyboardEmulationType enableKeyboardEmulation = KeyboardEmulationType.InputMethod;
}
