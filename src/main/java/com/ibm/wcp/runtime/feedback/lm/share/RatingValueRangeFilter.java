/*
 * Passes a rating when its numeric value lies in a closed range, or when it lies outside that
 * range and the filter is negated.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class RatingValueRangeFilter extends ParseFilterNode {
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
  "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  double m_dBegin;
  double m_dEnd;

  public RatingValueRangeFilter(double begin, double end, boolean boolNOT) {
    super(22, boolNOT);
    m_dBegin = begin;
    m_dEnd = end;
  }

  public boolean acceptRating(PrefRating r)
  {
    double val = r.getValue().getDoubleValue();
    // Both ends are inclusive, so with begin 1 and end 5 a value of 5 passes; if begin is greater
    // than end, no value lies inside.
    boolean contains = (val >=m_dBegin && val <= m_dEnd);
    return (m_boolNOT)? !contains : contains;
  }
}
