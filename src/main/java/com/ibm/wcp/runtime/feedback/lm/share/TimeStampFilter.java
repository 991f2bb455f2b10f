/*
 * Passes a transaction whose time stamp falls in a window that starts at the start time, or one
 * outside the window when the filter is negated.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class TimeStampFilter extends ParseFilterNode {
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
  "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  long m_tmStartDateTime;
  long m_tmEndDateTime;

  public TimeStampFilter(long begin, long end, boolean boolNOT) {
    super(20, boolNOT);
    m_tmStartDateTime = begin;
    m_tmEndDateTime = end;
  }

  public boolean acceptTransaction(PrefTransaction p) {
    long timeStamp = p.getTimeStamp();
    // The start is inclusive; with start 100 and end 0 the end is ignored, so every stamp of 100
    // or more passes.
    boolean contains = (timeStamp >= m_tmStartDateTime );
    // the end time only applies when it lies after the start time
    if(contains)
	 if (m_tmEndDateTime>m_tmStartDateTime)
		 contains = (timeStamp <= m_tmEndDateTime);
    return (m_boolNOT)? !contains : contains;
  }
}
