// Stand-in for the SEUIC scanner SDK (com.seuic.scanner): decode callback.
package com.seuic.scanner;

public interface DecodeInfoCallBack {
    void onDecodeComplete(DecodeInfo info);
}
