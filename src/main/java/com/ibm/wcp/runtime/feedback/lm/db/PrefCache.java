package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

/**
* 
* This is a general-purpose class for caching any sort of a record.
* 
* Each cached element keeps its last access time; when the cache is full,
* the least recently used elements are trimmed.
* 
* On a purge, the purgeable records are reclaimed.
*/
public abstract class PrefCache
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, (C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
	// internal cache data.
	Object m_mutex;

	// statics
	static final int DEFAULT_CACHE_SIZE = 1000;

	// references
	PrefDB m_db;

	PrefCacheStats m_stats;
	/**
	 * m_IDMap maps item ID to PrefCacheElement. It and m_stats are changed under m_mutex, and
	 * removeNoLock relies on its caller holding it.
	 */
	IntObjectTable m_IDMap;

	// variables
	int m_lMaxSize;
	long m_ageTime; // limit on how long we should cache a record

	long m_lastPurgeTime;

	/**
	 * Null or unloaded items are ignored. For an ID already cached, only the access time is
	 * refreshed and a hit counted; the stored object is not replaced by item.
	 */
	public void add(PrefDBItem item) {
	    if (item == null || !item.isLoaded())
		return;
	    synchronized (m_mutex) {
		// let's check if we are going to purge at the very beginning
		if (m_IDMap.size() >= m_lMaxSize) { // purge the full cache
		    // here we can't purge necessarily, since the last access may
		    // have actually loaded in a new record
		    trimCache(20); // trims by 20% for now
		}
	    
		// there is no need to sort the list, just maintain the last access
		// time
		long accessTime;
		PrefCacheElement ce = (PrefCacheElement)m_IDMap.get(item.getID());
		if (ce == null) { // add an element
		    ce = new PrefCacheElement();
		    accessTime = System.currentTimeMillis();
		    ce.m_lLastAccess = accessTime;
		    ce.m_obj = item;
		    m_IDMap.put(item.getID(), ce);
		    m_stats.addElement();
		} else {  // hit the element
		    accessTime = System.currentTimeMillis();
		    hit(ce, accessTime);
		}
	    }
	}

	public boolean remove(int ID) {
	    synchronized (m_mutex) {
		if (m_IDMap.get(ID) != null) {
		    m_IDMap.remove(ID);
		    m_stats.removeElement();
		}
	    }
	    return true;
	}

	/**
	 * The caller must already hold m_mutex; trimCache, clearCache and purgeCache call it from
	 * inside the lock.
	 */
	public boolean removeNoLock(int ID) {
	    m_IDMap.remove(ID);
	    m_stats.removeElement();
	    return true;
	}

	/**
	 * Takes no lock itself; add and find call it while holding m_mutex.
	 */
	public void hit(PrefCacheElement ce, long lTime) {
	    ce.m_lLastAccess = lTime; 
	    m_stats.readHit(); 
	}


	public PrefCache(PrefDB b) {
	    this(b, DEFAULT_CACHE_SIZE);
	}

	public PrefCache(PrefDB b, int max) {
	    m_mutex = new Object();
	    m_stats = new PrefCacheStats(0,0, 0, 0, 1);   // size of element should be updated
	    m_IDMap = new IntObjectTable();

	    m_db = b;
	    m_lMaxSize = 0;
	    m_ageTime = 0;
	    
	    m_lastPurgeTime = System.currentTimeMillis();

	    // Clamped to at least 10 entries.
	    setMaxSize(max);
	}

	// name -> object and object->name hashing functions
	public abstract PrefDBItem createItem(PrefDB db, String name);
	public abstract PrefDBItem createItem(PrefDB db, int ID);

	public PrefDBItem find(String name, boolean bMustReload) {
	    // if bMustReload, it may be an unknown name, so create the shell
	    PrefDBItem obj = createItem(m_db, name);
	    if (obj == null || !obj.isLoaded())  // no sense searching if we don't have an ID  (string ID)
		return obj;
	    
	    boolean bLoad = false;
	    PrefCacheElement ce;
	    synchronized (m_mutex) {
		ce = (PrefCacheElement)m_IDMap.get(obj.getID());
		if (ce != null)
		    hit(ce, System.currentTimeMillis());
	    }
	    // useCached runs outside the lock and may commit and remove a changed entry; the fresh obj
	    // is then added in its place.
	    if (ce != null && useCached(ce, bMustReload)) {
		obj = ce.m_obj;
	    } else {
		bLoad = true;
	    }
	    if (bLoad) {
		m_stats.readMiss();
		add(obj);
	    }
	    
	    return obj;
	}

	/**
	 * createItem runs only when there is no usable cached entry. A null or unloaded result is
	 * still returned, but add does not cache it.
	 */
	public PrefDBItem find(int ID, boolean bMustReload) {
	    PrefDBItem obj = null;
	    boolean bLoad = false;
	    
	    PrefCacheElement ce;
	    synchronized (m_mutex) {
		ce = (PrefCacheElement)m_IDMap.get(ID);
		if (ce != null)
		    hit(ce, System.currentTimeMillis());
	    }
	    if (ce == null || !useCached(ce, bMustReload)) {
		bLoad = true;
	    }
	    
	    if (bLoad) {
		m_stats.readMiss();
		obj = createItem(m_db, ID);
		add(obj);
	    } else {
		obj = ce.m_obj;
	    }
	    return obj;
	}

	/**
	 * Values below 10 are raised to 10. Returns the previous limit, which is 0 on the
	 * constructor's call.
	 */
	public int setMaxSize(int max) {
	    int oldSize = m_lMaxSize;

	    if (max >= 10)
		m_lMaxSize = max;
	    else
		m_lMaxSize = 10;
	    
	    return oldSize;
	}

	/**
	 * 0 turns aging off in isAged.
	 */
	public long setAgeTime(long ms) {
	    long oldTime = m_ageTime;

	    m_ageTime = ms; 
	    return oldTime;
	}

	/**
	 * * and % bind left to right, so a random jitter in [0, 3600) ms is added to m_ageTime. With
	 * 60000, an entry ages after 60000 to 63600 ms, so entries loaded together do not all expire
	 * at once.
	 */
	public boolean isAged(long currentTime, long loadTime) {
	    // default is no aging
	    // allows override for implementation
	    return (m_ageTime != 0 && 
		    (currentTime - loadTime) > m_ageTime + Math.random() * 1E10 % 3600.0);
	}

	/**
	*
	* This function clears cached elements whose load time is at least
	* minAge milliseconds old from the cache.
	*
	*/ 
	public void clearCache(long minAge) {
	    // A non-positive minAge removes only purgeable entries, whatever their age.
	    if (minAge <= 0) {
		purgeCache();  // ignore minAge
		return;
	    }

	    synchronized(m_mutex) {
		    
		long tCur = System.currentTimeMillis();
		
		// create list of elements to purge  
		ArrayList purgeList = new ArrayList();
		// Entries are collected first and removed afterwards, so the map is not changed while its
		// values are being iterated.
		purgeList.ensureCapacity(m_IDMap.size());
		
		Iterator iter = m_IDMap.values();
		while (iter.hasNext()) {
		    PrefCacheElement ce = (PrefCacheElement)iter.next();
		    // Age is measured from the item's load time, not its last access.
		    if (tCur - ce.m_obj.getLoadTime() >= minAge)
			purgeList.add(ce);
		}
		
		// purge the element
		for (int i = 0, max = purgeList.size(); i < max; i++) {
		    removeNoLock(((PrefCacheElement)purgeList.get(i)).m_obj.getID());
		}
	    }
	}

	public int getMaxSize() {
	    return m_lMaxSize;
	}

	public PrefCacheStats getStats() {
	    return m_stats;
	}

	void print() {}

	////////////////
	//
	// implementation internal functions
	//
	////////////////

	// trim the given percentage, rounded up, starting from the least recently used element
	// at the start of the list
	void trimCache(int percent) {
	    // The caller must hold m_mutex.
	    ArrayList purgeList = new ArrayList();

	    getLRUList(purgeList);
	    
	    // At least one entry is always removed: 10 entries at 20% gives 3, and 1000 entries gives
	    // 201.
	    int limit = m_IDMap.size() * percent / 100 + 1;
	    for (Iterator iter = purgeList.iterator(); iter.hasNext() && limit-- != 0; ) {
		removeNoLock(((PrefCacheElement)iter.next()).m_obj.getID());
	    }
	}

	boolean useCached(PrefCacheElement ce, boolean bMustReload) {

	    // The last access time, just set by hit in find, serves as the current time for aging and
	    // as the new load time.
	    long accessTime = ce.m_lLastAccess;

	    if (ce.m_obj.doReload() || 
		bMustReload ||
		isAged(accessTime, ce.m_obj.getLoadTime())) {
		if (ce.m_obj.getLastUpdateTime() > ce.m_obj.getLoadTime()) {
		    // object has been changed since it was loaded:
		    // commit it and drop it from the cache
		    ce.m_obj.commit();
		    // remove takes m_mutex itself; useCached is reached from find outside the lock.
		    remove(ce.m_obj.getID());
		    return false;
		}  // else update the load time here
		ce.m_obj.setLoadTime(accessTime);
	    }
	    // we got a good read of this object
	    return true;
	}  

	// populate the array list with the LRU list
	void getLRUList(ArrayList list) {
	    list.ensureCapacity(m_IDMap.size());
	    
	    Iterator iter = m_IDMap.values();
	    while (iter.hasNext()) {
		list.add(iter.next());
	    }
	    
	    // maintain a sorted list (by last access time)
	    if (list.size() != 0)
		Utilities.sort(list, new Comparator() {
		    // True when o1 was accessed earlier, so the list runs from least recently used first.
		    public boolean compare(Object o1, Object o2) {
			return ((PrefCacheElement)o1).m_lLastAccess < ((PrefCacheElement)o2).m_lLastAccess;}});
	}

	// removes all purgeable elements from the cache
	private void purgeCache() {
	    synchronized(m_mutex) {
		    
		long tCur = System.currentTimeMillis();

		// create list of elements to purge  
		ArrayList purgeList = new ArrayList();
		purgeList.ensureCapacity(m_IDMap.size()/2);
		
		Iterator iter = m_IDMap.values();
		while (iter.hasNext()) {
		    PrefCacheElement ce = (PrefCacheElement)iter.next();
		    if (ce.m_obj.isPurgeable())
			purgeList.add(ce);
		}
		
		// purge the element
		for (int i = 0, max = purgeList.size(); i < max; i++) {
		    removeNoLock(((PrefCacheElement)purgeList.get(i)).m_obj.getID());
		}

		m_lastPurgeTime = System.currentTimeMillis();
	    }
	}

}
