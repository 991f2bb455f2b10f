/*
 * Accepts predictions whose confidence lies in the closed range from start to end, so with a range
 * of 0.5 to 0.8 a confidence of exactly 0.8 passes; the NOT flag inverts the result.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class ConfidenceRangeFilter extends ParseFilterNode 
{
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + 
  "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " + 
  "US Government Users Restricted Rights - Use, duplication or disclosure " + 
  "restricted by GSA ADP Schedule Contract with Example Corp.";
  
 	double	m_dStart;
	double	m_dEnd;
	
	public ConfidenceRangeFilter(double dStart, double dEnd, boolean boolNOT)
		{
		super(14, boolNOT);
		m_dStart = dStart;
		m_dEnd = dEnd;
		}
		

	public boolean acceptIPrediction(PrefIPrediction xact) {
		if (m_boolNOT) { return ! (xact.getConfidence() >= m_dStart && xact.getConfidence() <= m_dEnd); }
		return xact.getConfidence() >= m_dStart && xact.getConfidence() <= m_dEnd;
	}

}
