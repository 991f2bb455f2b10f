package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.MentorVector;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntSet;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.io.PrintStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Builds, trims, loads and stores the mentor pool for one mentor set. Every long phase checks
 * stop() so notifyStop() can end a build early.
 */
public class MentorPoolMgr {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, "
			+ "5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - "
			+ "All Rights reserved. US Government Users Restricted "
			+ "Rights - Use, duplication or disclosure restricted by "
			+ "GSA ADP Schedule Contract with Example Corp.";

	PrefDB m_pDB;

	int m_lMaxMentorPoolSize;

	int m_lMentorPoolTrimSize;

	int m_lMentorSetID;

	boolean m_boolStop;

	boolean m_boolVerbose;

	MentorVector m_pool = new MentorVector();

	BaseSifter m_pSifter;

	PrefEngine m_pEngine;

	String m_strMentorType; // Name of system mentor field

	String m_strAddMentor; // SQL for adding mentors

	String m_strUpdateMentor; // SQL for updating mentors

	String m_strUserMentorTable; // Name of table for "users they referred"

	String m_strMentorIDName; // Name of field which links mentor with mentees

	double m_dMeanCvg;

	double m_dStdDev;

	public static final int maxMentorsToLoad = 5000;

	public static final int mentorTrimCacheFraction = 10; // 10%

	public MentorPoolMgr(PrefEngine pEngine, BaseSifter pSifter) {
		m_pDB = pEngine.getDB();
		m_pEngine = pEngine;
		m_lMaxMentorPoolSize = MentorPoolMgr.maxMentorsToLoad;
		m_lMentorSetID = pEngine.getMentorSetID();
		m_boolStop = false;
		m_pSifter = pSifter;
		m_boolVerbose = false;
		m_boolVerbose = m_pSifter.m_boolVerbose;
		// look to see if we have some pool size defined in mentor set table

		PrefMentorSetInfo pInfo = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);
		Integer pVal = pInfo.getIntAttr("mentor_pool.size");

		if (pVal == null) {
			// none defined. So check to see if there are more currently
			// stored
			int numToUse = getNumStoredMentorIDs();
			// With no configured size, the pool only ever grows to hold what is already stored. It
			// is never shrunk below maxMentorsToLoad here.
			if (numToUse >= m_lMaxMentorPoolSize)
				m_lMaxMentorPoolSize = numToUse;
		} else
			m_lMaxMentorPoolSize = pVal.intValue();

		// initDB must run before the user count below, because getNumArcheTypes builds its where
		// clause from m_strMentorType, which initDB sets.
		initDB();

		// Check to see if the number of users is smaller than MentorPoolSize.
		// Note, we want number of human users not including Archetype and
		// default user
		int nUserCount = getDB().getNumUserIDs() - (getNumArcheTypes() + 1);
		if (nUserCount < 0)
			nUserCount = 0;
		if (nUserCount < m_lMaxMentorPoolSize)
			m_lMaxMentorPoolSize = nUserCount;

		// figure out the lMentorPoolTrimSize
		int percentToTrim = 10;
		Integer pPercentToTrim = pInfo.getIntAttr("mentor_pool.percent_trim");

		if (pPercentToTrim == null) {
			// not specified. So use this amount
			percentToTrim = MentorPoolMgr.mentorTrimCacheFraction;
		} else
			percentToTrim = pPercentToTrim.intValue();

		// The cast to double comes before dividing by 100, so the percentage is not lost to
		// integer division. Example: 10% of 5000 gives 500. 10% of 50 gives 5, which is raised to
		// the floor of 10. The int cast truncates, so 12% of 1196 (143.52) becomes 143.
		double mentorDouble = ((double) percentToTrim / 100) * m_lMaxMentorPoolSize;
		if ((double) 10 > mentorDouble)
			mentorDouble = (double) 10;
		m_lMentorPoolTrimSize = (int) mentorDouble;

