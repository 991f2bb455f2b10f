package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDBSQL;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class handles locking of a single resource (like a file or
 * a DB record) between multiple instances of the same application. 
 * <p>
 * The class acts as follows: take in a "lock name," which identifies
 * the resource being locked. Also requires a "listener" object, which
 * will be notified when the lock has been acquired. The lock name is passed
 * into an instance of the class. The syntax is:
 * <pre>
 *    AppLockListener listener = new MyListener ();
 *    PrefAppLock    lock     = new PrefAppLock (1, listener);
 *    lock.acquireLock (false);
 * </pre>
 * Once the lock has been acquired, the 
 * <pre>
 *    lock.releaseLock ();
 * </pre>
 * method must be called.
 * <p>
 * This class stores locks in a DB table (usually lps_cfg, but method 
 * PrefDB.getDBTableName (getStringConfigValue ("lps.config")) will provide 
 * the real name).  Locks are given out according to their 
 * <it>timestamp</it>- the oldest lock wins.
 * <p>
 */
public class PrefAppLock
   implements AlarmListener
{
   private static final String  COPYRIGHT   =
     "Licensed Materials - Property of IBM, "
   + "5724-E76 and 5724-E77, " 
   + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " 
   + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " 
   + "GSA ADP Schedule Contract with IBM Corp."; 

   // The lock being acquired and the instance of it
   int      lockName;
   /**
    * Always "-1" when built with the two-argument constructor. It is matched against the
    * defaultvalue column, so instances only compete with others using the same value.
    */
   String   lockNameInstance;
   /**
    * Written into the timestamp column on every insert and refresh when the DB type is not 1. It
    * is post-incremented, so the first write is 0, the next 1, and so on.
    */
   int      lockCount = 0;


   // The name of this application instance, or "lock owner." It is a
   // combination of the hostname and the time this object was instantiated
   String   instanceId;

   // DB connection class
  PrefDB m_pDB;

   // Cleared when the lock is released; stops the alarms from rescheduling
   boolean appRunning = true;

   // The object used to notify someone that the lock has been acquired
   AppLockListener listener;

   // A timer used for updating our lock and for acquiring locks that
   // we fail to get on the first try
   ThreadFactory factory = null;

   // Set while a monitor alarm is scheduled and will keep resetting itself
   volatile boolean monitorScheduled = false;

   // Set once a check found the lock ours and the listener was told
   boolean lockAnnounced = false;

   // Attributes of the DB table
   String   strName;
   String   strValue;
   String   strDescription;
   String   strMinvalue;
   String   strDefaultvalue;
   String   strTimestamp;
   String   strConfigTable;

   // The current owner of the lock. This will be found by the
   // acquireLock method
   String   currentLockOwner = null;
   /**
    * The owner's counter as last read. A counter that stops moving marks an owner that no longer
    * refreshes its row.
    */
   int      currentLockCount;

   /**
    * Consecutive checks that saw the same owner with an unchanged counter. It is reset whenever
    * the owner changes or vanishes.
    */
   int      failCount;
   /**
    * Owner and counter from the read before the latest one, set by findLockOwner before it
    * overwrites them.
    */
   String   prevOwner;
   int      oldLockCount;

   // Names for alarm thread contexts
   public static final Integer	UPDATE_ALARM  = new Integer (5000);
   /**
    * Each Integer is also passed as the delay to createAlarm: 5000 for the update alarm, 5500 for
    * the monitor.
    */
   public static final Integer	MONITOR_ALARM = new Integer (5500);
   /**
    * Constructor. Sets the object up to acquire a lock when
    * acquireLock() is called. 
    *
    * @param lockName the name of the lock being acquired (resource name)
    */
   public PrefAppLock (int lockName, AppLockListener listener)
   {
  this (lockName, listener, "-1");
   }
   
   /**
    * Constructor. Sets the object up to acquire a lock when
    * acquireLock() is called. 
    *
    * @param lockName the name of the lock being acquired (resource name)
    */
   public PrefAppLock (int lockName, AppLockListener listener, String lockNameInstance)
   {
        // Set instance vars
        this.listener      = listener;
        this.lockName      = lockName;
        this.lockNameInstance = lockNameInstance;
  
    // Get an id string for ourselves
        try {
             // Host name plus the creation time in milliseconds, so two instances on one host
             // differ unless created in the same millisecond. This string is stored as the owner
             // in the description column.
             instanceId =
        InetAddress.getLocalHost ().getHostName ()
        + System.currentTimeMillis ();
        }
        catch (UnknownHostException e) {
        // Ack. Something bad. Create a random number to combine with
        // the timestamp
      instanceId =
        PrefUtil.createRandomString (16)
        + System.currentTimeMillis ();
        }
        m_pDB = PrefDB.getDB();
      
        // Without a connection the listener hears lockFailed, no monitor alarm is scheduled, and
        // the table and column names stay unset.
        if(!m_pDB.isConnected())
        {
          listener.lockFailed();
         return;
        }
                         
        strConfigTable = 
          m_pDB.getStringConfigValue ("lps.config");
          if (strConfigTable == null || strConfigTable.equals ("")) {
        strConfigTable = "lps_cfg";
          }
          
          strConfigTable =
          m_pDB.getDBTableName (strConfigTable);

          // Get the lps.config table's field names
          strName = 
        m_pDB.getStringConfigValue ("lps.config.name");
          // Column names come from configuration and fall back to the names below. They are pasted
          // into the SQL text, so they must be valid column identifiers.
          if (strName == null || strName.equals ("")) {
        strName = "name";
          }
          strValue = m_pDB.getStringConfigValue ("lps.config.value");
          if (strValue == null || strValue.equals ("")) {
        strValue = "value";
          }
          strDescription =
        m_pDB.getStringConfigValue ("lps.config.description");
          if (strDescription == null || strDescription.equals ("")) {
        strDescription = "description";
          }
          strMinvalue =
        m_pDB.getStringConfigValue ("lps.config.minvalue");
          if (strMinvalue == null || strMinvalue.equals ("")) {
        strMinvalue = "minvalue";
          }
          strDefaultvalue =
        m_pDB.getStringConfigValue ("lps.config.defaultvalue");
          if (strDefaultvalue == null || strDefaultvalue.equals ("")) {
        strDefaultvalue = "defaultvalue";
          }
          strTimestamp =
        m_pDB.getStringConfigValue ("lps.config.timestamp");
          if (strTimestamp == null || strTimestamp.equals ("")) {
        strTimestamp = "time_stamp";
          }
                    
          // Check to see if we can acquire the resource after 100 ms;
          // need the factory to create the alarm.
  	try {
  		factory = LMWorkManagerFactory.getThreadFactory();
  	}
  	catch (Exception ex) {
  		Logger.getLogger("Server").error(ex);
  	}
       monitorScheduled = true;
       factory.createAlarm(this,
    		   			   MONITOR_ALARM,
    		   			   100);	// a short first delay, since work done
        // in an init () method might require a quick alarm response
        
   }
   
   /**
    * Tries to acquire the lock that was named by the constructor.
    * Updates the DB table with info if there was no lock, or there
    * was a lock but we have the oldest timestamp.
    * <p>
    * @return Whether or not we acquired the lock.
    */
   public synchronized boolean
   acquireLock (boolean fromAlarm)
   {
    // The application calls this once with fromAlarm false, and the monitor alarm calls it later
    // with true. A call with false schedules the retry alarm only when none is pending; retries
    // reuse it through reset in fired.
    PrefRowSet rowset = new PrefRowSet ();
	
    // findLockOwner also moves the previous owner and counter into prevOwner and oldLockCount,
    // which the branches below compare against.
    currentLockOwner = findLockOwner ();
    

    // See if we can take the lock.
    if (instanceId.equals (currentLockOwner)) 
    {
      // The lock is ours. The first check that finds it so keeps it fresh with the update alarm
      // and notifies anyone listening; a later one only reports it.
      if (!lockAnnounced) {
        lockAnnounced = true;
        startUpdateThread();
        listener.lockAcquired ();
      }
      return true;
    }
    else if (prevOwner != null && currentLockOwner == null) 
    {
      // There used to be an owner, and now there is none.
      // Notify anyone listening.
      listener.lockFailed ();

      // Returns true even though the lock was not taken. A true result stops the monitor alarm
      // from being reset, so this instance gives up once an owner disappears.
      return true;
    }
    else if (currentLockOwner != null) 
    {
      // Someone else has the lock. We may have just scheduled
      // to delete ourselves in case we have a lock hanging
      // around, but that could be bad if someone else is waiting
      // for the lock. So remove the lock no matter what.
      removeLock (instanceId);

      // If the owner's lock counter has not moved since the last check,
      // count a failure; after more than 3 failures the owner is taken
      // to be dead, so remove its lock and try again.
      if(currentLockCount == oldLockCount)
        failCount++;
      else 
        failCount = 0;

      // Four unchanged reads in a row are needed. The stale owner's row is then deleted and the
      // check repeats, now seeing the next oldest row or none.
      if(failCount > 3)
      {
        removeLock(currentLockOwner);
          return acquireLock(fromAlarm);
      }
      else {
      // Schedule the retry alarm only if no monitor alarm is pending
      if (!fromAlarm && !monitorScheduled) {
        	monitorScheduled = true;
        	factory.createAlarm(this,
 		   			  MONITOR_ALARM,
 		   			  MONITOR_ALARM);
      }
        // We failed to acquire the lock. The monitor alarm will
        // try again later.
      
        return false;
      }
    }
    else 
    {
       // No one has the lock. Create one and check again.
       // Let the DB deal with the timestamp issue...

      createLock ();

      // The insert puts the DB's current time in the name column and the query sorts by name. So
      // when several instances insert together, the oldest row wins and the others see a foreign
      // owner on the recursive read.
      // Without a row after the insert, leave the retry to the monitor alarm.
      if (findLockOwner () == null)
        return false;
      // Restore the state from before this check so the next read compares as before.
      currentLockOwner = prevOwner;
      currentLockCount = oldLockCount;
      return acquireLock (fromAlarm);
    }
   }

   /**
    * Timer callback. Timer is used for: looking for an open lock
    * or for updating the lock we're already holding.
    * @param alarm the alarm that fired
    */
   public void fired(Alarm alarm)
   {
      // The context tells which alarm this is
      Integer context = (Integer) alarm.getContext(); 
      // A true result, whether the lock was taken or the owner vanished, ends the monitor. Only a
      // false result with the application still running resets it.
      if (context.equals(MONITOR_ALARM))
      {
    	   // Always check to see if we should pull out as a failing 
    	   // process
    	   boolean acquired = acquireLock (true);
    	   monitorScheduled = !acquired && appRunning;
	  	   if (!acquired)
    	   {
  			   // Keep trying - until the other process
	  		   // gets done or we succeed in pulling ourself
	  		   // out.
	  		   if (appRunning) 
	  		   {
	  			   // Wait another interval
	  			   alarm.reset(context);
	  		   }
    		   return;
    	   }
    	   
      }
      else if (context.equals(UPDATE_ALARM))
      {
    	   // updateLock returns appRunning, so after releaseLock this alarm is no longer reset.
    	   // With fromAlarm true, updateLock schedules nothing itself.
    	   boolean updateStatus = updateLock (true);
    	   if (updateStatus)
    	   {
    		   if (appRunning) 
    		   {
    			   // Keep going
    			   alarm.reset(context);
    		   }
    	   }
      }
   }

   /**
    * Looks in the DB for the owner of the lock.
    * @return The current lock owner (NULL if there is no owner).
    */
   private String findLockOwner ()
   {
    PrefRowSet rowset = new PrefRowSet();

       // SQL statement template. We're retrieving the name, value,
      // description, minvalue, defaultvalue, timestamp fields
      // where lps_cfg.value = "PrefAppLock",
      // lps_cfg.minvalue = [lockName]
      // and lps_cfg.defaultvalue = [lockNameInstance]
      String strStatement  = 
         " select $select from $table where $where ORDER BY $order_by ASC ";

      // Saved before the new read so acquireLock can tell that an owner vanished or that its
      // counter stood still.
      prevOwner = currentLockOwner;
      oldLockCount = currentLockCount;
        String strSelect =
            strName + ", "
          + strValue + ", "
          + strDescription + ", "
          + strMinvalue + ", "
          + strDefaultvalue + ", "
          + strTimestamp;

        String strWhere =
            strValue
          + " = ? and "
          + strMinvalue
          + " = ? and "
          + strDefaultvalue
          + " = ?";

        // Substitute into template
        strStatement =
          PrefUtil.str_subst (strStatement, "$select", strSelect);
        strStatement =
          PrefUtil.str_subst (strStatement, "$table", strConfigTable);
        strStatement =
          PrefUtil.str_subst (strStatement, "$where", strWhere);
        // Order by name ASC, which holds the creation time (so oldest lock comes first)
        strStatement = 
          PrefUtil.str_subst (strStatement, "$order_by", strName);

        // Get statement for this connection
      PreparedStatement statement = 
        (PreparedStatement) m_pDB.getDataSource().getStatement(strStatement);

      
      try {
         // Parameter order follows the where clause: value, minvalue, defaultvalue.
         statement.setString(1,"PrefAppLock");
       statement.setInt(2,lockName);
       statement.setString(3,lockNameInstance);

       m_pDB.getFields(statement,
      rowset);

      }
      catch(SQLException se)
      {

      }
      // Only the first row counts. Rows are sorted by the name column, which createLock fills with
      // the insert time, so the oldest lock is the owner.
      PrefRow
      row = rowset.getRow  (0);

    if (row.getSize () > 0) {
      // Field indexes follow the select list: 2 is description (the owner id), and 5 is the
      // timestamp column, which holds the counter on DB types other than 1.
      currentLockOwner = row.getField (2).getStringValue ();
      currentLockCount = row.getField (5).getIntValue();
    }
    else {
      currentLockOwner = null;
    }

    // A new or missing owner restarts the failure count, so each owner gets the full number of
    // checks.
    if (currentLockOwner == null || !currentLockOwner.equals(prevOwner))
      failCount = 0;

    return currentLockOwner;
   }

   /**
    * Creates a record for the lock.
    */
   private void
   createLock ()
   {
        // SQL statement template. We're creating a record for
      // [lockName] and setting the owner and timestamp
      String strStatement  =
         " insert into $insert ( $fields ) values ( $values ) ";

      //Make sure fields correspond to same order values come in
        String strFields =
            strName + ", "
          + strValue + ", "
          + strDescription + ", "	//owner
          + strMinvalue + ", "	//lock name
          + strDefaultvalue + ", "	//lock instance
          + strTimestamp;	//count

        // The name column takes the DB timestamp expression inline, not as a parameter. The
        // placeholders therefore start at value: 1 value, 2 description (owner), 3 minvalue, 4
        // defaultvalue, 5 timestamp.
        String strValues =
            PrefDBSQL.getTimeStampString()+ ", "	//got to treat time
          + "?, ?, ?, ?, ";

      strStatement =
          PrefUtil.str_subst (strStatement, "$insert", strConfigTable);

      strStatement =
          PrefUtil.str_subst (strStatement, "$fields", strFields);

      // On DB type 1 the timestamp field gets SYSDATE; otherwise
      // it gets the lock count
      strValues += (m_pDB.getDBType() == 1) ? " SYSDATE " : "?";
      strStatement =
        PrefUtil.str_subst (strStatement, "$values", strValues);

        // Get statement for this connection
      PreparedStatement pstmt = 
         (PreparedStatement) m_pDB.getDataSource().getStatement(strStatement);

      

      try {
        pstmt.setString(1,"PrefAppLock");
      pstmt.setString(2,instanceId);
      pstmt.setInt(3,lockName);
      pstmt.setString(4,lockNameInstance);
      // On DB type 1 the fifth value is SYSDATE in the SQL text, so there is no fifth parameter to
      // bind.
      if(m_pDB.getDBType() != 1)
      {
           Integer l = new Integer(lockCount++);
          pstmt.setInt(5,l.intValue());
      }

      }
      catch(SQLException ex) {
      }

      boolean bUpdated = false; //Keep lets us know whether successful insert
      int count = 0;       
   
      // At most two tries of updateFields(pstmt, false), with a 1100 ms pause after each failed
      // one.
      while((count < 2) && !bUpdated)
      {
        bUpdated = m_pDB.updateFields(pstmt,false);  
        ++count;
        if(!bUpdated) {
           try {
           // Wait a little over a second before retrying
           Thread.sleep(1100);
            }      
           catch(InterruptedException ex) {
              //do nothing
           } 
        }

      }
      // Still not inserted after the retries: one last try with the
      // single-argument update
      if(!bUpdated)
          m_pDB.updateFields(pstmt);
   }

   /**
    * Removes the lock record held by the given owner.
    */
   private void
   removeLock (String owner)
   {
      // SQL statement template. We're removing the record
      // in lps_cfg where value is "PrefAppLock", minvalue is
      // the lock name, defaultvalue the lock instance and
      // description the owner
      String strStatement  =
         " delete from $delete where $where ";

      // The owner is part of the match, so only that owner's row for this lock name and instance
      // is deleted. Other owners' rows stay.
      String strWhere =
            strValue
          + " = ? and "
          + strMinvalue
          + " = ? and "
          + strDefaultvalue
          + " = ? and "
          + strDescription
          + " = ?";

      strStatement =
          PrefUtil.str_subst (strStatement, "$delete", strConfigTable);

      strStatement =
        PrefUtil.str_subst (strStatement, "$where", strWhere);
        // Execute the statement
      PreparedStatement statement = 
           (PreparedStatement) m_pDB.getDataSource().getStatement(strStatement);
      if(statement !=null)
      {
         try {
          statement.setString(1,"PrefAppLock");
         statement.setInt(2,lockName);
         statement.setString(3,lockNameInstance);
        statement.setString(4,owner);

        m_pDB.updateFields(statement);
         }
         catch(SQLException se){
         }
      }
          
      // We lose track of the lock owner if we remove it, so reset
      // currentLockOwner here.
      if (owner.equals (currentLockOwner)) 
         currentLockOwner = null;
   }

   /**
    * Refreshes the timestamp of our lock record.
    */
   public boolean
   updateLock (boolean fromAlarm)
   {
      // SQL statement template. We're updating our lock record
      // in lps_cfg with a new timestamp
      String strStatement  =
         " update $update set $set where $where ";

      // Found by the value, description, minvalue, and defaultvalue
      String strWhere =
            strValue
          + " = ? and "
          + strDescription
          + " = ? and "
          + strMinvalue
          + " = ? and "
          + strDefaultvalue
          + " = ?";

      // Refreshes the counter or time on our own row. Nothing is written once appRunning is false.
      strStatement =
          PrefUtil.str_subst (strStatement, "$update", strConfigTable);

      strStatement =
          PrefUtil.str_subst (strStatement, "$where", strWhere);

      if (appRunning) 
      {
          // Change the field's set portion of the SQL
          // Timestamp-setting stuff
		  String DATETIME_STR_2 = (m_pDB.getDBType() == 1) ? " SYSDATE " : "?";
		  // On DB type 1 the set clause is SYSDATE with no placeholder, so the where parameters
		  // start at 1. Otherwise parameter 1 is the new counter, and value, description, minvalue
		  // and defaultvalue move to 2 through 5.
		  int nInc = (m_pDB.getDBType() == 1) ? 0 : 1; 
	      String strNewSet =
	            strTimestamp + " = " + DATETIME_STR_2;
	
	      strStatement =
	          PrefUtil.str_subst (strStatement, "$set", strNewSet);

          // Get the statement. It comes straight from the statement cacher,
          // so it doesn't matter how often it is called
          PreparedStatement statement = 
                (PreparedStatement) m_pDB.getDataSource().getStatement(strStatement);
          
          try {
           statement.setString(1 + nInc,"PrefAppLock");
		  statement.setString(2 + nInc,instanceId);
		  statement.setInt(3 + nInc,lockName);
	      statement.setString(4 + nInc,lockNameInstance);
			  if(m_pDB.getDBType() != 1)
			  {
			      // Each refresh moves the counter, which other instances read as currentLockCount
			      // to see that this owner is alive. It continues from where createLock left it.
			      Integer l = new Integer(lockCount++);
			      statement.setInt(1,l.intValue());
			  }
          }
          catch(SQLException se)
          {
          }

		  // Execute the statement
		   m_pDB.updateFields(statement);
           
          // Call again in a while 
          if (!fromAlarm)
        	  factory.createAlarm(this,
         		   			  UPDATE_ALARM,
         		   			  UPDATE_ALARM);
      }

      // The return value tells fired whether to reset the update alarm.
      return appRunning;
   }

   /**
    * Updates the lock right away, which also schedules the update alarm.
    */
   private
   void
   startUpdateThread ()
   {
    // Start updating right away
    updateLock (false);
   }

   /**
    * Lets the application release the lock
    */
   public void
   releaseLock ()
   {
      // Stop updating the lock. Then delete the lock record
      // from the lock table.
      appRunning = false;

      // appRunning is cleared first, so any alarm that fires later neither refreshes the row nor
      // resets itself.
      removeLock (instanceId);
   }
}
