/*
 * Specializes the abstract LRU cache to hold users, and PrefUserDB sends IDs below USER_ID_MIN
 * here. The two createItem overloads build PrefUser objects when the inherited find misses, and
 * getRaters exposes the cached entries.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;

import java.util.Iterator;

/**
 * Cached in-memory version of User Items.
 */
public class PrefTempUserCache extends PrefTempCache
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
	public PrefTempUserCache( PrefDB db )
	{
		super( db );
	}
	
   /**
	 * Constructor
	 * 
	 * @exception None
	 */
	public PrefTempUserCache( PrefDB db, int size )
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
			// The lock covers only getting the iterator, and the caller walks it after m_mutex is
			// released. Each value is a PrefCacheElement wrapper, not a PrefUser.
			return m_IDMap.values();
		}
	}
	
	public PrefDBItem createItem( PrefDB db, String sName )
	{
		return new PrefUser( db, sName );
	}
	
	public PrefDBItem createItem( PrefDB db, int nID )
	{
		// find calls this on a miss when bCreate is true. addNoLock skips items that are not
		// loaded, but find still returns the new user.
		return new PrefUser( db, nID );
	}
}
