/*
 * Accepts a prediction whose item ID lies in the inclusive range from start to end, or outside
 * that range when NOT is set. Transactions and ratings fall through to the inherited ParseNode
 * methods, which return true.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class ItemsRangeFilter extends ParseFilterNode
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";	

	double m_dStart;
	double m_dEnd;

	public ItemsRangeFilter(double dStart, double dEnd, boolean NOT)
	{
		super(15, NOT);

		// range bounds are kept as doubles
		m_dStart = dStart;
		m_dEnd = dEnd;
	}

	public boolean acceptIPrediction(PrefIPrediction pFPrediction)
	{
		// For example, with a range of 10 to 20, items 10 and 20 pass and item 21 fails. If start
		// is greater than end, no item passes unless NOT is set.
		if (m_boolNOT)
			return !(pFPrediction.getItemID() >= m_dStart && pFPrediction.getItemID() <= m_dEnd);
		else
			return (pFPrediction.getItemID() >= m_dStart && pFPrediction.getItemID() <= m_dEnd);
	}
}
