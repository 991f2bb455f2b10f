package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Iterator;

/** This iterator works very similarly in function to the
 * PrefAllRatersIterator, with the difference being that this
 * iterator will iterate over the items that currently
 * have data in the db.  Item IDs are loaded range by range
 * and empty ranges are skipped.
 */
public class PrefAllItemsIterator implements Iterator {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	PrefDB m_db;
	boolean m_boolMoreItems;

	PrefRowSet m_items;
	int m_lCurrPos;

	int m_lMinID, m_lMaxID; // Range of IDs to consider for next SQL
	int m_lBumpCount; // How many IDs to consider for each selection
	String m_strSQL;

	/**
	 * Refills the buffer only once every loaded ID has been used. After m_boolMoreItems turns
	 * false, no further query is run.
	 */
	private void findNext() {
		if (!m_boolMoreItems)
			return;

		// Flush the rows that have been found
		if (m_lCurrPos >= m_items.getSize()) {
			if (initSQL()) {
				// A successful initSQL leaves a non-empty row set, so position 0 is the first ID
				// of the new window.
				m_lCurrPos = 0;
				m_boolMoreItems = (m_items.getSize() > 0);
			} else {
				m_boolMoreItems = false;
			}
		}
	}
	//*********************************************************************
	//	Method:	initSQL
	//
	//	This method selects the item IDs of the next range that
	//	contains any.  The first time that this is called it
	//	figures out the min and max item IDs from the db.
	//	Returns false when no more item IDs are found.
	//
	//*********************************************************************
	private boolean initSQL() {
		// Look up the ID range on the first call
		if (m_lMinID == -1 || m_lMaxID == -1) {

			// A null min or max means the table has no items, and iteration ends without a range
			// query.
			Integer int_min =
				m_db.getMinFieldInt("item_data", "item_id");
			if (int_min == null)
				return false;
			m_lMinID = int_min.intValue();

			Integer int_max =
				m_db.getMaxFieldInt("item_data", "item_id");
			if (int_max == null)
				return false;
			m_lMaxID = int_max.intValue();

			m_strSQL =
				"select "
					+ m_db.getDBFieldName("item_id")
					+ " from "
					+ m_db.getDBTableName("item_data");
		}

		String strSQL;

		m_items.clear();

		// Scans half-open windows of m_lBumpCount IDs. With min 1 and max 6000 the windows are
		// [1,2501), [2501,5001) and [5001,7501). Empty windows are skipped until one yields rows
		// or min passes max.
		while (m_lMinID <= m_lMaxID) {
			String strField = m_db.getDBFieldName("item_id");

			strSQL =
				m_strSQL
					+ " where "
					+ strField
					+ " >= "
					+ m_lMinID
					+ " and "
					+ strField
					+ " < "
					+ (m_lMinID + m_lBumpCount)
					+ " order by "
					+ strField;

			// A failed query ends the iteration just as running out of IDs does.
			if (!m_db.getFields(strSQL, m_items)) {
				return false;
			}

			// The window start advances before the emptiness check, so the next call resumes after
			// the window just read.
			m_lMinID += m_lBumpCount;

			if (m_items.getSize() != 0)
				break;
		}

		return (m_items.getSize() != 0);
	}

	public PrefAllItemsIterator(PrefDB conn) {
		m_db = conn;
		m_boolMoreItems = true;
		m_lCurrPos = 0;

		// -1 makes initSQL look up the ID range on its first call.
		m_lMinID = -1;
		m_lMaxID = -1;

		m_lBumpCount = 2500;

		m_items = new PrefRowSet();

		// Preloads the first non-empty window so hasNext answers correctly before the first next.
		findNext();
	}
	/** Implement iteration.
	 * @see Iterator#next()
	 */
	public Object next() {
		PrefItem item = null;

		// IDs whose item is not found or not loaded are skipped, and the loop moves on to the next
		// ID.
		while (m_boolMoreItems) {
			if (m_lCurrPos >= m_items.getSize())
				findNext();

			if (m_boolMoreItems) {
				int item_id =
					m_items.getRow(m_lCurrPos).getField(0).getIntValue();

				item = PrefItem.findItem(m_db, item_id);

				if (item != null && item.isLoaded()) {
					++m_lCurrPos;
					return item;
				}

				++m_lCurrPos;
			}
		}

		return item;
	}
	/** Implement iteration.
	 * @see Iterator#hasNext()
	 */
	public boolean hasNext() {
		if (m_lCurrPos >= m_items.getSize())
			findNext();

		return m_boolMoreItems;
	}

	/** Implement iteration.
	 * @see Iterator#remove()
	 */
	public void remove() {
		/* not implemented */
	}

}
