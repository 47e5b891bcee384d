/*
 * Groups a spatial mode with placement, location and direction sub-configs. The constructor
 * creates the three sub-objects, while spatialMode stays null until set. The getters return the
 * held objects, so callers edit them in place.
 */
package com.dordavo.octane;

public class SpatialConfig {

  private SpatialMode spatialMode;
  private PlacementConfig placementConfig;
  private LocationConfig locationConfig;
  private DirectionConfig directionConfig;

  SpatialConfig() {
    this.placementConfig = new PlacementConfig();
    this.locationConfig = new LocationConfig();
    this.directionConfig = new DirectionConfig();
  }

  public SpatialMode getSpatialMode() {
    return spatialMode;
  }

  public void setSpatialMode(SpatialMode spatialMode) {
    this.spatialMode = spatialMode;
  }

  public PlacementConfig getPlacementConfig() {
    return placementConfig;
  }

  public LocationConfig getLocationConfig() {
    return locationConfig;
  }

  public DirectionConfig getDirectionConfig() {
    return directionConfig;
  }
}
