/*
 * Defines a scheduled job that UtilityServlet registers with its LMEventScheduler, one instance
 * per schedule entry. The constructor captures the servlet, a slave index, an event code and a
 * trimmed argument string, and run() dispatches on the event code. Codes 8–16 (the system events
 * named in UtilityServlet.getEventNameToID) are handled here: they start background tool runs, do
 * a lazy DB write, purge caches or refresh them. Any other code, such as the per-slave codes 2–5,
 * is passed back through UtilityServlet.notifyEvent with the stored slave index.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket.lpsIAA;
import com.ibm.wcp.runtime.feedback.lm.util.LMScheduleHandler;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.Locale;

/////////////////////////////////////////////////////////////////////////////
//
//  UtilityScheduleHandler
//
//  This class provides an extension to LMScheduleHandler to support UtilityServlet.
//
/////////////////////////////////////////////////////////////////////////////

public class UtilityScheduleHandler extends LMScheduleHandler
{
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

// member variables

	UtilityServlet	m_master;

	// cache this stuff for run
	int				m_lSlave;
	/**
	 * Event code chosen by UtilityServlet.addScheduledJobs: 2–5 for per-slave pause, resume, build
	 * and reload jobs, 8–16 for lps.schedule.* entries.
	 */
	int				m_lEvent;
	/**
	 * Starts as empty so run() can call toLowerCase, equalsIgnoreCase and Long.valueOf on it
	 * without a null check; a null sargs leaves it empty.
	 */
	String			args = "";

