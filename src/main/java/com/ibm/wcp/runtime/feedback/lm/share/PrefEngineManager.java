/*
 * Caches engines by name and creates each one the first time it is asked for, using the
 * "<engine>.type" setting from the shared PrefDB to pick the engine class. Map keys are names
 * lower-cased with Locale.ENGLISH, so lookups ignore case. Every read or write of the map happens
 * under m_mutex, but sync runs each engine's own sync outside that lock.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class PrefEngineManager {

	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-E76 and " +
	"5724-E77, (C) Copyright Northwind Corp. 2001, 2004 - All Rights reserved. US " +
	"Government Users Restricted Rights - Use, duplication or disclosure restricted " +
	"by GSA ADP Schedule Contract with Northwind Corp.";


	public PrefEngineManager(PrefDB db)			{ m_pDB = db; }
	public PrefEngine getEngine(String engine) 
	{ 
		PrefEngine pEngine = null;
		synchronized(m_mutex)
		{
			// Locale.ENGLISH keeps the key the same whatever the default locale is; for example, a
			// Turkish locale would lower-case "I" differently.
			String key = engine.toLowerCase( Locale.ENGLISH);
			pEngine = (PrefEngine)m_engines.get(key);
			if( pEngine== null) {
				// loadEngine reads config under the name as given but stores under the lower-cased
				// key. The nested lock on m_mutex is allowed because Java monitors are reentrant.
				if( loadEngine( engine))
					pEngine = (PrefEngine)m_engines.get( key);
			}
		}

		return pEngine;  
	}

	public PrefDB getDB() 											{ return m_pDB; }
	
	public boolean loadEngine(String engine)
	{
		String value = getDB().getStringConfigValue( engine + ".type");
		// Returns null when the type setting is missing or unknown. That null is still stored
		// below, so isLoaded then reports true while getEngine returns null and calls loadEngine
		// again.
		PrefEngine pEngine = PrefEngine.createPrefEngine( value, engine, getDB());

		synchronized(m_mutex)
		{       	
			m_engines.put( engine.toLowerCase( Locale.ENGLISH), pEngine);
		}

		return true;
	}

	public boolean unloadEngine(String engine)
	{
		boolean bUnloaded = false;
		synchronized(m_mutex)
		{
			// A null name is used as a null key, which HashMap accepts, so it does not throw.
			bUnloaded = (m_engines.remove( engine == null ? null : engine.toLowerCase( Locale.ENGLISH)) != null);
		}
		return( bUnloaded);    	
	}

	public boolean isLoaded( String engine)
	{
		boolean bLoaded = false;

		synchronized(m_mutex)
		{
			bLoaded = (m_engines.containsKey( engine == null ? null : engine.toLowerCase( Locale.ENGLISH)));
		}
		return bLoaded;
	}

	public boolean sync() 
	{
		int i;
		ArrayList engines = new ArrayList();

		synchronized(m_mutex) 
		{
			// Copies the keys under the lock so that slow engine syncs below do not block
			// getEngine or loadEngine.
			Iterator iterator = m_engines.keySet().iterator();
			while( iterator.hasNext())
				engines.add( iterator.next());
		}
		
		for( i=0;i<engines.size();i++) {
			PrefEngine engine;
			// Looks the engine up again because unloadEngine may have removed it since the
			// snapshot.
			synchronized(m_mutex) { engine = (PrefEngine)m_engines.get( engines.get(i)); }
			if( engine!= null)
				engine.sync();
		}
		return true;
	}

	PrefDB m_pDB;
	HashMap m_engines = new HashMap();
	Object m_mutex = new Object();
}
