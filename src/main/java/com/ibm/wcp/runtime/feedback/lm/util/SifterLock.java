/*
 * Coordinates several server instances that share one user table, so that the users flagged for
 * sifting are split into batches tagged by a single instance each. Each instance writes a presence
 * row into the config table and tags the user rows it claims in the owner column with its instance
 * ID plus a batch suffix. acquireLock claims a batch and reports it to the listener, while
 * doneSifting and markSiftable untag each user as it finishes or is handed back. After a claim,
 * updateLock runs on a repeating update alarm to advance the presence row, re-mark batches held
 * over an hour, and drop the row once no work remains. When a rival holds the users, acquireLock
 * watches its presence row and frees its users once it vanishes or stops advancing.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDBSQL;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * Alarm callbacks arrive through fired(), told apart by their Integer context, MONITOR_ALARM or
 * UPDATE_ALARM.
 */
public class SifterLock implements AlarmListener {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Fixed at 3 by the constructor and written to the min-value column, so lock-row updates and
	 * deletes match only rows of this kind.
	 */
	int lockName;
	/**
	 * Written into the timestamp column of the presence row on databases other than type 1 and
	 * incremented with each write, so a rival can tell whether this instance is still refreshing.
	 */
	int lockCount = 0;
	/**
	 * Host name plus construction time in milliseconds; used as the presence-row description and
	 * as the prefix of every owner tag this instance writes.
	 */
	String instanceId;
	PrefDB m_pDB;

	/**
	 * True from the first claimed user until removeLockInfo clears it for this instance; while
	 * false, updateLock does nothing and alarms are not reset.
	 */
	boolean appRunning = false;
	/**
	 * Set once the presence row is inserted so createLockInfo inserts only once; cleared when this
	 * instance's row is deleted.
	 */
	boolean lockCreated = false;
	/**
	 * Set by findLockOwner when the rival was found only through tagged user rows and not through
	 * a presence row.
	 */
	boolean abandonedUsers = true;
	boolean m_poolBuilding = false;
	
	SifterLockListener listener;
	ThreadFactory factory = null;

	String strName;
	String strValue;
	String strDescription;
	String strMinvalue;
	String strDefaultvalue;
	String strTimestamp;
	String strUserTable;
	String strUserColumn;
	/**
	 * WHERE fragment selecting siftable users, built once in the constructor and reused by every
	 * query against the user table.
	 */
	String m_strGetSiftPri;
	String m_strSifterConstraint;
	String strOwner;
	String m_strSifterPriorityName;
	String strSiftPriDone;
	String strSiftNeeded;
	String mentorPoolSql;
	String strConfigTable;
	PreparedStatement mentorPoolStmt;

	int batchCount = 0;

	/**
	 * User IDs claimed in the current acquireLock call; the same list object is stored in
	 * workingSiftees, so removals by doneSifting or markSiftable show in both.
	 */
	IntList m_sifteeList = new IntList();

	/**
	 * Maps a claim time, in milliseconds since startOffset, to the list of user IDs from that
	 * batch still being worked.
	 */
	UnsortedIntObjectTable workingSiftees = new UnsortedIntObjectTable();

	/**
	 * Instance ID of the rival holder found by the last findLockOwner call, or null when none was
	 * found.
	 */
	String currentLockOwner = null;
	/**
	 * Progress value read from the rival's presence row; oldLockCount keeps the previous reading
	 * so acquireLock can tell whether it moved.
	 */
	int currentLockCount;
	/**
	 * Consecutive checks in which the rival's progress value stayed the same; reset when it
	 * changes or a different owner appears.
	 */
	int failCount = 0;
	String prevOwner;
	int oldLockCount;
	int lMaxToFetch;

	/**
	 * Alarm contexts that fired() dispatches on: UPDATE_ALARM refreshes the presence row,
	 * MONITOR_ALARM retries acquireLock.
	 */
	public static final Integer UPDATE_ALARM  = new Integer( 5000 );
	public static final Integer MONITOR_ALARM = new Integer( 5500 );

	/**
	 * Batch keys are elapsed milliseconds since this value cast to int, which stays positive for
	 * about 24.8 days (2^31 ms) after construction.
	 */
	long startOffset = System.currentTimeMillis();

	/**
	 * Reused by determinePoolBuilding for its result; row holds the first result row.
	 */
	PrefRowSet results = new PrefRowSet();
	PrefRow row;

