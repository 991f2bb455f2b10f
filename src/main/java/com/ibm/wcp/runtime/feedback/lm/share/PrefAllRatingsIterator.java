package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/** This iterator can be used for iterating over all the ratings
 * of a particular set, either ordered by user or by item.
 */
public class PrefAllRatingsIterator implements Iterator {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	PrefDB m_db;
	int m_lRatingSetID;
	boolean m_boolSortByItem;
	boolean m_boolMoreRatings;

	PrefRowSet m_ratings = new PrefRowSet();
	int m_lCurrPos;

	int m_lMinID, m_lMaxID; // Range of IDs to consider for next SQL
	int m_lBumpCount; // How many IDs to consider for each selection
	String m_strSQL;

	private void findNext() {
		if (!m_boolMoreRatings)
			return;

		// Flush the rows that have been found
		if (m_lCurrPos >= m_ratings.getSize()) {
			if (initSQL()) {
				m_lCurrPos = 0;
				m_boolMoreRatings = (m_ratings.getSize() > 0);
			} else {
				m_boolMoreRatings = false;
			}
		}
	}
	//*********************************************************************
	//	Method:	initSQL
	//
	//	This method selects the ratings of the next range of IDs
	//	that contains any.  The first time that this is called it
	//	figures out the min and max item or user IDs from the db.
	//	Returns false when no more ratings are found.
	//
	//*********************************************************************
	private boolean initSQL() {
		// The rating set info supplies the SQL template, the table and the field names used below.
		PrefRatingSetInfo info =
			m_db.getRatingSetMgr().getInfo(m_lRatingSetID);

		// Get the sql to retrieve this info
		if (m_boolSortByItem) {
			// A null template for this set is logged with the set ID and ends iteration.
			m_strSQL = info.getData(43);
			if (m_strSQL == null) {
				Object[] args = new Object[] {Integer.toString(m_lRatingSetID)};
				Logger.getLogger("Server").error(				
				MessageFormat.format(
				LMStrings.getText(LMStrings.IDS_ALLRATINGSITERATOR_INVALID_RATING_SET), args));
				return false;
			}
			// The window width is reset on every call from the sort order: one item per query, or
			// 20 users per query.
			m_lBumpCount = 1; // Consider one item at a time
		} else {
			m_strSQL = info.getData(40);
			if (m_strSQL == null) {
				Object[] args = new Object[] {Integer.toString(m_lRatingSetID)};
				Logger.getLogger("Server").error(				
				MessageFormat.format(
				LMStrings.getText(LMStrings.IDS_ALLRATINGSITERATOR_INVALID_RATING_SET), args));
				return false;
			}
			m_lBumpCount = 20; // Consider more users at a time.
		}

		// Look up the ID range on the first call
		if (m_lMinID == -1 || m_lMaxID == -1) {
			// The min and max are taken over the column matching the sort order, so the windows
			// walk item IDs or user IDs accordingly.
			String strField =
				(m_boolSortByItem
					? m_db.getDBFieldName(
						info.getFieldName("item_id"))
				  : m_db.getDBFieldName(
						info.getFieldName("user_id")));

			Integer int_min =
				m_db.getMinFieldInt(
					m_db.getDBTableName(
						info.getTableName()),
					strField);
			if (int_min == null)
				return false;
			m_lMinID = int_min.intValue();

			Integer int_max =
				m_db.getMaxFieldInt(
					m_db.getDBTableName(
						info.getTableName()),
					strField);
			if (int_max == null)
				return false;
			m_lMaxID = int_max.intValue();
		}

		m_ratings.clear();

		while (m_lMinID <= m_lMaxID) {
			String sql;

			// The template carries "%ld" placeholders. With width 1 only the ID is substituted.
			// Otherwise substitution runs twice, first with the window start and then with start
			// plus width, so min 40 gives 40 and then 60.
			if (m_lBumpCount == 1)
				sql = PrefUtil.str_subst(m_strSQL, "%ld", Integer.toString(m_lMinID));
			else 
				sql = PrefUtil.str_subst(
					PrefUtil.str_subst(m_strSQL, "%ld", Integer.toString(m_lMinID)),
					"%ld",
					Integer.toString(m_lMinID + m_lBumpCount));

			// A query failure ends iteration.
			if (!m_db.getFields(sql, m_ratings))
				return false;

			// The start moves past the window just read before the emptiness check.
			m_lMinID += m_lBumpCount;

			// Ratings read for a single ID are sorted on the first column
			if (m_lBumpCount == 1) {
				if (m_boolSortByItem) {
					if (m_ratings.getSize() != 0)
						m_ratings.sort(0);
				} else {
					if (m_ratings.getSize() != 0)
						m_ratings.sort(0);
				}
			}

			if (m_ratings.getSize() != 0)
				break;
		}

		return (m_ratings.getSize() != 0);
	}

	public PrefAllRatingsIterator(
		PrefDB conn,
		boolean boolSortByItem,
		int lRatingSetID) {
		m_db = conn;
		m_lRatingSetID = lRatingSetID;
		m_boolSortByItem = boolSortByItem;
		m_boolMoreRatings = true;
		m_lCurrPos = 0;

		m_lMinID = -1;
		m_lMaxID = -1;

		// Placeholder only. initSQL sets the real width from the sort order.
		m_lBumpCount = 1;

		findNext();
	}
	/** Implement Iterator interface.
	 * @see Iterator#next()
	 */
	public Object next() {
		PrefRating ret = null;

		// Each rating is built straight from the buffered row with no further lookup. Once the
		// rows run out, null is returned.
		if (m_lCurrPos >= m_ratings.getSize())
			findNext();

		if (m_boolMoreRatings) {
			ret = new PrefRating(m_db);

			ret.setSetID(m_lRatingSetID);
			// Column 0 is the user ID and column 1 is the item ID. The remaining columns form the
			// value.
			ret.setUserID(m_ratings.getRow(m_lCurrPos).getField(0).getIntValue());
			ret.setItemID(m_ratings.getRow(m_lCurrPos).getField(1).getIntValue());
			// Exactly one value column is stored as that field. Any other count is wrapped as a
			// list, so a 5-column row gives a list of 3 fields.
			if (m_ratings.getRow(m_lCurrPos).getSize() - 2 == 1) {
				ret.setValue(m_ratings.getRow(m_lCurrPos).getField(2));
			} else {
				ArrayList list = new ArrayList();
				for (int i = 0; i < m_ratings.getRow(m_lCurrPos).getSize() - 2; ++i)
					list.add(m_ratings.getRow(m_lCurrPos).getField(i + 2));

				ret.setValue(new PrefField(list));
			}
			// The rating mirrors the row just read, so it is marked clean and loaded.
			ret.setClean();
			ret.setLoaded();

			++m_lCurrPos;
		}

		return ret;
	}
	/** Implement Iterator interface.
	 * @see Iterator#hasNext()
	 */
	public boolean hasNext() {
		if (m_lCurrPos >= m_ratings.getSize())
			findNext();

		return m_boolMoreRatings;
	}
	/** Implement Iterator interface.
	 * @see Iterator#remove()
	 */
	public void remove() {
		/* Not implemented */
	}

}
