package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.websphere.personalization.workmanager.ThreadAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The event scheduler.
 */

public class LMEventScheduler implements Runnable
{
	private static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Acme Software, 5724-E76 and 5724-E77, " +
		"(C) Copyright Acme Software 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	/**
	 *  List holding the events
	 */
	ArrayList /* LMEventInfo */ m_events;
	
	/**
	 * Used to signal the event handler
	 */
	Object m_condEvent;
	
	/**
	 * Used to signal the event thread exit
	 */
	Object m_condThreadExit;
	
	/**
	 * Private flag indicating whether the thread is to continue or exit
	 */
	boolean m_boolDone;         

	/**
	 * Event ID
	 */
	long m_lEventID = 1;

  /**
   * The constructor.
   */  
  public LMEventScheduler()
  {
    m_events = new ArrayList();
    m_condEvent = new Object();
    m_condThreadExit = new Object();
    // true means no dispatch thread is running, so term() skips signalling until init() clears it.
    m_boolDone = true;
  }

  /**
   * Initialize the scheduler.
   */
  public boolean init()
  {

    // Cleared before the thread starts so that run() does not see done and exit at once.
    m_boolDone = false;
    
		try 
		{
			ThreadAdapter ta = LMWorkManagerFactory.getThreadFactory().createThreadAdapter( this );
			ta.setDaemon(true);
			ta.start();
		}
		catch (Exception exc)
		{
			// A failed thread start is only logged. init still returns true and m_boolDone stays
			// false.
			Logger.getLogger("Server").error(exc);
		}
    return true;
  }

  /**
   * Terminate all periodic processing.
   */
  public boolean term()
  {
    if( !m_boolDone )
    {
      // Set before notifying so the woken dispatch loop sees it and leaves.
      m_boolDone = true;
      
      //Wait for the thread to terminate. m_condThreadExit is held from before the thread is
      //woken until wait() releases it, so its exit signal cannot come before the wait.
      
      synchronized( m_condThreadExit )
      {
        //wake up the thread

        synchronized( m_condEvent )
        {
          m_condEvent.notify();
        }

       	try
       	{
      	  // Waits at most 60,000 ms for the dispatch thread to signal exit, then clears the events
      	  // either way.
      	  m_condThreadExit.wait(60 * 1000);
	      }
    			catch (InterruptedException exc)
    			{
	      	// interrupted
  			}
      }
    }
    
		m_events.clear();
		return true;
  }

  /**
   * Add a new event to schedule.
   *
   */
  public long add( String cronSpec, LMScheduleHandler handler )
  {
    long lRetVal;
    
    // add, remove and the dispatch loop all hold m_condEvent, the monitor the dispatch thread
    // waits on.
    synchronized( m_condEvent )
    {
    
      LMEventInfo	info = new LMEventInfo( m_lEventID,
						      																		      cronSpec, handler );
      if( info.isValid() )
      {
        //Add to event list       
      	m_events.add( info );   
      	// Wakes the dispatcher so it recomputes its wait. The new event is sorted into place after
      	// that wake-up.
      	m_condEvent.notify();
      	
        // IDs are used up only by valid events, so accepted events get 1, 2, 3 in order.
        lRetVal = m_lEventID++;
      }
      else
      {
        // -1 signals an invalid cron spec or a null handler.
        lRetVal = -1;
      }
    }
    
    return lRetVal;
  }

   /**
   * Remove an event from the scheduler.
   */
  public boolean remove( long lID )
  {
    synchronized( m_condEvent )
    {
      int i;

      for( i = 0; i < m_events.size(); i++ )
      {
        if( ((LMEventInfo)m_events.get(i)).getID() == lID )
        {
          m_events.remove( i );
          return true;
        }
      }
      
      return false;
    }
    
	}

  /**
   * Event dispatch function 
   */

  public void run( )
  {
    int i;
    
    // The dispatch thread holds m_condEvent for its whole life and releases it only inside wait().
    // add and remove from other threads get in only while it waits, and handlers run with the lock
    // held.
    synchronized( m_condEvent )
    {

      while( !m_boolDone )
      {
				//Wait for an event to fire; returns true
				//when it is time for an event to execute

				boolean boolTimedOut;

				boolTimedOut = waitForScheduleEvent();
				
				//Do only if we did not awake due to stop

				if( !m_boolDone && boolTimedOut )
				{
					//We timed out...check for event firing
				
					//Fire all events which are ready to be fired
				
					GregorianCalendar now = new GregorianCalendar();
					// Stops at the first event not yet due, which relies on the list being ordered
					// by next fire time.
					for( i = 0; (i <  m_events.size()) &&
								((LMEventInfo)m_events.get(i)).getNextScheduleTime().before( now );
							 i++ )
					{
						((LMEventInfo)m_events.get(i)).run();
					}
				}
				//Order the elements
				
				orderEvents();
      }
    }
    
    //Signal thread exit
    
    synchronized( m_condThreadExit )
    {
			// Wakes term(), which waits up to one minute for this signal.
			m_condThreadExit.notify();    
		}
	 }

	/**
	 * Wait for a timer event
	 */

	boolean waitForScheduleEvent()
	{
		boolean boolTimedOut = true;
		
		// With no events, waits with no timeout until add or term notifies.
		boolean boolEmptySchedule = m_events.size() == 0;
		
		if( boolEmptySchedule )
		{
			synchronized( m_condEvent )
			{
				try
				{
					m_condEvent.wait();
				}
				catch( InterruptedException e )
				{
					// An interrupt counts as not timed out, so nothing fires on this pass.
					boolTimedOut = false;
				}
			}
		}
		else
		{
			Calendar now = new GregorianCalendar(); 
			// If the first event is already due, no wait happens and the caller fires at once.
			if( ((LMEventInfo)m_events.get(0)).getNextScheduleTime().after( now ) )
			{
				// Milliseconds until the first event. For example, due at 90,000 with now at
				// 60,000 gives a wait of 30,000.
				long  lTimeToWait = 	((LMEventInfo)m_events.get(0)).getNextScheduleTime().getTime().getTime() -
																		now.getTime().getTime();
				long lNow = now.getTime().getTime();
				synchronized( m_condEvent )
				{
					try
					{
						m_condEvent.wait( lTimeToWait );
					}
					catch( InterruptedException e )
					{
					  //Interrupted..we will check if current time is after calculated time
					  //If it is not then assume it is a faulty intrrupt
					}
					// A wake-up from notify or interrupt before the computed deadline counts as
					// not timed out, so nothing fires and the loop reorders and waits again.
					long lAfterWait = lNow + lTimeToWait;
					if( lAfterWait > System.currentTimeMillis() )
					{
						boolTimedOut = false;
					}
				}
			}
		}
		
		return boolTimedOut;
	}


	/**
	 * Order the events by nexttime
	 */
	void orderEvents()
	{
		if( m_events.size() != 0 )
		{
			Utilities.sort(m_events, new CompareCron());
    }
	}
}
