/*
 * Holds a snapshot of reader state: antenna, GPI and antenna-hub status groups, connection and
 * singulation flags, a status code, a temperature and a tilt sensor value. All of these are
 * written through protected setters, so only package code or subclasses fill a Status. Among the
 * members here, only the tilt value has a public getter.
 */
package com.dordavo.octane;

public class Status {
  private AntennaStatusGroup antennaStatusGroup;
  private GpiStatusGroup gpiStatusGroup;
  private AntennaHubStatusGroup antennaHubStatusGroup;
  private boolean connected;
  private boolean singulating;
  private short statusCode;
  private short temperature;
  private TiltSensorValue tiltSensorValue;

  protected void setAntennaStatusGroup(AntennaStatusGroup antennaStatusGroup) {
    this.antennaStatusGroup = antennaStatusGroup;
  }

  protected void setGpiStatusGroup(GpiStatusGroup gpiStatusGroup) {
    this.gpiStatusGroup = gpiStatusGroup;
  }

  protected void setAntennaHubStatusGroup(AntennaHubStatusGroup antennaHubStatusGroup) {
    this.antennaHubStatusGroup = antennaHubStatusGroup;
  }

  protected void setConnected(boolean connected) {
    this.connected = connected;
  }

  protected void setSingulating(boolean singulating) {
    this.singulating = singulating;
  }

  protected void setStatusCode(short statusCode) {
    this.statusCode = statusCode;
  }

  protected void setTemperature(short temperature) {
    this.temperature = temperature;
  }

  public TiltSensorValue getTiltSensorValue() {
    return this.tiltSensorValue;
  }

  protected void setTiltSensorValue(TiltSensorValue tiltSensorValue) {
    this.tiltSensorValue = tiltSensorValue;
  }
}
