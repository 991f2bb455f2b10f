package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * A rater with a per-user cache of field values and a lazily loaded genre selector. Temporary
 * users never read or write database-backed fields.
 */
public class PrefUser extends PrefRater {

	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp. - All Rights reserved.";

	public static final int MAX_USERNAME_LENGTH = 65;
	public static final int MAX_PASSWORD_LENGTH = 65;
	public static final int MAX_SK_LENGTH = 65;
	public static final int MAX_EMAIL_LENGTH = 65;
	public static final int MAX_USER_FLAGS_LENGTH = 65;
	public static final int MAX_COL_LENGTH = 65;

	String m_pstrName;
	PrefCustomID m_pCustomID;

	public PrefGenreSelector m_pPrefGenreSelector;

	/**
	 * Handles "table.column" names. Genre and category include/exclude names return the selector's
	 * genre IDs as a list of PrefField. Any other name reads that column for this user from the
	 * named table.
	 */
	private boolean getForeignField(String columnName, PrefField field) {
		if (isTemporary()) {
			return false;
		}
		boolean result = true;
		if ( columnName.equalsIgnoreCase("user.genre_exclude") || columnName.equalsIgnoreCase("user.category_exclude") ) {
			PrefGenreSelector selector = getGenreSelector();
			ArrayList array = new ArrayList();
			array.ensureCapacity(selector.getExcludeSet().getSize());
			PrefGenreSetIterator it =
				selector.getExcludeSet().getGenres();
			while (it.hasMoreElements()) {
				PrefGenre genre = it.nextElement();
				PrefField prefField = new PrefField();
				prefField.setValue(genre.getGenreID());
				array.add(prefField);
			}
			field.setValue(array);
		} else if (columnName.equalsIgnoreCase("user.genre_include")  || columnName.equalsIgnoreCase("user.category_include")) {
			PrefGenreSelector selector = getGenreSelector();
			ArrayList array = new ArrayList();
			array.ensureCapacity(selector.getIncludeSet().getSize());
			PrefGenreSetIterator it =
				selector.getIncludeSet().getGenres();
			while (it.hasMoreElements()) {
				PrefGenre genre = it.nextElement();
				PrefField prefField = new PrefField();
				prefField.setValue(genre.getGenreID());
				array.add(prefField);
			}
			field.setValue(array);
		} else {
			PrefRowSet prs = new PrefRowSet();
			String tableName =
				getDB().getDBTableName(
					columnName.substring(0, columnName.indexOf('.')));
			String fieldName =
				getDB().getDBFieldName(
					columnName.substring(
						columnName.indexOf('.') + 1,
						columnName.length()));
			boolean userTable =
				tableName.equalsIgnoreCase(
					getDB().getDBTableName("user_data"));
			// a trailing "[n]" selects the number of rows to read, 0 meaning all
			int idx = fieldName.lastIndexOf('[');
			int nRows = 1;
			boolean bracketFound = false;
			if (idx != -1) {
				String firstrow =
					fieldName.substring(idx + 1, fieldName.endsWith("]") ? fieldName.length() - 1 : fieldName.length());
				fieldName = fieldName.substring(0, idx);
				// A suffix that is not a number throws NumberFormatException out of this method.
				nRows = Integer.parseInt(firstrow);
				if (nRows == 0)
					nRows = -1;
				bracketFound = true;
			}

			String condition[] = new String[1];
			condition[0] =
				getDB().getDBFieldName("user_id") + " = " + getID();

			String fieldNames[] = new String[1];
			fieldNames[0] = fieldName;
			result =
				getDB().getFields(
					tableName,
					condition[0],
					fieldNames,
					1,
					prs,
					nRows);
			if (result) {
				// Bracketed reads from tables other than user_data return a list of every row. An
				// empty result becomes "" even without a bracket. Otherwise only the first row's
				// value is used.
				if ((userTable == false && bracketFound == true) || prs.getSize() == 0) {
					if (prs.getSize() != 0) {
						ArrayList al = new ArrayList();
						int end =
							(nRows == -1) 
							? prs.getSize()
								: nRows;
						for(int rowIndex = 0; rowIndex < prs.getSize(); ++rowIndex) {
							al.add(prs.getRow(rowIndex).getField(0));
						}
						field.setValue(al);
					} else {
						field.setValue("");
					}
				} else {
					field.setValue(prs.getRow(0).getField(0));
				}
			}
		}
		return result;
	}

	/**
	 * True when index has a value in this user's m_customFields.
	 */
	private boolean isFieldCached(String index) {
		boolean result = true;
		synchronized (m_mutex) {
			result = m_customFields.get(index) != null;
		}
		return result;
	}