	/**
	 * Reads the config and user table and column names, falling back to built-in defaults when a
	 * name is unset or empty, then prebuilds the SQL fragments the other methods splice in.
	 */
	public SifterLock(String m_strSifterPriorityName, 
					  String m_strSifterConstraint,
					  int lMaxToFetch,
					  SifterLockListener listener) {

		this.listener = listener;
		
		this.lockName = 3;
		
		this.lMaxToFetch = lMaxToFetch;

		this.m_strSifterPriorityName = m_strSifterPriorityName;

		this.m_strSifterConstraint = m_strSifterConstraint;

		try {
			// Appending the construction time makes two instances on one host differ unless built
			// in the same millisecond.
			this.instanceId = InetAddress.getLocalHost().getHostName() + System.currentTimeMillis();
		} catch (UnknownHostException e) {
			// Without a resolvable host name, a 16-character random string takes its place.
			this.instanceId = PrefUtil.createRandomString(16) + System.currentTimeMillis();
		}

		Logger.getLogger("Server").debug(this, "SifterLock", instanceId);

		this.m_pDB = PrefDB.getDB();

		strConfigTable = m_pDB.getStringConfigValue("lps.config");
		if (strConfigTable == null || strConfigTable.equals("")) {
			strConfigTable = "lps_cfg";
		}
		// The config table name, default or configured, goes through getDBTableName like the other
		// table names.
		strConfigTable = m_pDB.getDBTableName(strConfigTable);

		strOwner = m_pDB.getStringConfigValue("lps.config.passwd_hint");
		if (strOwner == null || strOwner.equals("")) {
			strOwner = "passwd_hint";
		}

		strName = m_pDB.getStringConfigValue("lps.config.name");
		if (strName == null || strName.equals("")) {
			strName = "name";
		}

		strValue = m_pDB.getStringConfigValue("lps.config.value");
		if (strValue == null || strValue.equals("")) {
			strValue = "value";
		}

		strDescription = m_pDB.getStringConfigValue("lps.config.description");
		if (strDescription == null || strDescription.equals("")) {
			strDescription = "description";
		}

		strMinvalue = m_pDB.getStringConfigValue("lps.config.minvalue");
		if (strMinvalue == null || strMinvalue.equals("")) {
			strMinvalue = "minvalue";
		}

		strDefaultvalue = m_pDB.getStringConfigValue("lps.config.defaultvalue");
		if (strDefaultvalue == null || strDefaultvalue.equals("")) {
			strDefaultvalue = "defaultvalue";
		}

		strTimestamp = m_pDB.getStringConfigValue("lps.config.timestamp");
		if (strTimestamp == null || strTimestamp.equals("")) {
			strTimestamp = "time_stamp";
		}

		strUserTable = m_pDB.getDBTableName("user_data");
		if (strUserTable == null || strUserTable.equals("")) {
			strUserTable = "lps_user_data";
		}

		strUserColumn = m_pDB.getDBFieldName("user_id");
		if (strUserColumn == null || strUserColumn.equals("")) {
			strUserColumn = "user_id";
		}

		// SET fragments used by doneSifting (priority 0, untagged) and markSiftable (priority 1,
		// untagged).
		strSiftPriDone = this.m_strSifterPriorityName + " = 0, " + strOwner + " = null";

		strSiftNeeded = this.m_strSifterPriorityName + " = 1, " + strOwner + " = null";

		String findSiftableUsers = this.m_strSifterPriorityName + " > 0";
		// On database types other than 4, only users at the table's highest priority are siftable;
		// type 4 takes any positive priority.
		if (m_pDB.getDBType() != 4) {
			findSiftableUsers += "  and " + this.m_strSifterPriorityName + " = ( select max(" + this.m_strSifterPriorityName + ") from " + strUserTable + " )";
		}
		
		if ( this.m_strSifterConstraint == null || 
			 this.m_strSifterConstraint.trim().equals("") ) {
			m_strGetSiftPri = findSiftableUsers;
		} else {
			// For priority column "sift_pri" and constraint "x = 1" this gives "x = 1 and sift_pri
			// > 0  and sift_pri = ( select max(sift_pri) from lps_user_data )" on a non-type-4
			// database.
			m_strGetSiftPri = m_strSifterConstraint + " and " + findSiftableUsers;
		}
		
		// Query for a 'PrefAppLock' config row whose min value and default value are bound later
		// in determinePoolBuilding.
		mentorPoolSql = " select $select from $table where $where ";
		String pool_where = strValue + " = 'PrefAppLock' and " + strMinvalue + " = ? and " + strDefaultvalue + " = ?";
		mentorPoolSql = PrefUtil.str_subst(mentorPoolSql, "$select", strDescription);
		mentorPoolSql = PrefUtil.str_subst(mentorPoolSql, "$table", strConfigTable);
		mentorPoolSql = PrefUtil.str_subst(mentorPoolSql, "$where", pool_where);

		try {
			factory = LMWorkManagerFactory.getThreadFactory();
		} catch (Exception x) {
			// If the thread factory cannot be obtained, the error is logged and factory stays
			// null.
			Logger.getLogger("Server").error(x);
		}
	}

