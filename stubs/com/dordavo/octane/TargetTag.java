// Stand-in for the Octane SDK's TargetTag: the tag a tag operation sequence is aimed at (callers
// only create it).
package com.dordavo.octane;

public class TargetTag {
}
