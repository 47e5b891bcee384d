// Stand-in for the FTDI D2xx Java driver's FT245R EEPROM image (com.ftdi.j2xx.FT_EEPROM_245R).
package com.ftdi.j2xx;

public class FT_EEPROM_245R extends FT_EEPROM {
    public boolean HighIO;
    public boolean LoadVCP;
    public boolean ExternalOscillator;
    public boolean InvertTXD;
    public boolean InvertRXD;
    public boolean InvertRTS;
    public boolean InvertCTS;
    public boolean InvertDTR;
    public boolean InvertDSR;
    public boolean InvertDCD;
    public boolean InvertRI;
    public byte CBus0;
    public byte CBus1;
    public byte CBus2;
    public byte CBus3;
    public byte CBus4;
}
