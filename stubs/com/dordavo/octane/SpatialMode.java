// Stand-in for the Octane SDK's spatial mode of an xArray / xSpan reader.
package com.dordavo.octane;

public enum SpatialMode {
    Inventory,
    Location,
    Direction
}
