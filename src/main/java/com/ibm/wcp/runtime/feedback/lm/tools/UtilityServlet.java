/*
 * Runs as a servlet that starts no work when a request arrives: init() sets an alarm, and when it
 * fires run() is started on a daemon thread (main() takes the same path through an LMApp wrapper).
 * run() connects through PPLHandler, builds one SifterSlave per sift-priority group and hands each
 * to an AsyncThreadPool. It then registers cron-style UtilityScheduleHandler jobs with an
 * LMEventScheduler and blocks on m_masterLock until stop() sets m_stopRequested. Shutdown stops
 * the scheduler, then the slaves, then the pool. m_masterLock guards the stop flag and also
 * serializes forwarded slave events against shutdown.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.wcp.runtime.feedback.lm.comm.PPLHandler;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.SifterSlave;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.SlaveDispatcher;
import com.ibm.wcp.runtime.feedback.lm.util.AsyncThreadPool;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.LMEventScheduler;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;
import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;
import com.ibm.websphere.personalization.workmanager.ThreadAdapter;
import com.ibm.websphere.personalization.workmanager.impl.was.WasThreadAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

/////////////////////////////////////////////////////////////////////////////
// UtilityServlet class
/////////////////////////////////////////////////////////////////////////////

public class UtilityServlet extends HttpServlet implements Runnable, AlarmListener
{
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Holds run options; the "verbose" key switches on debug logging. When started through main(),
	 * ServletRunner assigns this field in its constructor.
	 */
	Properties			g_prop				= new Properties();
	/**
	 * Used as the wait/notify monitor for the stop request and as the lock that keeps forwarded
	 * slave events apart from shutdown.
	 */
	Object 				m_masterLock		= new Object();
	boolean				m_stopRequested		= false;	// guarded by m_masterLock
	PrefDB				m_pDB;
	PPLHandler			m_pHandler;
	LMEventScheduler 	m_pScheduler;

	boolean				runSifter			= false;
	boolean				runAccumulator		= false;
	boolean				b_verbose			= false;
	/**
	 * Maps a lower-cased sift_pri value to the list of engine names sharing it; run() creates one
	 * SifterSlave per entry.
	 */
	HashMap				m_siftGroups		= new HashMap();
	/**
	 * The position of a slave in this list is the slave index stored in UtilityScheduleHandler and
	 * passed to notifyEvent.
	 */
	ArrayList			m_slaves			= new ArrayList();	// SifterSlave instances

	ServletConfig		m_pServConfig;
	
	public UtilityServlet()
	{
	}
	
	/**
	 * Wakes the thread blocked in waitForStopRequest so run() can shut down.
	 */
	public void destroy()
	{
		stop();
	}
			
	public String getServletInfo() 
	{
		return "LikeMinds Utility Servlet";
	}
	
	/**
	 * No work starts here: the alarm's fired() starts run() on another thread. If the alarm cannot
	 * be created, the error is logged and the servlet stays idle.
	 */
	public void init()
	{
		try
		{
			LMWorkManagerFactory.getThreadFactory().createAlarm(this, null, 60000);
		}
		catch (Exception e)
		{
			Logger.getLogger("Server").error(e);
		}
	}
	
	/**
	 * Starts run() on a daemon thread. The exception is not logged when the adapter is a
	 * WasThreadAdapter reporting accepted().
	 */
	public void fired(Alarm alarm)
	{
		ThreadAdapter adapter = null;
		
		try
		{
			adapter = LMWorkManagerFactory.getThreadFactory().createThreadAdapter(this);
			adapter.setDaemon(true);
			adapter.start();
		}
		catch (Exception e)
		{
			// Catch exception if accepted because this isn't really an error
			if (adapter == null ||
				!(adapter instanceof WasThreadAdapter) ||
				!((WasThreadAdapter)adapter).accepted())
			{
				Logger.getLogger("Server").error(e);
			}
		}
	}
	
	public void service(ServletRequest req, ServletResponse resp) 
	{
	}	

	public void printUsage()
	{
	}

	/**
	 * Standalone entry point: the wrapper's LMMain calls back into this instance's LMMain, which
	 * calls run() on the calling thread.
	 */
	public static void main(String args[])
	{
		UtilityServlet pServl = new UtilityServlet();

		(pServl.new ServletRunner(pServl)).main.run(args);
	}
	
	class ServletRunner extends LMApp
	{
		UtilityServlet	parent;

		public ServletRunner(UtilityServlet p)
		{
			parent = p;
			
			parent.g_prop = g_prop;
		}

		public int LMMain()
		{
			return parent.LMMain();
		}

		public void printUsage()
		{
			parent.printUsage();
		}
	}
	
	/**
	 * Always returns 0, even when initialization fails and run() returns early.
	 */
	public int LMMain()
	{	
		run();
		
		return 0;
	}	
	
	/**
	 * The flag is set before notify, so a caller that has not yet entered waitForStopRequest sees
	 * it and does not block.
	 */
	public void stop()
	{
		synchronized (m_masterLock)
		{
			if (b_verbose)
				Logger.getLogger("Sifter").debug("Stop request for master\n");

			m_stopRequested = true;
			m_masterLock.notify();
		}
	}
	
	/**
	 * Does nothing unless initialize() succeeds; the sifter pool is built only when initSifter
	 * left runSifter true.
	 */
	public void run()
	{	
		if (!initialize())
			return;

		AsyncThreadPool 	pool		= null;

		// init sifter if it is enabled
		if (runSifter)
		{
			pool = new AsyncThreadPool();

			Iterator it = m_siftGroups.values().iterator();
			while (it.hasNext())
			{
				ArrayList				group	= (ArrayList)it.next();
				SifterSlave				slave	= new SifterSlave(m_pDB, group, g_prop);
	
				m_slaves.add(slave);			
				pool.addWork(new SlaveDispatcher(this, slave));
			}
		}

		// Add scheduled jobs
		if (addScheduledJobs())
			waitForStopRequest();

		// When addScheduledJobs fails, run() skips the wait and comes straight here, so jobs
		// already registered are torn down.
		synchronized (m_masterLock)
		{
			// The scheduler is terminated before the slaves are stopped, under the same lock that
			// notifyEvent takes.
			termScheduler();

			if (b_verbose)
				Logger.getLogger("Sifter").debug("Stopping all sifter instances...\n");

			// Stop all slaves
			for (int i = 0; i < m_slaves.size(); i++)
			{
				// A slave whose stop() returns false is sent event 1 instead.
				if (!((SifterSlave)m_slaves.get(i)).stop())
				{
					// Failed but I don't care
					((SifterSlave)m_slaves.get(i)).notify(1);
				}
			}

			if (b_verbose)
				Logger.getLogger("Sifter").debug("Waiting for sifters to finish\n");

			// No pool exists when the sifter was not started
			if (pool != null)
				pool.destroy();
		}
	}

	/**
	 * Called by UtilityScheduleHandler for event codes it does not handle itself. lSlave must
	 * index m_slaves, and the event is forwarded only when that slave's stop() returns false.
	 */
	public void notifyEvent(int lSlave, int lEvent)
	{
		synchronized (m_masterLock)
		{
			if (!((SifterSlave)m_slaves.get(lSlave)).stop())
			{
				// Forward the event to the slave
				((SifterSlave)m_slaves.get(lSlave)).notify(lEvent);
			}
		}
	}
	
	/**
	 * Returns after the first wake-up from wait() or when the stop flag is already set; an
	 * InterruptedException only leads to another wait.
	 */
	void waitForStopRequest()
	{
		boolean bContinue = true;

		// Block execution until the process is asked to die
		synchronized (m_masterLock)
		{
			while (bContinue && !m_stopRequested)
			{
				try
				{
					m_masterLock.wait();

					bContinue = false;
				}
				catch (InterruptedException ex)
				{
					//ignore this.
				}
			}
		}
	}
	
	boolean initialize()
	{
		// Verbose mode is on if the service property equals "true" in any case, or if g_prop
		// already has a "verbose" key.
		String ver = Utilities.getServiceProperty("likeminds.log.verbose");
		if (ver != null && ver.equalsIgnoreCase("true"))
			g_prop.setProperty("verbose", ver);

		b_verbose = (g_prop.getProperty("verbose") != null);

		m_pHandler = PPLHandler.getHandler();
		m_pDB = m_pHandler.getDB();

		// Without a connected DB nothing is started, and run() returns at once.
		if ((m_pDB == null) || !m_pDB.isConnected())
		{
			Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_BUILDSTATS_DB_CONNECT_FAILED));
			return false;
		}

		// The result of initSifter is ignored: a failure only leaves runSifter false, and
		// scheduling of system jobs still goes ahead.
		initSifter();				// always init Sifter
		initBuildstats();			// always init Buildstats
		initBuildvisit();			// always init Buildvisit
		initAccumulator();			// always init Accumulator
		
		if (!initScheduler())
		{
			Logger.getLogger("Sifter").debug(LMStrings.getText(LMStrings.IDS_UTILITY_INIT_SCHEDULER_FAILED));
			return false;
		}
	
		return true;
	}
	
	boolean initBuildstats()
	{
		return true;
	}
	
	boolean initBuildvisit()
	{
		return true;
	}
	
	boolean initAccumulator()
	{
		return true;
	}

	/**
	 * Checks each engine named in the comma-separated db.applic.sifter.source. Any invalid engine
	 * makes the method return false with runSifter false, but groups added before it stay in
	 * m_siftGroups. For example, "engA, engB" whose mentor sets have sift_pri "High" and "high"
	 * give one group "high" → [engA, engB].
	 */
	boolean initSifter()
	{
		runSifter = false;
			
		// check preconditions
		if (m_pDB.getNumUserIDs() <= 0)
		{
			Logger.getLogger("Sifter").debug(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_USERS));
			return false;
		}
		if (m_pDB.getNumItemIDs() <= 0)
		{
			Logger.getLogger("Sifter").debug(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_ITEMS));
			return false;
		}
				
		String sSources = m_pDB.getStringConfigValue("db.applic.sifter.source"); //$NON-NLS-1$
		if (sSources == null)
		{
			Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_SIFTER_SOURCE));
			return false;
		}
		
		StringTokenizer slist = new StringTokenizer(sSources, ","); //$NON-NLS-1$
		while (slist.hasMoreTokens())
		{
			String	sengine = slist.nextToken().trim();
			
			PrefEngine eng = m_pDB.getEngine(sengine);

			if (eng == null)
			{
				Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_INVALID_ENGINE), new Object[] { sengine }));
				return false;
			}

			// An engine needs a mentor set and at least one of a transaction family or a rating
			// set.
			if (-1 == eng.getMentorSetID()) 
			{
				Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_INVALID_MENTOR), new Object[] { sengine }));
				return false;
			}

			if ( (-1 == eng.getTransactionFamilyID()) &&
			     (-1 == eng.getRatingSetID()))
			{
				Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_INVALID_TX_OR_RATINGSET), new Object[] { sengine}));
				return false;
			}

			PrefMentorSetInfo mp = m_pDB.getMentorSetMgr().getInfo(eng.getMentorSetID());
			
			String setpri = mp.getStringAttr("sift_pri");
			if (setpri == null)
			{
				Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_SIFTPRI), new Object[] { mp.getName() }));
				return false;
			}

			String poolTable = mp.getStringAttr("mentor_pool.table");
			if (poolTable == null)
			{
				Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_MENTOR_POOL_TABLE), new Object[] { mp.getName() }));
				return false;
			}

			// Lower-cased so priorities that differ only in case share one group and one slave.
			setpri = setpri.toLowerCase(Locale.ENGLISH);
			ArrayList group = (ArrayList)m_siftGroups.get(setpri);

			if (group == null)
			{
				group = new ArrayList();
				m_siftGroups.put(setpri, group);
			}

			group.add(sengine);
		}
	
		// Success or failure?
		if (0 == m_siftGroups.size())
		{
			Logger.getLogger("Sifter").error(LMStrings.getText(LMStrings.IDS_SIFTERMASTER_NO_VALID_ENGINES));
			return false;
		}
		else
		{
			runSifter = true;
			return true;
		}
	}

	boolean initScheduler()
	{
		m_pScheduler = new LMEventScheduler();
		
		return m_pScheduler.init();
	}

	/**
	 * Clearing the reference makes a second call do nothing.
	 */
	void termScheduler()
	{
		if (m_pScheduler != null)
		{
			m_pScheduler.term();
		}

		m_pScheduler = null;
	}

	/**
	 * Registers per-slave jobs, then system jobs from lps.schedule.* config keys. It returns false
	 * on the first failed add and leaves earlier jobs registered.
	 */
	boolean addScheduledJobs()
	{
		String extra = "";

		// Passed as the args of every per-slave handler; those codes go through notifyEvent, which
		// does not take the args.
		if (b_verbose)
			extra = "-verbose";

		String sKey;  // attribute or config key

		// Scan through all sift pools
		for (int i = 0; i < m_slaves.size(); i++)
		{
			final ArrayList group = ((SifterSlave)m_slaves.get(i)).getSiftGroup();
			if (group.size() == 0)
				continue;

			// The first engine's mentor set decides the schedules for the whole group.
			PrefEngine eng = m_pDB.getEngine((String)group.get(0));
			PrefMentorSetInfo mp = m_pDB.getMentorSetMgr().getInfo(eng.getMentorSetID());

			String build = mp.getStringAttr("disable_build_mentor_pool");
			if (build == null)
				build = "false";

			// Schedule a build unless disable_build_mentor_pool is true,
			// otherwise schedule a reload.
			if (!build.equalsIgnoreCase("true"))	// build now
			{
				sKey = "build_mentor_pool_at";
				String sAt = mp.getStringAttr(sKey);
				
				if (sAt == null)
				{
					// Default to 2 AM
					sAt = "0 2 * * *";
				}

				// Event code 4 marks a build job and 5 a reload job; the slave index i routes the
				// event back to this group's slave.
				UtilityScheduleHandler buildHandler		= new UtilityScheduleHandler(this, i, 4, extra);

				if (buildHandler != null)	// A Java Runnable object
				{
					if (-1 == m_pScheduler.add(sAt, buildHandler))
					{
						Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_FAILED_FOR_BUILD), new Object[] { sAt }));
						return false;
					}

					Logger.getLogger("Sifter").debug("Scheduled " + sKey + " " + sAt);
				}
			}
			else // schedule reload
			{
				sKey = "reload_mentor_pool_at";
				String sAt = mp.getStringAttr(sKey);

				// Unlike the build job, a reload has no default schedule; a missing one stops all
				// further scheduling.
				if (sAt == null)
				{
					Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_DISABLE_RELOAD_POOL_ERROR), new Object[] { group.get(0) }));
					return false;
				}

				UtilityScheduleHandler reloadHandler	= new UtilityScheduleHandler(this, i, 5, extra);

				if (reloadHandler != null)
				{
					if (-1 == m_pScheduler.add(sAt, reloadHandler))
					{
						Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RELOAD), new Object[] { sAt }));
						return false;
					}

					Logger.getLogger("Sifter").debug("Scheduled " + sKey + " " + sAt);
				}
			}

			// Look for pause sifting
			sKey = "pause_sifting_at";
			String sAt = mp.getStringAttr(sKey);
			if (sAt != null)
			{
				// Event codes 2 and 3 mark the optional pause and resume jobs; these are scheduled
				// only when their attributes are set.
				UtilityScheduleHandler pauseHandler = new UtilityScheduleHandler(this, i, 2, extra);

				if (pauseHandler != null)
				{
					if (-1 == m_pScheduler.add(sAt, pauseHandler))
					{
						Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_PAUSE_SIFTING), new Object[] { sAt }));
						return false;
					}

					Logger.getLogger("Sifter").debug("Scheduled " + sKey + " " + sAt);
				}
			}

			// Look for resume sifting
			sKey = "resume_sifting_at";
			sAt = mp.getStringAttr(sKey);
			if (sAt != null)
			{
				UtilityScheduleHandler resumeHandler = new UtilityScheduleHandler(this, i, 3, extra);

				if (resumeHandler != null)
				{
					if (-1 == m_pScheduler.add(sAt, resumeHandler))
					{
						Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RESUME_SIFTING), new Object[] { sAt }));
						return false;
					}

					Logger.getLogger("Sifter").debug("Scheduled " + sKey + " " + sAt);
				}
			}
		}

		String extraArgs = null;
		// Each value has the form "<five cron fields> <event> [args]", for example "0 2 * * *
		// syncCache user".
		Iterator it = m_pDB.getConfigKeys("lps.schedule.");
		while (it.hasNext())
		{
			sKey = (String)it.next();
			String schedDef = m_pDB.getStringConfigValue(sKey);
			if (schedDef != null)
			{
				// Parse the cron schedule from the event so the value may be followed by
				// any parameters to pass to that event.  The cron schedule is run up to
				// the 5th whitespace char, the event is then the next token after the 
				// whitespace, followed by any parameters (also separated by whitespace)
				schedDef = schedDef.trim();
				// Counts whitespace characters, and also any character that follows '*', until
				// five are seen. For "0 2 * * * syncCache user", the fifth count comes at the
				// space at index 9, so i ends at 10. Each whitespace character counts on its own,
				// so fields must be separated by single characters.
				int i = 0;
				int ws = 0;
				for (; (ws < 5) && (i < schedDef.length()); i++)
				{
					if (Character.isWhitespace(schedDef.charAt(i)) ||
						((i > 0) && (schedDef.charAt(i-1)=='*')))
						ws++;
				}

				// An entry with fewer than five separators is logged and skipped; the other
				// entries are still processed.
				if (ws != 5)	// is not a valid crontab 
				{
					Logger.getLogger("Sifter").error("Warning: Invalid schedule: " + schedDef);
					continue;
				}

				// sAt keeps the trailing separator ("0 2 * * * " in the example), and the rest of
				// the value, trimmed, begins with the event name.
				String sAt = schedDef.substring(0, i);
				schedDef = schedDef.substring(i, schedDef.length()).trim();	// schedDef now contains the event to be scheduled

				// Find the first whitespace after the event name to determine where it is separated
				// from any parameters to pass to the event.
				i = schedDef.indexOf(' ');
				String sEvent;
				// Only a space character separates the event name from its args; a tab does not.
				if(i != -1)
				{
					// Parse out the event name and any extra parameters to be passed into it
					sEvent = schedDef.substring(0, i);
					extraArgs = schedDef.substring(i, schedDef.length()).trim();
				}
				else
				{
					// The event has no parameters
					sEvent = schedDef;
					extraArgs = null;
				}

				// An unknown event name gets -1 and the entry is skipped without a log message.
				int eventNbr = getEventNameToID( sEvent );
				if (eventNbr != -1)
				{
					// This is a system scheduled event, set slave index to 0 not being used
					UtilityScheduleHandler handler = new UtilityScheduleHandler(this, 0, eventNbr, extraArgs);

					if (handler != null)
					{
						if (-1 == m_pScheduler.add(sAt, handler))
						{
							Logger.getLogger("Sifter").error("addScheduledJobs failed for " + sEvent + ", Schedule = " + sAt);
							return false;
						}
						else
							Logger.getLogger("Sifter").debug("Scheduled " + sEvent + " " + sAt);
					}
				}
			}
		}

		return true;
	}

	public PPLHandler getHandler()
	{
		return m_pHandler;
	}

	public PrefDB getDB()
	{
		return m_pDB;
	}

	/**
	 * Matches case-insensitively and returns the code that UtilityScheduleHandler.run handles; an
	 * unknown name gives -1.
	 */
	private int getEventNameToID(String eventName)
	{
		if ("launchProcess".equalsIgnoreCase(eventName))
			return 8;

		if ("lazyDBWrite".equalsIgnoreCase(eventName))
			return 9;

		if ("purgeUserCache".equalsIgnoreCase(eventName))
			return 10;

		if ("clearTempUserCache".equalsIgnoreCase(eventName))
			return 11;

		if ("purgeItemCache".equalsIgnoreCase(eventName))
			return 12;

		if ("syncCache".equalsIgnoreCase(eventName))
			return 13;

		if ("runBuildstats".equalsIgnoreCase(eventName))
			return 14;

		if ("runBuildvisit".equalsIgnoreCase(eventName))
			return 15;

		if ("runAccumulator".equalsIgnoreCase(eventName))
			return 16;

		return -1;
	}
}
