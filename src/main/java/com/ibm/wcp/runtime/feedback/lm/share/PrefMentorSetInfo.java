package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;

/** 
 This class keeps a mentor set information.
 */
public class PrefMentorSetInfo
{
	private final static String COPYRIGHT ="Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, " +
															"(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. " +
														  "US Government Users Restricted Rights - Use, duplication or disclosure " +
														  "restricted by GSA ADP Schedule Contract with Acme Corp.";
														  
	int  m_lID;
	String  m_strName;
	PrefDB  m_pDB;
	IntObjectTable   m_data;
	PrefMentorList m_pMentorPool;
	/**
	 * Guards the mentor pool. getTopNMentors and sync both lock on it.
	 */
	Object m_mutex = null;
	public static final int ERROR_ID = -1;

	public PrefMentorSetInfo()
	{
		m_mutex = new Object();
	}

	public boolean init( PrefDB pDB, int lID, String strName )
	{
		m_pDB = pDB;
		m_lID = lID;
		m_strName = strName;
		m_data = new IntObjectTable();

		return ( true );
	}

	public int getID()
	{
		return m_lID;
	}

	public String getName()
	{
		return m_strName;
	}

	public String getTableName()
	{
		// Config keys are prefixed with the set name; for set "mentors" the key is
		// "mentors.table". The default is "user_mentor".
		String strName = m_pDB.getStringConfigValue( m_strName + ".table" );
		if( strName == null )
			strName = "user_mentor";
		return ( ( m_pDB.getDBTableName( strName ) ) );
	}

	public String getFieldName( String strField )
	{
		String strName = getStringAttr( strField );
		// With no configured name, the logical field name is used as the column name.
		if( strName == null )
			strName = strField;
		return ( ( m_pDB.getDBFieldName( strName ) ) );
	}

	public String getStringAttr( String strAttr )
	{
		return m_pDB.getStringConfigValue( m_strName + "." + strAttr );
	}

	public Integer getIntAttr( String strAttr )
	{
		return m_pDB.getIntConfigValue( m_strName + "." + strAttr );
	}

	public Double getDoubleAttr( String strAttr )
	{
		return m_pDB.getDoubleConfigValue( m_strName + "." + strAttr );
	}

	public String getData( int lDataPos )
	{
		return ( ( String ) m_data.get( lDataPos ) );
	}

	public boolean setData( int lDataPos, String strDate )
	{
		m_data.put( lDataPos, strDate );
		return ( true );
	}

	/**
	 This method load top most-active N mentors in a list. Then m_pMentorPool will own it.
	 The old list is replaced.
	 */
	void loadTopNMentorPool()
	{
		String strMentorPool = getStringAttr( "mentor_pool.table" );
		String strUserIDField = getFieldName( "user_id" );
		String strMentorCntField = getFieldName( "mentor_count" );

		// The query is built from configured table, column and constraint text.
		String strSql = "select " + strUserIDField + " from " + strMentorPool + " ";
		// Append any sql string that you want to use to expose the data. We use ORDER clause by default.
		String strTmp = getStringAttr( "cached_mentors.load_constraint" );
		if( strTmp == null )
		{
			// Default is to sort by mentor count.
			strTmp = "order by " + strMentorCntField + " desc";
		}

		strSql += strTmp;

		// At most 500 users by default. A value of 0 or below gives an empty pool, which is then
		// reloaded on every getTopNMentors call.
		int lMaxRecords = 500;
		Integer lLoadCnt = getIntAttr( "max_cached_mentors" );
		if( lLoadCnt != null )
			lMaxRecords = lLoadCnt.intValue();

		PrefMentorList pMentorList;
		PrefGetFieldsIterator pIter;
		PrefField pField;
		int lUserID;
		int cnt;

		pMentorList = new PrefMentorList();
		if( lMaxRecords > 0 )
		{
			pIter = m_pDB.getFields( strSql, -500 );
			if( pIter != null )
			{
				cnt = 0;
				pField = new PrefField();
				// Reads at most lMaxRecords rows. With 500, rows 0 to 499 are read and the rest
				// are ignored.
				while( ( cnt++ < lMaxRecords ) && pIter.hasMoreRows() )
				{
					pIter.getField( 0, pField );
					lUserID = pField.getIntValue();
					pMentorList.add( lUserID );
				}
			}
		}

		// A new list replaces the old one, so lists handed out earlier are not changed by a
		// reload.
		m_pMentorPool = pMentorList;
	}

	/**
	 This method gets N top-most active users from its mentor pool, loading the pool if it is empty.
	 <P>@return A mentor list
	 */
	public PrefMentorList getTopNMentors()
	{
		synchronized( m_mutex )
		{
			// An empty pool counts as not loaded and is queried again.
			if(( m_pMentorPool == null )|| (m_pMentorPool.size() == 0))
				loadTopNMentorPool();

			// Callers get the cached list itself, not a copy.
			return m_pMentorPool;
		}
	}

	/**
	 This method drops the cached mentor pool so that it is loaded again on next use.
	 <P>@return True
	 */
	public boolean sync()
	{
		synchronized( m_mutex )
		{
			// The next getTopNMentors call reloads the pool from the database.
			m_pMentorPool = null;
		}

		return ( true );
	}
}
