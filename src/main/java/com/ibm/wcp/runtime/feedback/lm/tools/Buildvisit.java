package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.util.AppLockListener;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefAppLock;

import java.util.Date;
import java.util.Iterator;

public class Buildvisit extends LMApp implements AppLockListener
{
    private final static String COPYRIGHT =
	"Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
	"(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * used to trip flag when we're shutting down while processing.
     */
    static volatile boolean g_shuttingdown = false;
    
    /** name of lock file to use. */
    String g_strLockFile;

    /** what did they ask us to do? */
    String g_strCmd;

    /** print verbose messages? */
    boolean g_boolVerbose = false;

    /** the AppLock wrapper instance to use. */
    PrefAppLock appLock = null;

    /**
     * shutdown_signal
     * set a flag to say that we're shutting down.
     */
    static void shutdown_signal()
    {
	Logger.getLogger("BuildVisit").debug("\nBuildvisit shutdown-signal received...");
	g_shuttingdown = true;
    }

    /**
     * processCmdLineArgs processes command line arguments.
     * only the 'verbose' argument is handled here.
     */
    public void processCmdLineArgs()
    {
	if ( g_prop.getProperty( "verbose" ) != null )
	    g_boolVerbose = true;
    }

    /**
     * buildVisitList
     * build and save in the database the visit list.
     */
    void buildVisitList( PrefDB db, boolean shuttingDown )
    {
	int internalBase = 10;
	int saveBase = 1;
	// Groups whose ratability is at or above dupBase (default 6, or the configured threshold) are
	// duplicated into the lowest group.
	int dupBase = 6;
	IDVector tmpIDVector = new IDVector( );

	VisitList vl = new VisitList( db );

	// The bump applies only to the "Jupiter" engine and is added to the maximum only when
	// positive.
	int ratabilityBump = 0;

	// the ratability bump only applies to the "Jupiter" engine.
	if ( db.getEngine() != null &&
		db.getEngine().getInfo().getName().equalsIgnoreCase( "Jupiter" ) )
	{
	    // load the ratability bump.
	    ratabilityBump = db.getIntConfigValue(
		"db.visitlist.ratability.bump.litmus" );
	}

	int minRatability;
	int maxRatability;
	
	minRatability = vl.getMinRatability( );
	maxRatability = vl.getMaxRatability( );

	// get the duplication threshold.
	Integer dupThreshold = db.getIntConfigValue( "db.visitlist.ratability.duplication_threshold" );
	if ( dupThreshold != null )
	    dupBase = dupThreshold;

	// bump up the maximum ratability possible by the value of the bump.
	if ( ratabilityBump > 0 )
	    maxRatability += ratabilityBump;

	IntObjectTable ratabilityTable = new IntObjectTable( );
	// start the lowest group above the range of possible groups,
	// so it stays there when no items are seen.
	int minGroupStore = maxRatability - minRatability + 1;
	int itemsVisitedCount = 0;

	// load all of the items in the database and
	// create a list of ids for each ratability.
	for ( Iterator itemIter = db.getItems( ) ; itemIter.hasNext() &&
		!shuttingDown && !g_shuttingdown ; )
	{
	    // get the current item.
	    PrefItem pi = ( PrefItem ) itemIter.next();
	    // get the ratability for the current item.
	    PrefField ratabilityField = new PrefField( 3 );

	    // The default of 3 is clamped first, so it is in range if getField leaves it as is.
	    if ( minRatability > ratabilityField.getIntValue() )
		ratabilityField.setValue( minRatability );

	    if ( ratabilityField.getIntValue() > maxRatability )
		ratabilityField.setValue( maxRatability );

	    pi.getField( "ratability", ratabilityField );

	    // The stored ratability is clamped to [min, max]. Group = ratability - min. With min 1 and
	    // max 10, ratability 7 goes to group 6.
	    if ( minRatability > ratabilityField.getIntValue() )
		ratabilityField.setValue( minRatability );

	    if ( ratabilityField.getIntValue() > maxRatability )
		ratabilityField.setValue( maxRatability );

	    // subtract the minimum ratability to get the group value.
	    ratabilityField.setValue( ratabilityField.getIntValue() - minRatability );

	    // remember the lowest group - this is where we store the dups.
	    if ( ratabilityField.getIntValue() < minGroupStore  )
		minGroupStore = ratabilityField.getIntValue();

	    // find the correct IDVector and add the item to it.
	    IDVector group = ( IDVector ) ratabilityTable.get(
		ratabilityField.getIntValue() );

	    // if group is null, we haven't seen this ratability yet
	    // and need to create it & add it to the IntObjectTable.
	    if ( group == null )
	    {
		// create & hook it.
		group = new IDVector( );
		ratabilityTable.put( ratabilityField.getIntValue(), group );
	    }

	    // group (IDVector for a particular ratability) is now known to be set. add the item to it.
	    group.add( pi.getID() );
	    // increment item count.
	    itemsVisitedCount++;
	}

	Object multiRatingGroup = null;
	if ( g_boolVerbose )
	    Logger.getLogger("BuildVisit").debug( "Assigned " + itemsVisitedCount + " items to groups\n");

 	// Groups are walked from the top down to dupBase - min. The walk stops above minGroupStore, so
 	// the lowest group is never appended to itself. Copied items appear twice in the visit list.
 	int group;
	// copy each group at or above the duplication threshold
	// into the group with the lowest ratability.
	for ( group = maxRatability - minRatability; group >= dupBase - minRatability &&
	      group > minGroupStore && !shuttingDown && !g_shuttingdown;
	      group -- )
	{
	    // out the critical vector.
	    multiRatingGroup = ( IDVector )
		    ratabilityTable.get( group );

	    // if group does exist and is nonempty.
	    if ( multiRatingGroup != null && ( ( IDVector ) multiRatingGroup ).size() > 0 )
	    {
		// Any nonempty group implies an item was seen, so minGroupStore names a group that exists.
		Object minGroup = ( IDVector )
		    ratabilityTable.get( minGroupStore );

		// add them as a single block.
		( ( IDVector ) minGroup ).addAll( ( ( IDVector ) minGroup ).size(),
		    ( IDVector ) multiRatingGroup );
	    }
	}

	// Permuting changes order only within each group. The group order stays highest first when
	// written.
	if ( ! shuttingDown && ! g_shuttingdown )
	{
	    // permute each of the groups.
	    for ( group = 0; group <= maxRatability - minRatability; group++ )
	    {
		// get the group.
		IDVector v = ( IDVector ) ratabilityTable.get( group );
		// note, v can be null when no items have this ratability.
		if ( v != null )
		{
		    // if it's got entries,
		    if ( v.size( ) > 0 )
			// permute the elements of the vector.
			v.permute( );
		}

		if ( shuttingDown || g_shuttingdown )
		    break;
	    }
	}

	// how many total entries to write?
	int count = 0;

	// count includes the duplicated entries, so it matches the number of ids written below.
	for ( group = 0; group <= maxRatability - minRatability; group++ )
	{
	    IDVector v = ( IDVector ) ratabilityTable.get( group );

	    if ( v != null )
		count += v.size();
	}

	// count is the number of items set in the visitlist.
	vl.deleteRow( db.getDBFieldName( "visit_id > " + count ) );

	if ( g_boolVerbose )
	    Logger.getLogger("BuildVisit").debug( "Including duplicates, about to write out " + count + " visit records.\n" );

	// insert each item in the visitlist in its permuted order.
	for ( group = maxRatability - minRatability, count = 1; group >= 0 && !shuttingDown && !g_shuttingdown; group-- )
	{
	    // put out the critical vector.
	    IDVector cv = ( IDVector ) ratabilityTable.get( group );

	    if ( cv != null )
	    {
		for ( int v = 0; v < cv.size(); v++ )
		{
		    // Visit ids run from 1 to count, with the highest-ratability group first.
		    vl.update( count++, cv.get( v ) );
		}
	    }
	}
    }

