package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.AppLockListener;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefAppLock;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * lpsIAA java program to run the routines that occasionally run item affinity updates.  
 */
public class lpsIAA extends LMApp implements AppLockListener {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";

	/**
	* flag set once the shutdown signal has been received.
	*/
	static public boolean shuttingdown = false;

	/**
	* option tag definition for verbose mode.
	*/
	boolean g_boolVerbose=false;

	/**
	* The DB Application lock preference instance used to obtain singular control over
	* multi-node shared repository environments.
	*/
	PrefAppLock appLock;

	/**
	 * Method receives notification that the application is being shut down and
	 * sets the shutdown flag.
	 */
	public static void shutdown_signal()
	{
		Logger loggerMB = Logger.getLogger("MarketBasket");
		loggerMB.debug("\nAccumulator shutdown-signal received...");
		// The flag is static, so it can be set without holding an lpsIAA instance.
		shuttingdown = true;
			}
		
	/**
	* processes any needed command line arguments.
	*/
		public void processCmdLineArgs() {
		// check for verbose mode
		if(g_prop.getProperty("verbose") != null){
			// Only the presence of the property is checked, so "verbose=false" still turns verbose
			// mode on.
			g_boolVerbose = true;
		}
	}

	/**
	* print usage of this application.
	*/
	public void printUsage() {
		Logger loggerMB = Logger.getLogger("MarketBasket");
		loggerMB.error(LMStrings.getText(LMStrings.IDS_MRKBASKET_PRINTUSAGE));
	}

	/**
	* Main routine for the lpsIAA instance.  This routine processes the command line arguments and
	* requests the item affinity application lock; the processing itself is done in the lock callbacks.
	*/
	public int LMMain() {
		Logger loggerMB = Logger.getLogger("MarketBasket");
		loggerMB.debug("Starting Accumulator at " + new Date());

		processCmdLineArgs();

		// The lock receives this object as its listener, so the real work runs in lockAcquired or
		// lockFailed, and LMMain returns 0 either way.
		appLock = new PrefAppLock(2, this);

		return 0;
	}

	/**
	* callback method called by the app lock when another node has already run the routine. Just
	* return at this point.
	*/
	public void lockFailed() {
		Logger loggerMB = Logger.getLogger("MarketBasket");
		loggerMB.debug("Accumulator run completed on another node at " + new Date());

		return;
	}

	/**
	* callback method called once the app lock is acquired.  Runs a MarketBasket for each configured
	* item_affinity source table and releases the lock afterwards.
	*/
	public void lockAcquired() {
		PrefDB pDB = PrefDB.getDB();
		if (pDB == null || pDB.isConnected() == false)
		{
			Logger loggerMB = Logger.getLogger("MarketBasket");
			loggerMB.error(LMStrings.getText(LMStrings.IDS_MRKBASKET_DB_CONNECT_FAILED));
			// The lock is released on this early return too, so a failed connection does not leave
			// it held.
			appLock.releaseLock();
			return;
		}

		String query_table_names = pDB.getStringConfigValue("db.applic.item_affinity.source");
		ArrayList query_tables_list = new ArrayList();
		// StringTokenizer skips empty tokens, so "a,,b" gives two tables; spaces are not trimmed,
		// so " b" keeps its leading space.
		StringTokenizer st = new StringTokenizer(query_table_names == null ? "" : query_table_names, ",");
		String table_name;

		while(st.hasMoreTokens())
		{
			table_name = st.nextToken();
			query_tables_list.add(table_name);
		}

		Iterator query_tables = query_tables_list.iterator();

		while (query_tables.hasNext())
		{
			MarketBasket MB = new MarketBasket((String)query_tables.next(), pDB, g_prop);
			// Tables run in configured order; a table whose init fails is skipped and the rest
			// still run.
			if(MB.init())
				MB.run();
				
		}
		// The lock is held until every configured table has been processed.
		appLock.releaseLock();
		
	}

	/**
	* Application main routine that creates the lpsIAA instance and runs it.
	* @param argv Arguments from the command line invocation 
	*/
	public static void main(String[] argv) {

		lpsIAA app = new lpsIAA();
		app.main.run(argv);

	}
}
