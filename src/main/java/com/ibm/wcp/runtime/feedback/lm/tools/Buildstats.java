package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.engine.UserZero;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.AppLockListener;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefAppLock;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;

/*
 * Buildstats
 *
 * Recomputes rating statistics for items and users, and processes
 * the configured transaction sets.
 *
 * Command line options include:
 *	-verbose	Display running status.
 */
public class Buildstats extends LMApp implements AppLockListener
{
    private final static String COPYRIGHT =
	"Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
	"(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /** configuration file name. */
    String g_strConfFile = "";

    /** do we process rating(s)? */
    boolean g_boolProcRatings = true;

    /** do we process transactions? */
    boolean g_boolProcXactions = true;

    /** do we update absolute coverage? */
    boolean g_boolUpdateAbsCvg = false;

    /** print verbose messages? */
    boolean g_boolVerbose = false;

    /** profile buildstats ? */
    boolean g_boolProfile = false;

    /** do we not calculate ratability? */
    boolean g_boolNoRatablity = false;

    /** do we not update score? */
    boolean g_boolNoScore = false;

    /** configuration filter. */
    String g_strConfigFilter = "ratingStats";

    /** value of the 'lockapp' argument. */
    String g_strLockFile;

    /** the AppLock wrapper instance to use. */
    PrefAppLock appLock = null;

    /** true when we're shutting down. */
    static boolean shuttingdown = false;

    /**
     * shutdown_signal
     * set a flag to say that we're shutting down.
     */
    static void shutdown_signal()
    {
	// The loops in updateNumXactions, procRatingSet, buildVisitList and procXactions check this
	// flag. Each loop stops at its next check, and work already committed stays in the database.
	Logger.getLogger("BuildStats").debug("\nBuildstats shutdown-signal received...");
	shuttingdown = true;
    }

    /**
     * processCmdLineArgs
     * handle command line arguments.
     */
    void processCmdLineArgs()
    {
	// A missing 'conf' becomes the empty string, so g_strConfFile is never null after this.
	g_strConfFile	    = g_prop.getProperty( "conf" );
	if ( g_strConfFile == null )
	    g_strConfFile = "";

	// This stays null when 'lockapp' is not given.
	g_strLockFile	    = g_prop.getProperty( "lockapp" );

	g_strConfigFilter	 = g_prop.getProperty( "config" );
	if ( g_strConfigFilter == null )
	    g_strConfigFilter = "ratingStats";

	if ( g_prop.getProperty( "verbose" ) != null )
	    g_boolVerbose = true;

	// 'ratingsonly' and 'xactionsonly' each switch off the other half. If both are given,
	// lockAcquired processes neither transactions nor ratings.
	if ( g_prop.getProperty( "ratingsonly" ) != null )
	    g_boolProcXactions = false;

	if ( g_prop.getProperty( "xactionsonly" ) != null )
	    g_boolProcRatings = false;

	if ( g_prop.getProperty( "abscvg" ) != null )
	    g_boolUpdateAbsCvg = true;

	if ( g_prop.getProperty( "profile" ) != null )
	    g_boolProfile = true;

	if ( g_prop.getProperty( "noratablity" ) != null )
	    g_boolNoRatablity = true;

	if ( g_prop.getProperty( "noscore" ) != null )
	    g_boolNoScore = true;

   }