// implementation

	UtilityScheduleHandler(
		UtilityServlet	master,
		int				lSlave,
		int				lEvent,
		String			sargs)
	{
		m_master = master;
		m_lSlave = lSlave;
		m_lEvent = lEvent;

		// Trimming lets " user " match in case 13 and lets " 3600 " parse as a number in cases
		// 10–12.
		if (sargs != null)
			args = sargs.trim();
	}


	public void run()
	{
		// A final local copy so the anonymous Runnables in cases 14–16 can capture it.
		final String strArgs = args;

		switch (m_lEvent)
		{
			// launchProcess only acts when the args contain "daily" or "nightly" in any case, for
			// example "Nightly-run"; any other args do nothing.
			case 8:
			if ((args.toLowerCase(Locale.ENGLISH).indexOf("daily") != -1) || 
				(args.toLowerCase(Locale.ENGLISH).indexOf("nightly") != -1))
			{
				// The three tools run one after another on one background thread, each given a
				// single empty-string argument rather than the schedule args.
				Runnable r = new Runnable()
				{
					public void run()
					{
						String[] astr = new String[1];
						astr[0] = "";

						Buildstats bs = new Buildstats();
						bs.main.run(astr);

						Buildvisit bv = new Buildvisit();
						bv.main.run(astr);

						lpsIAA acc = new lpsIAA();
						acc.main.run(astr);
					}
				};

				try
				{
					// Running the tools on their own thread returns the scheduler's thread at
					// once; if creating or starting the thread throws, the error is logged and
					// this run is dropped.
					LMWorkManagerFactory.getThreadFactory().createThreadAdapter(r).start();
				}
				catch (Exception e)
				{
					Logger.getLogger("Server").error(e);
				}
			}
			break;

			case 9:
			{
				Logger.getLogger("Server").debug("Starting lazy DB write at " + new java.util.Date());

				// Unlike the tool launches, this and the cache jobs below run synchronously on the
				// scheduler's thread.
				m_master.getHandler().processEventLazyWrite();

				Logger.getLogger("Server").debug("Lazy DB write finished at " + new java.util.Date());
			}
			break;

			case 10:
			{
				Logger.getLogger("Server").debug("Starting purge user cache at " + new java.util.Date());

				// Numeric args take priority, read as seconds; empty or non-numeric args throw
				// NumberFormatException and fall back to the config value, then to this default.
				// For example, "7200" gives 7200, and "" with no config value gives 86400.
				long secondsOld = 86400;	// 1 day
							
				try {
					secondsOld = java.lang.Long.valueOf(args).longValue();
				} catch (NumberFormatException nfe) {
					Long prefValue = m_master.getDB().getLongConfigValue("db.tune.user_cache_age_time");
					if (prefValue != null)
						secondsOld = prefValue.longValue();
				}
				
				m_master.getDB().getUserMgr().purgeUserCache(secondsOld);

				Logger.getLogger("Server").debug("Purge user cache finished at " + new java.util.Date());
			}
			break;

			case 11:
			{
				Logger.getLogger("Server").debug("Starting clear temp user cache at " + new java.util.Date());

				// The same rule as case 10, with a one-hour default and its own config key.
				long secondsOld = 3600;	// 1 hour
							
				try {
					secondsOld = java.lang.Long.valueOf(args).longValue();
				} catch (NumberFormatException nfe) {
					Long prefValue = m_master.getDB().getLongConfigValue("db.tune.temp_user_cache_age_time");
					if (prefValue != null)
						secondsOld = prefValue.longValue();
				}

				m_master.getDB().getUserMgr().purgeTempUserCache(secondsOld);

				Logger.getLogger("Server").debug("Clear temp user cache finished at " + new java.util.Date());
			}
			break;

			case 12:
			{
				Logger.getLogger("Server").debug("Starting purge item cache at " + new java.util.Date());

				// The same rule as case 10, but the purge goes through the DB object rather than
				// its user manager.
				long secondsOld = 86400;	// 1 day
							
				try {
					secondsOld = java.lang.Long.valueOf(args).longValue();
				} catch (NumberFormatException nfe) {
					Long prefValue = m_master.getDB().getLongConfigValue("db.tune.item_cache_age_time");
					if (prefValue != null)
						secondsOld = prefValue.longValue();
				}

				m_master.getDB().purgeItemCache(secondsOld);

				Logger.getLogger("Server").debug("Purge item cache finished at " + new java.util.Date());
			}
			break;

			case 13:
				Logger.getLogger("Server").debug("Starting sync cache at " + new java.util.Date());

				// Matched case-insensitively against the trimmed args; any other value, including
				// empty, refreshes all three caches in the order engines, users, items.
				if (args.equalsIgnoreCase("user"))
					m_master.getHandler().refreshUsers();
				else if (args.equalsIgnoreCase("item"))
					m_master.getHandler().refreshItems();
				else if (args.equalsIgnoreCase("engine"))
					m_master.getHandler().refreshEngines();
				else
				{
					m_master.getHandler().refreshEngines();
					m_master.getHandler().refreshUsers();
					m_master.getHandler().refreshItems();
				}

				Logger.getLogger("Server").debug("Sync cache finished at " + new java.util.Date());
			break;

			case 14:
			{
				Runnable r = new Runnable()
				{
					public void run()
					{
						String[] astr = new String[1];
						// The whole argument string is passed as one array element; it is not
						// split on whitespace.
						astr[0] = strArgs;

						Buildstats bs = new Buildstats();
						bs.main.run(astr);
					}
				};

				try
				{
					LMWorkManagerFactory.getThreadFactory().createThreadAdapter(r).start();
				}
				catch (Exception e)
				{
					Logger.getLogger("Server").error(e);
				}
			}
			break;


			case 15:
			{
				Runnable r = new Runnable()
				{
					public void run()
					{
						String[] astr = new String[1];
						astr[0] = strArgs;

						Buildvisit bv = new Buildvisit();
						bv.main.run(astr);
					}
				};

				try
				{
					LMWorkManagerFactory.getThreadFactory().createThreadAdapter(r).start();
				}
				catch (Exception e)
				{
					Logger.getLogger("Server").error(e);
				}
			}
			break;

			case 16:
			{
				Runnable r = new Runnable()
				{
					public void run()
					{
						String[] astr = new String[1];
						astr[0] = strArgs;

						lpsIAA acc = new lpsIAA();
						acc.main.run(astr);
					}
				};

				try
				{
					LMWorkManagerFactory.getThreadFactory().createThreadAdapter(r).start();
				}
				catch (Exception e)
				{
					Logger.getLogger("Server").error(e);
				}
			}
			break;

			default:
			// Per-slave codes go back to the servlet, which forwards them to the slave at
			// m_lSlave.
			m_master.notifyEvent(m_lSlave, m_lEvent);
		}
	}
}