	/**
	 * Tries to claim a batch of siftable users and reports every outcome to the listener:
	 * sifterLockAcquired with the claimed IDs when it returns true, sifterLockFailed when it
	 * returns false. When the presence row cannot be created it still returns true, with an empty
	 * list.
	 */
	public boolean acquireLock( boolean fromAlarm ) {
		String signature = "acquireLock";
		IntList users = new IntList();
		Logger.getLogger("Server").entering(this, signature, Boolean.toString(fromAlarm));
		PrefRowSet rowSet = new PrefRowSet();

		if ( !m_pDB.isConnected() ) {
			Logger.getLogger("Server").debug(this, signature, "Could not connect to db");
			this.listener.sifterLockFailed();
			return false;
		}

		// A fresh list per call, so each claimed batch gets its own entry in workingSiftees.
		m_sifteeList = new IntList();

		// Find users without locks
		String sql = " select $select from $table where $where ";
		sql = PrefUtil.str_subst(sql, "$select", strUserColumn);
		sql = PrefUtil.str_subst(sql, "$table", strUserTable);
		// Any siftable user not already tagged by this instance counts here, including users
		// tagged by a rival; for instance "h1000", a tag such as "h1000id7" is excluded.
		sql = PrefUtil.str_subst(sql, "$where", m_strGetSiftPri + " and (" + strOwner + " is null or " + strOwner + " not like '" + instanceId + "id%')");

		boolean valid = this.m_pDB.getFields(sql, rowSet);
		Logger.getLogger("Server").debug( this,
														 signature,
														"users valid: " + valid + " found " + rowSet.getSize() + "  siftableusers " );
		
		// An empty first row means the query matched no user.
		if( rowSet.getRow( 0 ).getSize() == 0 ) {
			this.listener.sifterLockFailed();
			Logger.getLogger("Server").exiting(this, signature, "No available users, false");
			return false;
		} else {
			// The presence row must exist before claiming so rivals can see this instance.
			if ( !createLockInfo() ) {
				// if creating lock info fails, pass back an empty list
				Logger.getLogger("Server").exiting(this, signature, "Could not create lock info, returning 0 users, true");
				this.listener.sifterLockAcquired(users);
				return true;
			}

			// claim some users
			if( claimUsers(users) ) {
				Logger.getLogger("Server").exiting(this, signature, "Acquired " + users.size() + " users, true");
				this.listener.sifterLockAcquired(users);
				return true;
			}

			// users couldn't be claimed, check the current lock owner
			findLockOwner();
			
			if( !instanceId.equals(currentLockOwner) && currentLockOwner != null ) {
				// A rival with no tagged siftable users left loses its presence row, and its tags
				// are cleared too when it was found only through user rows.
				if( !checkLockOwnerPresent(currentLockOwner) ) {
					// lock owner is not current
					Logger.getLogger("Server").debug(this, signature, "Current lock owner has dissapeared, abandoned users: " + abandonedUsers + " current owner: " + currentLockOwner);
					if( abandonedUsers )
						clearUserLock( currentLockOwner );
					removeLockInfo( currentLockOwner );
					if( claimUsers(users) ) {
						Logger.getLogger("Server").debug(this, signature, "Acquired " + users.size() + " users, true");
						this.listener.sifterLockAcquired(users);
						return true;
					}
				}
				else {
					// Readings 10, 10, 10, 10, 10 on successive calls give failCount 0, 1, 2, 3,
					// 4; the fourth repeat passes the limit below.
					if( currentLockCount == oldLockCount ) {
						failCount++;
					}
					else
						failCount = 0;
					Logger.getLogger("Server").debug(this, signature, "Previous owner still present failures: " + failCount);
				}
				// Also reached after a missing owner was handled above, where failCount was left
				// unchanged.
				if( failCount > 3 ) {
					// if the lock count stays the same for more than three checks, assume owner has died
					Logger.getLogger("Server").debug(this, signature, "Previous owner seems to have died, clearing");
					clearUserLock( currentLockOwner );
					removeLockInfo( currentLockOwner );
					if( claimUsers(users) ) {
						Logger.getLogger("Server").exiting(this, signature, "Acquired " + users.size() + " users, true");
						this.listener.sifterLockAcquired(users);
						return true;
					}
				}

				// Only direct calls schedule an update alarm here; calls from fired() do not.
				if( !fromAlarm )
					factory.createAlarm(this, UPDATE_ALARM, UPDATE_ALARM);
			}
		}

		Logger.getLogger("Server").debug(this, signature, "not acquired, removing lock info instance: " + instanceId + " fired: " + fromAlarm);
		// Removing this instance's presence row also clears lockCreated and appRunning, so the
		// next attempt inserts a new row.
		this.removeLockInfo(instanceId);
		this.listener.sifterLockFailed();
		Logger.getLogger("Server").exiting(this, signature);
		return false;
	}
	
