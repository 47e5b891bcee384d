/*
 * Holds one direction report for a tag: the tag, first-seen and last-read times and sectors, the
 * report type and the population status. The constructor and setters are package-private, so only
 * package code can build or fill a report. Outside callers can read the tag and the sectors, and
 * can use toString for a readable dump.
 */
package com.dordavo.octane;

public class DirectionReport
{
    /**
     * Object fields start as null and the sectors start at 0 until package code sets them.
     */
    private TagData tag=null;
    private DordavoTimestamp firstSeenTime=null;
    private DordavoTimestamp lastReadTime=null;
    private short firstSeenSector=0;
    private short lastReadSector=0;
    private DirectionReportType reportType=null;
    private DirectionTagPopulationStatus tagPopulationStatus=null;

    DirectionReport()
    {
    }

    public TagData getTag()
    {
        return tag;
    }

    void setTag(TagData tag)
    {
        this.tag = tag;
    }

    void setFirstSeenTime(DordavoTimestamp firstSeenTime)
    {
        this.firstSeenTime = firstSeenTime;
    }

    void setLastReadTime(DordavoTimestamp lastReadTime)
    {
        this.lastReadTime = lastReadTime;
    }

    public short getFirstSeenSector()
    {
        return firstSeenSector;
    }

    void setFirstSeenSector(short firstSeenSector)
    {
        this.firstSeenSector = firstSeenSector;
    }

    public short getLastReadSector()
    {
        return lastReadSector;
    }

    void setLastReadSector(short lastReadSector)
    {
        this.lastReadSector = lastReadSector;
    }

    void setReportType(DirectionReportType reportType)
    {
        this.reportType = reportType;
    }

    void setTagPopulationStatus(DirectionTagPopulationStatus tagPopulationStatus)
    {
        this.tagPopulationStatus = tagPopulationStatus;
    }

    /**
     * Builds one labelled line per field and prints "NULL" for absent objects; sectors print as
     * numbers, so an unset sector shows 0.
     */
    public String toString()
    {
        // Uses the platform's line separator after every line, including the last one.
        String line_separator = System.getProperty("line.separator");
        // 300 is only the initial capacity; the builder grows if the text is longer.
        StringBuilder ret = new StringBuilder(300)
           .append("DIRECTION REPORT:").append(line_separator)
           .append("--------------------------------------------------").append(line_separator)
           .append("epc: ").append(tag == null ? "NULL" : tag.toString()).append(line_separator)
           .append("firstSeenTime: ").append(firstSeenTime == null ? "NULL" : firstSeenTime.getTimestamp().toString()).append(line_separator)
           .append("lastReadTime: ").append(lastReadTime == null ? "NULL" : lastReadTime.getTimestamp().toString()).append(line_separator)
           .append("firstSeenSector: ").append(firstSeenSector).append(line_separator)
           .append("lastReadSector: ").append(lastReadSector).append(line_separator)
           .append("reportType: ").append(reportType == null ? "NULL" : reportType.toString()).append(line_separator)
           .append("tagPopulationStatus: ").append(tagPopulationStatus == null ? "NULL" : tagPopulationStatus.toString()).append(line_separator);
        return ret.toString();
    }
}