	/**
	 * Process-wide and guarded by g_fldKeyMutex.
	 */
	static Object g_fldKeyMutex = new Object();
	static HashMap m_customKeyMap = new HashMap();

	/**
	 * Records every custom field key ever used, across all users, and returns s unchanged. The
	 * stored value is only a marker.
	 */
	private String getCustomKey(String s) {
		synchronized (g_fldKeyMutex) {
			if (m_customKeyMap.get(s) != null) {
				return s;
			}
			PrefField bv = new PrefField();
			bv.setValue((long) 1);
			m_customKeyMap.put(s, bv);
			return s;
		}
	}



	/**
	 * Copies the cached value into field under m_mutex; returns false when nothing is cached.
	 */
	private boolean getCustomField(String index, PrefField field) {
		synchronized (m_mutex) {
			PrefField value = (PrefField) m_customFields.get(index);
			if (value == null) {
				return false;
			}

			field.setValue(value);
		}
		return true;
	}

	/**
	 * Names containing '.' are "table.column" names and go through getForeignField.
	 */
	private boolean isForeignField(String fieldName) {
		return (fieldName.indexOf('.') != -1);
	}

	/**
	 * Keyed by the index string exactly as given, so cache lookups are case-sensitive, while the
	 * built-in names are compared ignoring case.
	 */
	HashMap m_customFields = new HashMap();

	/**
	 * IDs of 1 or more are loaded from the database. Smaller IDs mark the user temporary only when
	 * the user manager recognises them as temporary IDs.
	 */
	public PrefUser(PrefDB db, int siteID) {
		super(db, siteID);
		init();
		boolean dbLoaded = true;

		if (siteID >= 1) {
			dbLoaded = db.getUserByNameOrID("", siteID, this);
		} else {
			// Temporary user.
			if (db.getUserMgr().isTempUserID(siteID)) {
				setTemporary();
				setLoadTime(System.currentTimeMillis());
			}
		}
	}

	public static PrefUser findUser(PrefDB db, int id) {
		return findUser(db, id, false);
	}

	/**
	 * Static helper to look up a user by ID
	 *
	 * @param		 db reference to the PrefDB object
	 * @param		 id a userID to look for
	 * @param		 findCachedOnly flag.
	 * @return		PrefUser		the PrefUser object
	 */
	public static PrefUser findUser(
		PrefDB db,
		int id,
		boolean findCachedOnly) {
		return db.getPrefUser(id, findCachedOnly);
	}

	/**
	 * Static helper to look up a user by name
	 *
	 * @param		 db reference to the PrefDB object
	 * @param		 name a user name to look for
	 * @return		PrefUser		the PrefUser object
	 */
	public static PrefUser findUser(PrefDB db, String name) {
		return findUser(db, name, false);
	}

	/**
	 * Static helper to look up a user by name
	 *
	 * @param		 db reference to the PrefDB object
	 * @param		 userName a user name to look for
	 * @param		 findCachedOnly flag.
	 * @return		PrefUser		the PrefUser object
	 */
	public static PrefUser findUser(
		PrefDB db,
		String userName,
		boolean findCachedOnly) {
		PrefUser userByName = null;
		PrefRater rater = (PrefRater) db.getUserMgr().getUserCache().find(userName, findCachedOnly);
		userByName = (PrefUser)rater;
		return userByName;
	}

	/** This constructor gets a name string
	 * @param name
	 */
	public PrefUser(PrefDB db, String name) {
		super(db);
		init();
		boolean dbLoaded = db.getUserByNameOrID(name, 0, this);
		if (!dbLoaded) {
			setName(name);
		}
	}

	public PrefUser(PrefDB db) {
		super(db);
		init();
	}

	public void init() {
		m_pstrName = null;
		m_pCustomID = null;
		m_pPrefGenreSelector = null;
	}

	public String getName() {
		if (m_pstrName != null) {
			return m_pstrName;
		} else {
			return "";
		}
	}

	/**
	 * return the user's custom ID.
	 *
	 * @return		the user's custom ID
	 */
	public PrefCustomID getCustomID() {
		return m_pCustomID;
	}

	public void setCustomID(PrefCustomID customID) {
		synchronized (m_mutex) {
			m_pCustomID = customID;
		}
	}

	/**
	 * Return the user's password.
	 *
	 * @return		 the user's password
	 */
	public String getPassword() {
		PrefField field = new PrefField();
		getField("Password", field);
		return field.getStringValue();
	}