    /**
     * callback for the main app.
     *
     * Buildvisit execution begins here.
     *
     */
    public int LMMain()
    {
		Logger.getLogger("BuildVisit").debug("Starting BuildVisit at " + new java.util.Date());
		processCmdLineArgs();

		// Lock id 1 is this tool's. Buildstats uses 0.
		appLock = new PrefAppLock( 1, this );
		return 0;
	}

        /**
	 * callback for the app lock when the lock was not acquired.
	 *
	 *
	 */
	public void lockFailed()
	{
			// return silently.
			Logger.getLogger("BuildVisit").debug("BuildVisit run completed on another node at " + new java.util.Date());
	}

	/**
	 * callback for the app lock when the lock was acquired.
	 *
	 *
	 */
	public void lockAcquired()
	{
		PrefDB db = PrefDB.getDB();
		if ( db.isConnected() == false )
		{
			// complain that DB connection is bad and bail.
			Logger.getLogger("BuildVisit").error(LMStrings.getText(LMStrings.IDS_BUILDVISIT_DB_CONNECT_FAILED));
			// The lock is released on this early exit as well.
			appLock.releaseLock();
			return;
		}
	
		// build the visit list.
		buildVisitList( db, g_shuttingdown );
	
		appLock.releaseLock();
		Logger.getLogger("BuildVisit").debug("BuildVisit finished at "+new java.util.Date());
    }

    /**
     * print the usage of buildvisit.
     */
    public void printUsage()
    {
		Logger.getLogger("BuildVisit").error(LMStrings.getText(LMStrings.IDS_BUILDVISIT_PRINTUSAGE));
    }

    /**
     * entry point.
     *
     */
    public static void main( String[] args )
    {
		(new Buildvisit()).main.run(args);
    }
}