	/**
	 * Returns the flag from the last determinePoolBuilding call; false until that first runs.
	 */
	public boolean poolBuilding() {
		return m_poolBuilding;
	}

	/**
	 * Marks a finished user as done (priority 0, owner cleared) and drops its ID from the first
	 * working batch listing it, so updateLock will not re-mark it later.
	 */
	public void doneSifting(PrefUser user) {
		String signature = "doneSifting";
		Logger.getLogger("Server").entering(this, signature, user);

		// Mark down as done
		int userId = user.getID();
		String sql = " update $update set $set where $where ";
		sql = PrefUtil.str_subst(sql, "$update", strUserTable);
		sql = PrefUtil.str_subst(sql, "$set", strSiftPriDone);
		sql = PrefUtil.str_subst(sql, "$where", strUserColumn + " = " + userId);
		this.m_pDB.updateFields(sql);

		Iterator vals = this.workingSiftees.values( );

		boolean removed = false;

		while( vals.hasNext( ) ) {
			IntList siftees = (IntList) vals.next( );
			int i = siftees.indexOf( userId );
			if ( i != -1 ) {
				removed = true;
				siftees.remove( i );
				break;
			}
        }
		Logger.getLogger("Server").exiting(this, signature, Boolean.toString(removed));
	}

	/**
	 * Hands a user back for sifting (priority 1, owner cleared) and drops it from its working
	 * batch, the opposite outcome to doneSifting.
	 */
	public void markSiftable( int user ) {
		String sql = " update $update set $set where $where ";
		sql = PrefUtil.str_subst(sql, "$update", strUserTable);
		sql = PrefUtil.str_subst(sql, "$set", strSiftNeeded);
		sql = PrefUtil.str_subst(sql, "$where", strUserColumn + " = " + user);
		this.m_pDB.updateFields(sql);

		Iterator vals = this.workingSiftees.values( );

		while( vals.hasNext( ) ) {
			IntList idlist = (IntList) vals.next( );
			int i = idlist.indexOf( user );
			if ( i != -1 ) {
				idlist.remove( i );
				break;
			}
        }
	}