	/**
	 * Registers the key process-wide, then caches the value for this user. Always returns true.
	 */
	public boolean setCustomField(String index, PrefField field)	{
		String key = getCustomKey(index);
		synchronized (m_mutex) {
			m_customFields.put(key, new PrefField(field));
		}
		return true;
	}

	/**
	 * Looks in user_data first, then in user_data_update.
	 */
	public boolean getFieldDescriptor(
		String arg,
		PrefFieldDescriptor descriptor)	{
		boolean result = false;
		if (getDB() != null) {
			result =
				getDB().getFieldDescriptor("user_data", arg, descriptor);
			if (result == false) {
				result =
					getDB().getFieldDescriptor(
						"user_data_update",
						arg, descriptor);
			} else {
				return true;
			}
		}
		return result;
	}

	/**
	 * Built-in names have fixed codes; other names come from the user_data descriptors. A result
	 * still at 1111 triggers one more lookup through getFieldDescriptor.
	 */
	public int getFieldType(String index) {
		// java.sql.Types codes: 1111 other, 4 integer, 1 char, 2003 array
		int fieldType = 1111;
		if ((index.equalsIgnoreCase("Num_item") )
			|| (index.equalsIgnoreCase("User_id") )) {
			fieldType = 4;
		} else if (index.equalsIgnoreCase("Name") ) {
			fieldType = 1;
		} else if (
			index.equalsIgnoreCase("user.genre_exclude") 
				|| index.equalsIgnoreCase("user.genre_include") ) {
			fieldType = java.sql.Types.ARRAY;
		} else {

			ArrayList al = getDB().getFieldDescriptorList("user_data");
			String fieldName = getDB().getDBFieldName(index);
			for (int i = 0; i < al.size(); ++i) {
				if (fieldName.equalsIgnoreCase(((PrefFieldDescriptor) al.get(i)).getName())) {
					fieldType = ((PrefFieldDescriptor) al.get(i)).getType();
					break;
				}
			}
		}
		if (fieldType == 1111) {
			PrefFieldDescriptor prefFieldDesc = new PrefFieldDescriptor();
			boolean bRetVal = getFieldDescriptor(index, prefFieldDesc);
			if(bRetVal == true){
				fieldType = prefFieldDesc.getType();
			}
		}
		return fieldType;
	}

	public boolean getField(String index, PrefField field) {
		boolean result = true;
		// The cache is checked first, so a cached entry wins even over built-in names. Temporary
		// users skip the cache.
		if (isTemporary() == false && getCustomField(index, field)) {
			return result;
		}

		if (index.equalsIgnoreCase("user_id")) {
			field.setValue(getID());
		} else if (index.equalsIgnoreCase("num_item")) {
			field.setValue(getNumRatings());
		} else if (index.equalsIgnoreCase("name")) {
			field.setValue(getName());
		} else if (index.equalsIgnoreCase("time_stamp")) {
			field.setValue(getTimeStamp());
		} else if (isTemporary() == false && (index.equalsIgnoreCase("user.genre_exclude") || index.equalsIgnoreCase("user.category_exclude"))) {
			PrefGenreSelector selector = getGenreSelector();
			ArrayList array = new ArrayList();
			array.ensureCapacity(selector.getExcludeSet().getSize());
			PrefGenreSetIterator it =
				selector.getExcludeSet().getGenres();
			while (it.hasMoreElements()) {
				PrefGenre genre = it.nextElement();
				PrefField prefField = new PrefField();
				prefField.setValue(genre.getGenreID());
				array.add(prefField);
			}
			field.setValue(array);
		} else if (isTemporary() == false && (index.equalsIgnoreCase("user.genre_include") || index.equalsIgnoreCase("user.category_include"))) {
			PrefGenreSelector selector = getGenreSelector();
			ArrayList array = new ArrayList();
			array.ensureCapacity(selector.getIncludeSet().getSize());
			PrefGenreSetIterator it =
				selector.getIncludeSet().getGenres();
			while (it.hasMoreElements()) {
				PrefGenre genre = it.nextElement();
				PrefField prefField = new PrefField();
				prefField.setValue(genre.getGenreID());
				array.add(prefField);
			}
			field.setValue(array);
		} else if (isTemporary() == false) {
			if (isForeignField(index)) {
				result = getForeignField(index, field);
			} else {
				result = getDB().getUserDBField(getID(), index, field);
			}
			if (result) {
				// Successful reads are cached, so later calls for the same index return the cached
				// value without a database read.
				setCustomField(index, field);
			}
		}
		return result;
	}

