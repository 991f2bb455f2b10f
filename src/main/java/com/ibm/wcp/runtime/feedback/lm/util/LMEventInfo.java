package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * These objects are owned and used by LMEventScheduler and contain
 * the information relevant to a scheduled event
 */

public class LMEventInfo
{
	private static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Acme Software, 5724-E76 and 5724-E77, " +
		"(C) Copyright Acme Software 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	/**
	 * Unique ID for this event
	 */
	long m_lID;
	
	/**
	 * The next time (in calendar) that this event is supposed to occur
	 */
	Calendar m_nextFireTime;
	
	/**
	 * An object representing the cron specification
	 */
	PrefCronEntry m_schedule;
	
	/**
	 * The entity that will handle this event
	 */
	LMScheduleHandler m_pHandler;

	/**
	 * Default constructor
	 */
	public LMEventInfo( )
	{
		m_nextFireTime = new GregorianCalendar();
	  // -1 marks an event with no assigned ID. The scheduler hands out IDs from 1 and uses -1 for
	  // rejected events.
	  m_lID = -1;
	}

	/**
	 * Construct based on specific values. The next fire time is only
	 * computed when the built object is valid.
	 *      
	 *  lID : unique ID for this event
	 *  cronSpec : cron specification
	 *  pHandler : The handler for this event
	 */
	public LMEventInfo( long lID, String cronSpec,
											LMScheduleHandler	pHandler )
	{
		m_nextFireTime = new GregorianCalendar();
	  m_lID = lID;
		m_schedule = new PrefCronEntry( cronSpec );
		m_pHandler = pHandler;
		// An invalid event keeps its construction time as its next fire time. The scheduler checks
		// isValid before accepting one.
		if( isValid() )
		{
			// The search starts from the current time, with m_nextFireTime passed as the calendar
			// to receive the match.
			m_schedule.getNextMatchingDate( new GregorianCalendar(), m_nextFireTime );
		}
	}
	
	/**
	 * Copy constructor
	 */
	public LMEventInfo( LMEventInfo info )
	{
		m_lID = info.m_lID;

		// A fresh calendar holding the same instant lets the copy's fire time advance without
		// moving the source's.
		m_nextFireTime = new GregorianCalendar();
		m_nextFireTime.setTime(  info.m_nextFireTime.getTime() );
		m_schedule = new PrefCronEntry( info.m_schedule );
		// The handler is shared with the source event, not copied.
		m_pHandler = info.m_pHandler;
	}
	
	/**
	 * Return the next schedule time for this event
	 */
	public Calendar getNextScheduleTime()
	{
		// Returns the live calendar, not a copy. The scheduler reads it to order and fire events.
		return m_nextFireTime;
	}

	public long getID( )
	{
		return m_lID;
	}
	
	/**
	 * Check if this event is valid.  
	 */
	public boolean isValid( )
	{
		if( m_schedule.isValid() && m_pHandler != null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Execute the action associated with this event
	 */
	public boolean run()
	{
		m_pHandler.run();
		// The next time is computed after the handler returns, so a slow handler pushes the next
		// run later instead of causing catch-up runs.
		m_schedule.getNextMatchingDate( new GregorianCalendar(), m_nextFireTime );
		
		// Always true. An exception from the handler propagates instead.
		return true;		
	}
	
}
