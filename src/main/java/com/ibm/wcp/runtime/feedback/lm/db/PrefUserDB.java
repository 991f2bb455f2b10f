package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;

import java.util.Iterator;

/**
 * User table, holding caches for stored users and for
 * temporary users.
 */
public class PrefUserDB extends PrefDBTable
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
								            "5724-E76 and 5724-E77, " +
										    "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
									        "US Government Users Restricted Rights - Use, duplication or disclosure " +
		   									"restricted by GSA ADP Schedule Contract with Example Corp.";
		   									
    //
    // Member data.
    //
    Object m_tempUserMutex = new Object();	// To be used to protect this access.
    /**
     * Next temporary ID to try. It counts down from TEMP_USER_MAX and is only read or changed
     * under m_tempUserMutex.
     */
    int m_lTempUserIDFactory;				// ID factory count for temp users.
	PrefTempUserCache m_tempUserCache;		// Temp user cache.
	PrefUserCache m_userCache;  			// User cache object.
	
    /**
     * Temporary IDs run from -2147483647 to -10000 inclusive, disjoint from stored IDs 1 to
     * Integer.MAX_VALUE. The minimum is one above Integer.MIN_VALUE, so counting down never
     * overflows.
     */
    public static final int TEMP_USER_MIN = -2147483647;
    public static final int TEMP_USER_MAX = -10000;
    public static final int USER_ID_MIN = 1;
    public static final int USER_ID_MAX = Integer.MAX_VALUE;
    
    /**
     * Default constructor.
     *
     * @exception None.
     */
    public PrefUserDB( PrefDB db )
    {
    	// The age time goes to PrefDBTable; both caches here start with DEFAULT_CACHE_SIZE and
    	// their own age of zero.
    	this( db, 300L );
    }
	
	/**
	 * Constructor.
     *
     * @exception None.
	 */
	public PrefUserDB(
		PrefDB db,
		long lAgeTime )
	{
		super( db, lAgeTime );
		m_tempUserCache = new PrefTempUserCache( db );
		m_userCache = new PrefUserCache( db );
		m_lTempUserIDFactory = TEMP_USER_MAX;
	}
		
	/**
	 * Returns the maximum allocated ID for this table.
     *
     * @exception None.
	 */
	public int getMaxStoredID( )
	{
		return m_db.getMaxStoredUserID();
	}
	
	/**
	 * Returns the minimum allocated ID for this table.
     *
     * @exception None.
	 */
	public int getMinStoredID( )
	{
		return m_db.getMinStoredUserID();
	}  
	        
	/**
	 * Returns the number of allocated ID within this table.
     *
     * @exception None.
	 */
	public int getNumStoredIDs( )
	{
		return m_db.getNumStoredUserIDs();
	}
		
	/**
	 * Return unique user ID.
	 * 
	 * @return user created.
	 * @exception None.
	 */
	public PrefUser createTempUser()
	{
		//
		// Create and add to temp user map.  This is done
		// so that cleaning algorithm knows it is in use.
		//
		synchronized( m_tempUserMutex )
		{
			while( true )
			{
				// Handle wrap around.
				if( TEMP_USER_MIN == m_lTempUserIDFactory )
				{
					// TEMP_USER_MIN itself is never handed out, because on reaching it the counter
					// restarts at -10000 before use.
					m_lTempUserIDFactory = TEMP_USER_MAX;
				}

				// Check to see if number in cache.
				if( m_tempUserCache.isCached( m_lTempUserIDFactory ) == false )
				{
					// Post-decrement, so the user gets the ID just checked and the next call
					// starts one lower. Holding m_tempUserMutex keeps the check and the insert
					// together against other callers of this method.
					return (PrefUser)m_tempUserCache.find( m_lTempUserIDFactory--, true );
				}
				else
				{
					// IDs still cached are skipped, so an ID reused after wraparound does not
					// collide with a live temporary user.
					m_lTempUserIDFactory--;
				}
			}
		}
	}
	
	/**
	 * Clears cache of any elements older than a specified time.  
	 * If zero is passed, all users will be removed from the 
	 * cache.  If a negative number is passed, the cache's
	 * purge algorithm is performed instead.
	 * 
	 * @exception None.
	 */
	public void purgeUserCache(
		long lTime )
	{
		m_userCache.clearCache( lTime );
	}
	
	/**
	 * Clears temp user cache.
	 * 
	 * @exception None.
	 */
	public void purgeTempUserCache(
		long lTime )
	{
		m_tempUserCache.clearCache( lTime );
	}
	
	/**
	 * Return PrefUser object by ID.
	 * 
	 * @return user found.
	 * @exception None.
	 */
	public PrefUser getUser(
		int nUserID,
		boolean bCreate )
	{
		// IDs of 1 and up go to stored users. Zero and all negatives go to the temp cache,
		// including -9999 to -1, which isTempUserID does not count as temporary.
		if( nUserID >= USER_ID_MIN )
		{
			return (PrefUser)m_userCache.find( nUserID, bCreate );
		}
		else
		{
			return (PrefUser)m_tempUserCache.find( nUserID, bCreate );
		}
	}
	
	/**
	 * Sets max size of user cache; returns the previous size.
	 * 
	 * @exception None.
	 */
	public int setMaxUserCacheSize(
		int nMaxSize )
	{
		// Values below 10 become 10; the return is the limit before this call.
		return m_userCache.setMaxSize( nMaxSize );
	}
	
	/**
	 * Sets age time of user cache.
	 * 
	 * @exception None.
	 */
	public long setUserCacheAgeTime(
		long lAge )
	{
		return m_userCache.setAgeTime( lAge );
	}
	/**
	 * Returns iterator of cached elements.
	 * 
	 * @exception None.
	 */
	public Iterator getCachedRaters()
	{
		return m_userCache.getRaters();
	}

	/**
	 * Returns reference for the user cache.  Shouldn't use
	 * this unless absolutely necessary.
	 * 
	 * @exception None.
	 */
	public PrefUserCache getUserCache()
	{
		return m_userCache;
	}

   /**
    * Get the stats for the cache.
    * 
    * @exception None.
    */
   public PrefCacheStats getUserCacheStats()
   {
      return m_userCache.getStats();
   }

	/**
	 * Returns true if user ID is temporary.
	 * 
	 * @exception None.
	 */
	public boolean isTempUserID(
		int nID )
	{
		// Bounds are inclusive: -10000 is temporary and -9999 is not.
		if( nID >= TEMP_USER_MIN &&
			nID <= TEMP_USER_MAX )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
   /**
    * Get the stats for the temp user cache.
    * 
    * @exception None.
    */
   public PrefCacheStats getTempUserCacheStats()
   {
      return m_tempUserCache.getStats();
   }
	
	/**
	 * Sets max size of temp user cache; returns the previous size.
	 * 
	 * @exception None.
	 */
	public int setMaxTempUserCacheSize(
		int nMaxSize )
	{
		return m_tempUserCache.setMaxSize( nMaxSize );
	}
	
	/**
	 * Sets age time of temp user cache.
	 * 
	 * @exception None.
	 */
	public long setTempUserCacheAgeTime(
		long lAge )
	{
		return m_tempUserCache.setAgeTime( lAge );
	}
}
