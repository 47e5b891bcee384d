// Stand-in for the FTDI D2xx Java driver's FT4232H EEPROM image (com.ftdi.j2xx.FT_EEPROM_4232H):
// per channel half (A/B low/high) driver choice, RS485 use, drive current and pin settings.
package com.ftdi.j2xx;

public class FT_EEPROM_4232H extends FT_EEPROM {
    public boolean AL_LoadVCP;
    public boolean AL_LoadD2XX;
    public boolean AH_LoadVCP;
    public boolean AH_LoadD2XX;
    public boolean BL_LoadVCP;
    public boolean BL_LoadD2XX;
    public boolean BH_LoadVCP;
    public boolean BH_LoadD2XX;
    public boolean AL_LoadRI_RS485;
    public boolean AH_LoadRI_RS485;
    public boolean BL_LoadRI_RS485;
    public boolean BH_LoadRI_RS485;
    public byte AL_DriveCurrent;
    public byte AH_DriveCurrent;
    public byte BL_DriveCurrent;
    public byte BH_DriveCurrent;
    public boolean AL_SlowSlew;
    public boolean AH_SlowSlew;
    public boolean BL_SlowSlew;
    public boolean BH_SlowSlew;
    public boolean AL_SchmittInput;
    public boolean AH_SchmittInput;
    public boolean BL_SchmittInput;
    public boolean BH_SchmittInput;
    public short TPRDRV;
}
