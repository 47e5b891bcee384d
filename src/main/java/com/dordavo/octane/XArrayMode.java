/*
 * Deprecated mode list that maps each constant to a SpatialMode, with WideAreaMonitor becoming
 * Inventory. A static block fills both the forward map and a reverse map once at class load.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public enum XArrayMode {
  WideAreaMonitor,
  Location,
  Direction;

  private static Map<XArrayMode, SpatialMode> modeToSpatial =
      new HashMap<XArrayMode, SpatialMode>();
  private static Map<SpatialMode, XArrayMode> spatialToMode =
      new HashMap<SpatialMode, XArrayMode>();

  static

  {
    modeToSpatial.put(WideAreaMonitor, SpatialMode.Inventory);
    modeToSpatial.put(Location, SpatialMode.Location);
    modeToSpatial.put(Direction, SpatialMode.Direction);
    spatialToMode.put(SpatialMode.Inventory, WideAreaMonitor);
    spatialToMode.put(SpatialMode.Location, Location);
    spatialToMode.put(SpatialMode.Direction, Direction);
  }

  //~--- get methods ----------------------------------------------------------

  static SpatialMode toSpatialMode(XArrayMode mode) {
    SpatialMode spatialMode = modeToSpatial.get(mode);

    // A null mode finds no entry in the HashMap, so it converts to Inventory instead of null.
    return (spatialMode == null) ? SpatialMode.Inventory : spatialMode;
  }
}