	public boolean getFields(String fields[], int count, PrefRow row) {
		boolean result = true;
		// The whole row is filled under m_mutex. Failures of single fields are ignored and true is
		// always returned.
		row.reserve(count);
		synchronized (m_mutex) {
			for (int ix = 0; ix < count; ix++) {
				getField(fields[ix], row.getField(ix));
			}
		}
		return result;
	}

	public boolean setField(String index, PrefField field) {
		boolean result = true;

		if (index.equalsIgnoreCase("user_id")) {
			setID(field.getIntValue());
		} else if (index.equalsIgnoreCase("num_item")) {
			setNumRatings(field.getIntValue());
		} else if (index.equalsIgnoreCase("name")) {
			setName(field.getStringValue());
		} else if (index.equalsIgnoreCase("time_stamp")) {
			setLastUpdateTime(field.getLongValue());
		} else if (isTemporary() == false && index.equalsIgnoreCase("user.genre_exclude")) {
			// Builds a new selector from the new exclude set and the current include set, then
			// hands it to setGenreSelector.
			PrefGenreSelector selector =
				new PrefGenreSelector(getDB());
			PrefGenreSet set =
				new PrefGenreSet(getDB());
			ArrayList arr = field.getArrayValue();
			for(int i=0; arr != null && i < arr.size(); i++){
				set.add(((PrefField)arr.get(i)).getIntValue());
			}
			selector.setIncludeSet(getGenreSelector().getIncludeSet());
			selector.setExcludeSet(set);
			setGenreSelector(selector);
		} else if (isTemporary() == false && index.equalsIgnoreCase("user.genre_include")) {
			PrefGenreSelector selector =
				new PrefGenreSelector(getDB());
			PrefGenreSet set =
				new PrefGenreSet(getDB());
			ArrayList arr = field.getArrayValue();
			for(int i=0; arr != null && i < arr.size(); i++){
				set.add(((PrefField)arr.get(i)).getIntValue());
			}

			selector.setIncludeSet(set);
			selector.setExcludeSet(getGenreSelector().getExcludeSet());
			setGenreSelector(selector);
		} else if (isTemporary() == false) {
			result = getDB().setUserDBField(getID(), index, field);
			// The cache is refreshed only for keys already cached, so writes never add cache
			// entries.
			if (result && isFieldCached(index)) {
				setCustomField(index, field);
			}
		}
		return result;
	}

	/**
	 * Get the genre selector instance for this user
	 *
	 * @return a genre selector for this user
	 */
	public PrefGenreSelector getGenreSelector() {
		// Created lazily under m_mutex and loaded from the database only for users that are not
		// temporary.
		PrefGenreSelector rc;
		synchronized (m_mutex) {
			if (m_pPrefGenreSelector == null) {
				// created lazily on first use
				m_pPrefGenreSelector =
					new PrefUserGenreSelector(this);
				if (isTemporary() == false) {
					PrefUserGenreSelector temp =
						(PrefUserGenreSelector) m_pPrefGenreSelector;
					temp.load();
				}
			}
			rc = m_pPrefGenreSelector;
		}
		return rc;
	}


	/**
	 * Get the best bets for this user
	 *
	 * @param top the starting position in the list
	 * @param filter the filter to apply
	 * @return an iterator over the user's filtered best bets
	 */
	public PrefPredictionListIterator getBestBets(int top, PrefGenreSelector filter) {
		PrefPredictionListIterator pred = super.getBestBets();
		// no need for filter
		if (filter.isEmpty()) {
			pred.setPosition(top);
			return pred;
		}
		return new PrefFilteredPredictionListIterator(getDB(),pred, filter, top);
	}

	/**
	 * Get user's prediction according to provided list of items
	 *
	 * @param prop properties object
	 * @param itemList the list of itemIDs to make predictions on
	 * @param itemLists_len the length of the passed item list
	 * @return an iterator over the user's prediction filtered
	 */
	public PrefPredictionListIterator queryUserPredictions(Properties prop, ArrayList itemList, IntList itemLists_len) {
		PrefPredictionList pred = super.queryRaterPredictions(prop, itemList, itemLists_len);
		// The user sits at index 0 only while the iterator is built, then is removed, so the
		// caller's list ends as it was given.
		itemList.add(0,this);

		PrefPredictionListIterator it =
			new PrefQueryPredictionListIterator(
				getDB(), 
				itemList,
				itemLists_len, 
				pred,
				prop);
		itemList.remove(0);


		int count = 0;
		String start = prop.getProperty("start");
		// A missing or non-numeric "start" leaves the iterator at its initial position.
		try {
			it.setPosition(Integer.parseInt(start));
		} catch (Exception ex) {
		}


		return it;
	}