	/**
	 * Tags the users chosen by PrefDBSQL.getSiftPriSub, given lMaxToFetch, with a fresh batch tag
	 * in one UPDATE, then reads back the rows carrying that tag; returns true and appends them to
	 * users when any were found.
	 */
	private boolean claimUsers( IntList users ) {
		String signature = "claimUsers";
		Logger.getLogger("Server").entering(this, signature, users.toString());
		// Batch numbers run 0 to 31999 and wrap: at 31999, l is 31999 and batchCount returns to 0.
		int l = this.batchCount++;
		this.batchCount %= 32000;

		// Claim users
		String sql = " update $update set $set where $where ";
		sql = PrefUtil.str_subst(sql, "$update", strUserTable);
		sql = PrefUtil.str_subst(sql, "$set", strOwner + " = '" + instanceId + "id" + l + "'");
		sql = PrefUtil.str_subst(sql, "$where", PrefDBSQL.getSiftPriSub(strUserColumn, strOwner, strUserTable, m_strGetSiftPri, lMaxToFetch));
		this.m_pDB.updateFields(sql);

		// Determine users claimed
		sql = " select $select from $table where $where ";
		sql = PrefUtil.str_subst(sql, "$select", strUserColumn);
		sql = PrefUtil.str_subst(sql, "$table", strUserTable);
		// Reading back by the exact tag picks up only rows this call's UPDATE wrote, since a rival
		// writes its own tag.
		sql = PrefUtil.str_subst(sql, "$where", m_strGetSiftPri + " and " + strOwner + " = '" + instanceId + "id" + l + "'");
		PrefGetFieldsIterator users2 = this.m_pDB.getFields(sql);

		if ( users2 != null ) {
			// keyed by elapsed milliseconds since startOffset; key collisions are possible and tolerated
			this.workingSiftees.put( (int) ( System.currentTimeMillis( ) - this.startOffset ),
					 				 this.m_sifteeList );

			while( users2.hasMoreRows() ) {
				PrefField field = new PrefField( );
				users2.getField( 0, field );
				// IDs go in at the front, so the list holds them in reverse of read order.
				this.m_sifteeList.add( 0, field.getIntValue() );
				// The first claimed user starts the refresh cycle; the batch is already registered
				// and non-empty, so that first updateLock keeps the presence row.
				if( !appRunning )
					startUpdateThread();
			}
			Logger.getLogger("Server").debug(this, signature, "Users claimed by " + instanceId + ": " + m_sifteeList.size());
		} 

		// When getFields returns null the list stays as it was, empty after acquireLock reset it,
		// and the claim counts as failed.
		if( m_sifteeList.size != 0 ) {
			users.addAll(m_sifteeList);
			Logger.getLogger("Server").exiting(this, signature, "true");
			return true;
		}

		Logger.getLogger("Server").exiting(this, signature, "false");
		return false;
	}

	/**
	 * Returns true when some siftable user still carries a tag of currentOwner; then it also
	 * reloads currentLockCount from that owner's presence row, leaving it unchanged when the row
	 * is gone.
	 */
	private boolean checkLockOwnerPresent( String currentOwner ) {
		String signature = "checkLockOwnerPresent";
		Logger.getLogger("Server").entering(this, signature, currentOwner);
		
		PrefRowSet rowSet = new PrefRowSet( );
		
		// Find users with owner locks
		String sql = " select $select from $table where $where ";
		sql = PrefUtil.str_subst(sql, "$select", strUserColumn);
		sql = PrefUtil.str_subst(sql, "$table", strUserTable);
		sql = PrefUtil.str_subst(sql, "$where", m_strGetSiftPri + " and " + strOwner + " like '" + currentOwner + "id%'");
		
		this.m_pDB.getFields( sql, rowSet );
		
		PrefRow row = rowSet.getRow( 0 );
		
		if( row.getSize() > 0 ) {
			// user with owner's lock found
			
			// read the owner's lock row to check its progress
			sql = " select $select from $table where $where ";
			sql = PrefUtil.str_subst(sql, "$select", strTimestamp);
			sql = PrefUtil.str_subst(sql, "$table", strConfigTable);
			sql = PrefUtil.str_subst(sql, "$where", strValue + " = 'SifterLock' and " + strDescription + " = '" + currentOwner + "'");

			Logger.getLogger("Server").debug(this, signature, "Checking progress");
			this.m_pDB.getFields( sql, rowSet );

			row = rowSet.getRow( 0 );

			if (row.getSize() > 0) {
				currentLockCount = row.getField(0).getIntValue();
			}
			
			Logger.getLogger("Server").exiting(this, signature, "true: " + Integer.toString(currentLockCount));
			return true;
		}
		Logger.getLogger("Server").exiting(this, signature, "false");
		return false;
	}

