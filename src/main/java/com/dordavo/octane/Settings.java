/*
 * Holds the full set of reader configuration values: auto start and stop, reader and search modes,
 * session, tag population, report, filter, low duty cycle, keepalive, antenna, GPI, GPO and XArray
 * settings. initDefaults creates the nested config objects. The three-argument constructor then
 * calls configure, which sizes the antenna, GPI and GPO groups and writes default values into the
 * nested objects. The getters return the nested objects and lists themselves, so callers change
 * settings by mutating what they get back.
 */
package com.dordavo.octane;

import java.util.ArrayList;

public class Settings {
  // <editor-fold desc="Auto Start/Stop">
  private AutoStartConfig autoStartConfig;
  private AutoStopConfig autoStopConfig;
  // </editor-fold>

  private ReaderMode readerMode;
  private SearchMode searchMode;
  private int session;
  private int tagPopulation;

  // <editor-fold desc="More Settings">
  private LowDutyCycleSettings lowDutyCycleSettings;
  private FilterSettings filterSettings;
  private ReportConfig reportConfig;
  // </editor-fold>

  // <editor-fold desc="Antenna Settings">
  private AntennaConfigGroup antennaConfigGroup;
  // </editor-fold>

  // <editor-fold desc="Gpi Settings">
  private GpiConfigGroup gpiConfigGroup;
  // </editor-fold>

  // <editor-fold desc="Gpo Settings">
  private GpoConfigGroup gpoConfigGroup;
  // </editor-fold>

  private KeepaliveConfig keepaliveConfig;
  private Boolean enabledFlag;
  private ArrayList<Double> primaryValues;
  private ArrayList<Double> secondaryValues;

  private XArrayConfig xArrayConfig;

  /**
   * This constructor only creates the nested objects. The antenna, GPI and GPO groups and the enum
   * fields stay null, session and tagPopulation stay 0, and enabledFlag stays null.
   */
  Settings() {
    initDefaults();
  }

  Settings(long antennaMask, int gpiCount, int gpoCount) {
    // initDefaults must run before configure. configure calls setters on autoStartConfig,
    // reportConfig, keepaliveConfig, filterSettings and xArrayConfig, and each of these would
    // throw NullPointerException if still null.
    initDefaults();
    configure(antennaMask, gpiCount, gpoCount);
  }

  /**
   * Sets the settings properties to their default values.
   */
  private void configure(long antennaMask, int gpiCount, int gpoCount) {
    // <editor-fold desc="Antennas">
    this.antennaConfigGroup = new AntennaConfigGroup(antennaMask);
    // Every antenna the group yields for the mask is enabled for both transmit and receive. Which
    // ports that covers is decided by AntennaConfigGroup.
    for (AntennaConfig antennaConfig : this.antennaConfigGroup) {
      antennaConfig.setEnabled(true);
      antennaConfig.setTxEnabled(true);
      antennaConfig.setRxEnabled(true);
    }
    // </editor-fold>

    // <editor-fold desc="GPIs">
    this.gpiConfigGroup = new GpiConfigGroup(gpiCount);
    // GPI ports are numbered from 1 in the group's iteration order, each with zero debounce. For
    // example, gpiCount 3 gives ports 1, 2 and 3.
    int port = 1;
    for (GpiConfig gpiConfig : this.gpiConfigGroup) {
      gpiConfig.setEnabled(true);
      gpiConfig.setDebounceMs(0L);
      gpiConfig.setPort(port++);
    }
    // </editor-fold>

    // <editor-fold desc="GPOs">
    this.gpoConfigGroup = new GpoConfigGroup(gpoCount);
    // port is reset so GPO numbering starts at 1 again, independent of the GPI count. For example,
    // 2 GPIs and 4 GPOs give GPO ports 1 to 4.
    port = 1;
    for (GpoConfig gpoConfig : this.gpoConfigGroup) {
      gpoConfig.setPulseDurationMs(0L);
      gpoConfig.setMode(GpoMode.Normal);
      gpoConfig.setPort(port++);
    }
    // </editor-fold>

    // <editor-fold desc="Auto Start/Stop">
    this.autoStartConfig.setMode(AutoStartMode.None);
    this.autoStopConfig.setMode(AutoStopMode.None);
    // </editor-fold>

    this.readerMode = ReaderMode.AutoSetDenseReader;
    this.searchMode = SearchMode.DualTarget;
    this.session = 2;
    this.tagPopulation = 32;

    // <editor-fold desc="More Settings">
    this.reportConfig.setIncludeAntennaPortNumber(false);
    // Every report flag is set to false explicitly, so these Boolean getters return false instead
    // of the null a fresh ReportConfig holds.
    this.reportConfig.setIncludeChannel(false);
    this.reportConfig.setIncludeFirstSeenTime(false);
    this.reportConfig.setIncludeLastSeenTime(false);
    this.reportConfig.setIncludePeakRssi(false);
    this.reportConfig.setIncludeSeenCount(false);
    this.reportConfig.setIncludePhaseAngle(false);
    this.reportConfig.setIncludeDopplerFrequency(false);
    this.reportConfig.setIncludeFastId(false);
    this.reportConfig.setIncludeGpsCoordinates(false);
    this.reportConfig.setIncludePcBits(false);
    this.reportConfig.setIncludeCrc(false);
    this.reportConfig.setReportMode(ReportMode.Individual);

    this.keepaliveConfig.setEnabled(false);
    this.keepaliveConfig.setLinkMonitorModeEnabled(false);

    this.lowDutyCycleSettings.setEnabled(false);
    this.filterSettings.setMode(TagFilterMode.None);
    this.filterSettings.getPrimaryFilter().setBitPointer(0L);
    this.filterSettings.getSecondaryFilter().setBitPointer(0L);

    primaryValues.clear();
    secondaryValues.clear();

    enabledFlag = false;
    // </editor-fold>

    // <editor-fold desc="XArray">
    xArrayConfig.setMode(XArrayMode.WideAreaMonitor);
    // The XArray defaults are written through xArrayConfig's placement and location sub-objects.
    // The casts are needed because an int literal does not narrow to a short parameter in a method
    // call.
    xArrayConfig.getPlacementConfig().setHeightCm((short) 400);
    xArrayConfig.getPlacementConfig().setFacilityXLocationCm(0);
    xArrayConfig.getPlacementConfig().setFacilityYLocationCm(0);
    xArrayConfig.getPlacementConfig().setOrientationDegrees((short) 0);
    xArrayConfig.getLocationConfig().setIsUpdateReportEnabled(true);
    xArrayConfig.getLocationConfig().setIsExitReportEnabled(true);
    xArrayConfig.getLocationConfig().setIsEntryReportEnabled(true);
    xArrayConfig.getLocationConfig().setIsDiagnosticReportEnabled(false);
    xArrayConfig.getLocationConfig().setComputeWindowSeconds((short) 10);
    xArrayConfig.getLocationConfig().setUpdateIntervalSeconds((short) 5);
    xArrayConfig.getLocationConfig().setTagAgeIntervalSeconds((short) 20);
    // </editor-fold>
  }