	/**
	 * Get the worst bets for this user
	 *
	 * @param top the starting position in the list
	 * @param filter the filter to apply
	 * @return an iterator over the user's filtered worst bets
	 */
	public PrefPredictionListIterator getWorstBets(int top, PrefGenreSelector filter) {
		PrefPredictionListIterator pred = super.getWorstBets();

		// no need for filter
		if (filter.isEmpty()) {
			pred.setPosition(top);
			return pred;
		}

		return new PrefFilteredPredictionListIterator(getDB(), pred, filter, top);
	}

	/**
	 * Get this user's best bets, restricted to a specific list of users
	 *
	 * @param rs the user (rater) set on which to query
	 * @param top the starting position in the list
	 * @param filter the filter to apply
	 * @return an iterator over the user's filtered best bets, restricted to the given user set
	 */
	public PrefPredictionListIterator getBestBetsForUserList(ArrayList rs, int top, PrefGenreSelector filter) {
		PrefPredictionListIterator pred = super.getBestBetsForRaterList(rs);

		// no need for filter
		if (filter.isEmpty()) {
			pred.setPosition(top);
			return pred;
		}

		return new PrefFilteredPredictionListIterator(getDB(),pred, filter, top);
	}

	/**
	 * Removing a user is not supported.
	 *
	 * @return always false
	 */
	public boolean remove() {
		return false;
	}

	/**
	 * Set the username string for the user.
	 *
	 * @param		 name the user name
	 */
	public void setName(String name) {
		// A null name or any change replaces the name and marks field 1 dirty.
		if (name == null || !name.equals(m_pstrName)) {
			m_pstrName = name;
			setFieldDirty(1);
		}
	}



	/**
	 * Set the user's password.
	 *
	 * @param		 pass the password string
	 */
	public void setPassword(String pass) {
		PrefField field = new PrefField();
		field.setValue(pass);

		// The password is stored through setField, like any other database column.
		setField("Password", field);
	}

	/**
	 * Set the user genre selector information
	 *
	 * @param selector genre selector information
	 */
	public void setGenreSelector(PrefGenreSelector selector) {
		// Temporary users ignore the call.
		if (isTemporary() == false) {
			synchronized (m_mutex) {
				// guarantee existence of m_pPrefGenreSelector
				getGenreSelector();
				PrefUserGenreSelector userSelector =
					(PrefUserGenreSelector) m_pPrefGenreSelector;
				userSelector.setSelector(selector);
			}
		}
	}

	/**
	 * Write out the rater data to the database.
	 *
	 * @return true if rater data was written successfully.
	 */
	public boolean commit() {
		// Temporary users are never written.
		if (isTemporary()) {
			Logger.getLogger("Server").debug(LMStrings.getText(LMStrings.IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER));
			return false;
		}

		// Write all user info to the db.
		PrefDB db = getDB();
		boolean result = false;
		if (db != null) {

			synchronized (m_mutex) {
				//update the user
				if (isLoaded()) {
					if (isDirty()) {
						result = db.updateUser(this);
					} else {
						result = true;
					}
				} else {
					result = db.insertUser(this);
				}
			}

			//if that was sucessful, then update the rater info
			if (result == true) {
				result = super.commit();
				// ensure the user is not dirty
				if (result == true) {
					setClean();
				}
			}
		}

		return result;
	}

	/**
	 * Get the predictions for this user
	 *
	 * @param prop properties object
	 * @param itemList the list of itemIDs to make predictions on
	 * @param itemLists_len the length of the passed item list
	 * @return an iterator over the user's predictions
	 */
	public PrefPredictionListIterator queryPredictionsIterator(
		Properties prop,
		ArrayList itemList,
		IntList itemLists_len) {

		//create the inital prediction list
		PrefPredictionList predictions =
			super.queryPredictionsList(prop, itemList, itemLists_len);

		if (predictions == null)
			return null;

		itemList.add(0,this);

		//create the iterator
		PrefPredictionListIterator it =
			new PrefQueryPredictionListIterator(
				getDB(),
				itemList,
				itemLists_len,
				predictions,
				prop);
		// Removes this user by object rather than by index. Unlike queryUserPredictions, a
		// non-numeric "start" here throws NumberFormatException.
		itemList.remove(this);

		//configure
		String startStr = prop.getProperty("start");
		int start = 0;
		if (startStr != null) {
			start = Integer.parseInt(startStr);

			//set the start position
			it.setPosition(start);
		}

		return it;
	}


}
