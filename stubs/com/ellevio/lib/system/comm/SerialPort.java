// Stand-in for the ATID handheld library's serial port (com.ellevio.lib.system.comm.SerialPort),
// the UART to the built-in UHF module. A test plays the module: attach(portName) gives it the module
// side of the line (read what the app sends from getInputStream(), answer on getOutputStream()).
// open() fails when nothing is attached to the port, as with no module fitted.
package com.ellevio.lib.system.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialPort {
    private static final Map<String, SerialPort> modules = new HashMap<String, SerialPort>();

    private final String portName;
    private InputStream in;
    private OutputStream out;

    public SerialPort(String portName, int baudRate) {
        this.portName = portName;
    }

    // the module end of the line on portName
    public static synchronized SerialPort attach(String portName) {
        SerialPort module = new SerialPort(portName, 0);
        modules.put(portName, module);
        return module;
    }

    public static synchronized void detach(String portName) {
        modules.remove(portName);
    }

    public boolean open() {
        SerialPort module;
        synchronized (SerialPort.class) {
            module = modules.get(portName);
        }
        if (module == null) {
            return false;
        }
        try {
            PipedInputStream appIn = new PipedInputStream(4096);
            PipedInputStream moduleIn = new PipedInputStream(4096);
            out = new PipedOutputStream(moduleIn);
            module.out = new PipedOutputStream(appIn);
            in = appIn;
            module.in = moduleIn;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
