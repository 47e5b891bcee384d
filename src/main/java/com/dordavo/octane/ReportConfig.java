package com.dordavo.octane;

import java.util.ArrayList;

/**
 * Holds what each tag report contains and how reports are delivered. The Boolean flags stay null
 * until set; Settings sets them all to false.
 */
public class ReportConfig {
  private ArrayList<TagReadOp> tagReadOps = new ArrayList<TagReadOp>();
  private ReportMode reportMode;
  private Boolean includeAntennaPortNumber;
  private Boolean includeChannel;
  private Boolean includeFirstSeenTime;
  private Boolean includeLastSeenTime;
  private Boolean includePeakRssi;
  private Boolean includeSeenCount;
  private Boolean includePhaseAngle;
  private Boolean includeDopplerFrequency;
  private Boolean includeFastId;
  private Boolean includeGpsCoordinates;
  private Boolean includePcBits;
  private Boolean includeCrc;

  /**
   * Gets the read operations to perform during an inventory operation.
   *
   * @return the list of read operations
   */
  public ArrayList<TagReadOp> getTagReadOps() {
    // Returns the live list, so callers add read operations to this object directly.
    return tagReadOps;
  }

  /**
   * Gets IncludeAntennaPortNumber
   *
   * @return IncludeAntennaPortNumber
   */
  public Boolean getIncludeAntennaPortNumber() {
    // Boxed Boolean, which may be null; unboxing it before it is set throws NullPointerException.
    return includeAntennaPortNumber;
  }

  /**
   * Sets IncludeAntennaPortNumber
   *
   * @param includeAntennaPortNumber the new value
   */
  public void setIncludeAntennaPortNumber(Boolean includeAntennaPortNumber) {
    this.includeAntennaPortNumber = includeAntennaPortNumber;
  }

  /**
   * Gets IncludeChannel
   *
   * @return IncludeChannel
   */
  public Boolean getIncludeChannel() {
    return includeChannel;
  }

  /**
   * Sets IncludeChannel
   *
   * @param includeChannel the new value
   */
  public void setIncludeChannel(Boolean includeChannel) {
    this.includeChannel = includeChannel;
  }

  /**
   * Gets IncludeFirstSeenTime
   *
   * @return IncludeFirstSeenTime
   */
  public Boolean getIncludeFirstSeenTime() {
    return includeFirstSeenTime;
  }

  /**
   * Sets IncludeFirstSeenTime
   *
   * @param includeFirstSeenTime the new value
   */
  public void setIncludeFirstSeenTime(Boolean includeFirstSeenTime) {
    this.includeFirstSeenTime = includeFirstSeenTime;
  }

  /**
   * Gets IncludeLastSeenTime
   *
   * @return IncludeLastSeenTime
   */
  public Boolean getIncludeLastSeenTime() {
    return includeLastSeenTime;
  }

  /**
   * Sets IncludeLastSeenTime
   *
   * @param includeLastSeenTime the new value
   */
  public void setIncludeLastSeenTime(Boolean includeLastSeenTime) {
    this.includeLastSeenTime = includeLastSeenTime;
  }

  /**
   * Gets IncludePeakRssi
   *
   * @return IncludePeakRssi
   */
  public Boolean getIncludePeakRssi() {
    return includePeakRssi;
  }

  /**
   * Sets IncludePeakRssi
   *
   * @param includePeakRssi the new value
   */
  public void setIncludePeakRssi(Boolean includePeakRssi) {
    this.includePeakRssi = includePeakRssi;
  }

  /**
   * Gets IncludeSeenCount
   *
   * @return IncludeSeenCount
   */
  public Boolean getIncludeSeenCount() {
    return includeSeenCount;
  }

  /**
   * Sets IncludeSeenCount
   *
   * @param includeSeenCount the new value
   */
  public void setIncludeSeenCount(Boolean includeSeenCount) {
    this.includeSeenCount = includeSeenCount;
  }

  /**
   * Gets IncludePhaseAngle
   *
   * @return IncludePhaseAngle
   */
  public Boolean getIncludePhaseAngle() {
    return includePhaseAngle;
  }

  /**
   * Sets IncludePhaseAngle
   *
   * @param includePhaseAngle the new value
   */
  public void setIncludePhaseAngle(Boolean includePhaseAngle) {
    this.includePhaseAngle = includePhaseAngle;
  }

  /**
   * Gets IncludeDopplerFrequency
   *
   * @return IncludeDopplerFrequency
   */
  public Boolean getIncludeDopplerFrequency() {
    return includeDopplerFrequency;
  }

  /**
   * Sets IncludeDopplerFrequency
   *
   * @param includeDopplerFrequency the new value
   */
  public void setIncludeDopplerFrequency(Boolean includeDopplerFrequency) {
    this.includeDopplerFrequency = includeDopplerFrequency;
  }

  /**
   * Gets IncludeFastId
   *
   * @return IncludeFastId
   */
  public Boolean getIncludeFastId() {
    return includeFastId;
  }

  /**
   * Sets IncludeFastId
   *
   * @param includeFastId the new value
   */
  public void setIncludeFastId(Boolean includeFastId) {
    this.includeFastId = includeFastId;
  }

  /**
   * Gets IncludeGpsCoordinates
   *
   * @return IncludeGpsCoordinates
   */
  public Boolean getIncludeGpsCoordinates() {
    return includeGpsCoordinates;
  }

  /**
   * Sets IncludeGpsCoordinates
   *
   * @param includeGpsCoordinates the new value
   */
  public void setIncludeGpsCoordinates(Boolean includeGpsCoordinates) {
    this.includeGpsCoordinates = includeGpsCoordinates;
  }

  /**
   * Gets IncludePcBits
   *
   * @return IncludePcBits
   */
  public Boolean getIncludePcBits() {
    return includePcBits;
  }

  /**
   * Sets IncludePcBits
   *
   * @param includePcBits the new value
   */
  public void setIncludePcBits(Boolean includePcBits) {
    this.includePcBits = includePcBits;
  }

  /**
   * Gets IncludeCrc
   *
   * @return IncludeCrc
   */
  public Boolean getIncludeCrc() {
    return includeCrc;
  }

  /**
   * Sets IncludeCrc
   *
   * @param includeCrc the new value
   */
  public void setIncludeCrc(Boolean includeCrc) {
    this.includeCrc = includeCrc;
  }

  /**
   * Gets ReportMode
   *
   * @return ReportMode
   */
  public ReportMode getReportMode() {
    // Stays null until set; Settings sets it to Individual by default.
    return reportMode;
  }

  /**
   * Sets ReportMode
   *
   * @param value the new report mode
   */
  public void setReportMode(ReportMode value) {
    this.reportMode = value;
  }
}
