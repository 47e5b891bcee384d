/*
 * Holds the data reported for one tag read: the EPC and TID as TagData, plus antenna port, phase,
 * timestamps, RSSI, channel, frequency, GPS and CRC fields, per-operation read results and model
 * details. Most report fields are paired with a boolean presence flag. Values and flags are
 * written only through protected setters, so a Tag is filled in by code in this package or a
 * subclass. Callers then read it through the public getters.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class Tag {
  private TagData epc;
  private short antennaPort;
  private double phaseAngle;
  private DordavoTimestamp firstSeenTimestamp;
  private DordavoTimestamp lastSeenTimestamp;
  private double peakRssi;
  private short channelIndex;
  private TagData tid;
  private double rfDopplerFrequency;
  private short dutyIndex;
  private double frequency;
  private short sequenceIndex;
  private GpsCoordinates gpsCoordinates;
  private int crc;
  private int pcBits;
  private List<TagReadOpResult> tagOpResults;
  private TagModelDetails tagModelDetails;
  /**
   * The presence flags all start false and tell a reported value apart from an unreported one. For
   * example, antennaPort reads 0 both when port 0 was never reported and when the field was left
   * unset, and only antennaPortNumberPresent distinguishes the two cases.
   */
  private boolean antennaPortNumberPresent = false;
  private boolean channelPresent = false;
  private boolean firstSeenTimePresent = false;
  private boolean lastSeenTimePresent = false;
  private boolean peakRssiPresent = false;
  private boolean seenCountPresent = false;
  private boolean phaseAnglePresent = false;
  private boolean dopplerFrequencyPresent = false;
  private boolean fastIdPresent = false;
  private boolean gpsCoordinatesPresent = false;
  private boolean pcBitsPresent = false;
  private boolean crcPresent = false;

  /**
   * The constructor pre-creates the EPC, TID, timestamps, GPS, op-result list and model details,
   * so getEpc and getTid return an empty TagData rather than null before any report data is
   * stored.
   */
  public Tag() {
    epc = new TagData();
    firstSeenTimestamp = new DordavoTimestamp();
    lastSeenTimestamp = new DordavoTimestamp();
    tid = new TagData();
    gpsCoordinates = new GpsCoordinates();
    tagOpResults = new ArrayList<TagReadOpResult>();
    tagModelDetails = new TagModelDetails();
  }

  public TagData getEpc() {
    return epc;
  }

  /**
   * This setter and the other object setters store the given reference as-is, replacing the
   * pre-created object. Passing null makes the matching getter return null.
   */
  protected void setEpc(TagData value) {
    this.epc = value;
  }

  /**
   * Meaningful only when isAntennaPortNumberPresent is true; otherwise it holds the default 0.
   */
  public short getAntennaPort() {
    return antennaPort;
  }

  protected void setAntennaPort(short value) {
    this.antennaPort = value;
  }

  protected void setPhaseAngle(double value) {
    this.phaseAngle = value;
  }

  protected void setFirstSeenTimestamp(DordavoTimestamp value) {
    this.firstSeenTimestamp = value;
  }

  protected void setLastSeenTimestamp(DordavoTimestamp value) {
    this.lastSeenTimestamp = value;
  }

  public double getPeakRssi() {
    return peakRssi;
  }

  protected void setPeakRssi(double value) {
    this.peakRssi = value;
  }

  protected void setChannelIndex(short value) {
    this.channelIndex = value;
  }

  protected void setTid(TagData value) {
    this.tid = value;
  }

  public TagData getTid() {
    return this.tid;
  }

  protected void setRfDopplerFrequency(double value) {
    this.rfDopplerFrequency = value;
  }

  protected void setDutyIndex(short value) {
    this.dutyIndex = value;
  }

  protected void setFrequency(double value) {
    this.frequency = value;
  }

  protected void setSequenceIndex(short value) {
    this.sequenceIndex = value;
  }

  protected void setCrc(int value) {
    this.crc = value;
  }

  protected void setPcBits(int value) {
    this.pcBits = value;
  }

  protected void setGpsCoordinates(GpsCoordinates value) {
    this.gpsCoordinates = value;
  }

  protected void setTagModelDetails(TagModelDetails value) {
    this.tagModelDetails = value;
  }

  public boolean isAntennaPortNumberPresent() {
    return antennaPortNumberPresent;
  }

  protected void setAntennaPortNumberPresent(boolean antennaPortNumberPresent) {
    this.antennaPortNumberPresent = antennaPortNumberPresent;
  }

  protected void setChannelPresent(boolean channelPresent) {
    this.channelPresent = channelPresent;
  }

  protected void setFirstSeenTimePresent(boolean firstSeenTimePresent) {
    this.firstSeenTimePresent = firstSeenTimePresent;
  }

  protected void setLastSeenTimePresent(boolean lastSeenTimePresent) {
    this.lastSeenTimePresent = lastSeenTimePresent;
  }

  protected void setPeakRssiPresent(boolean peakRssiPresent) {
    this.peakRssiPresent = peakRssiPresent;
  }

  protected void setSeenCountPresent(boolean seenCountPresent) {
    this.seenCountPresent = seenCountPresent;
  }

  protected void setPhaseAnglePresent(boolean phaseAnglePresent) {
    this.phaseAnglePresent = phaseAnglePresent;
  }

  protected void setDopplerFrequencyPresent(boolean dopplerFrequencyPresent) {
    this.dopplerFrequencyPresent = dopplerFrequencyPresent;
  }

  protected void setFastIdPresent(boolean fastIdPresent) {
    this.fastIdPresent = fastIdPresent;
  }

  protected void setGpsCoordinatesPresent(boolean gpsCoordinatesPresent) {
    this.gpsCoordinatesPresent = gpsCoordinatesPresent;
  }

  protected void setPcBitsPresent(boolean pcBitsPresent) {
    this.pcBitsPresent = pcBitsPresent;
  }

  protected void setCrcPresent(boolean crcPresent) {
    this.crcPresent = crcPresent;
  }

}
