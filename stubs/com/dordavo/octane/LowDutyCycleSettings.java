// Stand-in for the Octane SDK's LowDutyCycleSettings: the reader's low duty cycle when no tags
// are in the field.
package com.dordavo.octane;

public class LowDutyCycleSettings {
    private boolean enabled;
    private int emptyFieldTimeoutInMs;
    private int fieldPingIntervalInMs;

    public boolean getIsEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getEmptyFieldTimeoutInMs() { return emptyFieldTimeoutInMs; }
    public void setEmptyFieldTimeoutInMs(int ms) { this.emptyFieldTimeoutInMs = ms; }
    public int getFieldPingIntervalInMs() { return fieldPingIntervalInMs; }
    public void setFieldPingIntervalInMs(int ms) { this.fieldPingIntervalInMs = ms; }
}
