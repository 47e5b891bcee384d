/*
 * Holds X and Y tilt readings as ints, readable by anyone but set only by package code or
 * subclasses.
 */
package com.dordavo.octane;

public class TiltSensorValue {
  private int tiltX;
  private int tiltY;

  public int getTiltX() {
    return tiltX;
  }

  protected void setTiltX(int tiltX) {
    this.tiltX = tiltX;
  }

  public int getTiltY() {
    return tiltY;
  }

  protected void setTiltY(int tiltY) {
    this.tiltY = tiltY;
  }
}