	/**
	 * Looks for a rival holder, first through other instances' presence rows, then through tagged
	 * siftable users; the result lands in currentLockOwner (null when none) and is also returned.
	 * If the statement cannot be prepared or bound it returns null early, leaving currentLockOwner
	 * as it was.
	 */
	private String findLockOwner() {
		String signature = "findLockOwner";
		Logger.getLogger("Server").entering(this, signature);
		abandonedUsers = false;
		prevOwner =	currentLockOwner; 
		oldLockCount =	currentLockCount;
		
		PrefRowSet rowSet = new PrefRowSet( );
		
		// find all other lock rows
		String sql = " select $select from $table where $where ";
		sql = PrefUtil.str_subst(sql, "$select", strDescription + ", " + strTimestamp);
		sql = PrefUtil.str_subst(sql, "$table", strConfigTable);
		sql = PrefUtil.str_subst(sql, "$where", strValue + " = 'SifterLock' and " + strDescription + " <> ?");

		// Bound as a parameter so this instance's own presence row is excluded.
		PreparedStatement vals = ((PreparedStatement) this.m_pDB.getDataSource().getStatement(sql));

		if (vals == null) {
			return null;
		}

		try {
			vals.setString(1, instanceId);
		} catch (SQLException x) {
			return null;
		}

		this.m_pDB.getFields(vals, rowSet);

		PrefRow row = rowSet.getRow( 0 );
		
		// Only the first other presence row is used when several exist.
		if( row.getSize() > 0 ) {
			// other lock row found
			currentLockOwner = row.getField(0).getStringValue();
			currentLockCount = row.getField(1).getIntValue();
			// A new or missing owner restarts the stall count.
			if (currentLockOwner == null || ! currentLockOwner.equals(prevOwner))
				failCount = 0;
			Logger.getLogger("Server").exiting(this, signature, "owner: " + currentLockOwner + " count: " + failCount);
			return currentLockOwner; 
		}
		else {
			// Find users with owner locks
			sql = " select $select from $table where $where ";
			sql = PrefUtil.str_subst(sql, "$select", strOwner);
			sql = PrefUtil.str_subst(sql, "$table", strUserTable);
			sql = PrefUtil.str_subst(sql, "$where", m_strGetSiftPri + " and " + strOwner + " is not null");

			this.m_pDB.getFields( sql, rowSet );

			row = rowSet.getRow( 0 );

			if( row.getSize() > 0 ) {
				// user with owner's lock found
				String owner = row.getField( 0 ).getStringValue( );
				// For tag "h1000id7", lastIndexOf("id") is 5 and the owner becomes "h1000"; the
				// last occurrence is used because a host name may itself contain "id".
				if (owner.indexOf("id") != -1) {
					owner = owner.substring(0, owner.lastIndexOf("id") );
				}
				currentLockOwner = owner;
			}
			else 
				currentLockOwner = null;
			// Records that the owner was inferred from user tags only, so acquireLock may clear
			// those tags.
			abandonedUsers = true;
			if (currentLockOwner == null || ! currentLockOwner.equals(prevOwner))
				failCount = 0;
			Logger.getLogger("Server").exiting(this, signature, "users: " + abandonedUsers + " owner: " + currentLockOwner + " count: " + failCount);
			return currentLockOwner;
		}
	}

	/**
	 * Inserts this instance's presence row (kind 'SifterLock', description instanceId, min value
	 * lockName) once; later calls return true at once until removeLockInfo clears lockCreated.
	 */
	private boolean createLockInfo( ) { 
		String signature = "createLockInfo";
		Logger.getLogger("Server").entering(this, signature, Boolean.toString(lockCreated));
		if ( lockCreated ) {
			return true;
		}

		String sql = " insert into $insert ( $fields ) values ( $values ) ";
		sql = PrefUtil.str_subst(sql, "$insert", strConfigTable);
		sql = PrefUtil.str_subst(sql, "$fields", strName + ", " + strValue + ", " + strDescription + ", " + strMinvalue + ", " + strTimestamp);
		// The name column takes the text from PrefDBSQL.getTimeStampString as is; type 1 databases
		// stamp SYSDATE, others get the next lockCount as parameter 4.
		String values = PrefDBSQL.getTimeStampString() + ", ?, ?, ?, ";
		values += (m_pDB.getDBType() == 1) ? " SYSDATE " : "?";
		sql = PrefUtil.str_subst(sql, "$values", values);

		PreparedStatement vals = ((PreparedStatement) this.m_pDB.getDataSource().getStatement(sql));
		
		if (vals != null) {
			try {
				vals.setString(1, "SifterLock");
				vals.setString(2, instanceId);
				vals.setInt(3, this.lockName);
				if (m_pDB.getDBType() != 1) {
					vals.setInt(4, this.lockCount++);
				}
			} catch (SQLException x) {}
		}

		// Up to three attempts, pausing 1100 ms after each of the first two failures.
		for( int k = 0; k < 2 && !lockCreated; k++ ) {
			try {
				this.m_pDB.updateFields(vals);
				lockCreated = true;
			} catch (Throwable t) {
				try {
					Thread.sleep(1100);
				} catch (InterruptedException e) {}
				if( k == 1 ) {
					try {
						this.m_pDB.updateFields(vals);
						lockCreated = true;
					} catch (Throwable t2) {}
				}
			}
		}
		Logger.getLogger("Server").exiting(this, signature, Boolean.toString(lockCreated));
		return lockCreated;
	}

