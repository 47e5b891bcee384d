// Stand-in for the Octane SDK's tag report: the tags of one RO_ACCESS_REPORT.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class TagReport {
    private final List<Tag> tags = new ArrayList<Tag>();

    public void addTag(Tag tag) {
        tags.add(tag);
    }

    public List<Tag> getTags() {
        return tags;
    }
}
