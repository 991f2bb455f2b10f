package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * This class is a filter on a prediction query. It returns items whose 
 * predicted value is within a specified range, or outside of it when
 * the NOT flag is set.
 */
public class PredictionRangeFilter extends ParseFilterNode {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	double m_dStart;
	double m_dEnd;
	
	public PredictionRangeFilter(double start, double end, boolean notFlag) {
		super(13, notFlag);
		m_dStart = start;
		m_dEnd = end;
	}

	 /** 
   * Return True if the passed predicted value is in the filter's range.
   */
	public boolean acceptIPrediction(PrefIPrediction prediction) {
		// Both bounds are inclusive. With start 2 and end 5, the values 2 and 5 pass, and under
		// NOT only values below 2 or above 5 pass. The NOT form also accepts NaN, since every
		// comparison with NaN is false.
		if (m_boolNOT)
			return !(prediction.getdValue() >= m_dStart)	|| !(prediction.getdValue() <= m_dEnd);
		else
			return prediction.getdValue() >= m_dStart	&& prediction.getdValue() <= m_dEnd;
	}
}
