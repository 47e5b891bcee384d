// Stand-in for the FTDI D2xx Java driver's EEPROM image (com.ftdi.j2xx.FT_EEPROM): the fields
// common to all chips that the EEPROM controllers (com.welvavex.ftdi.j2xx) read and write.
package com.ftdi.j2xx;

public class FT_EEPROM {
    public short VendorId;
    public short ProductId;
    public String Manufacturer;
    public String Product;
    public String SerialNumber;
    public boolean SerNumEnable;
    public short MaxPower;
    public boolean SelfPowered;
    public boolean RemoteWakeup;
    public boolean PullDownEnable;
}
