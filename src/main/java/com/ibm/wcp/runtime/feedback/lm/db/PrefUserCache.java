/*
 * Binds PrefCache to user items, and PrefUserDB sends IDs at or above USER_ID_MIN here. The
 * createItem overloads build PrefUser objects for the database, and getRaters exposes the values
 * of the inherited ID map.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;

import java.util.Iterator;

/**
 * Cached in-memory version of User Items.
 */
public class PrefUserCache extends PrefCache
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
								            "5724-E76 and 5724-E77, " +
										    "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
									        "US Government Users Restricted Rights - Use, duplication or disclosure " +
		   									"restricted by GSA ADP Schedule Contract with Example Corp.";

   /**
	 * Constructor
	 * 
	 * @exception None
	 */
	public PrefUserCache( PrefDB db )
	{
		super( db );
	}
	
   /**
	 * Constructor
	 * 
	 * @exception None
	 */
	public PrefUserCache( PrefDB db, int size )
	{
		super( db, size );
	}
	
    /**
     * Prints.
     * 
     * @exception None.
     */
    public void print()
    {
    }

	/**
	 * Returns iterator of cached elements.
	 * 
	 * @exception None.
	 */
	public Iterator getRaters()
	{
		synchronized( m_mutex )
		{
			// The iterator is returned while the lock is held, but it is used after the lock is
			// released.
			return m_IDMap.values();
		}
	}
	
	public PrefDBItem createItem( PrefDB db, String sName )
	{
		return new PrefUser( db, sName );
	}
	
	public PrefDBItem createItem( PrefDB db, int nID )
	{
		// Every call builds a new PrefUser bound to the given database, so any reuse of users is
		// left to the cache.
		return new PrefUser( db, nID );
	}
}
