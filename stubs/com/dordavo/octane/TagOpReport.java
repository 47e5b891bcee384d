// Stand-in for the Octane SDK's TagOpReport: the tag operation results of one RO_ACCESS_REPORT.
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class TagOpReport {
    private final List<TagOpResult> results = new ArrayList<TagOpResult>();

    public void addResult(TagOpResult result) {
        results.add(result);
    }

    public List<TagOpResult> getResults() {
        return results;
    }
}
