package com.dordavo.octane;

/**
 * TagReportListener is a callback interface to an {@link DordavoReader}.
 * This interface is implemented by the user to receive tag reports.
 *
 * @see DordavoReader
 */
public interface TagReportListener {
  /**
   * Implement this method to receive tag reports for an {@link DordavoReader}
   * object.
   *
   * @param reader   Originator of tag report.
   * @param tagReport The {@link TagReport} result received.
   */
  void onTagReported(DordavoReader reader, TagReport tagReport);

}
