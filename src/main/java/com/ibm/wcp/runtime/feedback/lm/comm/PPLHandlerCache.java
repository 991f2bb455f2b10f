package com.ibm.wcp.runtime.feedback.lm.comm;

import com.ibm.wcp.runtime.feedback.lm.db.PrefCacheStats;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Strong cache of loaded PrefUser objects keyed by id, plus weak references in inUseUsers. Users
 * trimmed from the cache but still reachable are therefore still committed. Both tables change
 * only under m_mutex.
 */
public class PPLHandlerCache {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";
	class HandlerCacheElement 	{

    	PrefUser 	m_obj;
    	long			m_lLastAccess;
  	}
  
  	PrefCacheStats		m_stats
  					= new PrefCacheStats(0, 0,0,0,1); 

	Object				m_mutex 	= new Object();
	IntObjectTable		m_handlerCache 	= new IntObjectTable();

	int					m_lNumInCommit;
	int					m_lMaxAllowedInCommit;

	/**
	 * clear() does nothing, so only removeReferent() drops the referent of these references.
	 */
	class HandlerReference extends WeakReference {

		public HandlerReference(Object obj, ReferenceQueue queue) {	

  			super(obj, queue);
  		}
  		
  		public void clear(){
  			// do nothing
		}
  		
  		public void removeReferent() {
  			super.clear();
		}
  	};
  		
  	ReferenceQueue deletedUsers = new ReferenceQueue();
	IntObjectTable inUseUsers = new IntObjectTable();
		  	
  	public PPLHandlerCache() {
  	
  		m_lNumInCommit = 0;
		m_lMaxAllowedInCommit = 1;
	}

  	public void setMaxCommitThreads(int numCommitThreads) {
  	
  		m_lMaxAllowedInCommit = numCommitThreads;
  		return;
	}
  
  	/**
  	 * Users that are not loaded are ignored. Adding an id again replaces both its cache entry and
  	 * its weak reference.
  	 */
  	public void add(PrefUser obj) {
  	
  		if(obj == null || obj.isLoaded() != true) {

  			return;
  		}
  		
  		HandlerCacheElement elem = new HandlerCacheElement();
  		elem.m_lLastAccess  = System.currentTimeMillis();
  		elem.m_obj  = obj;

  		synchronized(m_mutex) {
  			
  			m_handlerCache.put(obj.getID(), elem);
  			
  			HandlerReference ref = new HandlerReference(obj, deletedUsers);
			inUseUsers.put(obj.getID(), ref);  			
  		}
  	}
  
  	/**
  	 * Caller must already hold m_mutex; find() calls this inside its synchronized block.
  	 */
  	public void addNoLock(PrefUser obj) {
  
  		if(obj == null || obj.isLoaded() != true) {  		
  			
  			return;
  		}
  		
  		HandlerCacheElement elem = new HandlerCacheElement();
  		elem.m_lLastAccess  = System.currentTimeMillis();
  		elem.m_obj  = obj;
  		
		m_handlerCache.put(obj.getID(), elem);
		
		HandlerReference ref = new HandlerReference(obj, deletedUsers);
		inUseUsers.put(obj.getID(), ref);
	}
  
  	public int commitCache() {
  
  		ArrayList list = new ArrayList();
  		int i = 0;
  		int k = 0;
  		boolean boolReverse = false;
  		
  		synchronized(m_mutex) {
  		
  			// At most m_lMaxAllowedInCommit commits run at once. Extra callers return 0 without
  			// committing anything.
  			if(m_lNumInCommit >= m_lMaxAllowedInCommit) {
  				
  				return k;
  			}
  			
   			m_lNumInCommit++;
  			// every second concurrent commit walks the list in reverse
			// to facilitate parallel commit of two threads
			if(m_lMaxAllowedInCommit > 1 && (m_lNumInCommit % 2 == 0)) {

				boolReverse = true;
			}

  			// The entries are copied under the lock and committed outside it, so the cache stays
  			// usable. Entries removed after the copy are still committed.
  			list.ensureCapacity(m_handlerCache.size());
  			for(Iterator it = m_handlerCache.values(); it.hasNext() == true; ) {
  			
  				list.add(it.next());
			}
  		}
  		
  		// Now this does not have to be in synchronized block
  		// since other threads can use the cache 
  		// Of course there is a downside that if you are committing the cache, avoid
  		// any calls to this cache entry.
  		try {
  		if(boolReverse == true) {

			for(i = list.size() - 1; i >= 0; i--) {
			
				HandlerCacheElement elem = (HandlerCacheElement)list.get(i);
				elem.m_obj.commit();
				k++;
			}  		
		} else {

  			for(i = 0; i < list.size(); i++) {
  			
  				HandlerCacheElement elem = (HandlerCacheElement)list.get(i);
  				elem.m_obj.commit();
  				k++;
			}
		}
		
		} finally {
		synchronized(m_mutex) {
		
  			// The counter is lowered before the weak table is flushed, and both happen under the
  			// lock.
  			m_lNumInCommit--;

  			// now iterate through all objects which are weakly referenced and in use by application
  			// but currently removed from the cache
			commitInUseUsers();
  		}
		}
  		
  		return k;
	}
	
