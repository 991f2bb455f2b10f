package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

public class MentorList
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, (C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
	/**
	* This class contains common variable/members for Mentors classes.
	*/

	// variables
	String m_strTable;
	PrefDB m_pDB;

	// archetypes is a special list (small enough, so is always loaded)
	int m_lArchetypeRecords;
	int[] m_plArcheTypeIDs;

	// constants
	static final int DEF_MAX_MENTORS_TO_LOAD = 3600;
	static final double MENTOR_CACHE_FRACTION = 0.9;

	public MentorList(PrefDB db)
	{

		m_strTable = db.getDBTableName("user_data");
		m_pDB = db;

		m_lArchetypeRecords = 0;
		m_plArcheTypeIDs = null;

	}

	/**
	*
	* Loads mentor user IDs from the given table into the list
	*/
	public boolean loadMentors(IntList list, String type)
	{

		boolean res = false;
		// The type argument is used as the table name, and only the user_id column is selected.
		String strQuery =
			PrefUtil.str_subst(
				PrefUtil.str_subst(
					" select $select from $table ",
					"$select",
					m_pDB.getDBFieldName("user_id")),
				"$table",
				type);

		PrefGetFieldsIterator results = m_pDB.getFields(strQuery, -5000);

		// Returns true whenever the query yields an iterator, even one with no rows. IDs are
		// appended, so the list is never cleared here.
		if (results != null)
		{
			res = true;
			PrefField field = new PrefField();
			while (results.hasMoreRows())
			{

				// Only column 0 is read, and the success flag of getField is not checked.
				results.getField(0, field);
				list.add(field.getIntValue());

			}
		}

		return res;
	}

	/**
	*
	* Loads archetype IDs from database into member list
	*/
	public boolean loadArchetypes()
	{

		boolean res = false;
		int numArcheTypeIDs = getNumStoredArchetypeIDs();
		// A zero count returns false without querying, so any earlier list stays in place.
		if (numArcheTypeIDs == 0)
			return false;

		int[] tmpArcheTypeIDs = new int[numArcheTypeIDs];

		String strQuery = " select $select from $table where $where ";

		String ID = m_pDB.getDBFieldName("user_id");
		String type = m_pDB.getDBFieldName("mentor_type");
		String where =
			type + " = 'A' or  " + type + " = 'a'";

		strQuery =
			PrefUtil.str_subst(
				PrefUtil.str_subst(
					PrefUtil.str_subst(strQuery, "$select", ID),
					"$table",
					m_strTable),
				"$where",
				where);

		int i = 0;
		PrefGetFieldsIterator results = m_pDB.getFields(strQuery, -1);
		if (results != null)
		{
			PrefField field = new PrefField();
			// The array is sized from the cached count, so extra rows are dropped and unfilled
			// slots become -1 below. For example, a count of 5 with 3 rows gives {id, id, id, -1,
			// -1}.
			while (i < numArcheTypeIDs && results.hasMoreRows())
			{
				results.getField(0, field);
				tmpArcheTypeIDs[i++] = field.getIntValue();
			}
			res = i > 0;
		}

		for (; i < numArcheTypeIDs; i++)
		{
			tmpArcheTypeIDs[i] = -1;
		}

		// The stored list is replaced only when at least one ID was read; otherwise the previous
		// array is kept.
		if (res)
		{
			// everything worked well
			m_plArcheTypeIDs = tmpArcheTypeIDs;
		}

		return res;
	}

	/**
	* How many archetype IDs are stored in DB
	*/
	public int getNumStoredArchetypeIDs()
	{

		// The count is cached once it is positive. A zero or null result is queried again on the
		// next call, and null reports 0.
		if (m_lArchetypeRecords <= 0)
		{

			String type = m_pDB.getDBFieldName("mentor_type");
			String where =
				type + " = 'A' or  " + type + " = 'a'";
			Integer t = m_pDB.getNumRows(where, m_strTable);
			if (t == null)
				return 0;
			m_lArchetypeRecords = t.intValue();
		}

		return m_lArchetypeRecords;
	}

	// get a particular archetype ID from stored list
	int getArcheTypeID(int idx)
	{
		// m_plArcheTypeIDs is null until loadArchetypes succeeds, and padded slots hold -1.
		return m_plArcheTypeIDs[idx];
	}

	// convenience function to count # of mentors to consider during loading
	// based on the cache size and the number of recommenders already loaded (archetypes)
	public int getMaxMentorsToLoad()
	{
		int num = DEF_MAX_MENTORS_TO_LOAD;

		if (m_pDB.getIntConfigValue("db.tune.user_cache.load.mentors")
			== null)
		{
			Integer nCacheSize =
				m_pDB.getIntConfigValue("db.tune.user_cache");
			if (nCacheSize != null)
				num =
					(int) (nCacheSize.intValue() * MENTOR_CACHE_FRACTION);
			else
				num = DEF_MAX_MENTORS_TO_LOAD;
		}
		else
			num =
				m_pDB.getIntConfigValue("db.tune.user_cache.load.mentors").intValue();

		// With no load.mentors key and a user_cache of 2000, the cap is 1800; minus 50 archetypes
		// gives 1750. A result of 0 or below falls back to 3600.
		int numArchetypes = getNumStoredArchetypeIDs();
		num -= numArchetypes;
		if (num <= 0)
			num = DEF_MAX_MENTORS_TO_LOAD;

		return num;
	}

}