	/**
	 * Dispatches on the alarm context: a failed monitor retry and an update refresh each reset
	 * their alarm only while appRunning, so clearing appRunning ends both cycles.
	 */
	public void fired( Alarm alarm ) {
		Integer code = (Integer) alarm.getContext();
		
		if ( code.equals( MONITOR_ALARM ) ) {
			if ( ! acquireLock( true ) ) {
				if ( appRunning ) { 
					alarm.reset( code );
				}
			}
		} else if ( code.equals( UPDATE_ALARM ) ) {
			if ( appRunning ) {
				updateLock( true );
				alarm.reset( code );
			} else {
				Logger.getLogger("Server").debug(this, "fired", "App stoped, disabling updates");
			}
		}
	}

	/**
	 * Untags every user row carrying this instance's tag, then deletes its presence row, which
	 * also clears appRunning so the update alarm stops repeating.
	 */
	public void releaseLock( ) {
		// clear any records owned by me
		clearUserLock( instanceId );
		// delete my lock record
		removeLockInfo( instanceId );
	}

	/**
	 * Clears the owner column of every user row whose tag starts with the given ID, across the
	 * whole table, without regard to sift priority or constraint.
	 */
	private void clearUserLock( String user ) {
		Logger.getLogger("Server").debug(this, "clearUserLock", "Clearing user lock " + user);
		String sql = " update $update set $set where $where ";
		sql = PrefUtil.str_subst(sql, "$update", strUserTable);
		sql = PrefUtil.str_subst(sql, "$set", strOwner + " = null");
		sql = PrefUtil.str_subst(sql, "$where", strOwner + " like '" + user + "%'");
		
		this.m_pDB.updateFields(sql);
	}

	/**
	 * Deletes the presence row of the given instance; for this instance it first clears
	 * lockCreated and appRunning, ending the update cycle and forcing a fresh insert on the next
	 * acquireLock.
	 */
	private void removeLockInfo( String user ) {
		Logger.getLogger("Server").debug(this, "removeLockInfo", "Removing lock info " + user);
		if ( user.equals( instanceId ) ) {
			lockCreated = false;
			appRunning = false;
		}

		String sql = " delete from $delete where $where ";
		sql = PrefUtil.str_subst(sql, "$delete", strConfigTable);
		sql = PrefUtil.str_subst(sql, "$where", strValue + " = 'SifterLock' and " + strMinvalue + " = ? and " + strDescription + " = ?");

		PreparedStatement vals = (PreparedStatement) this.m_pDB.getDataSource().getStatement(sql); 
		if (vals != null) {
			try {
				vals.setInt(1, this.lockName);
				vals.setString(2, user);
			} catch (SQLException x) {}
		}

		this.m_pDB.updateFields(vals);
	}
	
	/**
	 * Sets m_poolBuilding when a 'PrefAppLock' config row exists with min value 4 and this
	 * sifter's priority column name as default value; a binding error resets both the flag and the
	 * statement, and a missing statement leaves the flag as it was.
	 */
	public void determinePoolBuilding( ) {
		this.mentorPoolStmt = (PreparedStatement) this.m_pDB.getDataSource().getStatement(mentorPoolSql);
		if( this.mentorPoolStmt != null ) {
			try {
				this.mentorPoolStmt.setInt(1, 4);
				this.mentorPoolStmt.setString(2, this.m_strSifterPriorityName);
				this.m_pDB.getFields(this.mentorPoolStmt, this.results);
				this.row = this.results.getRow(0);
				this.m_poolBuilding = this.row.getSize() > 0;
			}
			catch (SQLException x) {
				this.mentorPoolStmt = null;
				this.m_poolBuilding = false;
				Logger.getLogger("Server").error(this.getClass().getName() + " determinePoolBuilding", x);
			}
		}
		Logger.getLogger("Server").debug(this, "determinePoolbuilding", Boolean.toString(m_poolBuilding));
	}

