package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.Iterator;

/**
 * Iterates entries not flagged deleted, of one type or any type (-1), for one item or for all
 * items. Each call to next builds a new PrefTransaction.
 */
public class PrefTrxSetIterator implements Iterator {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, "
			+ "5724-E76 and 5724-E77,"
			+ " (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US "
			+ "Government Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Sample Vendor.";

	int m_lItemPos = 0;

	int m_lDataPos = 0;

	int m_lItem;

	int m_lType;

	int m_lNumActivites;

	PrefTrxSet m_set;

	public PrefTrxSetIterator(PrefTrxSet set, int lItemID, int lType) {
		m_lItem = lItemID;
		m_lType = lType;
		m_lNumActivites = 0;
		m_set = set;

		if (m_lItem != -1) {
			m_lItemPos = m_set.findPos(m_lItem);
			if (m_lItemPos == -1) {
				// An unknown item id places the position past the end, so the count stays 0 and
				// hasNext is false.
				m_lItemPos = m_set.getNumItems() + 1;
			}
		}

		// If not looking for a specific item id, then start at the first
		// transaction item
		// that has a data entry.
		else if (m_lItemPos < m_set.getNumItems()) {
			// Skips leading items with no matching live entries.
			while (m_lItemPos < m_set.getNumItems()
					&& m_set.get(m_lItemPos).getSize(m_lType) == 0)
				m_lItemPos++;
		}

		if (m_lItemPos < m_set.getNumItems())
			m_lNumActivites = m_set.get(m_lItemPos).getSize(m_lType);
	}

	public Object next() {
		PrefTrxItem itemData = m_set.get(m_lItemPos);

		// Spin to next active data entry
		while (m_lDataPos < itemData.getAll()) {
			PrefTrxData data = itemData.get(m_lDataPos);
			if (!data.isDeleted()) {
				if (m_lType == -1 || data.getType() == m_lType) {
					break;
				}
			}
			m_lDataPos++;
		}

		PrefTrxData data = itemData.get(m_lDataPos++);
		// Remaining matches in the current item; hasNext depends only on this count.
		m_lNumActivites--;

		PrefTransaction trx = new PrefTransaction(data.getID(), itemData
				.getItemID(), data.getType(), data.getTimestamp(), data
				.getValue(), data.getAdjustedCount());

		// If no more activities in this item, loop until we find the next with
		// data
		if (m_lNumActivites <= 0 && m_lItem == -1) {
			// Across all items, move on to the next item with matches and restart its data
			// position. For a single item, iteration ends here.
			while ((m_lItemPos + 1) < m_set.getNumItems()
					&& m_lNumActivites <= 0) {
				m_lDataPos = 0;
				m_lNumActivites = m_set.get(++m_lItemPos).getSize(m_lType);
			}
		}
		return trx;
	}

	public boolean hasNext() {
		return (m_lNumActivites > 0);
	}

	/**
	 * Does nothing; entries cannot be removed through this iterator.
	 */
	public void remove() {
	}
}
