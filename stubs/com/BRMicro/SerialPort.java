// Stand-in for the SG8108's power/serial control (com.BRMicro.SerialPort): switches the module
// power lines and the UART channel. The state is kept so the UHF stand-in can see it.
package com.BRMicro;

public class SerialPort {
    public static volatile boolean rfidPowered;
    public static volatile int channel;
    // opens the power control device
    public void a() {
    }

    public void rfidPoweron() {
        rfidPowered = true;
    }

    public void rfidPoweroff() {
        rfidPowered = false;
    }

    public void zigbeepoweroff() {
    }

    public void switch2channel(int ch) {
        channel = ch;
    }
}
