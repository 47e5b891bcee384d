/*
 * Deprecated wrapper that keeps one SpatialConfig and forwards to it. setMode converts the mode
 * through XArrayMode, and both public getters return that SpatialConfig's own placement and
 * location configs.
 */
package com.dordavo.octane;

@Deprecated
public class XArrayConfig {
  private SpatialConfig spatialConfig;

  //~--- constructors ---------------------------------------------------------

  @Deprecated
  public XArrayConfig() {
    spatialConfig = new SpatialConfig();
  }

  SpatialConfig getSpatialConfig() {
    return spatialConfig;
  }

  public void setMode(XArrayMode mode) {
    spatialConfig.setSpatialMode(XArrayMode.toSpatialMode(mode));
  }

  public PlacementConfig getPlacementConfig() {
    return spatialConfig.getPlacementConfig();
  }

  public LocationConfig getLocationConfig() {
    return spatialConfig.getLocationConfig();
  }
}
