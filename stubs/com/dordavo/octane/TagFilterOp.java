// Stand-in for the Octane SDK's TagFilterOp: whether a tag filter keeps the tags that match its
// mask or those that do not.
package com.dordavo.octane;

public enum TagFilterOp {
    Match,
    NotMatch
}
