/*
 * Serves a preference engine through one shared handler: it answers prediction queries, feeds
 * rating and transaction lines into user records, edits user and item fields, and maintains the
 * caches. queryPredictions resolves the "users" and "custom_users" properties to a primary user
 * plus extra users through parseUserList. It resolves item lists through parseItemList, then
 * formats one row per prediction. The static PrefDB and the static user cache are shared by every
 * method. Users with positive ids come through that cache. addTransactions can hand
 * processTransaction to a background thread, and purgeUserCache starts a background write-out of
 * the user cache.
 */
package com.ibm.wcp.runtime.feedback.lm.comm;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.wcp.runtime.feedback.lm.db.PrefCacheElement;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefDataTranslator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIPrediction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRatingIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItemIDToRateIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionListIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefQueryScanner;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionFilter;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.IntContainer;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Request handler whose state is all static. Instances carry no fields of their own, so
 * getHandler's single instance and any other instance see the same database and user cache.
 */
public class PPLHandler extends RequestHandler {
	/************************************************************************
	 * Some Constants
	 ************************************************************************
	 */
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US "
			+ "Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Command ids accepted by processRequest. Only METHOD_QUERY_PREDICTIONS is acted upon there;
	 * the rest are plain constants.
	 */
	public final static int METHOD_GET_BEST_BETS = 1;
	public final static int METHOD_GET_WORST_BETS = 2;
	public final static int METHOD_GET_PREDICTIONS = 3;
	public final static int METHOD_GET_PREDICTIONS_FOR_RATER_LIST = 4;
	public final static int METHOD_GET_PREDICTIONS_FOR_ITEM_LIST = 5;
	public final static int METHOD_GET_ITEM_PREDICTION = 6;
	public final static int METHOD_GET_BEST_BETS_FOR_USER_LIST = 7;
	public final static int METHOD_GET_RATINGS = 8;
	public final static int METHOD_ADD_RATINGS = 10;
	public final static int METHOD_GET_SIMILARITY = 18;
	public final static int METHOD_GET_AVERAGE_RATING_FOR_ITEM_LIST = 19;
	public final static int METHOD_ARE_USERS_PREDICTABLE = 20;
	public final static int METHOD_CREATE_USER = 21;
	public final static int METHOD_CREATE_ITEM = 22;
	public final static int METHOD_GET_LPS_ID = 23;
	public final static int METHOD_GET_CUSTOM_ID = 24;
	public final static int METHOD_ADD_TRANSACTION = 25;
	public final static int METHOD_QUERY_PREDICTIONS = 26;
	public final static int METHOD_GET_TRANSACTION = 27;
	public final static int METHOD_FIND_ITEM = 50;
	public final static int METHOD_GET_DB_NAME_MAPPING = 60;
	public final static int METHOD_GET_FIELDS = 61;
	public final static int METHOD_GET_USER_FIELDS = 62;
	public final static int METHOD_GET_ITEM_FIELDS = 63;
	public final static int METHOD_GET_ITEM_TO_RATE = 64;
	public final static int METHOD_GET_SQL_FIELDS = 65;
	public final static int METHOD_UPDATE_SQL_FIELDS = 66;
	public final static int METHOD_UPDATE_USER_FIELDS = 67;
	public final static int METHOD_UPDATE_ITEM_FIELDS = 68;
	public final static int METHOD_PRELOAD_USERS = 75;
	public final static int METHOD_GET_CONFIG_VALUE = 78;

	/************************************************************************
	 * Static Implementation-Specific Data
	 ************************************************************************
	 */
	static PrefDB m_pDB = PrefDB.getDB();

	/**
	 * Volatile so the double-checked test in getHandler sees a fully built instance once another
	 * thread has published it.
	 */
	static volatile PPLHandler m_pHandler = null;
	/**
	 * Cache that getUser consults for ids of 1 or more. processEventLazyWrite commits and trims
	 * it.
	 */
	static PPLHandlerCache m_userCache = new PPLHandlerCache();
	static Object handler_mutex = new Object();
	/**
	 * get the shared Handler, creating it on first use.
	 */
	public static PPLHandler getHandler() {
		// Double-checked locking: the unlocked test skips the monitor once the handler exists. The
		// second test inside the lock stops two racing threads from each building one.
		if (m_pHandler == null) {
			synchronized (handler_mutex) {
				if (m_pHandler == null)
					m_pHandler = new PPLHandler();
			}
		}
		return m_pHandler;
	}
	/**
	 * get the database
	 */
	public PrefDB getDB() {
		return m_pDB;
	}