		return;
	}

	/**
	 * 
	 * @return reference to our db object
	 * 
	 */

	public PrefDB getDB() {
		return m_pDB;
	}

	/**
	 * 
	 * @return the max mentor pool size
	 * 
	 */

	public int getMentorPoolSize() {
		return m_lMaxMentorPoolSize;
	}

	/**
	 * 
	 * @return the number of mentors to trim from the mentor pool in the
	 *         mentor pool storage
	 * 
	 */

	public int getMentorPoolTrimSize() {
		return m_lMentorPoolTrimSize;
	}

	/**
	 * 
	 * @return a pointer to the cache of mentors
	 * 
	 */

	public MentorVector getMentorPool() {
		return m_pool;
	}

	/**
	 * 
	 * @return cached pool mean coverage
	 * 
	 */

	public double getPoolMeanCvg() {
		return m_dMeanCvg;
	}

	/**
	 * 
	 * @return cached pool standard deviation
	 * 
	 */

	public double getPoolStdDev() {
		return m_dStdDev;
	}

	/**
	 * Recompute pool mean coverage and pool standard deviation
	 * 
	 * @return true if success
	 * 
	 */

	public boolean updatePoolStats() {
		DoubleStats stats = new DoubleStats();
		boolean ret = m_pool.getContributionStats(stats);
		// On failure the cached mean and standard deviation keep their previous values.
		if (ret) {
			m_dMeanCvg = stats.mean;
			m_dStdDev = stats.stdDev;
		}
		return ret;
	}

	/**
	 * Determine whether the mentors pool stored in the database needs to be
	 * rebuilt.
	 * 
	 *
	 * @return true if pool should be rebuilt
	 */

	public boolean doPoolRebuild() {

		// A rebuild is requested only when nothing is stored, or when the count could not be read.
		if (getNumStoredMentorIDs() <= 0)
			return true; // nothing stored yet, build mentor pool
		else
			return false;
	}

	/**
	 * 
	 * @return true if current sifter operation should stop
	 * 
	 */

	public boolean stop() {
		return m_boolStop;
	}

	/**
	 * Notify the running build of the mentor pool to stop ASAP
	 * 
	 * 
	 */

	public void notifyStop() {
		m_boolStop = true;
	}

	/**
	 * Initiate construction of the mentors pool
	 * 
	 * @return true if process completes
	 * 
	 */

	public boolean buildMentorPool() {
		if (stop())
			return false; 

		if (m_boolVerbose)
			Logger.getLogger("Sifter").debug("Start build mentor pool " + new Date());

		IntObjectTable mentorTable = new IntObjectTable();

		if (m_boolVerbose)
			Logger.getLogger("Sifter").debug("Getting mentor counts...");

		if (!stop() && getMentorCounts(mentorTable)) {
			if (m_boolVerbose)
				Logger.getLogger("Sifter").debug("done : " + new Date());

			// and get the mentor threshold

			IntStats tStats = new IntStats();

			if (!stop()) {
				if (m_boolVerbose)
					Logger.getLogger("Sifter").debug("Compute mentor threshold...");

				getMentorThreshold(mentorTable, tStats);

				if (m_boolVerbose)
					Logger.getLogger("Sifter").debug("done : " + new Date());
			}

			// and then trim off the bottom end

			if (!stop()) {
				// Trimming happens only when the stored mentors exceed the pool size minus the
				// trim size. Example: 5000 - 500 means trimming starts above 4500 stored.
				if (mentorTable.size() > (getMentorPoolSize() - getMentorPoolTrimSize())) {
					if (m_boolVerbose)
						Logger.getLogger("Sifter").debug("Trimming mentors...");

					// tStats is filled only by getMentorThreshold above. If a stop arrived before
					// that step, this block is skipped as well, because stop is checked again.
					trimMentors(mentorTable, tStats.v1, tStats.v2);

					if (m_boolVerbose)
						Logger.getLogger("Sifter").debug("done : " + new Date());
				}
			}
		}

		if (stop()) {
			if (m_boolVerbose)
				Logger.getLogger("Sifter").debug("Abort, got a stop request");
			return false; 
		}

		// load the rest of the mentors ....

		if (m_boolVerbose)
			Logger.getLogger("Sifter").debug("Loading good mentors from pool...");

		// This returns at once if the pool is already in memory, so findNewMentors then only tops
		// it up.
		loadGoodMentorsFromPool();

		if (stop()) {
			if (m_boolVerbose)
				Logger.getLogger("Sifter").debug("Abort, got a stop request");
			return false; 
		}

		if (m_boolVerbose) {
			Logger.getLogger("Sifter").debug("done : " + new Date());
			Logger.getLogger("Sifter").debug("Looking for new mentors...");
		}

		// and find the ones remaining

		findNewMentors();

		if (m_boolVerbose)
			Logger.getLogger("Sifter").debug("done : " + new Date());

		return true;

	} // buildMentorPool

	/**
	 * 
	 * @return the number of mentors loaded in the mentor pool
	 * 
	 */

	public int loadMentorPool() {

		if (m_pool.size() != 0) // sifter can be used to load the pool
			return m_pool.size(); // already loaded

		// 1. get num ids for mentor pool
		IntList ids = new IntList();
		getStoredMentors(ids);

		if (m_boolVerbose)
			Logger.getLogger("Sifter").debug("About to load " + ids.size() + " mentors");

		int mLoadTotal = 0;
		Mentor mentor;
		IntIterator id_idx;
		StringBuffer debStr = new StringBuffer();
		// 2. load the actual ones into the pool
		for (id_idx = ids.iterator(); id_idx.hasNext();) {
			// A stop returns 1 regardless of how many users were added, and tally() is skipped.
			if (stop())
				return 1; // load something

			int cid = id_idx.next();

			// 2a. create the prefuser
			PrefUser usr = PrefUser.findUser(m_pDB, cid, true);
			if (usr != null && usr.isLoaded()) {
			
				mentor = m_pSifter.getMentor(usr);
				m_pool.add(mentor);
				if (m_boolVerbose)
					debStr.append("!");
			}
		}

		if (m_boolVerbose)
			Logger.getLogger("Sifter").debug(debStr.toString());

		m_pool.tally();
		return m_pool.size();
	} // loadMentorPool

	/**
	 * 
	 * @return number of mentor IDs in the database
	 * 
	 */

	public int getNumStoredMentorIDs() {

		PrefMentorSetInfo pInfo = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);

		String tName = pInfo.getStringAttr("mentor_pool.table");

		String str = m_pDB.getDBTableName(tName);
		Integer cnt = getDB().getNumRows("", str);

		// A failed count reads as 0, which makes doPoolRebuild ask for a rebuild.
		if (cnt == null)
			return 0;

		return cnt.intValue();

	} // getNumStoredMentorIDs

	/**
	 * Print out pool definition ....
	 * 
	 * @return true if can print
	 * 
	 */

	public boolean printPoolCoverage(PrintStream out) {
		Iterator mIter = m_pool.iterator();
		Mentor mentor;

		// First print out the pool metrics

		out.println("Pool Size Mean Std DevThreshold");
		DoubleStats poolStats = new DoubleStats();
		m_pool.getStats(poolStats);
		out.println(m_pool.size() + " " + poolStats.mean + " " + poolStats.stdDev
				+ " " + m_pool.getThreshold());
		out.println("Mentor Coverage Items Total Items");
		// print one line for each mentor

		while (mIter.hasNext() && !this.stop()) {
			mentor = (Mentor) mIter.next();
			int gid = mentor.getMentor().getID();
			out.println(mentor.getMentor().getID() + " " + mentor.getCoverage() + " "
					+ mentor.getNumContributed() + " " + mentor.getNumItems());
		} // while there are more mentors

		return (true);
	} // printPoolCoverage

	/**
	 * 
	 * @param mID
	 *            mentor user id to find in the mentor pool
	 * @return the Mentor with that user id, or null if it is not in the
	 *         mentor pool.
	 */

	public Mentor getMentorInfo(int mID) {

		Iterator mIter = m_pool.iterator();
		Mentor mentor;
		Mentor rMent = null;

		// A pending stop ends the scan early, so null can come back for a mentor that is in the
		// pool.
		while (mIter.hasNext() && !this.stop()) {
			mentor = (Mentor) mIter.next();
			if (mID == mentor.getMentor().getID()) {
				rMent = mentor;
				break;
			}
		} // while there are more mentors

		return (rMent);
	} // getMentorInfo

	/**
	 * Private methods
	 * 
	 */

	/**
	 * Builds the SQL statements used to add and update mentors.
	 * 
	 * @return true
	 * 
	 */

	private boolean initDB() {
		PrefMentorSetInfo pInfo = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);

		m_strMentorType = pInfo.getFieldName("mentor_type");

		// create template for insert

		String tName = pInfo.getStringAttr("mentor_pool.table");

		String str = m_pDB.getDBTableName(tName);

		String sqlTemplate = " insert into $insert ( $fields ) values ( $values ) ";

		// fields...

		String str_fd = m_pDB.getDBFieldName(pInfo.getFieldName("user_id"))
				+ ", "
				+ m_pDB.getDBFieldName(pInfo.getFieldName("mentor_quality"))
				+ ", "
				+ m_pDB.getDBFieldName(pInfo.getFieldName("mentor_count"))
				+ ", "
				+ m_pDB.getDBFieldName(pInfo.getFieldName("time_stamp"));

		// values

		String str_val = m_pDB.getDataSource().getPlaceHolder(1, "user_id") + ", "
				+ m_pDB.getDataSource().getPlaceHolder(2, "mentor_quality") + ", "
				+ m_pDB.getDataSource().getPlaceHolder(3, "mentor_count") + ", "
				+ m_pDB.getDataSource().getPlaceHolder(4, "time_stamp");

		// build up the add statement

		sqlTemplate = PrefUtil.str_subst(sqlTemplate, "$insert", str);
		sqlTemplate = PrefUtil.str_subst(sqlTemplate, "$fields", str_fd);
		sqlTemplate = PrefUtil.str_subst(sqlTemplate, "$values", str_val);

		m_strAddMentor = sqlTemplate;

		// construct update statement
		sqlTemplate = " update $update set $set where $where ";

		// $set ...

		String str_set = m_pDB.getDBFieldName(pInfo.getFieldName("mentor_quality"))
				+ " = " + m_pDB.getDataSource().getPlaceHolder(1, "mentor_quality")
				+ " , "
				+ m_pDB.getDBFieldName(pInfo.getFieldName("mentor_count")) + " = "
				+ m_pDB.getDataSource().getPlaceHolder(2, "mentor_count") + " , "
				+ m_pDB.getDBFieldName(pInfo.getFieldName("time_stamp")) + " = "
				+ m_pDB.getDataSource().getPlaceHolder(3, "time_stamp") + " ";

		// where

		String str_wh = " " + m_pDB.getDBFieldName(pInfo.getFieldName("user_id"))
				+ " = %ld ";

		// build it up

		sqlTemplate = PrefUtil.str_subst(sqlTemplate, "$update", str);
		sqlTemplate = PrefUtil.str_subst(sqlTemplate, "$set", str_set);
		sqlTemplate = PrefUtil.str_subst(sqlTemplate, "$where", str_wh);

		m_strUpdateMentor = sqlTemplate;

		// this is used in computing mentee count

		m_strUserMentorTable = pInfo.getTableName();
		m_strMentorIDName = pInfo.getFieldName("mentor_user_id");

		return (true);

	} // initDB

	/**
	 * Fills the table with the mentee count of every stored mentor
	 * 
	 * @return true
	 * 
	 */

	private boolean getMentorCounts(IntObjectTable mentorTable) {
		// 1. get num ids for mentor pool
		IntList mentorIDs = new IntList();
		getStoredMentors(mentorIDs);

		// 2. load the actual ones
		IntIterator id_idx;
		for (id_idx = mentorIDs.iterator(); id_idx.hasNext();) {

			int cid = id_idx.next();

			// 2a. create the entry and put into our table

			MentorCount mentorCount = new MentorCount(cid, getNumMentees(cid));

			mentorTable.put(cid, mentorCount);

		}
		return (true);

	} // getMentorCounts

	/**
	 * 
	 * @return the maximum number of mentees any user refers
	 * 
	 */

	private int getMaxMenteeCount(IntObjectTable mTable) {
		int maxMentees = 0;
		Iterator elIter = mTable.values();
		MentorCount el = null;
		int elCnt = 0;

		while (elIter.hasNext() && !this.stop()) {
			el = (MentorCount) elIter.next();
			int men = el.getCount();
			if (men > maxMentees)
				maxMentees = men;
			elCnt++;
		}

		return (maxMentees);
	} // getMaxMenteeCount

	/**
	 * Compute the minimum number of mentees a user must refer to make the
	 * mentor cutoff
	 * 
	 * @param mTable
	 * @return the minimum mentee count and how many mentors at the threshold
	 *         may be kept
	 * 
	 */

	private boolean getMentorThreshold(IntObjectTable mTable, IntStats stats) {

		int threshold = 0;
		int more = 0;
		int i = 0;
		int total = 0;

		Iterator elIter = mTable.values();
		MentorCount el = null;
		int elCnt = 0;

		int maxEntries = this.getMaxMenteeCount(mTable) + 1;

		int bufferRuns = maxEntries;

		int[] menteeCounts = new int[maxEntries];

		int maxNonZeroEntry = 0;
		while (elIter.hasNext()) {
			el = (MentorCount) elIter.next();

			int men = el.getCount();
			if (bufferRuns < men)
				men = bufferRuns; // any number beyond max is same as max

			if (men > maxNonZeroEntry)
				maxNonZeroEntry = men;

			// Builds a histogram: menteeCounts[n] is the number of stored mentors with n mentees,
			// from 0 up to the highest count found.
			menteeCounts[men]++;

			elCnt++;
		} // for all mentor counts

		for (i = maxNonZeroEntry; i >= 0; i--) // in reverse to make it easy
		// to accumulate
		{
			total += menteeCounts[i];
			// Accumulates mentor counts from the highest mentee count downward until they cover
			// 90% of the pool size. That count becomes the threshold, and "more" is how many pool
			// slots remain for mentors sitting exactly at it. Example: pool 100, 70 mentors above
			// 5 and 40 at 5 gives total 110 at i = 5, so threshold 5 and more = 100 - 110 + 40 =
			// 30. If the 90% mark is never reached, threshold and more both stay 0.
			if (total >= ((getMentorPoolSize() * 90) / 100)) {
				threshold = i;
				more = getMentorPoolSize() - total + menteeCounts[i];
				break;
			}
		}
		stats.v1 = threshold;
		stats.v2 = more;
		return (true);

	} // getMentorThreshold

	/**
	 * 
	 * @param threshold
	 *            -- if an item is at or below this number, trim it
	 * @param more
	 *            -- how many mentors exactly at the threshold are kept
	 * @return true
	 * 
	 */

	private boolean trimMentors(IntObjectTable mTable, int threshold, int more) {

		int elCnt = 0;
		int deletes_for_secondary = 0;
		Iterator elIter = mTable.values();
		MentorCount el = null;
		int mentees;
		while (elIter.hasNext() && !this.stop()) {
			el = (MentorCount) elIter.next();
			mentees = el.getCount();
			if (mentees > threshold) {
				continue;
			} else if (mentees == threshold) {
				// Only the first "more" mentors at the threshold, in table iteration order, are
				// kept. The rest at the threshold, and everyone below it, are deleted.
				if (more > deletes_for_secondary) {
					deletes_for_secondary++;
					continue;
				}
			}

			// trim one mentor at a time from the database....

			trimOneMentor(el.getID());

			// set el entry, so second phase does not reconsider

			el.setUpdated();

			elCnt++;
		} // while more items left in cache

		return (true);

	} // trimMentors

	/**
	 * Update a user's mentor information
	 * 
	 * @param cid
	 *            the mentor user id
	 * @param mentees
	 *            the number of mentees the user is definitely referring
	 * @return true
	 * 
	 */

	private boolean updateUserData(int cid, int mentees) {

		// 2a. create the prefuser
		PrefUser usr = PrefUser.findUser(m_pDB, cid, true);
		// A user that cannot be found or loaded still counts as success.
		if (usr == null || !usr.isLoaded())
			return true;

		PrefField uField = new PrefField();

		// get the mentor id info for this user
		if (usr.getField(m_strMentorType, uField)) {
			String mentorVal = uField.getStringValue();
			// Lowercasing with a fixed locale keeps the 'm' and 'n' checks independent of the
			// default locale.
			mentorVal = mentorVal.toLowerCase(Locale.ENGLISH);

			// Only an empty value or one starting with m or n is rewritten, so archetypes ('A')
			// and other types keep their mark.
			if (mentorVal.length() == 0
					|| mentorVal.charAt(0) == 'm'
					|| mentorVal.charAt(0) == 'n') // if mentor or nonmentor
			{
				// The mark depends only on the second argument. trimOneMentor passes 0, so a
				// trimmed user becomes 'N'.
				if (mentees > 0)
					uField.setValue('M');
				else
					uField.setValue('N');

				usr.setField(m_strMentorType, uField);
			}
		}

		// The commit runs even when the user has no mentor-type field.
		usr.commit();

		return true;
	} // updateUserData

	/**
	 * Get every user id who refers "mentorID"
	 * 
	 * @param mentorID
	 *            id of the mentor
	 * @param userIDs
	 *            cache of users they refer
	 * 
	 */

	private boolean getMentees(int mentorID, IntList userIDs) {

		PrefMentorSetInfo pInfo = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);

		String tName = pInfo.getStringAttr("mentor_pool.table");

		tName = m_pDB.getDBTableName(tName);

		String fields = pInfo.getTableName();

		String where = m_pDB.getDBFieldName("mentor_user_id") + " = " + mentorID;

		String select_fields = m_pDB.getDBFieldName("user_id");

		boolean ret = getSpecifiedInts(where, fields, select_fields, userIDs,
				-1000);

		return ret;

	} // getMentees

	/**
	 * 
	 * @param where
	 *            clause
	 * @param tables
	 *            to select from
	 * @param field
	 *            to select
	 * @param ints
	 *            cache of ints
	 * @return true if the query ran
	 * 
	 */

	private boolean getSpecifiedInts(String where, String tables,
			String select_fields, IntList ints, int lim) {
		// 1. With def and from clause, query

		String sqlStr;
		String sqlFmt;
		boolean result = false;

		// The list is cleared even if the query then fails.
		ints.clear();

		// A null or empty where clause selects the form without WHERE, so no stray "$where" is
		// left in the SQL.
		if (where == null || where.equals(""))
			sqlFmt = " select $select from $table ";
		else
			sqlFmt = " select $select from $table where $where ";

		sqlStr = PrefUtil.str_subst(sqlFmt, "$select", select_fields);

		sqlStr = PrefUtil.str_subst(sqlStr, "$table", tables);

		if (where != null && !where.equals(""))
			sqlStr = PrefUtil.str_subst(sqlStr, "$where", where);

		PrefGetFieldsIterator iter = m_pDB.getFields(sqlStr, lim);
		// A query that returns no rows still returns true. Only a null iterator counts as failure,
		// and only column 0 of each row is read.
		if (iter != null) {
			result = true;
			// for every row, if query yields data,
			// add component part to def
			PrefField fd = new PrefField();
			while (iter.hasMoreRows()) {
				iter.getField(0, fd);
				int intVal = fd.getIntValue();
				ints.add(intVal);
			}
		}

		return (result);
	} // getSpecifiedInts

	/**
	 * 
	 * @param where
	 *            clause
	 * @param tables
	 *            to select from
	 * @param field
	 *            to select
	 * @param ints
	 *            cache of ints
	 * @return true if the query ran
	 * 
	 */

	public boolean getSpecifiedInts(String where, String tables, String select_fields,
			IntList ints) {
		return getSpecifiedInts(where, tables, select_fields, ints, -1);
	} // getSpecifiedInts

	/**
	 * 
	 * @param mentor
	 *            user id to add
	 * @param quality
	 *            mentor quality
	 * @param mentees
	 *            the number of mentees they refer
	 * @return true if successful
	 */

	public boolean addMentor(int mentor, int quality, int mentees) {
		// mentor update does 2 things:
		// 1. updates the mentor
		// 2. updates the mentor's denormalized data

		// update the mentor .....
		PrefRow row = new PrefRow();
		row.reserve(4);
		// The field order must match placeholders 1 to 4 in m_strAddMentor: user id, quality,
		// count, time stamp.
		row.add(new PrefField(mentor)); // user
		row.add(new PrefField(quality)); // value
		row.add(new PrefField(mentees)); // value
		row.add(new PrefField(System.currentTimeMillis())); // time stamp

		boolean res = m_pDB.updateFields(m_strAddMentor, row); // update fields

		if (res) // operation succeeded
		{
			res = updateUserData(mentor, mentees); // update mentors metadata
		}

		return (res);

	} // addMentor

	/**
	 * 
	 * @param mentor
	 *            user id to add
	 * @param quality
	 *            mentor quality
	 * @param mentees
	 *            the number of mentees they refer
	 * @return true if successful
	 */

	public boolean updateMentor(int mentor, int quality, int mentees) {
		// The user id is spliced into the literal %ld token that initDB left in the where clause.
		// The three row fields fill placeholders 1 to 3 in the set clause.
		String str = PrefUtil.str_subst(m_strUpdateMentor, "%ld",
				String.valueOf(mentor));

		PrefRow row = new PrefRow();
		row.reserve(3);
		row.add(new PrefField(quality)); // value
		row.add(new PrefField(mentees)); // value
		row.add(new PrefField(System.currentTimeMillis())); // time stamp

		boolean res = m_pDB.updateFields(str, row); // update

		return (res);

	} // updateMentor

	/**
	 * Delete a single mentor from the mentors database
	 * 
	 * @param cid
	 *            the mentor user id
	 * @return true
	 */

	public boolean trimOneMentor(int cid) {

		PrefMentorSetInfo pInfo = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);

		String tName = pInfo.getStringAttr("mentor_pool.table");

		String str = m_pDB.getDBTableName(tName);

		String where = m_pDB.getDBFieldName("user_id") + " = " + cid;

		// now delete it

		m_pDB.deleteRow(where, str);

		// update user storage

		updateUserData(cid, 0);

		return (true);

	} // trimOneMentor

	/**
	 * 
	 * @param userIDs
	 *            cache of ints
	 * @return true if successful
	 * 
	 */

	public boolean getStoredMentors(IntList userIDs) {
		PrefMentorSetInfo pInfo = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);

		String tName = pInfo.getStringAttr("mentor_pool.table");

		String table = m_pDB.getDBTableName(tName);

		String where = null;

		String select_fields = m_pDB.getDBFieldName("user_id");

		boolean ret = getSpecifiedInts(where, table, select_fields, userIDs,
				-3000);

		return ret;
	} // getStoredMentors

	/**
	 * 
	 * @return the number of arch types stored in the database
	 * 
	 */

	public int getNumArcheTypes() {
		int result = 0;
		String where = m_strMentorType + " = 'A' or  " + m_strMentorType
				+ " = 'a'";
		Integer archeTypes;

		// Counts users whose mentor type is 'A' or 'a'. A failed count gives 0.
		if ((archeTypes = m_pDB.getNumRows(where, "user_data")) != null)
			return (archeTypes.intValue());

		return (result);
	} // getNumArcheTypes

	/**
	 * 
	 * @param userIDs
	 *            cache of ints
	 * @return true if successful
	 * 
	 */

	public boolean getStoredArcheTypes(IntList userIDs) {
		String table = m_pDB.getDBTableName("user_data");
		String where = m_strMentorType + " = 'A' or  " + m_strMentorType
				+ " = 'a'";
		String select_fields = m_pDB.getDBFieldName("user_id");

		boolean ret = getSpecifiedInts(where, table, select_fields, userIDs,
				-1000);

		return ret;
	} // getStoredArcheTypes

	/**
	 * 
	 * @return true if successful
	 */

	public boolean findNewMentors() {

		double thresh = m_pool.getThreshold(); 

		if (stop())
			return false; 

		// Seeding both sets with the pooled ids keeps current mentors from being probed again, and
		// tells storeMentorPool to update rather than insert them.
		IntSet exList = new IntSet(); // records mentors that are in mentor pool
		IntSet ntcdone = new IntSet(); // records users that were already
		// checked against their mentor status

		int exCount = 0; // number of users in mentor pool

		if (m_pool.size() != 0) // some mentors were found
		{
			if (m_boolVerbose)
				Logger.getLogger("Sifter").debug("Info: Looking for more mentors to fill mentor pool");

			Iterator mIter = m_pool.iterator();

			while (mIter.hasNext()) {
				Mentor cur = (Mentor) mIter.next();
				int id = cur.getMentor().getID();
				exList.add(id);
				exCount++;

				// mark the mentor as also checked (so we do not consider him
				// again
				ntcdone.add(id);
			}

		}

		if (stop())
			return false; 

		// get userIds we can iterate over for potential mentors

		Iterator ratersIter = null;

		// on prime runs, when few mentors are known yet, iterate over the
		// raters instead of picking random users

		if (ntcdone.size() < ((40 * getMentorPoolSize()) / 100)) {
			if (m_boolVerbose)
				Logger.getLogger("Sifter").debug("\nPrime run : using getRaters");

			ratersIter = m_pDB.getRaters();
			if (m_boolVerbose && ratersIter == null)
				Logger.getLogger("Sifter").debug("\nPrime run : getRaters failed");
		}

		// now see if we need new mentors to make up difference

		int neededMentors = getMentorPoolSize() - exList.size();

		Mentor newMentor;
		PrefUser curUsr;

		if (m_boolVerbose)
			Logger.getLogger("Sifter").debug("\nLooking for " + neededMentors
					+ " new mentors");

		boolean absCvgFind = false;

		// When the "abscvg" property holds an integer, the absolute-coverage search replaces the
		// probing loop below, and the pool is not tallied here.
		absCvgFind = findNewMentorsWithAbsCvg(exList, neededMentors);
		if (!absCvgFind) {

			int numUsrIds = m_pDB.getNumUserIDs(); 

			int probed = 0;
			StringBuffer dbgStr = new StringBuffer();

			// probed counts every attempt, including users that fail to load or were seen before,
			// so at most getNumUserIDs() probes are made.
			for (probed = 0; (neededMentors > 0) && (probed < numUsrIds);) {
				if (stop())
					return false; 

				curUsr = null;
				if (ratersIter != null) {
					// An exhausted rater list ends the search even if mentors are still needed.
					if (!ratersIter.hasNext())
						break; 

					PrefRater curRater = (PrefRater) ratersIter.next();
					if (curRater != null)
						curUsr = PrefUser.findUser(m_pDB, curRater.getID());
				} else
					curUsr = m_pDB.getRandomUser(); // may not load.

				// 1. catch problems

				if (curUsr == null || !curUsr.isLoaded()) {
					probed++;
					continue;
				}

				// skip users that were already considered

				if (ntcdone.contains(curUsr.getID())) {
					probed++; 
					continue; 
				}

				ntcdone.add(curUsr.getID()); 

				if (m_pSifter.passMentor(curUsr)) {
					// 2b. otherwise, get the coverage for this user and
					// compare it to mentor pool.

					newMentor = m_pSifter.getMentor(curUsr);

					// A candidate is rejected only when all three hold: the pool has at least
					// getNumMentorsPerUser() entries, the pool is at least 20% of the pool size,
					// and coverage is not at least thresh. Using !(>=) means a NaN coverage is
					// also rejected.
					if (m_pool.size() >= m_pSifter.getNumMentorsPerUser() // pool full
							&& (m_pool.size() >= ((20 * getMentorPoolSize()) / 100)) // avoid runaway processing on small pools
							&& !(newMentor.getCoverage() >= thresh)) // can't be a mentor
					{
						if (m_boolVerbose)
							dbgStr.append("r");
					} else {
						// 3a. yep its a new mentor, record it

						m_pool.add(newMentor);

						if (m_boolVerbose)
							dbgStr.append("A");

						// 3b. refresh the threshold periodically

						if (((neededMentors) % 10) == 0)
							thresh = m_pool.getThreshold();

						neededMentors--;
					}
				} else
					// not a qualified user
				{
					if (m_boolVerbose && ratersIter != null) {
						if (dbgStr.length() != 0) {
							Logger.getLogger("Sifter").debug(dbgStr.toString());
							dbgStr = new StringBuffer();
						}
						if (m_pEngine.getRatingSetID() != -1)
							Logger.getLogger("Sifter").debug("Skipping user "
							+ curUsr.getID() + "; rating count "
							+ curUsr.getNumRatings(m_pEngine.getRatingSetID()));
						else
							Logger.getLogger("Sifter").debug("Skipping user "
							+ curUsr.getID() + ";  xaction count "
							+ curUsr.getNumTransactions(m_pEngine.getTransactionFamilyID()));
					}
				}

				probed++;
			} // while still user ids left and need mentors

			if (dbgStr.length() != 0)
				Logger.getLogger("Sifter").debug(dbgStr.toString());

			m_pool.tally();

		}

		// This runs on both paths, writing every pooled mentor whether it came from the
		// abs-coverage search or from probing.
		storeMentorPool(exList); // no point checking return value

		if (m_boolVerbose)
			System.out.println();

		return (true);

	} // findNewMentors

	/**
	 * Finds mentors by absolute coverage: every item a user covers adds the
	 * multiplier divided by the item's rating or transaction count, so users
	 * covering rarely rated items score higher. Only runs when the "abscvg"
	 * environment property holds an integer.
	 * 
	 * 
	 * @return true if found mentors with absolute coverage
	 */

	public boolean findNewMentorsWithAbsCvg(IntSet exList, int neededMentors) {

		int mentorCnt = 0;

		String agc = Utilities.getEnvironment().getProperty("abscvg");

		try {
			// A missing or non-numeric property makes parseInt throw, which turns this search off.
			mentorCnt = Integer.parseInt(agc);
		} catch (Exception e) {
			return (false);
		}

		// use the transaction family, or the rating set if there is none
		int ratingSetID = m_pEngine.getTransactionFamilyID();

		boolean usrRaters = false;
		if (ratingSetID == -1) {
			ratingSetID = m_pEngine.getRatingSetID();
			usrRaters = true;
			if (ratingSetID == -1)
				return (false);
		}

		String usrField;
		String itemField;
		String buf;

		PrefTransactionSetInfo toInfo = null;
		PrefRatingSetInfo roInfo = null;

		if (usrRaters == true) {
			roInfo = m_pDB.getRatingSetMgr().getInfo(ratingSetID);

			usrField = m_pDB.getDBFieldName(roInfo.getFieldName("user_id"));
			itemField = m_pDB.getDBFieldName(roInfo.getFieldName("item_id"));

		} else {
			toInfo = m_pDB.getTransactionSetMgr().getInfo(ratingSetID);

			usrField = m_pDB.getDBFieldName(toInfo.getFieldName("user_id"));
			itemField = m_pDB.getDBFieldName(toInfo.getFieldName("item_id"));
		}

		// The rows are ordered by user id so that each user's items arrive together. A user's
		// coverage is finalized when a different user id shows up, or after the last row.
		buf = " select $select from $table  ORDER BY ";

		String sel = "DISTINCT ";

		if (usrRaters == true) {
			sel += usrField + ", " + itemField;

			buf = PrefUtil.str_subst(buf
					+ m_pDB.getDBFieldName(roInfo.getFieldName("user_id")),
					"$table",
					m_pDB.getDBTableName(roInfo.getTableName()));

		} else {
			sel += usrField + ", " + itemField;

			buf = PrefUtil.str_subst(buf
					+ m_pDB.getDBFieldName(toInfo.getFieldName("user_id")),
					"$table",
					m_pDB.getDBTableName(toInfo.getTableName()));

		}

		buf = PrefUtil.str_subst(buf, "$select", sel);

		if (stop())
			return false; 

		PrefGetFieldsIterator dbIter = m_pDB.getFields(buf);
		if (dbIter == null)
			return false;
		int curUser = -1;
		double coverage = (double) 0;
		double multiplier = (double) 1 / 1;

		Double doubleConst = m_pDB.getDoubleConfigValue("db.applic.param.abscvg_multiplier");

		if (doubleConst != null)
			multiplier = doubleConst.doubleValue();
		PrefField fd;

		PrefRow cur;
		PrefUser dummyUsr;

		HashSet absCoverageSet = new HashSet();
		PrefItem curItem = null;

		String absCoverageField = m_pDB.getStringConfigValue("db.field.name.abs_cvg"); 
		String xactCountField;

		if (usrRaters == true)
			xactCountField = m_pDB.getStringConfigValue("db.field.name.num_rtg");
		else
			xactCountField = m_pDB.getStringConfigValue("db.field.name.num_trx");

		cur = new PrefRow();

		while (dbIter.hasMoreRows()) {
			if (stop())
				return false; 

			dbIter.getRow(cur);

			int uId = cur.getField(0).getIntValue();
			int iId = cur.getField(1).getIntValue();

			if (curUser == -1)
				curUser = uId;

			curItem = PrefItem.findItem(m_pDB, iId);
			// The skip happens before the user-change check. If a new user's first row has an item
			// that doesn't load, the change is noticed on that user's next loaded row.
			if (curItem == null || !curItem.isLoaded())
				continue; 

			if (curUser != uId) // compute the last user
			{
				dummyUsr = PrefUser.findUser(m_pDB, curUser); 

				fd = new PrefField(coverage);
				if (dummyUsr != null)
					dummyUsr.setField(absCoverageField, fd); 

				if (m_boolVerbose)
					System.out.println("Absolute Coverage for user " + curUser
							+ " is " + coverage);

				// if the user is not already a mentor, then add him into
				// abs coverage set

				if (dummyUsr != null && !exList.contains(curUser)) {

					if (m_pSifter.passMentor(dummyUsr)) {

						MentorCandidate mc = new MentorCandidate(coverage, curUser);
						absCoverageSet.add(mc);

						// Removing the lowest-coverage candidate whenever the set grows past
						// neededMentors keeps it at most neededMentors in size.
						dropLowestCandidate(absCoverageSet, neededMentors);

					}
				}

				curUser = uId;
				coverage = (double) 0;

			}

			PrefField pf = new PrefField();

			curItem.getField(xactCountField, pf);

			int ct = pf.getIntValue(); 
			// Each item adds multiplier / count. Example: with multiplier 1, items rated 4 and 2
			// times give 0.25 + 0.5 = 0.75. Items with a zero count add nothing, which avoids
			// dividing by zero.
			if (ct != 0)
				coverage += (multiplier / ct);

		} 

		if (curUser != -1) // compute the last user
		{
			dummyUsr = PrefUser.findUser(m_pDB, curUser);
			if (dummyUsr != null)
				dummyUsr.setField(absCoverageField, new PrefField(coverage));
			if (dummyUsr != null && !exList.contains(curUser)
					&& m_pSifter.passMentor(dummyUsr)) {
				absCoverageSet.add(new MentorCandidate(coverage, curUser));
				dropLowestCandidate(absCoverageSet, neededMentors);
			}
		}

		Iterator i = absCoverageSet.iterator();

		while (i.hasNext()) {
			if (stop())
				return false; 

			MentorCandidate mc = (MentorCandidate) i.next();
			PrefUser usr = PrefUser.findUser(m_pDB, mc.mentorId_);

			if (usr != null && usr.isLoaded()) {

				Mentor mentor = m_pSifter.getMentor(usr);

				// Absolute coverage replaces whatever coverage getMentor computed, so the stored
				// quality reflects it.
				mentor.setCoverage(mc.absCvg_);
				m_pool.add(mentor);

				if (m_boolVerbose) {

				}

			}

		}

		return (true);

	} // findNewMentorsWithAbsCvg

	private void dropLowestCandidate(HashSet set, int neededMentors) {
		if (set.size() <= neededMentors)
			return;
		Iterator it = set.iterator();
		MentorCandidate low = (MentorCandidate) it.next();
		while (it.hasNext()) {
			MentorCandidate mc = (MentorCandidate) it.next();
			if (mc.lessThan(low))
				low = mc;
		}
		set.remove(low);
	}

	/**
	 * Store the current contents of the mentor pool in the database. This
	 * interface does not clear the database
	 * 
	 * @param exList
	 *            ids of mentors already stored, which get updated
	 * 
	 * @return true if we had success
	 */

	public boolean storeMentorPool(IntSet exList) {
		// for every pooled mentor, either add, or update them

		Iterator mIter = m_pool.iterator();
		Mentor mentor;

		while (mIter.hasNext() && !this.stop()) {
			mentor = (Mentor) mIter.next();

			int gid = mentor.getMentor().getID();
			int mentees = getNumMentees(gid);

			// Ids in exList already have a stored row and are updated. All others are inserted.
			// Coverage is truncated to an int quality, for example 7.9 becomes 7.
			if (exList.contains(gid))
				updateMentor(gid, (int) mentor.getCoverage(), mentees);
			else
				addMentor(gid, (int) mentor.getCoverage(), mentees);
		} // while there are more mentors

		return (true);
	} // storeMentorPool

	/**
	 * Load in the actual set of users from the database
	 * 
	 * 
	 * @return the number of mentors loaded in the mentor pool
	 */

	public int loadGoodMentorsFromPool() {
		if (m_pool.size() != 0) // sifter can be used to load the pool
			return m_pool.size(); // already loaded

		// 1. get num ids for mentor pool
		IntList ids = new IntList();
		getStoredMentors(ids);

		if (m_boolVerbose) {
			System.out.println("About to load " + ids.size()
					+ " pooled mentors");

		}

		int mLoadTotal = 0;
		Mentor mentor;

		// 2. load the actual ones into the pool, trimming those that no
		// longer pass

		for (IntIterator id_idx = ids.iterator(); id_idx.hasNext();) {
			// A stop returns 1 and skips tally(), leaving the pool partly loaded.
			if (stop())
				return 1; 

			int id = id_idx.next();
			PrefUser usr = PrefUser.findUser(m_pDB, id); 
			// A stored mentor that no longer passes is deleted from the pool table and marked 'N'
			// through trimOneMentor.
			if (m_pSifter.passMentor(usr)) {
				mentor = m_pSifter.getMentor(usr);
				m_pool.add(mentor);
				mLoadTotal++;

				if (m_boolVerbose)
					System.out.print("!");
			} else {
				// the user no longer qualifies as a mentor

				if (m_boolVerbose) {

					if (m_pEngine.getRatingSetID() != -1)
						System.out.println("\nTrimming mentor " + usr.getID()
								+ "; rating count "
								+ usr.getNumRatings(m_pEngine.getRatingSetID()));
					else
						System.out.println("\nTrimming mentor " + usr.getID()
								+ ";  xaction count "
								+ usr.getNumTransactions(m_pEngine.getTransactionFamilyID()));

				}

				trimOneMentor(id);
			}

		}

		if (m_boolVerbose)
			System.out.println();

		m_pool.tally();
		return m_pool.size();
	} // loadGoodMentorsFromPool

	/**
	 * 
	 * @param mentorID
	 *            the id of the mentor
	 * @return the number of mentees the mentor definitely refers
	 */

	public int getNumMentees(int mentorID)

	{

		String where = " " + m_strMentorIDName + " = " + mentorID + " ";

		long row;

		Integer cnt = getDB().getNumRows(where, m_strUserMentorTable);

		// A failed count is treated as no mentees.
		if (cnt == null)
			return 0;

		return cnt.intValue();

	} // getNumMentees

} // class MentorPoolMgr
