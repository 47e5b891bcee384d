package com.garrobex.sionfclib.jmy600;

/** Working-mode flags of the JCP05 module (command 17); flag N is bit N-1. */
public class JCP05Mode {
    private final boolean flag1, flag2, flag3, flag4, flag5;

    public JCP05Mode(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
    }

    public boolean isFlag1() { return flag1; }
    public boolean isFlag2() { return flag2; }
    public boolean isFlag3() { return flag3; }
    public boolean isFlag4() { return flag4; }
    public boolean isFlag5() { return flag5; }
}