	/**
	 * While appRunning, advances the presence row, returns batches older than an hour to the
	 * siftable pool, drops the presence row once no batch remains, and refreshes m_poolBuilding;
	 * when not running it only logs.
	 */
	public void updateLock( boolean fromAlarm ) {
		String signature = "updateLock";
		Logger.getLogger("Server").debug(this, signature, "Alarm: " + fromAlarm + " id: " + instanceId + " running: " + appRunning);
		// update presence record to keep it fresh
		String sql = " update $update set $set where $where ";
		String setStr = strTimestamp + " = ";
		String where = strValue + " = 'SifterLock' and " + strDescription + " = ? and " + strMinvalue + " = ?";
		IntList sifteeCleanup = new IntList( );

		sql = PrefUtil.str_subst(sql, "$update", strConfigTable);
		sql = PrefUtil.str_subst(sql, "$where", where);
		if (appRunning) {
			setStr += (m_pDB.getDBType() == 1) ? " SYSDATE " : "?";

			// On type 1 the SET has no parameter, so description and min value are parameters 1
			// and 2; elsewhere the timestamp is 1 and they shift to 2 and 3.
			int idx = (m_pDB.getDBType() == 1) ? 0 : 1;

			sql = PrefUtil.str_subst(sql, "$set", setStr);

			PreparedStatement vals = ((PreparedStatement) this.m_pDB.getDataSource().getStatement(sql));
			
			if (vals != null) {
				try {
					vals.setString(1 + idx, instanceId);
					vals.setInt(2 + idx, this.lockName);
					if (m_pDB.getDBType() != 1) {
						vals.setInt(1, this.lockCount++);
					}
					this.m_pDB.updateFields(vals);
				} catch (SQLException x) {}
			}

			// Keys are claim times on the same clock, so now minus a key is that batch's age in
			// milliseconds.
			int now = (int) ( System.currentTimeMillis( ) - this.startOffset );
			IntIterator keys = this.workingSiftees.keys( );
			// create a separate list so that we don't concurrent modify workingSiftees.keys( )
			sifteeCleanup.clear( );
			while( keys.hasNext( ) ) {
				sifteeCleanup.add( keys.next( ) );
			}
			IntIterator siftees = sifteeCleanup.iterator( );
			while( siftees.hasNext( ) ) {
				int user = siftees.next( );
				IntList siftUsers = (IntList) this.workingSiftees.get( user );
				// Batches whose users were all finished or handed back are dropped.
				if( siftUsers.size( ) == 0 ) {
					this.workingSiftees.remove( user );
					continue;
				}

				// A batch claimed at key 1000 and checked at now 3601500 is 3600500 ms old, over
				// one hour, so its remaining users are marked siftable for any instance to claim.
				if (( now - user ) > 3600000) {
					Logger.getLogger("Server").debug(this, signature, "siftees dropped, re-marking");
					IntIterator idList = siftUsers.iterator( );
					while( idList.hasNext( ) ) {
						this.markSiftable( idList.next( ) );
					}
					this.workingSiftees.remove( user );
				}
			}
			Logger.getLogger("Server").debug(this, signature, this.workingSiftees.size( ) + " working siftees");
			// With no batch left the presence row is deleted, which also clears appRunning so the
			// update alarm stops repeating.
			if ( this.workingSiftees.size( ) == 0 ) {
				// delete my lock record
				this.removeLockInfo( this.instanceId );
			}
			this.determinePoolBuilding();
			// Direct calls create the update alarm; runs from fired() repeat through alarm.reset
			// instead.
			if( !fromAlarm )
				factory.createAlarm(this, UPDATE_ALARM, UPDATE_ALARM);
		}
		Logger.getLogger("Server").exiting(this, signature, this.instanceId);
	}

	/**
	 * Sets appRunning before calling updateLock, since updateLock does nothing while it is false;
	 * that first direct refresh also schedules the repeating update alarm.
	 */
	private void startUpdateThread( ) {
		appRunning = true;

		updateLock( false );
	}
}
