/*
 * Walks a PrefTrxSet's items by position and hands back each item id in the set's ascending order,
 * including items whose entries are all flagged deleted.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTrxItemSetIterator implements PrefTransactionItemIterator {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, "
			+ "5724-E76 and 5724-E77,"
			+ " (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US "
			+ "Government Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Sample Vendor.";

	int lPos = 0;

	PrefTrxSet m_set;

	public PrefTrxItemSetIterator(PrefTrxSet set) {
		m_set = set;
	}

	/**
	 * Reads, then advances the cursor; call it only after hasMoreElements returns true.
	 */
	public int nextElement() {
		return (m_set.get(lPos++).getItemID());
	}

	public boolean hasMoreElements() {
		return (lPos < m_set.getNumItems());
	}
}
