/*
 * Accepts a prediction, transaction or rating according to whether its item ID was registered
 * through add, with the result inverted when the NOT flag is set.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.IntBoolTable;

public class ItemFilter extends ParseFilterNode
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";	

	IntBoolTable m_items = new IntBoolTable();

	public ItemFilter(boolean NOT)
	{
		super(15, NOT);
	}

	public void add(int itemID)
	{
		m_items.put(itemID, true);
	}

	public boolean acceptIPrediction(PrefIPrediction pFPrediction)
	{
		// Membership in m_items alone decides the result, so no database lookup is needed.
		if (m_boolNOT)
			return !m_items.get(pFPrediction.getItemID());
		else
			return m_items.get(pFPrediction.getItemID());
	}

	public boolean acceptTransaction(PrefTransaction pTransaction)
	{
		boolean b = m_items.get(pTransaction.getItemID());

		return (m_boolNOT ? !b : b);
	}

	public boolean acceptRating(PrefRating pRating)
	{
		boolean b = m_items.get(pRating.getItemID());

		return (m_boolNOT ? !b : b);
	}
}