	/**
	 * Dispatches a request by command id. Only METHOD_QUERY_PREDICTIONS is
	 * handled; every other command, and any failure, yields null.
	 */
	public ArrayList processRequest(int commandId, Properties args) {
		int userId = 0;

		switch (commandId) {
			case METHOD_QUERY_PREDICTIONS :
				try {
					// If queryPredictions throws, the trace is printed and control falls through
					// to the default branch, so the caller gets null just as for an unknown
					// command.
					return queryPredictions(args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				;

			default :
				break;
		}
		return null;
	}

	/**
	 * Runs a prediction query and returns one row per prediction holding the
	 * columns named in the "output" property.
	 */
	ArrayList queryPredictions(Properties properties) {
		// An empty or null property set yields null. At least "output" and a user selector are
		// needed to get past the checks below.
		if (properties != null && properties.size() >= 1) {
			ArrayList otherUsers = new ArrayList();
			IntList intList = new IntList();
			PrefIPrediction pred;

			PrefUser user = null;

			String output = properties.getProperty("output");
			if (output == null)
				return null;

			// The first loaded user found becomes the one whose predictions are queried; any
			// further users collect in otherUsers. Null means no loaded user was named, so there
			// is nothing to predict for.
			user = parseUserList(m_pDB, properties, user, otherUsers);
			if (user == null)
				return null;

			if (parseItemList(m_pDB, properties, intList) == false)
				return null;

			// Items parsed into intList are handed to the iterator together with the full property
			// set. An empty list is passed when neither "items" nor "custom_items" is given.
			PrefPredictionListIterator predIter = user.queryPredictionsIterator(properties, otherUsers, intList);
			predIter.getSize();

			StringTokenizer st = new StringTokenizer(output, ",");
			String token;
			// intListTemp holds one column code per output token, and strList runs in parallel
			// with it. strList keeps the field name only for code 6 and "" for the rest. For
			// example, output "item_id, prediction, title" gives codes [1,3,6] and names
			// ["","","title"].
			IntList intListTemp = new IntList();
			ArrayList strList = new ArrayList();
			int i = 0;
			// The default delimiter for custom item ids. Only the first character of a non-empty
			// custom_item_id_delimiter replaces it.
			char customItemDelimiter = '-';

			while (st.hasMoreTokens()) {
				token = st.nextToken();
				token = token.trim();
				strList.add("");
				if (token.equalsIgnoreCase("item_id")) {
					intListTemp.add(1);
				} else if (token.equalsIgnoreCase("custom_item_id")) {
					intListTemp.add(2);
					String customDelim = properties.getProperty("custom_item_id_delimiter");
					if (customDelim != null && customDelim.equals("") == false)
						customItemDelimiter = customDelim.charAt(0);
				} else if (token.equalsIgnoreCase("prediction")) {
					intListTemp.add(3);
				} else if (token.equalsIgnoreCase("confidence")) {
					intListTemp.add(4);
				} else if (token.equalsIgnoreCase("position")) {
					intListTemp.add(5);
				} else if (token.equalsIgnoreCase("rating")) {
					intListTemp.add(7);
				} else if (token.equalsIgnoreCase("avgrating")) {
					intListTemp.add(8);
				} else {
					// any other name is read as an item field
					intListTemp.add(6);
					strList.set(i, token);
				}
				// i ends as the column count, which bounds the per-row loop below.
				++i;
			}

			ArrayList ret = new ArrayList();
			PrefField field = new PrefField();
			PrefItem item;
			PrefRating rating;

			// Each prediction becomes one row list whose values follow the order of the output
			// tokens. A null iterator yields an empty result list, not null.
			while (predIter != null && predIter.hasMoreElements()) {
				ArrayList rowList = new ArrayList();

				pred = predIter.getNextPrediction();
				for (int j = 0; j < i; ++j) {
					switch (intListTemp.get(j)) {
						case 1 : // item_id
							rowList.add(new Integer(pred.getItemID()));
							break;

						case 2 : // custom_item_id
							rowList.add(m_pDB.getCustomItemID(pred.getItemID(), customItemDelimiter));
							break;

						case 3 : // prediction
							rowList.add(new Double(pred.getdValue()));
							break;

						case 4 : // confidence
							// Confidence is truncated to an int. For example, 0.9 becomes 0.
							rowList.add(new Integer((int) pred.getConfidence()));
							break;

						case 5 : // position
							// The position is read from the iterator after getNextPrediction, so
							// it reflects the prediction just fetched.
							rowList.add(new Integer(predIter.getPosition()));
							break;

						case 6 : // item field
							item = PrefItem.findItem(m_pDB, pred.getItemID());
							// A missing or unloaded item gives an empty string, which keeps the
							// row the same width as the other rows.
							if (item != null && item.isLoaded()) {
								item.getField((String) (strList.get(j)), field);
								rowList.add(field.getValue());
							} else
								rowList.add("");
							break;

						case 7 : // rating
							// A missing rating from the queried user is reported as -2, the same
							// marker that getItemRatings uses.
							rating = user.getRating(pred.getItemID(), 0);
							if (rating != null)
								rowList.add(new Integer(rating.getValue().getIntValue()));
							else
								rowList.add(new Integer(-2));
							break;

						case 8 : // avgrating
							item = PrefItem.findItem(m_pDB, pred.getItemID());
							// Unlike the item-field column, this only requires the item to be
							// found; it does not check isLoaded.
							if (item != null)
								rowList.add(new Integer(item.getAverageRating()));
							else
								rowList.add(new Integer(-2));
							break;

						default :
							break;
					}
				}

				ret.add(rowList);
			}
			return ret;
		}
		return null;
	}

	/**
	 * Copies all of a user's ratings into an array. A missing or unloaded user gives an empty
	 * array.
	 */
	PrefIRating[] getRatings(int userID) {
		PrefUser user = getUser(userID);
		PrefIRating[] rv = new PrefIRating[0];

		if (user == null || user.isLoaded() == false) {
			return new PrefIRating[0];
		}

		// The count and the iteration both run under the user's mutex, the same lock
		// processTransaction holds while filters change the user. This keeps the array size and
		// its contents from the same state. If the iterator runs out first, the trailing slots
		// stay null.
		synchronized (user.getMutex()) {
			int sizeToRead = user.getNumAllRatings();
			rv = new PrefIRating[sizeToRead];
			PrefIRatingIterator ratingsIter = user.getRatingsI(0);
	
			for (int i = 0; i < sizeToRead && ratingsIter.hasMoreElements() == true; ++i) {
				rv[i] = ratingsIter.getRating();
				ratingsIter.nextElement();
			}
		}
		return rv;
	}

	/**
	 * Returns one value per requested item id, in the same order. -2 marks an unrated item, and
	 * every slot is -2 when the user is missing or unloaded.
	 */
	int[] getItemRatings(int userID, int itemIDs[]) {
		int[] rv = null;
		PrefUser user = getUser(userID);
		PrefRating one;

		if (user == null || user.isLoaded() == false) {
			rv = new int[itemIDs.length];
			java.util.Arrays.fill(rv, -2); // no rating, as for an unrated item below
			return rv;
		}

		user.getNumAllRatings();
		rv = new int[itemIDs.length];

		for (int i = 0; i < itemIDs.length; ++i) {
			one = user.getRating(itemIDs[i], 0);
			if (one != null)
				rv[i] = one.getValue().getIntValue();
			else
				rv[i] = -2;
		}
		return rv;
	}

	/**
	 * -1 separates a missing or unloaded user from a loaded user with zero ratings.
	 */
	int getNumRatings(int userID) {
		PrefUser user = getUser(userID);
		if (user == null || user.isLoaded() == false) {
			return -1;
		}
		return user.getNumAllRatings();
	}

	/**
	 * The set name must be a known transaction set or rating set, otherwise the error is logged
	 * and false is returned. With process=sync, the result of processTransaction is returned
	 * directly. Otherwise the work runs on a new thread and true is returned at once, even when
	 * starting that thread fails and is only logged.
	 */
	public boolean addTransactions(
		final String setName,
		final Properties properties,
		final String[] lines,
		final int size) {

		if (m_pDB.getTransactionSetMgr().isValid(setName)
			|| m_pDB.getRatingSetMgr().isValid(setName)) {
			boolean sync = false;
			String sProcess = properties.getProperty("process");
			if (sProcess != null && sProcess.equalsIgnoreCase("sync"))
				sync = true;

			if (sync == true) {
				return processTransaction(setName, properties, lines, size);
			}

			// The captured parameters are final, so the background run sees the same arrays the
			// caller passed. Later changes the caller makes to those arrays show through.
			Runnable runMe = new Runnable() {
				public void run() {
					processTransaction(setName, properties, lines, size);
				}
			};
			try{
				LMWorkManagerFactory.getThreadFactory().createThreadAdapter(runMe).start();
			}catch(Exception e){
				Logger.getLogger("Server").error( e );
			}

		} else {
			Logger.getLogger("Server").error(
				MessageFormat.format(LMStrings.getText(LMStrings.IDS_PPLHANDLER_UNKNOWN_SET), new Object[] {
					setName}));
			return false;
		}

		return true;
	}

	/**
	 * Translates each of the first nLines lines into a transaction or a rating for one user. It
	 * then passes that record through the set's filters in order. True means the translator was
	 * found; lines that fail translation are logged and skipped.
	 */
	public boolean processTransaction(
		String setName,
		Properties properties,
		String[] lines,
		int nLines) {
		// Empty input returns false before any set or translator lookup.
		if (lines.length == 0 || nLines == 0)
			return false;

		String translatorName, filterString, filterName;
		int setId;
		boolean isTransactionType;

		// A name valid in both managers is treated as a transaction set. Rating-set info is read
		// only when the transaction manager rejects the name.
		isTransactionType = m_pDB.getTransactionSetMgr().isValid(setName);

		if (isTransactionType == false) {
			PrefRatingSetInfo info = m_pDB.getRatingSetMgr().getInfo(setName);
			translatorName = info.getTranslator();
			filterString = info.getFilters();
			setId = info.getID();
		} else {
			PrefTransactionSetInfo info = m_pDB.getTransactionSetMgr().getInfo(setName);
			translatorName = info.getTranslator();
			filterString = info.getFilters();
			setId = info.getID();
		}

		PrefDataTranslator translator = m_pDB.getTranslator(translatorName);
		if (null == translator)
			return false;

		PrefUser user;
		ArrayList filters = new ArrayList();
		// Filter names are comma-separated. Names that getFilter cannot resolve are dropped
		// without notice, so the chain may be shorter than configured.
		StringTokenizer st = new StringTokenizer(filterString, ",");
		while (st.hasMoreTokens()) {
			filterName = st.nextToken();
			PrefTransactionFilter filter = m_pDB.getFilter(filterName);
			if (filter != null)
				filters.add(filter);
		}

		int i, j;
		IntContainer id = new IntContainer();
		// Both bounds are checked, so an nLines larger than the array cannot index past its end.
		for (i = 0; i < nLines && i < lines.length; ++i) {
			String line = lines[i];
			if (isTransactionType) {
				PrefTransaction transaction = new PrefTransaction();

				if (translator.toTransaction(setId, properties, line, id, transaction)) {
					// The translator writes the owning user's id into the shared IntContainer.
					// Records for missing or unloaded users are dropped.
					user = getUser(id.value);
					if (user != null && user.isLoaded() == true) {
						synchronized (user.getMutex()) {
							// Filters run under the user's mutex, and the first filter returning
							// false stops the rest for this record only.
							for (j = 0; j < filters.size(); ++j)
								if (((PrefTransactionFilter) filters.get(j)).processTransaction(
									properties,
									setId,
									user,
									transaction) == false)
									break;
						}
					}
				} else {
					Logger.getLogger("Server").warn(
						MessageFormat.format(LMStrings.getText(LMStrings.IDS_PPLHANDLER_BAD_TX_DATA), new Object[] {
							line
							}));
				}
			} else {
				PrefRating rating = new PrefRating();

				if (translator.toRating(setId, properties, line, id, rating)) {
					user = getUser(id.value);
					if (user != null && user.isLoaded() == true) {
						synchronized (user.getMutex()) {
							for (j = 0; j < filters.size(); ++j)
								if (((PrefTransactionFilter) filters.get(j)).processRating(
									properties,
									setId,
									user,
									rating) == false)
									break;
						}
					}
				} else {
					Logger.getLogger("Server").warn(
						MessageFormat.format(LMStrings.getText(LMStrings.IDS_PPLHANDLER_BAD_TX_DATA), new Object[] {
							line
						}));
				}
			}
		}

		return true;
	}

	/**
	 * Purges the user from the user manager, then writes out the handler's cache on a background
	 * thread. The return value is always true, whether or not that write starts.
	 */
	public boolean purgeUserCache(int userId) {
		m_pDB.getUserMgr().purgeUserCache(userId);

		// Write out the user cache in the background.
		Runnable runMe = new Runnable() {
			public void run() {
				processEventLazyWrite();
			}
		};
		try{
			LMWorkManagerFactory.getThreadFactory().createThreadAdapter(runMe).start();
		}catch(Exception e){
			Logger.getLogger("Server").error( e );
		}

		return true;
	}

	public boolean purgeItemCache(int itemID) {
		// Always returns true; any outcome of the purge is not reported.
		m_pDB.purgeItemCache(itemID);
		return true;
	}

	/**
	 * Replaces logical table and field names with the database's names in the caller's arrays, in
	 * place. Names with no mapping are left as they are. A null argument is swapped for an empty
	 * array locally, so nothing comes back to the caller for it. The result is always true.
	 */
	public boolean getDBNameMapping(
		String[] sqlTables,
		String[] sqlFields) {
		String real;

		if (sqlTables == null)
			sqlTables = new String[0];
		if (sqlFields == null)
			sqlFields = new String[0];
		if (sqlTables.length < 1 && sqlFields.length < 1)
			return true;
		
		for (int i = 0; i < sqlTables.length; ++i) {
			real = m_pDB.getDBTableName(sqlTables[i]);
			if (real != null)
				sqlTables[i] = real;
		}

		for (int i = 0; i < sqlFields.length; ++i) {
			real = m_pDB.getDBFieldName(sqlFields[i]);
			if (real != null)
				sqlFields[i] = real;
		}

		return true;
	}

	/**
	 * Collects up to maxRatings item ids from the items-to-rate iterator for this user. A negative
	 * maxRatings means no limit. Items not found or not loaded are skipped and do not count toward
	 * the limit.
	 */
	int[] getItemsToRate(
		int assignmentID,
		int userID,
		int maxRatings,
		String[] sqlFieldNames,
		String[] orderBy) {
		PrefItemIDToRateIterator items = new PrefItemIDToRateIterator(m_pDB, userID);
		int i, count, itemID;
		PrefItem item;
		count = 0;
		IntList itemIDs = new IntList();

		while (items.hasMoreElements() == true && (count < maxRatings || maxRatings < 0)) {
			itemID = items.nextElement();
			item = PrefItem.findItem(m_pDB, itemID);
			if (item != null && item.isLoaded() == true) {
				itemIDs.add(itemID);
				++count;
			}
		}

		int[] res = new int[count];
		for (i = 0; i < count; ++i)
			res[i] = itemIDs.get(i);
		return res;
	}

	/**
	 * Sets every named field on each user, then commits. Each fieldValues[i] needs at least
	 * fieldNames.length entries. When the outer lengths differ, an all-false array comes back.
	 */
	public boolean[] updateUserFields(
		int[] userIds,
		String[] fieldNames,
		String[][] fieldValues ) {

		boolean[] rets = new boolean[userIds.length];
		for(int j=0; j < rets.length; j++)
			rets[j] = false;
		if (userIds.length != fieldValues.length)
			return rets;

		PrefField field = new PrefField();
		for (int i = 0; i < userIds.length; ++i) {

			boolean bRet = false;

			// First, get the user
			PrefUser user = getUser(userIds[i]);
			if (user != null && user.isLoaded() == true) {
				// Set the fields
				for( int j = 0; j < fieldNames.length; ++j )
				{
					field.setValue( fieldValues[i][j] );
					// bRet is overwritten on each field, so rets[i] reflects only the last
					// setField call. Commit is called whatever those calls returned.
					bRet = user.setField( fieldNames[j], field );
				}
				user.commit();
			}
			rets[i] = bRet;
		}
		return rets;
	}

	/**
	 * Same as updateUserFields but for items. Here a length mismatch returns null rather than an
	 * all-false array.
	 */
	public boolean[] updateItemFields(
		int[] itemIds,
		String[] fieldNames,
		String[][] fieldValues ) {

		if (itemIds.length != fieldValues.length)
			return null;

		boolean[] rets = new boolean[itemIds.length];
		PrefField field = new PrefField();

		for (int i = 0; i < itemIds.length; ++i) {

			boolean bRet = false;

			// First, get the item
			int itemId = itemIds[i];
			PrefItem item = PrefItem.findItem(m_pDB, itemId);
			if (item != null && item.isLoaded() == true) {
				// Set the fields
				for( int j = 0; j < fieldNames.length; ++j )
				{
					field.setValue( fieldValues[i][j] );
					bRet = item.setField( fieldNames[j], field );
				}
				item.commit();
			}
			rets[i] = bRet;
		}
		return rets;
	}

	/*
	 * Note: the checkNewXXXRace methods remove a duplicate row left behind when
	 * the same resource was created twice concurrently.
	 */
	public int createUser(String resourceID ) {
		// Create the user
		PrefUser user = m_pDB.createUser(resourceID);
		// -1 signals that the user could not be created or is not loaded; otherwise the new id is
		// returned.
		int ret = -1;
		if( user != null && user.isLoaded() == true ) {
			ret = user.getID();
		}
		return ret;
	}

	public int createItem(String resourceID ) {
		// Create the item
		PrefItem item = m_pDB.createItem(resourceID);
		// -1 when the item is not created or not loaded.
		int ret = -1;
		if( item != null && item.isLoaded() )
			ret = item.getID();
		return ret;
	}


	/**
	 * Trimming happens only after a commit that wrote at least one element. The return value tells
	 * whether anything was written.
	 */
	public boolean processEventLazyWrite() {
		int rv = m_userCache.commitCache(); // First write out the cache.
		if (rv > 0)
			m_userCache.trimCache(); // Second, if we wrote anything, remove unprotected element
		return rv > 0;
	}


	/**
	 * -1 is the failed-creation value from createUser, so it short-circuits without a query. When
	 * the lookup by resource id returns more than one row, the row with cachedID is deleted and
	 * true is returned.
	 */
	public boolean checkNewUserRace(int cachedID, String resourceID ) {
		if( cachedID == -1 )
			return false;

		// Get the user_id for this user
		PrefRowSet rows = new PrefRowSet();
		// The resource id goes through quoteSql before being placed inside the quoted SQL literal.
		m_pDB.getFields( 
			m_pDB.getDBTableName("user_data"),
			m_pDB.getDBFieldName( "resource_id" ) + " = '" + quoteSql(resourceID) + "'", 
			new String[] { m_pDB.getDBFieldName( "user_id") }, 1, rows);
		if( rows.getSize() > 1 ){
			// Remove one
			m_pDB.deleteRow(  m_pDB.getDBFieldName( "user_id") + " = " + cachedID, m_pDB.getDBTableName("user_data"));
			return true;
		}else
			return false;
	}


	public boolean checkNewItemRace(int cachedID, String resourceID ) {
		if( cachedID == -1 )
			return false;

		// Get the item_id for this item
		PrefRowSet rows = new PrefRowSet();
		m_pDB.getFields( 
			m_pDB.getDBTableName("item_data"),
			m_pDB.getDBFieldName( "resource_id" ) + " = '" + quoteSql(resourceID) + "'", 
			new String[] { m_pDB.getDBFieldName( "item_id") }, 1, rows);
		if( rows.getSize() > 1 ){
			// Remove one
			m_pDB.deleteRow(  m_pDB.getDBFieldName( "item_id") + " = " + cachedID, m_pDB.getDBTableName("item_data"));
			return true;
		}else
			return false;
	}

	/**
	 * Like the two-argument form, but duplicates are matched on both resource id and resource
	 * collection.
	 */
	public boolean checkNewItemRace(int cachedID, String resourceID, String collection ) {
		if( cachedID == -1 )
			return false;

		// Get the item_id for this item
		PrefRowSet rows = new PrefRowSet();
		m_pDB.getFields( 
			m_pDB.getDBTableName("item_data"),
			m_pDB.getDBFieldName( "resource_id" ) + " = '" + quoteSql(resourceID) + "'" + " and " 
			+ m_pDB.getDBFieldName( "resource_collection" ) + " = '" + quoteSql(collection) + "'", 
			new String[] { m_pDB.getDBFieldName( "item_id") }, 1, rows);
		if( rows.getSize() > 1 ){
			// Remove one
			m_pDB.deleteRow(  m_pDB.getDBFieldName( "item_id") + " = " + cachedID, m_pDB.getDBTableName("item_data"));
			return true;
		}else
			return false;
	}

	/************************************************************************
	 * Private/Helper Methods
	 ************************************************************************
	 */
	// Doubles single quotes so a value can sit inside an SQL string literal.
	private static String quoteSql(String value) {
		// Doubles every single quote. For example, it's becomes it''s, which reads back as one
		// quote inside an SQL literal. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	PrefUser getUser(int userID) {
		PrefUser tmp;
		// Ids of 1 or more go through the handler's cache. Zero and negative ids, such as the
		// negated numbers parsed from "users", go straight to PrefUser.findUser.
		if (userID >= 1) {
			tmp = m_userCache.find(userID);
		} else {
			tmp = PrefUser.findUser(m_pDB, userID, true);
		}
		return tmp;
	}

	/*
	 * Query scanner token types used below: 1 open paren, 3 minus,
	 * 4 and 26 string, 7 end of string, 8 number, 17 and 18 query.
	 */
	PrefUser parseUserList(PrefDB db,
		Properties properties,
		PrefUser user,
		ArrayList otherUsers) {
		// "all" returns a fresh PrefUser at once. This ignores the passed-in user and skips
		// "custom_users" entirely.
		String users = properties.getProperty("users");
		if (users != null) {

			if (users.equalsIgnoreCase("all") == true) {
				return new PrefUser(db);
			} else {
				String str;
				boolean cont = true;
				PrefQueryScanner scan = new PrefQueryScanner(users);
				int token;
				// Holds the previous token so a number right after a minus token is negated. For
				// example, "-5" scans as 3 then 8 and resolves user -5.
				int prevToken = 0;
				int nextType;
				int negNum;
				PrefRowSet rows = null;
				PrefUser tmp;

				str = scan.nextToken();
				token = scan.getTokenType();
				while (cont == true && token != 7) {
					switch (token) {
						case 8 :
							negNum = Integer.parseInt(str);

							if (prevToken == 3) // make negative
								negNum = -negNum;

							tmp = getUser(negNum);
							if (tmp != null && tmp.isLoaded() == true) {
								// The first loaded user fills the primary slot; every later loaded
								// user goes to otherUsers. The same rule applies in all branches
								// of both lists.
								if (user == null || user.isLoaded() == false)
									user = tmp;
								else
									otherUsers.add(tmp);
							}

							break;

						// A query token must be followed by an open paren and a string token, or
						// parsing stops. With 17, the string is a filter condition on user_data
						// selecting user_id. With 18, the string is run as a full query, and the
						// first column of each row is taken as a user id.
						case 17 :
						case 18 :

							int max_users = -1;
							rows = new PrefRowSet();
							String sSize = properties.getProperty("max_users");
							// max_users is passed on to getFields; -1 is used when the property is
							// absent. A non-numeric value throws NumberFormatException out of this
							// method.
							if (sSize != null)
								max_users = Integer.parseInt(sSize);

							str = scan.nextToken(); // open paren
							nextType = scan.getTokenType();
							if (nextType != 1) {
								cont = false;
								break;
							}

							str = scan.nextToken(); // string
							nextType = scan.getTokenType();
							if (nextType != 4 && nextType != 26) {
								cont = false;
								break;
							}
							sSize = str;

							if (token == 17)
								db.getFields(
									"user_data",
									sSize,
									new String[] { "user_id" },
									1,
									rows,
									max_users);
							else
								db.getFields(sSize, rows, max_users);

							int i;
							for (i = 0; i < rows.getSize(); ++i) {
								if (rows.getRow(i).getSize() != 0) {
									tmp =
										getUser(
											rows.getRow(i).getField(0).getIntValue());
									if (tmp != null && tmp.isLoaded())
										if (user == null
											|| user.isLoaded() == false)
											user = tmp;
										else
											otherUsers.add(tmp);
								}
							}
							// Parsing ends after the first query, so ids listed before it are kept
							// and any tokens after it are ignored.
							cont = false;
							break;
					}

					prevToken = token;
					str = scan.nextToken();
					token = scan.getTokenType();
				}
			}
		}
		
		String customUsers = properties.getProperty("custom_users");
		if (customUsers != null) {
			String str;
			boolean cont = true;
			PrefQueryScanner scan = new PrefQueryScanner(customUsers);
			int token;
			int nextType;
			PrefRowSet rows = null;
			PrefUser tmp;
			Integer lpsID;

			// Only the first character of the delimiter is passed to getLPSUserID. It defaults to
			// "-".
			String userDelim = properties.getProperty("custom_user_delimiter");
			if( userDelim == null )
				userDelim = "-";

			str = scan.nextToken();
			token = scan.getTokenType();
			while (cont == true && token != 7) {
				switch (token) {
					case 4 :
					case 8 :
					case 26 :
						// Strings and numbers alike are treated as custom ids and mapped to
						// internal user ids. Ids with no mapping are skipped.
						lpsID = db.getLPSUserID( str, userDelim.charAt(0), false );
						if( lpsID != null ) {
							tmp = getUser(lpsID.intValue());
							if (tmp != null && tmp.isLoaded() == true) {
								if (user == null || user.isLoaded() == false)
									user = tmp;
								else
									otherUsers.add(tmp);
							}
						}
						break;

					case 18 :

						str = scan.nextToken(); // open paren
						nextType = scan.getTokenType();
						if (nextType != 1) {
							cont = false;
							break;
						}

						str = scan.nextToken(); // string
						nextType = scan.getTokenType();
						if (nextType != 4 && nextType != 26) {
							cont = false;
							break;
						}
						String sSize = str;

						rows = new PrefRowSet();

						int max_users = -1;
						String sMax = properties.getProperty("max_users");
						if( sMax != null )
							max_users = Integer.parseInt(sMax);
						db.getFields( sSize, rows, max_users);

						int i=0, j=0;
						String sid;
						// Each row's columns are joined with the delimiter into one custom id. For
						// example, the columns "a" and "b" with "-" give "a-b".
						for (i = 0; i < rows.getSize(); ++i) {
							sid = "";
							for( j = 0; j < rows.getRow(i).getSize(); ++j )
							{
								if( sid.equals("") == false )
									sid += userDelim;
								sid += rows.getRow(i).getField(j).getStringValue();
							}
							j = -1;
							lpsID = db.getLPSUserID( sid, userDelim.charAt(0), false );
							if( lpsID != null ) {
								tmp = getUser(lpsID.intValue());
								if (tmp != null && tmp.isLoaded() == true) {
									if (user == null || user.isLoaded() == false)
										user = tmp;
									else
										otherUsers.add(tmp);
								}
							}
						}
						cont = false;
						break;
				}

				str = scan.nextToken();
				token = scan.getTokenType();
			}
		}
		return user;
	}

	/**
	 * Appends item ids from "items" and "custom_items" into items. The same token rules apply as
	 * in parseUserList, except that no minus handling is done. It returns true on every path that
	 * ends normally, including malformed input.
	 */
	boolean parseItemList(PrefDB db, Properties properties, IntList items) {
		String itemStr = properties.getProperty("items");
		boolean cont = true;
		if (itemStr != null) {
			String str;
			PrefQueryScanner scan = new PrefQueryScanner(itemStr);
			int token;
			int nextType;

			str = scan.nextToken();
			token = scan.getTokenType();
			while (cont == true && token != 7) {
				switch (token) {
					case 8 :
						
						// Plain numbers are used as item ids without checking that the item
						// exists.
						int newItemID = Integer.parseInt(str);
						items.add(newItemID);
						break;

					case 17 :
					case 18 :
						int max_items = -1;
						String sSize = null;
						PrefRowSet rows = null;
						rows = new PrefRowSet();
						sSize = properties.getProperty("max_items");
						if (sSize != null)
							max_items = Integer.parseInt(sSize);

						str = scan.nextToken(); // open paren
						nextType = scan.getTokenType();
						if (nextType != 1) {
							cont = false;
							break;
						}

						str = scan.nextToken(); // string
						nextType = scan.getTokenType();
						if (nextType != 4 && nextType != 26) {
							cont = false;
							break;
						}
						sSize = str;

						// As for users: with 17, the string is a condition on item_data selecting
						// item_id; with 18, it is a full query whose first column holds the ids.
						// Rows with no columns are skipped.
						if (token == 17)
							db.getFields(
								"item_data",
								sSize,
								new String[] { "item_id" },
								1,
								rows,
								max_items);
						else
							db.getFields(sSize, rows, max_items);

						int i;
						for (i = 0; i < rows.getSize(); ++i)
							if (rows.getRow(i).getSize() != 0)
								items.add(rows.getRow(i).getField(0).getIntValue());
						cont = false;
						break;
				}

				str = scan.nextToken();
				token = scan.getTokenType();
			}
		}
		String customStr = properties.getProperty("custom_items");
		if (customStr != null) {
			String str;
			cont = true;
			PrefQueryScanner scan = new PrefQueryScanner(customStr);
			int token;
			int nextType;
			PrefRowSet rows = null;
			Integer lpsID;

			String itemDelim = properties.getProperty("custom_item_delimiter");
			if( itemDelim == null )
				itemDelim = "-";

			str = scan.nextToken();
			token = scan.getTokenType();
			while (cont == true && token != 7) {
				switch (token) {
					case 4 :
					case 8 :
					case 26 :
						// Custom item ids map through getLPSItemID using the first delimiter
						// character. Unmapped ids are dropped.
						lpsID = db.getLPSItemID( str, itemDelim.charAt(0), false );
						if( lpsID != null ) {
								items.add(lpsID.intValue() );
						}
						break;

					case 18 :
						int max_items = -1;
						rows = new PrefRowSet();
						String sSize = properties.getProperty("max_items");
						if (sSize != null)
							max_items = Integer.parseInt(sSize);

						str = scan.nextToken(); // open paren
						nextType = scan.getTokenType();
						if (nextType != 1) {
							cont = false;
							break;
						}

						str = scan.nextToken(); // string
						nextType = scan.getTokenType();
						if (nextType != 4 && nextType != 26) {
							cont = false;
							break;
						}
						sSize = str;

						db.getFields( sSize , rows, max_items);

						int i, j;
						String sid;
						// Every column of a query row is joined with the item delimiter to form
						// one custom id before the lookup.
						for (i = 0; i < rows.getSize(); ++i)
						{
							sid = "";
							for( j = 0; j < rows.getRow(i).getSize(); ++j )
							{
								if( sid.equals("") == false )
									sid += itemDelim;
								sid += rows.getRow(i).getField(j).getStringValue();
							}
							lpsID = db.getLPSItemID( sid, itemDelim.charAt(0), false );
							if( lpsID != null ) {
								items.add(lpsID.intValue() );
							}
						}
						cont = false;
						break;
				}

				str = scan.nextToken();
				token = scan.getTokenType();
			}
		}
		return true;
	}

	public boolean refreshEngines() {
		// Delegates the refresh to the database's sync and always reports true.
		m_pDB.sync();
		return true;
	}

	public boolean refreshUsers() {
		// Preload user cache to warm it up
		Iterator raterIter = m_pDB.getCachedRaters();
		PrefCacheElement cE;
		int userID;
		// Calls findUser for every rater currently in the database cache. The loaded result is
		// discarded; only the lookups themselves run.
		while (raterIter.hasNext()) {
			cE = (PrefCacheElement) raterIter.next();
			userID = ((PrefRater) cE.m_obj).getID();
			PrefUser.findUser(m_pDB, userID, true);
		}
  		return true;
	}
	
	public boolean refreshItems() {
		// Preload item cache to warm it up
		Iterator itemIter = m_pDB.getCachedItems();
		PrefCacheElement cE;
		PrefItem item;
		// Each cached item is looked up again by its id, with the extra true argument. The return
		// value is always true.
		while (itemIter.hasNext()) {
			cE = (PrefCacheElement) itemIter.next();
			item = (PrefItem) cE.m_obj;
			PrefItem.findItem(m_pDB, item.getID(), true);
		}
		return true;
	}
}