	/*
	 * Note that the caller of this method is already in synch block 
	 * 
	 */
	private void commitInUseUsers() {
	
  		IntIterator	 	keys = inUseUsers.keys();
  		Object			obj;
  		
		IntList l = new IntList();
  		while(keys.hasNext()) {
  		
	  		int key = keys.next();
	  		obj = inUseUsers.get(key);
	  		HandlerReference ref = (HandlerReference)obj;
	  		PrefUser user = (PrefUser)ref.get();

	  		if(user != null) {

		  		user.commit();
			} else {
				// The reference has removed the Object reference.
				// This cache has no weak reference link for that user
				// hence remove this entry
				l.add(key);
			}
		}

		// remove these elements
		for(int i = 0; i < l.size(); i++) {

			inUseUsers.remove(l.get(i));
		}
		
		// Now check the reference queues
		
		for(Reference ref = deletedUsers.poll(); ref != null; ref = deletedUsers.poll()) {

			// This object is in use, so commit it & remove from list
			PrefUser user = (PrefUser)ref.get();

			if(user != null) {

				user.commit();
				// remove this user from our list
				inUseUsers.remove(user.getID());
				
				((HandlerReference)ref).removeReferent(); 
			}
		}
	}
	
	// Removes all cache entries which are not dirty
	public boolean trimCache() {
	
  		ArrayList l = new ArrayList();
  		synchronized(m_mutex) {
	  		
	  		l.ensureCapacity(m_handlerCache.size());
	  		for(Iterator it = m_handlerCache.values(); it.hasNext() == true;) {
	  		
	  			HandlerCacheElement elem = (HandlerCacheElement)it.next();
	  			// Remove elements which are not dirty
	  								
	  			if(elem.m_obj.isDirty() != true) {
	  				
	  				l.add(elem);
	  			}
			}

	  		// Now if by mistake, we have left any object out whose ID has been pulled out from Database
	  		// don't care since it will be added anytime and so it does not effect anything

			for(Iterator itr = l.iterator(); itr.hasNext() == true; ) {

				HandlerCacheElement elem = (HandlerCacheElement)itr.next();
	  			m_handlerCache.remove(elem.m_obj.getID());
			}

		}
		
		return true;
	}
		
  	public PrefUser find(int ID) {	  
  
  		PrefUser user = null;
		Object	obj = null;

		synchronized(m_mutex) {

			HandlerCacheElement elem = (HandlerCacheElement)m_handlerCache.get(ID);

			if(elem != null) {

				user = elem.m_obj;
				elem.m_lLastAccess = System.currentTimeMillis();
				m_stats.readHit();
			} else {

				HandlerReference ref; 

				// The weak table is flushed first, so cleared entries are gone before the lookup.
				commitInUseUsers();

  				obj = inUseUsers.get(ID);
  				if(obj != null) {

				ref = (HandlerReference)obj;

  				// If the referent was collected meanwhile, user is null and is loaded from the
  				// database below.
  				user = (PrefUser) ref.get();
  					// The old weak reference is cleared because addNoLock registers a new one for
  					// this user.
  					ref.removeReferent();
  				}
  				if(user == null) {
  					// do a DB find
  					user = PrefUser.findUser(PPLHandler.m_pDB, ID, true); 
					if(user == null) {

            			return null;
					}
				}

            	addNoLock(user);
			}  		
  		}

  		return user;
	}

  	/**
  	 * Empties only the strong cache. The weak table and its pending commits are kept.
  	 */
  	public boolean clear() {
  
  		synchronized (m_mutex) {
  				
  			m_handlerCache.clear();
  		}
  		
  		return true;
  	}

  	public int size() {

		synchronized(m_mutex) {

  			return m_handlerCache.size();
  		}
	}

  	/**
  	 * Returns the live stats object itself, which keeps counting after this call.
  	 */
  	public PrefCacheStats getStats() { 
  
  		return m_stats;
  	} 
}
