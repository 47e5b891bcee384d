// Stand-in for the SEUIC UHF SDK (com.seuic.uhf): an EPC read by the reader.
package com.seuic.uhf;

public class EPC {
    String id = "";

    public String getId() {
        return id;
    }
}