    /**
     * updateNumXactions updates the 'num_trx' field of items.
     * require a database connection for this routine.
     * must have a 'db.field.name.num_trx' defined in the applicaiton configuration
     * file. if not defined, the calculated number is placed nowhere and is lost.
     *
     * @param	db database to use.
     * @param	transactionSetID transaction set id.
     */
    void
    updateNumXactions(PrefDB db, int transactionSetID)
    {
	// The query counts distinct users per item, not rows. For example, rows (item 7, user A), (7,
	// A) and (7, B) give 2 for item 7.
	PrefTransactionSetInfo xsetInfo = db.getTransactionSetMgr().getInfo( transactionSetID );
	String itemFieldName = xsetInfo.getFieldName( "item_id" );
	String dbItemField = db.getDBFieldName( itemFieldName );
	String dbUserField = db.getDBFieldName( xsetInfo.getFieldName( "user_id" ) );
	String baseSQL = " select $select from $table ";
	String selectFields = dbItemField + ", count( DISTINCT " + dbUserField + ")";
	String sql = baseSQL + " GROUP BY " + dbItemField;

	// Placeholders are substituted after the GROUP BY is appended, so both $select and $table end
	// up in the final SQL.
	sql = PrefUtil.str_subst( sql, "$select", selectFields );

	String tableName = db.getDBTableName( xsetInfo.getTableName( ) );
	sql = PrefUtil.str_subst( sql, "$table", tableName );

	PrefGetFieldsIterator rowData;
	rowData = db.getFields( sql );

	// Without this key the query still runs and every row is read, but no count is stored. Only
	// the debug line records it.
	String numTransactionsFieldName	= db.getStringConfigValue( "db.field.name.num_trx" );
	if (numTransactionsFieldName == null || numTransactionsFieldName.equals(""))
	{
		Logger.getLogger("BuildStats").debug("'db.field.name.num_trx' config key not found!!!");
	}
	PrefRow row = new PrefRow( );

	while ( rowData.hasMoreRows( ) && !shuttingdown )
	{
	    rowData.getRow( row );

		// Column 0 is the item id and column 1 is the distinct-user count, in the order of
		// selectFields.
		int itemID = row.getField( 0 ).getIntValue();
	    int numXactions = row.getField( 1 ).getIntValue();
	    // Items that are not found or not loaded are skipped without a message.
	    PrefItem item = PrefItem.findItem( db, itemID );
	    if ( item != null && item.isLoaded( ) )
	    {
		if ( numTransactionsFieldName != null && ! numTransactionsFieldName.equals("") )
		{
			item.setField(numTransactionsFieldName,	new PrefField(numXactions));
			// Each item is committed on its own, so a shutdown part way through leaves earlier
			// items updated.
			item.commit();
		}

		if (g_boolVerbose)
			Logger.getLogger("BuildStats").debug("For item id " + itemID + ", number of transactions is " + numXactions);
	    }
	}
    }


