package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cached in-memory version of a database table.
 */
public abstract class PrefTempCache
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
								            "5724-E76 and 5724-E77, " +
										    "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
									        "US Government Users Restricted Rights - Use, duplication or disclosure " +
		   									"restricted by GSA ADP Schedule Contract with Example Corp.";
	//
	// Static data members.
	//
	public static final int DEFAULT_CACHE_SIZE = 1000;
	
	//
	// Member data.
	// 
	Object m_mutex = new Object();		// Multi-threaded protection.
	PrefDB m_db;						// Database
	PrefCacheStats m_stats;				// Statistics object.
	/**
	 * Values are PrefCacheElement wrappers keyed by item ID, guarded by m_mutex either here or by
	 * whoever calls a NoLock method.
	 */
	IntObjectTable m_IDMap;				// ID to user map.
	int m_lMaxSize;						// Max number of items in cache.
	/**
	 * Zero means entries never age out in isAged.
	 */
	long m_ageTime;						// Max time an entry can be cached.
	long m_lastPurgeTime;				// Last time purge was run.
			
	/**
	 * Add.
	 * 
	 * @exception None.
	 */
	public void addNoLock(
		PrefDBItem obj )
	{
		// To be safe.
		if( obj == null || 
			obj.isLoaded() == false )
		{
			// Null or unloaded items are never cached and never counted in the stats.
			return;
		}
		
		// Callers must already hold m_mutex. Trimming runs before the insert, so a full cache of
		// 1000 drops 1000 * 20 / 100 + 1 = 201 entries and ends at 800 after the add.
		if( m_IDMap.size() >= m_lMaxSize )
		{
			trimCache( 20 );
		}
		
		// Make sure not currently there.
		PrefCacheElement found = (PrefCacheElement)m_IDMap.get( obj.getID() );
		// An ID that is already cached keeps its existing object; only its access time and hit
		// count change.
		if( found == null )
		{
	 		// Add element into map.
			found = new PrefCacheElement();
			// A new entry counts as just used, so it is the last candidate for trimming.
			found.m_lLastAccess = System.currentTimeMillis();
			found.m_obj = obj;
      		m_IDMap.put( obj.getID(), found );
      		m_stats.addElement();
		}
		else
		{
			// Update info.
			hit( found, System.currentTimeMillis() );			
		}
	}
	
	/**
	 * Add User.
	 * 
	 * @exception None.
	 */
	public void add(
		PrefDBItem obj )
	{
		// To be safe.
		if( obj == null || 
			obj.isLoaded() == false )
		{
			// Checked here as well so nothing is locked for input that addNoLock would ignore
			// anyway.
			return;
		}
		
		synchronized( m_mutex )
		{
			addNoLock( obj );
		}
	}
	
	/**
	 * Remove User from cache.
	 * 
	 * @exception None.
	 */
    public boolean remove( int nUserID )
    {
        synchronized( m_mutex )
        {
        	if( m_IDMap.get( nUserID ) != null )
        	{
        		m_IDMap.remove( nUserID );
        		m_stats.removeElement();
        	}
        }
        
        return true;
    }
	
	/**
	 * Remove User from cache.
	 * 
	 * @exception None.
	 */
    public boolean removeNoLock( int nUserID )
    {
    	// Caller must hold m_mutex.
    	m_IDMap.remove( nUserID );
      	m_stats.removeElement();
        
        return true;
    }
    
	/**
	 * Perform this when a hit occurs on the cache.  This ensures
	 * the LRU gets updated and stats get maintained.
	 * 
	 * @exception None.
	 */
	public void hit(
		PrefCacheElement rElement,
		long lTime )
	{
		// A newer access time moves the element toward the end of the getLRUList order, away from
		// trimming.
		rElement.m_lLastAccess = lTime;
		m_stats.readHit();
	}
	
	/**
	 * Constructor
	 * 
	 * @exception None.
	 */
	public PrefTempCache(
		PrefDB db )
	{
		this( db , DEFAULT_CACHE_SIZE );
	}
	
	/**
	 * Constructor
	 * 
	 * @exception None.
	 */
	public PrefTempCache(
		PrefDB db,
		int nMaxSize )
	{
		// Setup database.
		m_db = db;
		
		// Setup ID map.
		m_IDMap = new IntObjectTable();
		
		// Setup max size.
		m_lMaxSize = 0;
		
		// Setup age time.
		m_ageTime = 0;
		
		// Setup last run purge time.
		m_lastPurgeTime = System.currentTimeMillis();
		
		// Use set method here for cleanliness.
		setMaxSize( nMaxSize );	
	}
	
	/**
	 * Determines if an item is cached.
	 * 
	 * @exception None.
	 */
	public boolean isCached(
		int nID )
	{
		synchronized( m_mutex )
		{
			if( m_IDMap.get( nID ) != null )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Create an item; implemented by descendants.
	 * 
	 * @exception None.
	 */
	public abstract PrefDBItem createItem( 
		PrefDB db,
		String sName );
		
	public abstract PrefDBItem createItem( 
		PrefDB db,
		int nID );
		
	/**
	 * Find method.
	 * 
	 * @exception None.
	 */
	public PrefDBItem find(
		int nKey )
	{
		return find( nKey, true );
	}
	
	/**
	 * Find method with creation boolean.
	 * 
	 * @exception None.
	 */
	public PrefDBItem find(
		int nKey,
		boolean bCreate )
	{
		PrefCacheElement rElement = null;
		synchronized( m_mutex )
		{
			// See if in cache.
			rElement = (PrefCacheElement)m_IDMap.get( nKey );
			// The hit path returns the cached object without going to the database.
			if( rElement != null )
			{
				hit( rElement, System.currentTimeMillis() );
				return rElement.m_obj;
			}
		
			// Not in cache, create one and bring it in.
			if( bCreate == true )
			{
				// The item is created and added while m_mutex is still held, so two concurrent
				// finds for the same key cannot both insert. If the created item is not loaded,
				// addNoLock leaves it out of the cache, but it is still returned.
				PrefDBItem obj = createItem( m_db, nKey );
				addNoLock( obj );
				return obj;
			}
		}
		
		// Reached only on a miss with bCreate false.
		return null;	
	}
	
	/**
	 * Sets max size of cache.
	 * 
	 * @exception None.
	 */
	public int setMaxSize(
		int nMaxSize )
	{
		int nOldSize = m_lMaxSize;
		// Sizes below 10 are raised to 10, so 5 gives 10. Returns the previous limit, which is 0
		// on the constructor's first call.
		if( nMaxSize >= 10 )
		{
			m_lMaxSize = nMaxSize;
		}
		else
		{
			m_lMaxSize = 10;
		}
		
		return nOldSize;
	}
	
	/**
	 * Sets age time.
	 * 
	 * @exception None.
	 */
	public long setAgeTime(
		long lAge )
	{
		long lOld = m_ageTime;
		m_ageTime = lAge;
		return lOld;
	}
	
	/**
	 * Checks if a time is aged with the given passed time
	 * and age time of cache.
	 * 
	 * @exception None.
	 */
	public boolean isAged(
		long lTime,
		long lLastAccess )
	{
		// An age of zero disables aging. Otherwise an entry is aged only when strictly more than
		// m_ageTime has passed since its last access.
		if( m_ageTime != 0 &&
		  ( lTime - lLastAccess) > m_ageTime )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Clears cache of any elements older than a specified time.  
	 * If zero is passed, all users will be removed from the 
	 * cache.  If a negative number is passed, all purgeable
	 * elements are removed instead.
	 * 
	 * @exception None.
	 */
	public void clearCache(
		long lTime )
	{
		//////////////////////////////////////////////////
		// Negative num passed means do special algorithm.
		//////////////////////////////////////////////////
		if( lTime < 0 )
		{
			purgeCache();
			return;
		}

		synchronized( m_mutex )
		{
			//
			// Remove from cache.
			//
			long lNow = System.currentTimeMillis();
			PrefCacheElement rElement = null;			
			ArrayList list = new ArrayList();
			list.ensureCapacity( m_IDMap.size() );
			
			Iterator itUsers = m_IDMap.values();
			while( itUsers.hasNext() )
			{
				rElement = (PrefCacheElement)itUsers.next();
				// With lTime 0, every entry whose last access is not after now qualifies.
				if( lNow - rElement.m_lLastAccess >= lTime )
				{				
					list.add( rElement );
				}
			}
			
			// Removal runs in a second pass so the map is not changed while its values are being
			// iterated.
			Iterator itList = list.iterator();
			while( itList.hasNext() )
			{
				rElement = (PrefCacheElement)itList.next();
				removeNoLock( rElement.m_obj.getID() );
			}
		}
	}
	
	/**
	 * Get the max size.
	 * 
	 * @exception None.
	 */
	public int getMaxSize()
	{
		return m_lMaxSize;
	}

	/**
	 * Get the stats for the cache.
	 * 
	 * @exception None.
	 */
	PrefCacheStats getStats()
	{
		return m_stats;
	}

   public void print()
   {
   }
   
    /**
     * Removes the percentage passed of elements from the cache.
     * 
     * @exception None.
     */
    public void trimCache(
    	int nPercent )
    {
		// Build sorted list.
		ArrayList list = new ArrayList();
		getLRUList( list );

		// Purge the given percentage (plus one) of least recently used elements.
		PrefCacheElement rElement = null;
		// Callers must hold m_mutex. Removes nPercent of the current size, rounded down, plus one:
		// 1000 entries at 20 gives 201, and 4 entries at 20 gives 0 + 1 = 1, so at least one entry
		// goes whenever any exist.
		int nNum = m_IDMap.size() * nPercent / 100 + 1;
		Iterator itList = list.iterator();
		while( itList.hasNext() )
		{
			// The counter is checked before next(), so exactly nNum elements are taken, or all of
			// them if the list is shorter.
			if( nNum-- == 0 )
			{
				break;
			}
			
			rElement = (PrefCacheElement)itList.next();
			removeNoLock( rElement.m_obj.getID() );
		}
    }	

	/**
	 * Fills the list with the cached elements, sorted by last
	 * access time with the least recently used first.
	 * 
	 * @exception None.
	 */
	private void getLRUList(
		ArrayList set )
	{
		// Place everything in array.
		set.clear();
		set.ensureCapacity( m_IDMap.size() );
		Iterator itUsers = m_IDMap.values();
		while( itUsers.hasNext() )
		{		
			set.add( itUsers.next() );
		}
		
		// Sort by date.
		if( set.size() != 0 )
		{
			// compare returns true when obj1 was accessed earlier, which puts the oldest first.
			Utilities.sort( set, new Comparator()
			{
				public boolean compare( Object obj1, Object obj2 )
				{
					PrefCacheElement el1 = (PrefCacheElement)obj1;
					PrefCacheElement el2 = (PrefCacheElement)obj2;
					return el1.m_lLastAccess < el2.m_lLastAccess;
				}
			});
		}
	}
	
	/**
	 * Removes all purgeable elements from the cache and records
	 * the purge time.
	 * 
	 * @exception None.
	 */
	private void purgeCache()
	{
		synchronized( m_mutex )
		{
			//
			// Remove from cache.
			//
			long lNow = System.currentTimeMillis();
			PrefCacheElement rElement = null;			
			ArrayList list = new ArrayList();
			list.ensureCapacity( m_IDMap.size() / 2 );
			
			Iterator itUsers = m_IDMap.values();
			while( itUsers.hasNext() )
			{
				rElement = (PrefCacheElement)itUsers.next();
				// Purgeability is decided by the item itself, independent of its age.
				if( rElement.m_obj.isPurgeable() )
				{
					list.add( rElement );
				}
			}
			
			Iterator itList = list.iterator();
			while( itList.hasNext() )
			{
				rElement = (PrefCacheElement)itList.next();
				removeNoLock( rElement.m_obj.getID() );
			}
			
			// Only this path updates the purge time; age-based clearing does not.
			m_lastPurgeTime = System.currentTimeMillis();
		}
	}
	
}
