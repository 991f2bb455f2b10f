/*
 * Hands every transaction and rating straight to the rater for the given scope, without validating
 * or merging anything. Transactions are appended to the rater's transaction set, and ratings are
 * added by item ID and value. Both handlers always return false.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Properties;

/**
 * Pass transactions and ratings to the rater without transformation.
 */
public class DefTrxFilter extends PrefTransactionFilter
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	public DefTrxFilter(String name, PrefDB prefDB)
	{
		super(name, prefDB);
	}

	public boolean reinit()
	{
		// The filter keeps no configuration of its own, so reinitialising always succeeds.
		return true;
	}

	public PrefFilterInfo getInfo()
	{
		return new PrefFilterInfo(
			"genericFilter",
			"LikeMinds Generic Transaction Filter",
			"1",
			"0",
			"SUBST_BUILD_LABEL");
	}

	public boolean processTransaction(
		Properties config,
		int scopeID,
		PrefRater rater,
		PrefTransaction t)
	{
		PrefTransactionSet transactions = rater.getTransactions(scopeID);
		transactions.add(t);
		return false;
	} // processTransaction

	public boolean processRating(
		Properties config,
		int scopeID,
		PrefRater rater,
		PrefRating rating)
	{
		rater.addRating(rating.getItemID(), rating.getValue(), 0, scopeID);

		return false;
	} // processRating
}