    /**
     * procRatingSet processes a set of user ratings.
     * this routine does four things, simultaneously:
     *
     * 1. it calculates the scores for each of the items involved.
     * 2. it counts the number of ratings for each item,
     * 3. it corrects the number of ratings for each user in the database.
     * 4. if specified, it calculates the 'ratability' for each item.
     *
     * @param	db database to use.
     * @param	ratingSetID rating set id..
     */
    void procRatingSet(PrefDB db, int ratingSetID)
    {
	// arbitrary large number max ratings.
	int maxRatings = 100000000;
	// hashtable of rating accumulators, indexed by item id.
	IntObjectTable accumbyid = new IntObjectTable();
	// get all of the rating(s).
	Iterator ids = db.getRatings( false, ratingSetID );
	// current user id.
	int cur_user = -1;
	// number of user accumulator visited.
	int useraccum_visited = 0;
	// number of users whose rating counts we have corrected.
	int num_corrected = 0;
	// hashtable of items the user has rated, indexed by item id.
	IntObjectTable user_items = new IntObjectTable();
	// ratability coefficient and power for Num_Rating.
	double num_rating_coef = 0.0;
	// With the coefficients at 0, the rating-count and standard-deviation terms are off unless
	// configured. Only the age term is on by default.
	double num_rating_power = 0.0;
	// ratability coefficient and power for StdDev.
	double stddev_coef = 0.0;
	double stddev_power = 0.0;
	// ratability coefficient and power for age.
	double age_coef = 2.7;
	double age_power = 0.5;
	// current year.
	long cur_year = 0;

	// get the coefficient and power values from the configuration table.
	// if defined, these are used in calculating ratability.
	// otherwise the defaults above are used.
	Double	coef;
	coef = db.getDoubleConfigValue( "db.ratability.Num_rating.Coefficient" );
	if ( coef != null ) num_rating_coef = coef.doubleValue();
	    
	coef = db.getDoubleConfigValue( "db.ratability.Num_rating.Power" );
	if ( coef != null ) num_rating_power = coef.doubleValue();

	coef = db.getDoubleConfigValue( "db.ratability.StdDev.Coefficient" );
	if ( coef != null ) stddev_coef = coef.doubleValue();

	coef = db.getDoubleConfigValue( "db.ratability.StdDev.Power" );
	if ( coef != null ) stddev_power = coef.doubleValue();

	coef = db.getDoubleConfigValue( "db.ratability.Age.Coefficient" );
	if ( coef != null ) age_coef = coef.doubleValue();

	coef = db.getDoubleConfigValue( "db.ratability.Age.Power" );
	if ( coef != null ) age_power = coef.doubleValue();

	// if age_coef is nonzero, get the current year.
	if ( age_coef != 0.0 )
	{
	    // get the current year.
	    GregorianCalendar cal = new GregorianCalendar( );
	    // cur_year is set only when the age term is active. Otherwise it stays 0 and the age block
	    // below is skipped.
	    cur_year = cal.get( GregorianCalendar.YEAR );
	}

	// process all of the ratings in the set.
	int numvisited = 0;

	// If maxRatings is reached while ratings remain, ratings_complete ends up false and no item
	// totals are written for this set.
	for ( ; ( numvisited < maxRatings )
	    && ids.hasNext() && ! shuttingdown ; numvisited++ )
	{
	    // get the next rating.
	    PrefRating rating = (PrefRating) ids.next();
	    // if the rating is unrated, skip it,
	    // it doesn't count towards our calculations.
	    if ( rating == null || rating.isSeenRated() == false )
		continue;

	    // Every seen-rated rating of an item is added to that item's accumulator, whatever the
	    // user.
	    RatingAccum accum = (RatingAccum)
		accumbyid.get( rating.getItemID() );
	    // if did not find the rating accumulator for this item,
	    // then create and add one.
	    if ( accum == null )
	    {
		accum = new RatingAccum( );
		accumbyid.put( rating.getItemID(), accum );
	    }

	    // add the current rating value into the accumulator
	    // for this item.
	    accum.accum( rating.getValue().getDoubleValue() );

	    // if the user for the current rating is the same
	    // as the user for the prior rating, then we're still
	    // dealing with ratings for a single user.
	    if ( cur_user == rating.getUserID( ) )
	    {
		// add the item to the list of things
		// the current user has rated.
		user_items.put( rating.getItemID(), rating.getValue() );
	    }
	    else
	    {
		// if the current user is not -1, this says that an actual
		// user has been loaded already, so store it.
		if ( cur_user != -1 )
		{
		    // This flush relies on each user's ratings arriving together. A user whose ratings are
		    // split is committed once per run, each time with only that run's count. user_items is
		    // keyed by item id, so a user rating the same item twice counts once.
		    PrefUser user = PrefUser.findUser( db, cur_user );

		    // if verbose, print the number of ratings the
		    // user originally _thought_ s/he had versus
		    // the number they'd _actually_ just rated.
		    if ( g_boolVerbose && user != null && user.isLoaded() )
		    {
			Object args[] =
				{
					Integer.toString(useraccum_visited),
					Integer.toString(cur_user),
					Integer.toString( user_items.size() ),
					Integer.toString( user.getNumRatings() )
				};
			Logger.getLogger("BuildStats").debug(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_USER_RATINGS), args));
		    }

			if ( user != null && user.isLoaded() )
			{
				if ( user.getNumRatings() != user_items.size() )
				{
					// the number of items they have rated differs
					// from the actual number of ratings they thought
					// they had. so change it.
			    	user.setNumRatings( user_items.size() );
			    	// update the total count.
			    	num_corrected++;
				}

				user.commit();
			}
		}

		// save off the current user id.
		cur_user = rating.getUserID();
		// clear the list of items rated.
		user_items.clear();
		// this is the first item in the new list of per item ratings.
		user_items.put( rating.getItemID(), rating.getValue() );
		// update number of user accumulators visited.
		useraccum_visited++;
	    }
	}

	// update info for the last user processed.
	if ( cur_user != -1 )
	{
	    // The loop flushes a user only when the id changes, so the last user must be flushed here.
	    PrefUser user = PrefUser.findUser( db, cur_user );

	    // if verbose,
	    if ( g_boolVerbose &&
		user != null && user.isLoaded() )
	    {
		Object args[] =
			{
				Integer.toString(useraccum_visited),
				Integer.toString(cur_user),
				Integer.toString( user_items.size() ),
				Integer.toString( user.getNumRatings() )
			};
		Logger.getLogger("BuildStats").debug(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_USER_RATINGS), args));
	    }

		if ( user != null && user.isLoaded() )
		{
	    	if ( user.getNumRatings() != user_items.size() )
	    	{
				user.setNumRatings( user_items.size() );
				num_corrected++;
	    	}

			// this does the update.
	    	user.commit();
		}
	}

	// were we certain that we finished processing all of the
	// ratings?  we've processed all ratings if 'ids' does _not_
	// have any more ratings to deliver.  we can only do data
	// additions to items *if* we're certain we've seen them
	// all.
	boolean ratings_complete = !ids.hasNext();

	// output the number of users where the actual
	// rating count did not match the number of ratings
	// as recorded in the database.
	if ( g_boolVerbose )
	{
		Object args[] = { Integer.toString(num_corrected) };
		Logger.getLogger("BuildStats").debug(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_NUM_CORRECTED), args));
	}

	// get the set of item ids we have rated.
	IntIterator itemids = accumbyid.keys( );
	// number of item accumulators visited.
	int itemaccum_visited = 0;

	// walk through the keys of the rating accumulators.
	// this is a list of item ids for which there are ratings.
	while ( itemids.hasNext( ) && !shuttingdown )
	{
	    // assume ratability of 0.
	    int ratability = 0;
	    // get the next item id.
	    int id = itemids.next();
	    // lookup the accumulator for this item.
	    RatingAccum accum = (RatingAccum)
		accumbyid.get( id );
	    // get the total for this item.
	    int total = (int) accum.getTotal();
	    // The casts truncate. Ratings 3.5 and 4.0 give total 7 (from 7.5) and total_sq 28 (from
	    // 28.25).
	    int total_sq = (int) accum.getTotalSquares();
	    int count = accum.getCount();
	    // update number of item accumulators visited.
	    itemaccum_visited++;

	    // if we are certain that the set of ratings being
	    // processed includes all possible ratings for this
	    // set, then we can update the item data for each
	    // item in the database.
	    if ( ratings_complete ) // is ! ids.hasNext()
	    {
		// fetch the item by its id.
		PrefItem item = PrefItem.findItem( db, id );
		// if we found the item, then update the total and
		// count data.
		if ( item != null && item.isLoaded( ) )
		{
		    // This is reached only when every rating in the set was read. A partial pass must not
		    // overwrite item totals.
		    item.setNumRatings( count );
		    item.setTotalRatings( total );
		    item.setTotalSquareRatings( total_sq );

		    // if ratability is not being done,
		    // forgo what follows.
		    if ( ! g_boolNoRatablity )
		    {
			// calculate ratability using the coefficients.
				double value = 0.0;
				
				// if the Num_Rating.Coefficient is non-zero,
				// add the weighted log10 of the rating count.
				if ( num_rating_coef != 0.0 && count > 1)
				{
					// This is log10 computed as ln(count)/ln(10). Count 100 gives 2, so the term
					// is coef * 2^power. Count 1 would give 0 and is excluded.
					double log10_count = Math.log( count );
					log10_count /= Math.log( 10.0 );
					value = num_rating_coef *
						Math.pow( log10_count, num_rating_power );
				}
				
				// add the weighted standard deviation.
				if ( stddev_coef != 0.0 )
				{
					double stDev = item.getStandardDeviation();
					if ( stDev != 0.0 )
						value = value + stddev_coef * Math.pow( stDev, stddev_power );
				}
				
				// value is adjusted by the age of the item;
				// items from the current year get the largest boost.
				if ( age_coef != 0.0 )
				{
					// Items dated after cur_year get no age term. age_power multiplies here rather
					// than being used as an exponent. With 2.7 and 0.5, delta 0 adds 1.35 and
					// delta 1 adds about 0.50.
					int item_year = item.getYear();
					if ( item_year <= cur_year )
					{
						long delta_year = cur_year - item_year;
						value += age_coef * Math.exp( -delta_year ) * age_power;
					}
				}

				// round it off.
				ratability = (int) ( value + 0.5 );

				if ( ratability > 100 )
					ratability = 100;
				// set the ratability.
				item.setField( "ratability",
					new PrefField( ratability ) );
			}
		    // if not precluded by g_boolNoScore
		    if ( ! g_boolNoScore )
		    {
				// update the overall score from the current mean.
				float f = (float) item.getMean();
				// One failed score write sets g_boolNoScore for the rest of the run, including
				// later rating sets.
				if ( ! item.setField( "score",
					new PrefField( f ) ) )
				{
					g_boolNoScore = true;
					if ( g_boolVerbose )
						{
							Logger.getLogger("BuildStats").debug(LMStrings.getText(LMStrings.IDS_BUILDSTATS_UPDATE_SCORE_FAILED));
						}
				}
			}

			// at this point go get this item updated.
			// if the item update failed, then print out
			// its id, but continue on.

			if ( !item.commit( ) )
			{
				// A failed commit is logged and the remaining items are still processed.
				Object args[] = { Integer.toString(id) };
				Logger.getLogger("BuildStats").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_ITEM_COMMIT_FAILED), args));
			}
		}
	    }

	    // print out interesting data for the current item.
	    if ( g_boolVerbose )
	    {
			Object args[] =
			{
				Integer.toString(id),
				Integer.toString(total),
				Integer.toString(total_sq),
				Integer.toString(count),
				Integer.toString(ratability)
			};
			Logger.getLogger("BuildStats").debug(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_ITEM_SUMMARY), args));
	    }
	}

	// print out the number of ratings we processed
	// along with the number of items we found ratings for.
	if ( g_boolVerbose )
	{
		// numvisited also counts null and unrated entries that were skipped.
		Object args[] = { Integer.toString(numvisited), Integer.toString(itemaccum_visited) };
		Logger.getLogger("BuildStats").debug(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_NUM_RATINGS), args));
	}
    }

    /**
     * procRatings processes all of the ratings for this piece of database.
     * a rating accumulator is used to calculate the data for each item on
     * the fly for those items seen during processing.
     *
     * @param	db database to use.
     */
    void
    procRatings(PrefDB db)
    {
	// get the rating source information from the database.
	String strSource = db.getStringConfigValue( "db.applic.rating.source" );
	// The value is comma-separated. StringTokenizer drops empty tokens, so "a,,b" gives two sets.
	if (strSource == null)
	    strSource = "user_rating";

	ArrayList sources = new ArrayList();
	StringTokenizer strTokenizer = new StringTokenizer(strSource, ",");
	while (strTokenizer.hasMoreTokens())
	    sources.add( strTokenizer.nextToken() );
	    
	Iterator itr = sources.iterator();
	// This loop does not check shuttingdown. Each procRatingSet call stops early on its own.
	while (itr.hasNext())
	{
	    // name of the source for our ratings.
	    String source = (String) itr.next();
	    // get the rating set id of the name we were provided.
	    int ratingSetID = db.getRatingSetID( source );
	    if ( g_boolVerbose )
	    {
			Object args[] = { source };
			Logger.getLogger("BuildStats").debug(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_PROCESSING_RATING_SET), args));
	    }
	    // process the ratings for this set id.
	    procRatingSet( db, ratingSetID );
	}
    }

    /**
     * flag used by listener to signal that
     * we did not correctly specify a transaction set.
     */
    static boolean badXactionSpec = false;
 
     /**
     * interface method used to report problems building
     * a tree for a transaction set.
     * @return always false.
     */
    static boolean badXactionNotify()
    {
		// This sets the static flag that procXactions reads right after getTransactionSetID, then
		// clears before moving to the next set.
		badXactionSpec = true;
		return false;
    }

    /**
     * procXactions processes all of the transactions for this piece of database.
     * this can be done in one of two ways:
     *
     * 1. if g_boolUpdateAbsCvg is false, then userzero is updated for each set.
     * 2. if g_boolUpdateAbsCvg is true, then we're merely calculating the
     *	  number of transactions for each item id.
     *
     * @param	db database to use.
     */
    void
    procXactions(PrefDB db)
    {
	// get userzero.
	UserZero userZero = new UserZero( db, shuttingdown, false );

	// if we have no userZero, then we cannot process
	// the transaction sets, so bail from this.
	if ( userZero == null || userZero.getID() == -1 )
	{
	    // Without a user zero, no transaction set is processed, even when abscvg is set.
	    Logger.getLogger("BuildStats").error(LMStrings.getText(LMStrings.IDS_BUILDSTATS_NO_USERZERO));
	    return;
	}
	
	// get the transaction source information from the database.
	String strSource = db.getStringConfigValue( "db.applic.transaction.source" );
	if (strSource == null)
	    strSource = "user_transaction";

	// process one or more transaction sets.
	StringTokenizer tokenizer = new StringTokenizer(strSource, ",");
	ArrayList xactionSources = new ArrayList();
	while (tokenizer.hasMoreTokens())
	    xactionSources.add( tokenizer.nextToken() );
	    
	// process each of the transaction sets.
	Iterator iter = xactionSources.iterator();
	while (iter.hasNext() && !shuttingdown)
	{
	    // name of the source for the current transactions.
	    String source = (String) iter.next();
	    // get the transaction set id of the name we were provided.
	    int transactionSetID = db.getTransactionSetID( source );
	    // if we just blew up on a nonexistent transaction set, ...
	    if ( badXactionSpec == true )
	    {
		// ... reset the flag and skip to the next transaction set.
		badXactionSpec =  false;
		continue;
	    }
		    
	    if ( g_boolVerbose )
	    {
			Object args[] = { source };
			Logger.getLogger("BuildStats").debug(MessageFormat.format(LMStrings.getText(LMStrings.IDS_BUILDSTATS_PROCESSING_TX_SET), args));
	    }

	    // With abscvg, item transaction counts replace the userZero update rather than being added
	    // to it.
	    if ( g_boolUpdateAbsCvg )
		    updateNumXactions( db, transactionSetID );
	    else
		userZero.update( transactionSetID );
	}

	if ( g_boolVerbose )
	    Logger.getLogger("BuildStats").debug(LMStrings.getText(LMStrings.IDS_BUILDSTATS_XSET_PROCESSING_DONE));
    }

	public void printUsage(){
		Logger.getLogger("BuildStats").error(LMStrings.getText(LMStrings.IDS_BUILDSTATS_PRINTUSAGE));
    }

	/**
	 * call back for main app
	 *
	 * Buildstats execution begins here.
	 *
	 */
	public int LMMain()
	{
		Logger.getLogger("BuildStats").debug("Starting BuildStats at " + new java.util.Date());
	processCmdLineArgs();

	// LMMain returns at once. The actual work runs in lockAcquired or lockFailed. Lock 0 is this
	// tool's, and Buildvisit uses 1.
	appLock = new PrefAppLock(0, this);
	return 0;   }

	/**
	 * call back for the app lock when the lock was not acquired.
	 *
	 *
	 */
	public void lockFailed()
	{
			// return silently.
			Logger.getLogger("BuildStats").debug("BuildStats run completed on another node at " + new java.util.Date());
	}

	/**
	 * call back for the app lock when the lock was acquired.
	 *
	 *
	 */
	public void lockAcquired()
	{
	if ( g_boolVerbose )
			Logger.getLogger("BuildStats").debug(LMStrings.getText(LMStrings.IDS_BUILDSTATS_BEGUN));

		PrefDB db = PrefDB.getDB();
	if ( db.isConnected() == false )
	{
			Logger.getLogger("BuildStats").error(LMStrings.getText(LMStrings.IDS_BUILDSTATS_DB_CONNECT_FAILED));
			// The lock is released on this early exit too, so a bad connection does not leave it
			// held.
			appLock.releaseLock();
	    return;
	}

		// Transactions are processed before ratings.
		if (g_boolProcXactions)
			procXactions(db);
		if (g_boolProcRatings)
			procRatings(db);
		
		appLock.releaseLock();
		Logger.getLogger("BuildStats").debug("BuildStats finished at "+new java.util.Date());
    }
 
	/**
	 * entry point.
	 */
    public static void main( String[] args )
    {
		(new Buildstats()).main.run(args);
    }
}
