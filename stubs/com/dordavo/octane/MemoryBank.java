// Stand-in for the Octane SDK's MemoryBank: a tag memory bank, by its C1G2 bank number.
package com.dordavo.octane;

public enum MemoryBank {
    Reserved(0),
    Epc(1),
    Tid(2),
    User(3);

    private final int code;

    MemoryBank(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
