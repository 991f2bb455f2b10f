/*
 * Groups one rater's transaction entries for a single item id as a list of PrefTrxData. Entries
 * are added with dirty and loaded flags and deleted by setting a flag. They are physically dropped
 * only by index through removeAt. Counts by type skip flagged entries, while getAll and get still
 * see them.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

public class PrefTrxItem {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, "
			+ "5724-E76 and 5724-E77,"
			+ " (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US "
			+ "Government Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * Item id that PrefTrxSet uses to keep its items sorted; the no-argument constructor sets it
	 * to -1.
	 */
	int m_lItemID;

	ArrayList m_data = new ArrayList();

	PrefTrxItem() {
		m_lItemID = -1;
	}

	PrefTrxItem(int lItemID) {
		m_lItemID = lItemID;
	}

	public int getItemID() {
		return m_lItemID;
	}

	public void add(int lID, int lType, long lTimestamp, double dValue,
			double dAdjustedCount, boolean bSetDirty) {
		add(lID, lType, lTimestamp, dValue, dAdjustedCount, bSetDirty, false);
	}

	/**
	 * New entries default to dirty and not loaded, so a later commit inserts them; onLoad instead
	 * passes dirty false and loaded true.
	 */
	public void add(int lID, int lType, long lTimestamp, double dValue,
			double dAdjustedCount) {
		add(lID, lType, lTimestamp, dValue, dAdjustedCount, true);
	}

	public void add(int lID, int lType, long lTimestamp, double dValue,
			double dAdjustedCount, boolean bSetDirty, boolean bSetLoaded) {
		PrefTrxData data = new PrefTrxData();
		m_data.add(data);

		data.set(lID, lType, lTimestamp, dValue, dAdjustedCount);

		// Set dirty
		if (bSetDirty)
			data.setDirty();

		// Set loaded
		if (bSetLoaded)
			data.setLoaded();
	}

	public boolean removeAt(int index) {
		boolean bRemoved = false;
		if (index < m_data.size()) {
			m_data.remove(index);
			bRemoved = true;
		}
		return bRemoved;
	}

	/**
	 * Only flags matching entries as deleted, with -1 matching every type; the list keeps its
	 * size, and the result is true whether or not anything matched.
	 */
	public boolean removeType(int lType) {
		boolean bRemoved = true;
		for (int i = m_data.size() - 1; i >= 0; i--) {
			PrefTrxData data = (PrefTrxData) m_data.get(i);
			if (lType == -1)
				data.setDeleted();
			else {
				if (lType == data.getType())
					data.setDeleted();
			}
		}
		return bRemoved;
	}

	public boolean removeType() {
		return removeType(-1);
	}

	public boolean removeTransaction(int lId) {
		boolean bRemoved = false;
		for (int i = 0; i < m_data.size(); i++) {
			PrefTrxData data = (PrefTrxData) m_data.get(i);
			if (data.getID() == lId) {
				data.setDeleted();
				bRemoved = true;
				break;
			}
		}
		return bRemoved;
	}

	/**
	 * Counts entries not flagged deleted; -1 counts all types.
	 */
	public int getSize(int lType) {
		int lSize = 0;
		for (int i = 0; i < m_data.size(); i++) {
			PrefTrxData data = (PrefTrxData) m_data.get(i);
			if (!data.isDeleted()) {
				if (lType == -1 || lType == data.getType())
					lSize++;
			}
		}
		return lSize;
	}

	public int getAll() {
		return m_data.size();
	}

	public PrefTrxData get(int index) {
		return (PrefTrxData) m_data.get(index);
	}
}
