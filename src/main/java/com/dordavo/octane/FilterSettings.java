/*
 * Filter settings: a mode, None by default, plus primary and secondary tag filters created with
 * each instance.
 */
package com.dordavo.octane;

public class FilterSettings
{
	private TagFilterMode mode = TagFilterMode.None;

    private TagFilter primaryFilter = new TagFilter();

    private TagFilter secondaryFilter = new TagFilter();

    public TagFilterMode getMode()
    {
        return mode;
    }

    public void setMode(TagFilterMode value)
    {
        this.mode = value;
    }

    /**
     * Returns the held filter rather than a copy, so callers edit it in place.
     */
    public TagFilter getPrimaryFilter()
    {
        return primaryFilter;
    }

    public TagFilter getSecondaryFilter()
    {
        return secondaryFilter;
    }
}
