package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Iterator;

/** This iterator is used for iterating over all the raters.
 * It will only iterate over the raters found in the user data
 * and skips empty ranges of user IDs.
 * Internally it functions by preloading the user IDs 1000 (ish) at
 * at a time and then clients retrieve the users out of the internal
 * cache.
 */
public class PrefAllRatersIterator implements Iterator {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	PrefDB m_db;
	boolean m_boolMoreRaters;

	PrefRowSet m_raters;
	int m_lCurrPos;

	int m_lMinID, m_lMaxID; // Range of IDs to consider for next SQL
	int m_lBumpCount; // How many IDs to consider for each selection
	String m_strSQL;

	/**
	 * Refills only after the buffered IDs are used up. A false m_boolMoreRaters is final.
	 */
	private void findNext() {
		if (!m_boolMoreRaters)
			return;

		// Flush the rows that have been found
		if (m_lCurrPos >= m_raters.getSize()) {
			if (initSQL()) {
				m_lCurrPos = 0;
				m_boolMoreRaters = (m_raters.getSize() > 0);
			} else {
				m_boolMoreRaters = false;
			}
		}
	}
	//*********************************************************************
	//	Method:	initSQL
	//
	//	This method selects the user IDs of the next range that
	//	contains any.  The first time that this is called it
	//	figures out the min and max user IDs from the db.
	//	Returns false when no more user IDs are found.
	//
	//*********************************************************************
	private boolean initSQL() {
		// Look up the ID range on the first call
		if (m_lMinID == -1 || m_lMaxID == -1) {

			Integer int_min =
				m_db.getMinFieldInt("user_data", "user_id");
			// An empty user table yields null here, which ends iteration at once.
			if (int_min == null)
				return false;
			m_lMinID = int_min.intValue();

			Integer int_max =
				m_db.getMaxFieldInt("user_data", "user_id");
			if (int_max == null)
				return false;
			m_lMaxID = int_max.intValue();

			m_strSQL =
				"select "
					+ m_db.getDBFieldName("user_id")
					+ " from "
					+ m_db.getDBTableName("user_data");
		}

		String strSQL;

		m_raters.clear();

		// Windows are half-open and m_lBumpCount wide. With min 1 and max 2500 they are [1,1001),
		// [1001,2001) and [2001,3001). Empty ones are skipped.
		while (m_lMinID <= m_lMaxID) {
			String strField = m_db.getDBFieldName("user_id");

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

			// A query failure stops iteration the same way exhausting the range does.
			if (!m_db.getFields(strSQL, m_raters)) {
				return false;
			}

			// Advancing here keeps the next call from rereading this window.
			m_lMinID += m_lBumpCount;

			if (m_raters.getSize() != 0)
				break;
		}

		return (m_raters.getSize() != 0);
	}

	public PrefAllRatersIterator(PrefDB conn) {
		m_db = conn;
		m_boolMoreRaters = true;
		m_lCurrPos = 0;

		// -1 defers the min and max lookup to the first initSQL call.
		m_lMinID = -1;
		m_lMaxID = -1;

		m_lBumpCount = 1000;

		m_raters = new PrefRowSet();

		// Loads the first non-empty window up front so hasNext is valid immediately.
		findNext();
	}
	/** Implement Iterator interface.
	 * @see Iterator#next()
	 */
	public Object next() {
		PrefRater ret = null;

		// Users that are not found or not loaded are skipped rather than returned.
		while (m_boolMoreRaters) {
			if (m_lCurrPos >= m_raters.getSize()) {
				findNext();
			}

			if (m_boolMoreRaters) {
				int user_id =
					m_raters.getRow(m_lCurrPos).getField(0).getIntValue();

				ret = PrefUser.findUser(m_db, user_id);

				if (ret != null && ret.isLoaded()) {
					++m_lCurrPos;
					return ret;
				}
				++m_lCurrPos;
			}
		}
		return ret;
	}

	/** Implement Iterator interface.
	 * @see Iterator#hasNext()
	 */
	public boolean hasNext() {
		if (m_lCurrPos >= m_raters.getSize()) {
			findNext();
		}
		return m_boolMoreRaters;
	}

	/** Implement Iterator interface
	 * @see Iterator#remove()
	 */
	public void remove() {
		/* not implemented */
	}

}
