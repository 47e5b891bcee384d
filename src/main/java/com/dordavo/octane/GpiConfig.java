/*
 * Mutable settings for one GPI input: port number, enabled flag and debounce time in milliseconds.
 */
package com.dordavo.octane;

public class GpiConfig
{
    private int port;

    /**
     * Boxed, so getEnabled returns null until setEnabled is called.
     */
    private Boolean enabled;

    private long debounceMs;

    public int getPort()
    {
        return port;
    }

    public void setPort(int value)
    {
        port = value;
    }

    public Boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(Boolean value)
    {
        enabled = value;
    }

    public long getDebounceMs()
    {
        return debounceMs;
    }

    public void setDebounceMs(long value)
    {
        debounceMs = value;
    }
}
