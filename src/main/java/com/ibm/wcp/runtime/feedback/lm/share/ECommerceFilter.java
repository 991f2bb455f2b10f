package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

/**
 * ECommerce filter processes transactions as follows<br>
 * <list>
 *		<item>includes only valid transactions.</item>
 *		<item>rolls up repeated transactions into a single transaction.</item>
 *		<item>sets the adjusted count from the value and adjusts it by transaction type.</item>
 *	</list>
 */
public class ECommerceFilter extends PrefTransactionFilter
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	public ECommerceFilter(String name, PrefDB prefDB)
	{
		super(name, prefDB);
	}

	public boolean reinit()
	{
		return true;
	}

	public PrefFilterInfo getInfo()
	{
		return new PrefFilterInfo(
			"eCommerceFilter",
			"LikeMinds eCommerce Transaction Filter",
			"1",
			"0",
			"SUBST_BUILD_LABEL");
	}

	/**
	 * Merges the transaction into an earlier one of the same item and activity
	 * if its type rolls up, otherwise adds it to the rater's transactions.
	 */
	public boolean processTransaction(
		Properties config,
		int scopeID,
		PrefRater rater,
		PrefTransaction trx	)
	{
		int            activityID;
		PrefTransactionTypeSet typeSet;
		typeSet = getDB().getTransactionSetMgr().getInfo(scopeID).getTypeSet();
		activityID = trx.getActivityID();
		// A transaction whose activity is not valid in the scope's type set is logged under
		// "Server" and dropped without being stored.
		if (!typeSet.isValid(activityID))
		{
			Logger logger = Logger.getLogger("Server");
			logger.error(
			MessageFormat.format(LMStrings.getText(LMStrings.IDS_ECOMMERCEFILTER_UNKNOWN_ACTIVITY),
								 new Object[] {getName(),
											   Integer.toString(activityID)}));
			return false;
		}

		// A c t i o n   implied by transactionType
		trx.setAdjustedCount(trx.getValue());
		PrefTransactionType              type;
		type = typeSet.getType(activityID);
		PrefTransactionSet transactions = rater.getTransactions(scopeID);
		Iterator       recent;
		int            itemID  = trx.getItemID();
		recent = transactions.getIterator(itemID, activityID);
		PrefTransaction rc;
		// A rollup needs both an earlier transaction with the same item and activity and a type
		// that rolls up. Otherwise the count is adjusted by type and the transaction is stored as
		// a new entry.
		if (recent.hasNext() && type.rollup())
		{
			rc = (PrefTransaction)recent.next();

			//set the values on rc
			rc.merge(trx, type);
			// Any matches after the first are folded into rc and removed, leaving one transaction
			// per item and activity. update runs last so it stores the summed totals.
			if (recent.hasNext())
				cleanup(transactions, recent, rc, type);
			transactions.update(rc);
		}
		else
		{
			typeSet.adjustCount(trx);

			transactions.add(trx);
		}

		return false;
	} // processTransaction

	/*
	 * Ratings are ignored by this filter.
	 */
	public boolean processRating(
		Properties config,
		int scopeID,
		PrefRater rater,
		PrefRating rating)
	{
		return false;
	}

	void cleanup(
		PrefTransactionSet	transactions,
		Iterator			recent,
		PrefTransaction		rc,
		PrefTransactionType	type	)
	{
		// Totals start from rc's merged values. Each removed duplicate adds its raw value to value
		// and its decayed value to the adjusted count. For example, rc value 2 with duplicates of
		// 3 and 1 gives value 6.
		double adjustedCount = rc.getAdjustedCount();
		double value = rc.getValue();
		PrefTransaction transaction = null;
		while (recent.hasNext())
		{
			transaction = (PrefTransaction)recent.next();
			transactions.remove(transaction);

			adjustedCount += type.decayValue(transaction.getValue(), transaction.getTimeStamp());
			value += transaction.getValue();
		}
		rc.setAdjustedCount(adjustedCount);
		rc.setValue(value);
	}
}