  public AutoStartConfig getAutoStartConfig() {
    return autoStartConfig;
  }

  public AutoStopConfig getAutoStopConfig() {
    return autoStopConfig;
  }

  public ReaderMode getReaderMode() {
    return readerMode;
  }

  public void setReaderMode(ReaderMode readerMode) {
    this.readerMode = readerMode;
  }

  public SearchMode getSearchMode() {
    return searchMode;
  }

  public void setSearchMode(SearchMode searchMode) {
    this.searchMode = searchMode;
  }

  public int getSession() {
    return session;
  }

  public void setSession(int session) {
    this.session = session;
  }

  public int getTagPopulation() {
    return tagPopulation;
  }

  public LowDutyCycleSettings getLowDutyCycleSettings() {
    return lowDutyCycleSettings;
  }

  public FilterSettings getFilterSettings() {
    return filterSettings;
  }

  public ReportConfig getReportConfig() {
    return reportConfig;
  }

  public AntennaConfigGroup getAntennaConfigGroup() {
    return antennaConfigGroup;
  }

  public GpiConfigGroup getGpiConfigGroup() {
    return gpiConfigGroup;
  }

  public GpoConfigGroup getGpoConfigGroup()
  {
    return gpoConfigGroup;
  }

  public KeepaliveConfig getKeepaliveConfig() {
    return keepaliveConfig;
  }

  public Boolean getEnabledFlag() {
    return enabledFlag;
  }

  public ArrayList<Double> getPrimaryValues() {
    return primaryValues;
  }

  public ArrayList<Double> getSecondaryValues() {
    return secondaryValues;
  }

  /**
   * The spatial config is not stored in Settings; it comes from xArrayConfig on each call, so it
   * reflects whatever that object holds.
   */
  public SpatialConfig getSpatialConfig() {
    return xArrayConfig.getSpatialConfig();
  }

  // <editor-fold desc="private">
  private void initDefaults() {
    autoStartConfig = new AutoStartConfig();
    autoStopConfig = new AutoStopConfig();

    lowDutyCycleSettings = new LowDutyCycleSettings();
    filterSettings = new FilterSettings();
    reportConfig = new ReportConfig();
    keepaliveConfig = new KeepaliveConfig();

    primaryValues = new ArrayList<Double>();
    secondaryValues = new ArrayList<Double>();

    xArrayConfig = new XArrayConfig();
  }
  // </editor-fold>
}
