package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.HashMap;

/** This class is a base class for CustomID set holders.  It provides
 * functionality for manipulating sets of IDs by index or by string
 * equivalent.
 */
public abstract class PrefCustomIDSet {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	/**
	 * This class never creates m_idMap. It must be assigned before remove, updateCache or findID
	 * is called.
	 */
	HashMap m_idMap; // Hash of string to IDs
	/**
	 * Every access to m_idMap is made while holding m_mutex.
	 */
	Object m_mutex = new Object();
	ArrayList m_fieldTypes = new ArrayList(); // Field types of an ID
	PrefDB m_pDB; // Owning db handle
	char m_strDelimiter; // Default delimiter for this ID family.
	Object m_createMutex = new Object();

	public PrefCustomIDSet(PrefDB pDB) {
		m_pDB = pDB;
		m_strDelimiter = '\000';
	}
	/** Retrieve the parent DB instance of this object.
	 */
	public PrefDB getDB() {
		return m_pDB;
	}
	/** Retrieve the delimiter used to split strings into parts.
	 */
	public char getDefDelimtor() {
		return m_strDelimiter;
	}
	/** Retrieve a string representation of the custom ID.
	 */
	public abstract String getCustomID(int lID, char cDelimiter);

	/** Retrieve the int for a custom ID string.
	 */
	public abstract int getID(String strID, char cDelimiter, boolean bCreate);

	/** Retrieve the int for a custom ID string.  This call is the same as getID except
	 * it makes up a temporary ID.
	 */
	public abstract int getTempID(String strID, char cDelimiter, boolean bCreate);

	/** Inform the custom ID manager we are done with an ID.  Note that this call
	 * is intended to be used when a custom ID was retrieved via a call to getID.
	 * It will also be used by the PrefCustomID destroy method.
	 */
	public boolean remove(String strID) {
		// Removing a string that is not cached has no effect, and the result is always true.
		synchronized (m_mutex) {
			m_idMap.remove(strID);
		}
		return true;
	}
	/** Initialize this custom ID manager once the db is available.
	 */
	public abstract boolean onDBInit();
	/** Method updateCache adds this ID to the cache unless the string is
	 * already cached, and returns the ID cached for the string.
	 */
	public int updateCache(String strID, int iID) {
		// The lookup and insert run under one lock, so concurrent callers for one string all
		// receive the first ID stored. If "a" is cached as 5, updateCache("a", 9) returns 5.
		synchronized (m_mutex) {
			Integer pItem = (Integer) m_idMap.get(strID);

			if (pItem == null) {
				// New value, add it to the hash table
				m_idMap.put(strID, new Integer(iID));
			} else {
				iID = pItem.intValue();
			}
		}

		return iID;
	}
	/** Method findID is used to search the cache for the given string.
	 * Returns the cached ID if found, otherwise -1.
	 */
	public int findID(String strID) {
		synchronized (m_mutex) {
			Integer piID = (Integer) m_idMap.get(strID);
			// -1 signals not found, so a cached ID of -1 cannot be told apart from a miss.
			return (piID == null) ? -1 : piID.intValue();
		}
	}

	/** Replace the delimiter "from" with "to" in multi-field IDs.
	 */
	public String replaceDelimiter(String str, char to, char from) {

		// Only multi-field IDs are rewritten. A single-field ID is returned unchanged even if it
		// contains the from character. Note the argument order is to, then from.
		if (m_fieldTypes.size() > 1 && to != from)
			return str.replace(from, to);

		return (str);
	}
	/** Convert an existing PrefRow into a string, joining the string values
	* of its fields with the default delimiter.
	*/
	public String toString(PrefRow row) {
		// Field strings are joined with the default delimiter. Fields "12" and "ab" with ':' give
		// "12:ab", and a row with no fields gives "".
		String strID = "";

		for (int i = 0; i < row.getSize(); ++i) {

			PrefField pField = row.getField(i);

			if (i != 0)
				strID += m_strDelimiter;

			strID += pField.getStringValue();
		}

		return strID;
	}
	/**  Convert a string version of a ID's value into something that we
	 * can stick directly into the db.  The row passed in
	 * needs to have as many fields as there are field types.
	 * returns True iff the call converted all fields successfully.
	 */
	public boolean toVal(String strID, PrefRow row) {
		if (strID == null)
			strID = "";
		int iFields = 0;

		// A single field ID takes the whole string.

		if (m_fieldTypes.size() == 1 && !strID.equals("")) {
			row.getField(0).setValue(strID);
			++iFields;
		} else {
			String strTemp = strID;
			int indx;

			// Splits at most one part per field type. "a:b:c" with two fields fills "a" and "b"
			// and returns true. "a" or "a:" with two fields returns false.
			for (int i = 0; !strTemp.equals("") && i < m_fieldTypes.size(); ++i) {
				String strSubID;

				if ((indx = strTemp.indexOf(getDefDelimtor())) != -1) {
					strSubID = strTemp.substring(0, indx);
					strTemp = strTemp.substring(indx + 1, strTemp.length());
				} else {
					strSubID = strTemp;
					strTemp = "";
				}

				strSubID = strSubID.trim();

				// The row must hold at least as many fields as there are field types.
				row.getField(i).setValue(strSubID);
				++iFields;
			}
		}

		return (iFields == m_fieldTypes.size());
	}

}
