package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.share.PrefAllItemsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefAllRatersIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefCustomIDSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefCustomItemID;
import com.ibm.wcp.runtime.feedback.lm.share.PrefCustomUserID;
import com.ibm.wcp.runtime.feedback.lm.share.PrefDataTranslator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefDataTranslatorManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngineManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefGenre;
import com.ibm.wcp.runtime.feedback.lm.share.PrefGenreSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefGenreSetIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionFilter;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionFilterManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetManager;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionTypeSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefConfig;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p>
 * Represents a recommendation database. Defines the data access object to the database. A database includes a user table, an items table and rating tables.
 * </p>
 *
 */
public abstract class PrefDB
{
	private static final String COPYRIGHT =
	       "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + "(C) Copyright Example Corp. 2001, 2004 - " + "All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
	       "Schedule Contract with Example Corp.";

	//	This is the maximum number of characters that a char field containing a free form string can be.
	public static final int MAX_CHAR_FIELD_LENGTH = 2048;

	//	Static instance of the database object, which is shared across this virtual machine.
	static volatile PrefDB s_db = null;

	//	Static mutex used in the creation of the database object.
	static Object db_mutex = new Object();

	//	Default parameter for predicted ratings.
	public static final double DEF_BB_COEF = 1.0;
	public static final double DEF_BB_POWER = 1.0;
	/**
	 * An exponent of 0.5 makes the multiplicative factor the square root of the confidence level.
	 */
	public static final double DEF_BB_MULT_POWER = 0.5;

	//	Default parameter for worst bets.
	public static final double DEF_WB_COEF = 0.0;
	/**
	 * Because DEF_WB_COEF is 0, the additive worst-bets values are 0 at every level unless a
	 * coefficient is configured.
	 */
	public static final double DEF_WB_POWER = 1.0;
	public static final double DEF_WB_MULT_POWER = 0.5;

	//	Defines the maximum number of items to rate in the items to rate buffer.
	public static final int DEF_ITEMS_TO_RATE_BUFFERSIZE = 20;

	//	Default number of best bets datum to report.
	public static final int DEF_BB_MAXITEMS = 100;

	//	Default number of worst bets datum to report.
	public static final int DEF_WB_MAXITEMS = 100;

	//  The following are used by PrefDataSource to determine which user fields need handling.
	public static final short F_TIME_STAMP_FLAG = 0;         //  User's timestamp; not always in a date field.
	public static final short F_NAME_FLAG = 1;
	public static final short F_ITEMS_RATED_FLAG = 2;        //  Number of items rated by this user in default engine
	public static final short F_MENTORS_FLAG = 3;            //  Number of mentors this user has in default engine
	public static final short F_GENRE_OPTION_FLAG = 4;       //  Genre sifting; this user will get search results in their genre of interest.

	//  The following are used by PrefDataSource to determine which rating fields need handling.
	public static final short F_RATING_FLAG = 5;            //  The user's rating of this item.
	public static final short F_ITEM_ID_FLAG = 6;           //  Used when we try to recommend a new item in sorting server
	public static final short F_TITLE_FLAG = 7;             //  Valid only in the search table; the title of this item.
	public static final short F_YEAR_FLAG = 8;              //  Valid only in search; year and comment are extra info
	public static final short F_NUM_RATING_FLAG = 9;        //  Extra field for item cache
	public static final short F_TOTAL_RATING_FLAG = 10;     //  Used to track ratings for extremity sifting
	public static final short F_TOTAL_SQUARE_RATING_FLAG = 11;    //  Used to track square ratings for extremity sifting

	//  The following are used by PrefDataSource to determine which genre fields need handling.
	public static final short F_GENRE_LABEL_FLAG = 12;       //  Textual description of this genre, used in search and for item images.
	public static final short F_GENRE_IMAGE_FLAG = 13;       //  Filename for this genre's image.

	//  The following are used by PrefDataSource to determine which rating or user fields need handling.
	public static final short F_COMMENT_ID_FLAG = 14;        //  The user's comment on the item
	public static final short F_COMMENT_LOC_FLAG = 15;
	public static final short F_MENTOR_UID_FLAG = 16;
	public static final short F_VALUE_FLAG = 17;

	public static final short F_GENRE_ID_FLAG = 18;
	public static final short F_GENRE_NAME_FLAG = 19;
	public static final short F_GENRE_DESC_FLAG = 20;

	public static final short F_VISIT_ID_FLAG = 21;

	public static final short F_CUSTOM_FIELD_FLAG = 22;  //  custom fields

	/**
	 * One past the highest flag (F_CUSTOM_FIELD_FLAG is 22), so it can size an array indexed by
	 * flag. A new flag must stay below this value, or this value must grow with it.
	 */
	public static final short MAX_FIELD_FLAG_INDEX = 23;

	// for predictions
	public static final int LOWEST_CONFIDENCE = 1;
	/**
	 * Equals LOWEST_CONFIDENCE + NUM_CONF_LVLS - 1; the three must stay consistent, since the
	 * configuration defaults come from LOWEST_CONFIDENCE and NUM_CONF_LVLS.
	 */
	public static final int HIGHEST_CONFIDENCE = 4;
	/**
	 * Lies outside the default range of 1 to 4, and getValUnknownConfidence returns it whatever
	 * levels are configured.
	 */
	public static final int UNKNOWN_CONFIDENCE = -1;

	// default values for similarity threshold
	public static final int DEF_LEAST_SIMILAR = 1;
	/**
	 * Together with DEF_LEAST_SIMILAR, this gives a default most-similar value of 1 + 4 - 1 = 4.
	 */
	public static final int DEF_NUM_SIMILARITY_VALS = 4;

	// level of confidence
	public static final int NUM_CONF_LVLS = 4;

	// If predicting using the numMentors value of
	// TMQR, this is the ideal value of numMentors
	// to allow prediction.  (Numbers of shared items
	// less than this will cause confidence values
	// to be scaled down.
	public static final int REQUIRED_SHARED_ITEMS = 24;

	/**
	 * term() skips data-source cleanup when this is null.
	 */
	PrefDataSource m_pDS;             //  The associated data source for this database.

	//	Maintain a map of genre names and IDs to genres. Will lazy load
	HashMap m_pGenreNameMap;

	/**
	 * Maps genre IDs to PrefGenre objects. Created together with m_pGenreNameMap and m_pGenreSet
	 * in initGenre.
	 */
	IntObjectTable m_pGenreIDMap;

	/**
	 * Null until the first genre lookup.
	 */
	PrefGenreSet m_pGenreSet;         //  The genre table for this world
	/**
	 * These managers are created by dbinit and initialized by loadConfig after the configuration
	 * is read.
	 */
	PrefRatingSetManager m_pRatingSetMgr;
	PrefTransactionSetManager m_pTransactionSetMgr;
	PrefMentorSetManager m_pMentorSetMgr;

	/**
	 * Created by dbinit; onDBInit initializes the mapping and only logs failures.
	 */
	PrefCustomIDSet m_pCustomUserID;
	PrefCustomIDSet m_pCustomItemID;
	PrefSearch m_pSearch;             //  The search object for this world.
	/**
	 * Null until loadConfig creates it; sync() checks for that.
	 */
	PrefEngineManager m_pEngineMgr;
	PrefTransactionFilterManager m_pFilterMgr;
	PrefDataTranslatorManager m_pTranslatorMgr;

	/**
	 * Set in onDBInit; getEngine falls back to it for null or empty names.
	 */
	String m_strDefEngine;

	// for predictions
	int m_lValLMError;
	/**
	 * Filled by dbconfigure, with defaults for any missing keys.
	 */
	int m_lValUnknownRecommendation;
	int m_valNumberConfidenceLevels;
	int m_valLowestConfidence;
	int m_lNumberSimilarityLevels;
	int m_lLeastSimilar;
	int m_valRequiredSharedItems;

	// Predicted ratings.
	double m_valBBCoef;
	/**
	 * Used as exponents of the confidence level when cacheConfidence builds the best-bets arrays.
	 */
	double m_valBBPower;
	double m_valBBMultPower;

	// Worst bets.
	double m_valWBCoef;
	/**
	 * Used as exponents of the confidence level when cacheConfidence builds the worst-bets arrays.
	 */
	double m_valWBPower;
	double m_valWBMultPower;

	// This value represents the condition to check if
	// the ItemsToRate buffer needs to be updated
	int m_itemsToRateBuffersize;

	/**
	 * Default constructor.
	 */
	public PrefDB( )
	{
		//	Initialize the log file overflow.
		m_boolLogOverflow = false;
		// Used unless "pref.errorlog.maxsize" is configured together with "pref.errorlog".
		m_lMaxLogFileSize = 10000;

		// -1 means this user database has no user zero.
		m_lUserZeroId = -1;

		// dbinit is public and can be overridden. Because it is called from this constructor, an
		// override runs before the subclass's own field initializers and constructor body.
		dbinit( );
	}

	/**
	 * Get database object.
	 */
	public static PrefDB getDB( )
	{

		//	If there is no static instance of this database object...
		if ( s_db == null )
		{
			// Create it, in a thread-safe fashion...
			synchronized ( db_mutex )
			{
				// Checked again under the lock because another thread may have created the
				// instance while this one waited for db_mutex.
				if ( s_db == null )
				{
					// Always builds the SQL-backed subclass, passing the argument through as
					// given.
					PrefDB db = new PrefDBSQL( "" );

					//	Cache the mentors
					try
					{
						// Any exception from mentor caching is swallowed, so the instance is kept
						// and returned even if caching stopped part way.
						db.cacheMentors( );
					}
					catch ( Exception e )
					{
					}

					//	Publish the instance only once it is fully built.
					s_db = db;
				}
			}
		}

		// Return the database instance.
		return ( PrefDB.s_db );
	}

	/**
	 * Load the archetypes of the given mentor list into the appropriate caches.
	 *
	 * @param	mentors The mentor list to load the archetypes from.
	 */
	private void cacheArcheTypes( MentorList mentors )
	{
		// Nothing is preloaded when the archetypes cannot be loaded.
		if ( !mentors.loadArchetypes( ) )
			return;

		IntList archetypeIDs = new IntList( );

		// The increment sits inside the getArcheTypeID call, so the IDs are copied in stored
		// order, 0 to count-1.
		for ( int i = 0; i < mentors.getNumStoredArchetypeIDs( ); )
			archetypeIDs.add( mentors.getArcheTypeID( i++ ) );

		// Archetype users go through the same loading as mentors, ratings and transactions
		// included.
		loadUsers( archetypeIDs );
	}

	/**
	 * Cache the set of mentors that are stored in this database source.
	 */
	private void cacheMentors( )
	{
		// Mentors and archetypes go through this one MentorList, and its maximum caps every pool.
		MentorList mentorList = new MentorList( this );

		// preload the archetypes
		cacheArcheTypes( mentorList );
		//	Find out the maximum number of mentors that we'll want to cache.
		int maxMentorsToLoad = mentorList.getMaxMentorsToLoad( );

		//	Get the mentor sources
		String mentorSources = getStringConfigValue( "db.applic.mentor.source" );

		// Without "db.applic.mentor.source" no mentor pool is cached. Archetypes loaded above stay
		// cached.
		if ( mentorSources == null )
		{
			Logger.getLogger( "Server" ).error( LMStrings.getText( LMStrings.IDS_PREFETCHMENTORS_NO_SOURCE ) );
			return;
		}

		//	Create a string tokenizer for the mentor sources list
		StringTokenizer tokens = new StringTokenizer( mentorSources, "," );

		//	Create a list to store the mentor cid's.
		IntList list = new IntList( );

		//	While there are tokens left
		while ( tokens.hasMoreTokens( ) )
		{
			//	Get the mentor source.
			String mentorSource = tokens.nextToken( ).trim( );

			//	Get the table name for the mentor source.
			String mentorPoolTable = getMentorSetMgr( ).getInfo( mentorSource ).getStringAttr( "mentor_pool.table" );

			// A source with no "mentor_pool.table" attribute is logged and skipped, and the
			// remaining sources are still processed.
			if ( mentorPoolTable == null )
			{
				Logger.getLogger( "Server" ).error( MessageFormat.format( LMStrings.getText( LMStrings.IDS_PREFETCHMENTORS_NO_POOL_TABLE ), new Object[]
				                                 { mentorSource } ) );

				continue;
			}

			//	Load the mentor pool.
			if ( mentorList.loadMentors( list, getDBTableName( mentorPoolTable ) ) )
			{
				//	Cap the list off at the maximum number of mentors that the archetypes will
				//	load.
				for ( int i = list.size( ) - 1; i >= maxMentorsToLoad; i-- )
					list.remove( i );

				//	Time how long it takes us to load the items for the mentors.
				long mentorLoadTime = System.currentTimeMillis( );

				//	Load up the rater items.
				loadUsers( list );

				//	Compute how long it took to load the mentors into the rater cache.
				mentorLoadTime = System.currentTimeMillis( ) - mentorLoadTime;

				// The list is reused for every source. It was trimmed from the tail down to
				// maxMentorsToLoad entries so the remaining indices stay valid, and a maximum of 0
				// loads none. Clearing here keeps one pool's IDs from being loaded again with the
				// next pool.
				list.clear( );
			}
		}
	}

	/**
	 * Load a specified set of users into the appropriate caches, together with their ratings and transactions.
	 *
	 * @param	list	list containing the uid's of users to load
	 *
	 * @return	always true.
	 */
	private boolean loadUsers( IntList list )
	{
		//	This array contains the ratings information sources.
		ArrayList ratingSources = new ArrayList( );

		//	This array contains the transaction information sources
		ArrayList transactionSources = new ArrayList( );

		//	Get the sources for the ratings information.
		String ratingSourcesStr = getStringConfigValue( "db.applic.rating.source" );
		if ( ratingSourcesStr == null )
			ratingSourcesStr = "user_rating";

		//	Tokenize these ratings sources.
		StringTokenizer ratingSourcesToks = new StringTokenizer( ratingSourcesStr, "," );

		//	While the ratings sources have more tokens...
		while ( ratingSourcesToks.hasMoreTokens( ) )
			//	Add the ratings tokens to ratingsSources array.
			ratingSources.add( ratingSourcesToks.nextToken( ) );

		//	Get the sources for the transaction data
		String transactionSourceStr = getStringConfigValue( "db.applic.transaction.source" );
		if ( transactionSourceStr == null )
			transactionSourceStr = "user_transaction";

		//	Tokenize these transaction sources
		StringTokenizer transactionSourceToks = new StringTokenizer( transactionSourceStr, "," );

		//	While the transaction souces have more tokens
		while ( transactionSourceToks.hasMoreTokens( ) )
			//	Add the array to the transactioSources
			transactionSources.add( transactionSourceToks.nextToken( ) );

		//	For each of the "raters"
		for ( int i = 0; i < list.size( ); i++ )
		{
			//	Try to find the user in the cache.
			PrefUser user = PrefUser.findUser( this, list.get( i ), true );

			//	If the user was found and is loaded
			if ( user != null && user.isLoaded( ) )
			{
				//	For each of the ratings sources that we're supposed to be loading up.
				Iterator j = ratingSources.iterator( );
				// Only users that are found and already loaded get their ratings prefetched; the
				// others are skipped without notice. Source names are trimmed at lookup, so "a, b"
				// resolves sets "a" and "b". Both source keys must be set, because StringTokenizer
				// does not accept a null string.
				while ( j.hasNext( ) )
				{
					String source = ( String ) j.next( );

					//	Get the set ID for this source.
					int setId = getRatingSetID( source.trim( ) );

					//	Prefetch the ratings data.
					user.getRatings( setId );
				}

				//	For each of the transaction sources that we're supposed to be loading up.
				for ( j = transactionSources.iterator( ); j.hasNext( ); )
				{
					// Same as for ratings: each trimmed transaction source name is resolved to its
					// set ID and prefetched.
					String source = ( String ) j.next( );
					//	Get the set ID for this source.
					int setId = getTransactionSetID( source.trim( ) );

					//	Prefetch the transaction data.
					user.getTransactions( setId );
				}
			}
		}

		// Always true; outcomes of the prefetch calls are not checked here.
		return ( true );
	}

	/**
	 * Return the descriptive information for this server.
	 */
	public PrefInfo getInfo( )
	{
		return ( new PrefInfo( "Recommender", //  Name for this ContentProvider
																							 "LikeMinds Recommendation Server", // Description
																							 "5", //  majorVersion
																							 "0", // minorVersion
																							 "SUBST_BUILD_LABEL", // buildNumber
																							 ""));
	}

	/**
	  * Set the item cache's max size.
	  *
	  * @param maxSize  The new maximum size for the item cache.
	  *
	  * @return  The old maximum size for the item cache.
	  */
	 public int setMaxItemCacheSize( int maxSize )
	 {
		 // Returns the previous maximum, so a caller can restore it.
		 return m_pItemCache.setMaxSize( maxSize );
	 }

	 /**
		* Set the amount of time that items can live in the cache without being used.
		*
		* @param lastAccess  The new maximum time the item cache.
		*
		* @return  The old time limit for the item cache.
		*/
	 public long setItemCacheAgeTime( long lastAccess )
	 {
		// Returns the previous age limit, so a caller can restore it.
		return m_pItemCache.setAgeTime( lastAccess );
	 }

	 /**
		* Log an error message
		*
		* @param msg the message to log
		*
		* @return true on sucess, false otherwise.
		*/
	 public boolean logMessage( String msg )
	 {
		// Logs with error type 0.
		return logMessage( msg, 0 );
	 }

	/**
	 * This routine accepts a string and logs that string into the message log.
	 *
	 * @param msg the string to log.
	 * @param errorType   The type of error recorded by the engine.
	 */
	public boolean logMessage( String msg, int errorType )
	{
		Logger.getLogger( "Server" ).log( errorType, msg );
		// Always true, whatever the logger does.
		return true;
	}

	/**
	* Return the maximum length of any string field.
	*
	* @return  The return value is not defined by this interface.
	*/
	public int getMaxStringLen( )
	{
		return 0;
	}

	/**
	* Test if this world is connected, or if it must be disconnected before being externalized.
	* @return  Success (true) or failure (false).
	*/
	public abstract boolean isConnected( );

	/**
	* Return the default engine for this database.
	* @return  The engine's descriptor.
	*/
	public PrefEngine getEngine( )
	{
		// Passes null, which selects the default engine.
		return getEngine( null );
	}

	/**
	 * Return the named engine for this database.
	 * @return  The engine's descriptor.
	 */
	public PrefEngine getEngine( String engineName )
	{
		// Null and empty both select the default engine named in onDBInit.
		if ( engineName == null || engineName.equals( "" ) )
		{
			engineName = m_strDefEngine;
		}
		return ( m_pEngineMgr.getEngine( engineName ) );
	}

	/**
	 * Return the associated search object for this database.
	 * @return  The search descriptor.
	 */
	public PrefSearch getSearch( )
	{
		return ( m_pSearch );
	}

	/**
	 * Return the engine manager for this database.
	 *
	 */
	public PrefEngineManager getEngineMgr( )
	{
		return ( m_pEngineMgr );
	}

	/**
	 * Get the data translator with the given name.
	 *
	 * @param translatorName Translator to use
	 * @return  The translator
	 */
	public PrefDataTranslator getTranslator( String translatorName )
	{
		return ( m_pTranslatorMgr.getTranslator( translatorName ) );
	}

	/**
	 * Get the transaction filter that we want to use for processing transaction data.
	 *
	 * @param filterName Filter to use
	 * @return  The filter
	 */
	public PrefTransactionFilter getFilter( String filterName )
	{
		return ( m_pFilterMgr.getFilter( filterName ) );
	}

	/**
	 * Return the smallest valid item CID in this database.
	 * @return  Item ID.
	 */
	public int getMinItemID( )
	{
		return ( m_pItemDB.getMinID( ) );
	}

	/**
	 * Return the largest valid item CID in this database.
	 * @return  Item ID.
	 */
	public int getMaxItemID( )
	{
		return ( m_pItemDB.getMaxID( ) );
	}

	/**
	 * Return the smallest valid user CID in this database.
	 * @return  User ID.
	 */
	public int getMinUserID( )
	{
		return ( m_pUserDB.getMinID( ) );
	}

	/**
	 * Return the largest valid user CID in this database.
	 * @return  User ID.
	 */
	public int getMaxUserID( )
	{
		return ( m_pUserDB.getMaxID( ) );
	}

	/**
	 * Get the total number of user IDs.
	 * @return  The total number of valid user IDs
	 */
	public int getNumUserIDs( )
	{
		return ( m_pUserDB.getNumIDs( ) );
	}

	/**
	 * Get the total number of item IDs.
	 * @return The total number of valid item IDs
	 */
	public int getNumItemIDs( )
	{
		return ( m_pItemDB.getNumIDs( ) );
	}

	/**
	 * Return some random user.
	 *
	 * @return  User descriptor.
	 */
	public PrefUser getRandomUser( )
	{
		// Only as reliable as the ID that getRandomUserID returns.
		return ( getUserByID( getRandomUserID( ) ) );
	}

	/**
	 * Return some random user ID.
	 *
	 * @return  User ID.
	 */
	public abstract int getRandomUserID( );

	/**
	 * Retrieve all the items from the item table.
	 *
	 * @return  The item iterator.
	 */
	public Iterator getItems( )
	{
		// A new iterator on each call; nothing is shared between calls.
		return ( new PrefAllItemsIterator( this ) );
	}

	/**
	 * Return an iterator of all the rater IDs in this database.
	 * @return  The rater set iterator.
	 */
	public Iterator getRaters( )
	{
		//	Create an all raters iterator.
		return ( new PrefAllRatersIterator( this ) );
	}

	/**
	 * Return an iterator of all the rater IDs that are cached.
	 * @return  The a rater set iterator.
	 */
	public Iterator getCachedRaters( )
	{
		//	Get the cached raters from the user database.
		return ( m_pUserDB.getCachedRaters( ) );
	}

	/**
	 * Return an iterator of all the item IDs that are cached in this database.
	 * @return  The return value is not defined by this interface.
	 */
	public Iterator getCachedItems( )
	{
		return ( getItemCache( ).getItems( ) );
	}

	/**
	 * Return an iterator of all the rating tuples in the database. This method will return a list of the following information: user id, item id, rating value, date of last change.
	 * @param getItemCIDs When this flag is at TRUE, the item CIDs are returned instead of the thoroughly looked up item name value.
	 * @param ratingSetID The rating set ID that you wish to retreive ratings from.
	 * @return  The return value is not defined by this interface.
	 */
	public abstract Iterator getRatings( boolean getItemCIDs, int ratingSetID );

	/**
	 * Return an iterator of all the rating tuples in the database, using the default rating set. This method will return a list of the following information: user id, item id, rating value, date of last change.
	 * @return  The return value is not defined by this interface.
	 */
	public Iterator getRatings( boolean getItemCIDs )
	{
		// Set 0 is the default rating set in all of these overloads.
		return ( getRatings( getItemCIDs, 0 ) );
	}

	/**
	 * Return an iterator of all the rating tuples in the database, using the default rating set. This method will return a list of the following information: user id, item id, rating value, date of last change. This method will not return the item CIDs.
	 * @return  The return value is not defined by this interface.
	 */
	public Iterator getRatings( )
	{
		return ( getRatings( false, 0 ) );
	}

	/**
	 * Return an iterator of items that match the search string.
	 * @param queryString  The unescaped search string.
	 * @param minMatchQuality  A threshold for the search hits returned.
	 * @param maxHits  The maximum number of items returned.
	 * @return  The return value is not defined by this interface.
	 */
	public Iterator findItem( String queryString, double minMatchQuality, int maxHits )
	{
		// Null, not an empty iterator, when no search object exists.
		Iterator i_items = null;

		if ( getSearch( ) != null )
			i_items = getSearch( ).findItem( queryString, minMatchQuality, maxHits );

		return ( i_items );

	}

	/**
	 * Return an iterator of items whose name matches the search string.
	 * @param queryString  The unescaped search string.
	 * @param maxHits  The maximum number of items returned.
	 * @return  The return value is not defined by this interface.
	 */
	public Iterator findItem( String queryString, int maxHits )
	{
		// Null when no search object exists.
		Iterator i_items = null;

		if ( getSearch( ) != null )
			i_items = getSearch( ).findItemByName( queryString, maxHits );

		return ( i_items );
	}

	/**
	 * Return true if this is a valid genre ID in this world.
	 *
	 * @param genreID  Genre ID.
	 * @return  True or false.
	 */
	public boolean isValidGenre( int genreID )
	{
		// The genre getters lazily build the genre set and both maps while holding m_mutex.
		// initGenre assigns all three together, so testing any one of them for null is enough.
		synchronized ( m_mutex )
		{
			//	If we haven't created the genre info yet
			if ( m_pGenreIDMap == null )
				//	Initialize the genre info
				initGenre( );

			// True only when the loaded genre table has an entry for this ID.
			return ( m_pGenreIDMap.get( genreID ) != null );
		}
	}

	/**
	 * Return genre for this ID.
	 *
	 * @param genreID  Genre ID.
	 * @return  The genre descriptor.
	 */
	public PrefGenre getGenre( int genreID )
	{
		synchronized ( m_mutex )
		{
			//	If we haven't created the genre info yet
			if ( m_pGenreIDMap == null )
				//	Initialize the genre info
				initGenre( );

			return ( ( PrefGenre ) m_pGenreIDMap.get( genreID ) );
		}
	}

	/**
	 * Return genre for this (exact) genre name.
	 *
	 * @param genreName  Genre name.
	 * @return  The genre descriptor.
	 */
	public PrefGenre getGenre( String genreName )
	{
		synchronized ( m_mutex )
		{
			//	If we haven't created the genre info yet
			if ( m_pGenreNameMap == null )
				//	Initialize the genre info
				initGenre( );

			return ( ( PrefGenre ) m_pGenreNameMap.get( genreName ) );
		}
	}

	/**
	 * Return an iterator of the genres.
	 *
	 * @return  The genre set iterator.
	 */
	public PrefGenreSetIterator getAllGenres( )
	{
		synchronized ( m_mutex )
		{
			//	If we haven't loaded any genres.
			if ( m_pGenreSet == null )
			{
				//	Load the genres.
				initGenre( );
			}

			return ( m_pGenreSet.getGenres( ) );
		}
	}

	/**
	 * Return the item cache statistics.
	 *
	 */
	public PrefCacheStats getItemCacheStats( )
	{
		return ( m_pItemCache.getStats( ) );
	}

	/**
	 * Return the specified configuration value.
	 *
	 * @param key The key for the desired value.
	 * @return The string value for the key. Null if the key isn't defined.
	 */
	public String getStringConfigValue( String key )
	{
		// Null when the key is not defined.
		return ( m_pConfig.getStringValue( key ) );
	}

	/**
	 * Return the specified configuration value.
	 *
	 * @param key The key for the desired value.
	 * @return The short value for the key. Null if the key isn't defined.
	 */
	public Short getShortConfigValue( String key )
	{
		return ( m_pConfig.getShortValue( key ) );
	}

	/**
	 * Return the specified configuration value.
	 *
	 * @param key The key for the desired value.
	 * @return The integer value for the key. Null if the key isn't defined.
	 */
	public Integer getIntConfigValue( String key )
	{
		return ( m_pConfig.getIntValue( key ) );
	}

	/**
	 * Return the specified configuration value.
	 *
	 * @param key The key for the desired value.
	 * @return The long value for the key. Null if the key isn't defined.
	 */
	public Long getLongConfigValue( String key )
	{
		return ( m_pConfig.getLongValue( key ) );
	}

	/**
	 * Return the specified configuration value.
	 *
	 * @param key The key for the desired value.
	 * @return The float value for the key. Null if the key isn't defined.
	 */
	public Float getFloatConfigValue( String key )
	{
		return ( m_pConfig.getFloatValue( key ) );
	}

	/**
	 * Return the specified configuration value.
	 *
	 * @param key The key for the desired value.
	 * @return The double value for the key. Null if the key isn't defined.
	 */
	public Double getDoubleConfigValue( String key )
	{
		return ( m_pConfig.getDoubleValue( key ) );
	}

	/**
	 * Return an iterator over all configuration keys.
	 *
	 * @return The keys. Null if there is no configuration.
	 */
	public Iterator getConfigKeys( )
	{
		Iterator iter = null;

		// Read while holding m_mutex, which dbreinit also holds while replacing m_pConfig.
		synchronized ( m_mutex )
		{
			if ( m_pConfig != null )
				iter = m_pConfig.getKeys( );
		}

		return ( iter );
	}

    /**
     * Return an iterator over the configuration keys in the given subtree.
     *
     * @param subtree The key prefix to look under.
     * @return The keys. Null if there is no configuration.
     */
    public Iterator getConfigKeys( String subtree )
    {
        Iterator iter = null;

        // Same locking as the unfiltered key listing.
        synchronized ( m_mutex )
        {
            if ( m_pConfig != null )
                iter = m_pConfig.getKeys( subtree );
        }

        return ( iter );
    }

	/**
	 * Get the int to identify an error from LM.
	 *
	 * @return  The value used to identify this error.
	 */
	public int getValLMError( )
	{
		return ( m_lValLMError );
	}

	/**
	* Get the int to identify an recommendation that LikeMinds was unable to make
	* @return  The value used to identify an UnknownRecommendation.
	*/
	public int getValUnknownRecommendation( )
	{
		return ( m_lValUnknownRecommendation );
	}

	/**
	* Get the number of confidence levels supported.
	* @return  The number of confidence levels supported.
	*/
	public int getValNumberConfidenceLevels( )
	{
		return ( m_valNumberConfidenceLevels );
	}

	/**
	 * Get the integer value of the LOWEST_CONFIDENCE allowed for this RecommendServer.
	 * @return  The integer value of the LOWEST_CONFIDENCE allowed for this RecommendServer.
	 */
	public int getValLowestConfidence( )
	{
		return ( ( m_valLowestConfidence ) );
	}

	/**
	 * Get the highest confidence level supported.
	 * @return  The int value for the highest confidence level supported.
	 */
	public int getValHighestConfidence( )
	{
		// With the defaults, 1 + 4 - 1 = 4, matching HIGHEST_CONFIDENCE.
		return ( getValLowestConfidence( ) + getValNumberConfidenceLevels( ) - 1 );
	}

	/**
	 * Get the unknown confidence value.
	 * @return  The unknown confidence value.
	 */
	public int getValUnknownConfidence( )
	{
		// A constant, not affected by the configured confidence levels.
		return ( UNKNOWN_CONFIDENCE );
	}

	/**
	 * Get the "number of different similarity levels" supported.
	 * @return  The "number of different similarity levels" supported.
	 */
	public int getValNumberSimilarityLevels( )
	{
		return ( m_lNumberSimilarityLevels );
	}

	/**
	 * Get the "least similar" value supported.
	 * @return  The "least similar" value supported.
	 */
	public int getValLeastSimilar( )
	{
		return ( m_lLeastSimilar );
	}

	/**
	 * Get the "most similar" value supported.
	 * @return  The "most similar" value supported.
	 */
	public int getValMostSimilar( )
	{
		// With the defaults, 1 + 4 - 1 = 4.
		return ( getValLeastSimilar( ) + getValNumberSimilarityLevels( ) - 1 );
	}

	/**
	 * Get the coefficient for the predicted ratings genre option.
	 * @return  The double value for the coefficient.
	 */
	public double getValBestBetsCoefficient( )
	{
		return ( m_valBBCoef );
	}

	/**
	 * Get the power for the predicted ratings genre option.
	 * @return  The double value for the power.
	 */
	public double getValBestBetsPower( )
	{
		return ( m_valBBPower );
	}

	/**
	 * Get the multiplicative-power for the predicted ratings genre option.
	 * @return  The double value for the power.
	 */
	public double getValBestBetsMultPower( )
	{
		return ( m_valBBMultPower );
	}

	/**
	 * Get the coefficient for the worst bets genre option.
	 * @return  The double value for the coefficient.
	 */
	public double getValWorstBetsCoefficient( )
	{
		return ( m_valWBCoef );
	}

	/**
	 * Get the power for the worst bets genre option.
	 * @return  The double value for the power.
	 */
	public double getValWorstBetsPower( )
	{
		return ( m_valWBPower );
	}

	/**
	 * Get the multiplicative-power for the worst bets genre option.
	 * @return  The double value for the power.
	 */
	public double getValWorstBetsMultPower( )
	{
		return ( m_valWBMultPower );
	}

	/**
	 * Tells the size of the item to rate buffer per user.
	 *
	 * @return  The maximum number of items we want to fetch and store per rater
	 */
	public int getItemsToRateBufferSize( )
	{
		return ( m_itemsToRateBuffersize );
	}

	/**
	 * Specify the priority for an item.
	 *
	 * @param itemID = item ID
	 * @param sourceName = source name for the key.
	 * @param priority = priority
	 * @return  True or false.
	 */
	public abstract boolean updateSiftPriority( int itemID, String sourceName, int priority );

	/**
	 * Load up the ratings for a rater.
	 *
	 * @param rater The rater to fill out the rating info for.
	 * @param ratingSetID The base set that we are going to be loading the ratings into.
	 * @return True if the operation succeeded. False if some of the ratings couldn't be loaded.
	 */
	public abstract boolean loadRatingsForRater( PrefRater rater, int ratingSetID );

	/**
	 * Load up the ratings for a rater from the default rating set.
	 *
	 * @param rater The rater to fill out the rating info for.
	 * @return True if the operation succeeded. False if some of the ratings couldn't be loaded.
	 */
	public boolean loadRatingsForRater( PrefRater rater )
	{
		// Set 0, the default rating set.
		return ( loadRatingsForRater( rater, 0 ) );
	}

	/**
	 * Add a rating to the database for this user.
	 * @param row Info for the specified rating value.
	 * @param ratingSetID The rating set we want to insert the rating to.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean addRating( PrefRowSet row, int ratingSetID );

	/**
	 * Add a rating to the database for this user, in the default rating set.
	 * @param row Info for the specified rating value.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public boolean addRating( PrefRowSet row )
	{
		return ( addRating( row, 0 ) );
	}

	/**
	 * Remove a rating from the database for this user.
	 * @param rater  The rater.
	 * @param itemID  ID of the item.
	 * @param ratingSetID  The rating set we want to remove the rating from.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean removeRating( PrefRater rater, int itemID, int ratingSetID );

	/**
	 * Remove a rating from the database for this user, in the default rating set.
	 * @param rater  The rater.
	 * @param itemID  ID of the item.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public boolean removeRating( PrefRater rater, int itemID )
	{
		return ( removeRating( rater, itemID, 0 ) );
	}

	/**
	 * Update an existing rating from the database for this user.
	 * @param row Info for the specified rating value.
	 * @param ratingSetID  The rating set we want to insert the updated rating back into.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean updateRating( PrefRowSet row, int ratingSetID );

	/**
	 * Update an existing rating from the database for this user, in the default rating set.
	 * @param row Info for the specified rating value.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public boolean updateRating( PrefRowSet row )
	{
		return ( updateRating( row, 0 ) );
	}

	/**
	 * Compute the number of ratings in the database for this user.
	 * @param rater The rater you wish to count the ratings for.
	 * @return  The # of ratings for this user.
	 */
	public abstract Integer getNumStoredRatings( PrefRater rater );

	/**
		* Load up the mentors for a rater.
		*
		* @param rater The specified rater; the call will blow away old data.
		* @param mentorSetID The mentor set we will be loading the mentors for.
		*
		* @return True if the operation succeeded. False if some of the mentors couldn't be loaded.
		*/
	public abstract boolean loadMentorsForRater( PrefRater rater, int mentorSetID );

	/**
	 * Add a mentor to the database for this user.
	 * @param row a row for the specified mentor value.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean addMentor( PrefRowSet row, int mentorSetID );

	/**
	 * Remove a persona/mentor from the database for this user.
	 * @param rater the rater to remove.
	 * @param mentorSetID the mentor set to remove the rater from.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean removeMentor( PrefRater rater, int mentorSetID );

	/**
	 * Update an existing mentor in the database for this user.
	 * @param row a row for the specified mentor value.
	 * @return  True or false, depending on success or failure of call.
	 */
	public abstract boolean updateMentor( PrefRowSet row, int mentorSetID );

	/**
	 * Compute the number of mentors in the database for this user.
	 * @param rater The rater you wish to count the mentors for.
	 * @param mentorSetID The mentor set to count in.
	 * @return  The # of mentors for this user.
	 */
	public abstract Integer getNumStoredMentors( PrefRater rater, int mentorSetID );

	/**
	 * Create the genre table for this item world and fill it in.
	 *
	 */
	public abstract boolean loadGenreTable( );

	/**
	 * Load up the genres for an item.
	 *
	 * @param item The specified item.
	 */
	public abstract boolean loadGenresForItem( PrefItem item );

	/**
	 * Add a genre to the database for this item (identified by CID).
	 * @param itemID  The item's CID.
	 * @param genre  The genre to associate with the item.
	 * @return  True or false.
	 */
	public abstract boolean addItemGenre( int itemID, PrefGenre genre );

	/**
	 * Remove an item genre from the database for this item (identified by CID).
	 * @param itemID  The item's CID.
	 * @param genre  The genre to associate with the item.
	 * @return  True or false.
	 */
	public abstract boolean removeItemGenre( int itemID, PrefGenre genre );

	/**
	 * Compute the number of genres for this item.
	 * @param item  The item.
	 * @return  The # of genres.
	 */
	public abstract Integer getNumStoredItemGenres( PrefItem item );

	/**
	 * Load up the genres for a user.
	 * @param user  The specified user.
	 * @return  Success or failure.
	 */
	public abstract boolean loadGenresForUser( PrefUser user );

	/**
	 * Add a genre to the database for this user.
	 * @param userCID  User CID.
	 * @param genre  The genre to associate with the user.
	 * @param value  Value associated with this genre.
	 * @return  True or false.
	 */
	public abstract boolean addUserGenre( int userCID, PrefGenre genre, int value );

	/**
	 * Remove a user genre from the database for this user.
	 * @param userCID  User CID.
	 * @param genre  The genre to associate with the user.
	 * @param value  Value associated with this genre.
	 * @return  True or false.
	 */
	public abstract boolean removeUserGenre( int userCID, PrefGenre genre, int value );

	/**
	 * Compute the number of genres for this user.
	 * @param user  The user.
	 * @return  The # of genres.
	 */
	public abstract Integer getNumStoredUserGenres( PrefUser user );

	/////////////////////////////////////////////////////////////////////////
	// Transaction API
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Load up the transactions for a rater.
	 *
	 * @param rater The rater to fill out the transaction info for.
	 * @param ratingSetID The set that we are going to be loading the transactions from.
	 * @return True if the operation succeeded. False if some of the transactions couldn't be loaded.
	 */
	public abstract boolean loadTransactionsForRater( PrefRater rater, int ratingSetID );

	/**
	 * Load up the transactions for a rater from the default set.
	 *
	 * @param rater The rater to fill out the transaction info for.
	 * @return True if the operation succeeded. False if some of the transactions couldn't be loaded.
	 */
	public boolean loadTransactionsForRater( PrefRater rater )
	{
		// Set 0, the default transaction set.
		return ( loadTransactionsForRater( rater, 0 ) );
	}

	/**
	 * Add a transaction to the database for this user.
	 * @param row Info for the specified transaction.
	 * @param transactionSetID The transaction set we want to insert the transaction to.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean addTransaction( PrefRowSet row, int transactionSetID );

	/**
	 * Add a transaction to the database for this user, in the default set.
	 * @param row Info for the specified transaction.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public boolean addTransaction( PrefRowSet row )
	{
		return ( addTransaction( row, 0 ) );
	}

	/**
	 * Remove a transaction from the database for this user.
	 *
	 * @param rater thorough info for the rater.
	 * @param tx the tx we want to remove
	 * @param infoSource  ID of the set that you are removing transactions from.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean removeTransaction( PrefRater rater, PrefTransaction tx, int infoSource );

	/**
	 * Remove a transaction from the database for this user, in the default set.
	 *
	 * @param rater thorough info for the rater.
	 * @param tx the tx we want to remove
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public boolean removeTransaction( PrefRater rater, PrefTransaction tx )
	{
		return ( removeTransaction( rater, tx, 0 ) );
	}

	/**
	 * Update an existing transaction from the database for this user.
	 * @param row Info for the specified transaction.
	 * @param ratingSetID  The set we want to insert the updated transaction back into.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public abstract boolean updateTransaction( PrefRowSet row, int ratingSetID );

	/**
	 * Update an existing transaction from the database for this user, in the default set.
	 * @param row Info for the specified transaction.
	 * @return  True or false, depending on sucess or failure of call.
	 */
	public boolean updateTransaction( PrefRowSet row )
	{
		return ( updateTransaction( row, 0 ) );
	}

	/**
	 * Compute the number of transactions in the set for this user.
	 * @param rater The rater you wish to count the transactions for.
	 * @param transactionSetID The ID of the set you are looking for
	 * @return  The # of transactions for this user and set.
	 */
	public abstract Integer getNumStoredTransactions( PrefRater rater, int transactionSetID );

	///////////////////////////////////////////////////////////////////////////
	/// Accessor Methods for User Custom Data
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Get the number of rows in the table that satisfy the condition.
	 * @param condition String for the condition part of the SQL statement.
	 * @param table Name of the table.
	 * @return  The number of rows satisfying the condition inputted.
	 */
	public abstract Integer getNumRows( String condition, String table );

	/**
	 * Delete the rows in the table that satisfy the condition.
	 * @param condition String for the condition part of the SQL statement.
	 * @param table Name of the table.
	 * @return  True or false
	 */
	public abstract boolean deleteRow( String condition, String table );

	/**
	 * parse the name of the databases table, in the format: name or user_data.name or user_data.name1name2name3, etc.
	 * @param loc String for the location of the database with possible different syntax       a location followed by the hierarchical parts of the name in order of generality
	 * @return  String for the table name.
	 */
	public abstract String getDBTableName( String loc );

	/**
	 * parse the name of the field out of a database location name, for example source.tablename1.tablename2.tablename3.fieldname or source.fieldname or source.tablename1tablename2.fieldname or source.table.tableName2.tableName2.fieldname or from parts entered separately.
	 *
	 * @param loc String for the location of the field.
	 * @return  String for the field name.
	 */
	public abstract String getDBFieldName( String loc );

	/**
	 * Get the value for this key in the table.
	 *
	 * @param table String for the name of the table.
	 * @param key String for the name of the key for the table.
	 * @param keyVal String for the value of the key for the table.
	 * @param fieldOut The field you are reading data into.
	 * @return  True or false, depending upon if it found the corresponding key.
	 */
	public abstract boolean getField( String table, String key, String keyVal, PrefField fieldOut );

	/**
	 * Set the value for this key in the table.
	 *
	 * @param table String for the name of the table.
	 * @param key String for the name of the key for the table.
	 * @param keyVal String for the value of the key for the table.
	 * @param fieldOut The field you are writing data from.
	 * @return  True or false, depending upon if it found the corresponding key.
	 */
	public abstract boolean setField( String table, String key, String keyVal, PrefField fieldOut );

	/**
	 * Get the appropriate values for these keys in this table.
	 *
	 * @param table String for the name of the table.
	 * @param key The name of the key for the table.
	 * @param keyVal The values of the key for the table.
	 * @param keyCount  The # of key values.
	 * @param row  RowSet to fill in with requested values
	 * @param limit  The # of rows to actually fill in
	 * @return  True or false, depending upon if it found the corresponding key.
	 *
	 */
	public abstract boolean getFields( String table, String key, String[] keyVal, int keyCount, PrefRowSet row, int limit );

	/**
	 * Get the appropriate values for these keys in this table.
	 *
	 * @param table String for the name of the table.
	 * @param key The name of the key for the table.
	 * @param keyVal The values of the key for the table.
	 * @param keyCount  The # of key values.
	 * @param row  RowSet to fill in with requested values
	 * @return  True or false, depending upon if it found the corresponding key.
	 *
	 */
	public boolean getFields( String table, String key, String[] keyVal, int keyCount, PrefRowSet row )
	{
		// -1 means no limit on the number of rows.
		return ( getFields( table, key, keyVal, keyCount, row, -1 ) );
	}

	/**
	* Retrieve rows specified from the given table.
	*
	* @param table The name of the table we want to get data from.
	* @param row The rowset we want to retrieve data into.
	* @param rows The maximum number of rows to return. Pass -1 for all.
	*
	* @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
	*/
	public abstract boolean getFields( String table, PrefRowSet row, int rows );

	/**
		 * Retrieve a given # of rows directly from the given table, in no particular order
		 *
		 * @param table The name of the table we want to get data from.
		 * @param row The rowset we want to retrieve data into.
		 * @param rows The maximum number of rows to return. Pass -1 for all.
		 * @param vitalsOnly hint that only vitals need be returned.
		 *
		 * @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
		 */
	public abstract boolean getFields( String table, PrefRowSet row, int rows, boolean vitalsOnly );

	/**
		 * Retrieve all rows specified from the given table.
		 *
		 * @param table The name of the table we want to get data from.
		 * @param row The rowset we want to retrieve data into.
		 *
		 * @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
		 */
	public boolean getFields( String table, PrefRowSet row )
	{
		// vitalsOnly defaults to true.
		return ( getFields( table, row, true ) );
	}

	/**
		 * Retrieve all rows specified from the given table.
		 *
		 * @param table The name of the table we want to get data from.
		 * @param row The rowset we want to retrieve data into.
		 * @param vitalsOnly hint that only vitals need be returned.
		 *
		 * @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
		 */
	public boolean getFields( String table, PrefRowSet row, boolean vitalsOnly )
	{
		// -1 means all rows.
		return ( getFields( table, row, -1, vitalsOnly ) );
	}

	/**
	* Do the actual getRows.
	*
	* @param pst The prepared statement we want to execute.
	* @param row The rowset we want to retrieve data into.
	* @param rows The maximum number of rows to return. Pass -1 for all.
	*
	* @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
	*/
	public abstract boolean getFields( PreparedStatement pst, PrefRowSet row, int rows );

	/**
	* Do the actual getRows.
	*
	* @param pst The prepared statement we want to execute.
	* @param row The rowset we want to retrieve data into.
	* @param rows The maximum number of rows to return. Pass -1 for all.
	* @param vitalsOnly hint that only vitals need be returned...
	*
	* @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
	*/
	public abstract boolean getFields( PreparedStatement pst, PrefRowSet row, int rows, boolean vitalsOnly );

	/**
	* Do the actual getRows.
	*
	* @param pst The prepared statement we want to execute.
	* @param row The rowset we want to retrieve data into.
	*
	* @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
	*/
	public boolean getFields( PreparedStatement pst, PrefRowSet row )
	{
		// vitalsOnly defaults to true.
		return ( getFields( pst, row, true ) );
	}

	/**
	* Do the actual getRows.
	*
	* @param pst The prepared statement we want to execute.
	* @param row The rowset we want to retrieve data into.
	* @param vitalsOnly hint that only vitals need be returned...
	*
	* @return  True or false, depending upon if we were successful in retrieving the values from the table in the DB.
	*/
	public boolean getFields( PreparedStatement pst, PrefRowSet row, boolean vitalsOnly )
	{
		// -1 means all rows.
		return ( getFields( pst, row, -1, vitalsOnly ) );
	}

	/**
	* Function to return an iterator for this table.
	* @return PrefGetFieldsIterator   the filled in iterator
	*/
	public abstract PrefGetFieldsIterator getFields( String table, int n );

	/**
	* Function to return an iterator for this table.
	* @return PrefGetFieldsIterator   the iterator that lists all of the information in the requested table
	*/
	public PrefGetFieldsIterator getFields( String table )
	{
		// -1 asks for every row in the table.
		return ( getFields( table, -1 ) );
	}

	/**
	* Update the fields specified in the given table with the values specified.
	*
	* @param table The name of the table we want to update.
	*
	* @return  True or false, depending upon if we were successful in updating the values in the table in the DB.
	*/
	public abstract boolean updateFields( String table );

	/**
	* Update the fields specified in the given table with the values specified.
	*
	* @param table The name of the table we want to update.
	*
	* @return  True or false, depending upon if we were successful in updating the values in the table in the DB.
	*/
	public abstract boolean updateFields( String table, boolean stampOnly );

	/**
	* Update the fields in the given table row with the values specified.
	*
	* @param table The name of the table we want to update.
	* @param row The row to update fields in.
	*
	* @return  True or false, depending upon if we were successful in updating the values in the table in the DB.
	*/
	public abstract boolean updateFields( String table, PrefRow row );

	/**
	* Update the fields and timestamps in the given table row with the values specified.
	*
	* @param table The name of the table we want to update.
	* @param row The row to update fields in.
	*
	* @return  True or false, depending upon if we were successful in updating the values in the table in the DB.
	*/
	public abstract boolean updateFields( String table, PrefRowSet row );

	/**
	* Do the actual updateFields.
	*
	* @param pst The prepared statement we want to execute.
	*
	* @return  True or false, depending upon if we were successful in updating the values in the table in the DB.
	*/
	public abstract boolean updateFields( PreparedStatement pst );

	/**
	* Do the actual updateFields.
	*
	* @param pst The prepared statement we want to execute.
	*
	* @return  True or false, depending upon if we were successful in updating the values in the table in the DB.
	*/
	public abstract boolean updateFields( PreparedStatement pst, boolean stampOnly );

	/**
	* Get the name of the user currently logged on.
	*
	* @return   the name of the user
	*/
	public abstract String getUserName( );

	/**
	 * Get the field descriptor structure prefFieldDescriptor for this field, telling all about it...
	 * @param sTable String for the table name.
	 * @param sField String for the field name.
	 * @param fdOut FieldDescriptor of the field filled in the call.
	 * @return  True or false, depending on success or failure of the call.
	 */
	public abstract boolean getFieldDescriptor( String sTable, String sField, PrefFieldDescriptor fdOut );

	/**
	 * Get the field descriptor list for this table, telling all about the fields including timestamps...
	 * @param sTable String for the table name.
	 * @return ArrayList  with pairs of strings where the first string of the pair is the field name and the second string is the field descriptor for the field.
	 */
	public abstract ArrayList getFieldDescriptorList( String sTable );

	/**
	 * Get and store the field descriptor for this field, recording what this field is used for...
	 * @param sTable String for the table name.
	 * @param sField String for the field name.
	 * @param fdString String for the field description.
	 * @return  True or false, depending on success or failure of the call.
	 */
	public abstract boolean setFieldDescriptorList( String sTable, String sField, String fdString );

	///////////////////////////////////////////////////////////////////////////
	/// Member Variable Accessors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Get the PrefDataSource object.
	 *
	 * @return  The data source.
	 */
	public PrefDataSource getDataSource( )
	{
		return ( m_pDS );
	}

	/**
	 * Get the number of ratings to check over before increasing the confidence value of a prediction.
	 * @return  The required number of shared items.
	 */
	public int getValRequiredSharedItems( )
	{
		return ( m_valRequiredSharedItems );
	}

	/**
	 * Get a the current log file we are writing to.
	 *
	 */
	public String getLogFile( )
	{
		return ( m_strLogFile );
	}

	/**
	 * Get the current configuration file.
	 *
	 */
	public String getConfigFile( )
	{
		return ( m_pConfig.getFilename( ) );
	}

	/**
	 * Get the Database type hint.
	 *
	 * @return   the type of db.
	 */
	public abstract int getDBType( );

	///////////////////////////////////////////////////////////////////////////
	/// Member Variables
	///////////////////////////////////////////////////////////////////////////

	//	The mutex that controls access to some delicate data.
	Object m_mutex = new Object( );

	//	The name of the log file.
	String m_strLogFile;

	//	This should be 0 if we are on the first (and only) log file, or 1 if we have been
	//	through one overflow and are on the second log file
	boolean m_boolLogOverflow;

	//	The maximum size that we will allow the first log file to grow to.
	int m_lMaxLogFileSize;

	// save the process ID of the current instance
	int m_pid;

	//	The item cache attached to this world.
	PrefItemCache m_pItemCache;

	//	The user database attached to this world.
	PrefUserDB m_pUserDB;

	//	The item database attached to this world.
	PrefItemDB m_pItemDB;
	//	The configuration file attached to this world.
	PrefConfig m_pConfig;

	// for prediction support
	// These divide out a predicted rating based on
	// the number of mentors embedded in the prediction.
	double m_pBestBetsConfidencePower[];
	/**
	 * Indexed by confidence minus the lowest level and filled once by cacheConfidence.
	 */
	double m_pWorstBetsConfidencePower[];
	// These do not divide out a predicted rating.  They
	// scale the impact of a confidence, supplementing
	// the ability to remove dependence from that
	// confidence value.
	double m_pBestBetsConfidenceMultPower[];
	/**
	 * Same indexing as the arrays above. The base here is never below 1, so every slot holds a
	 * positive power.
	 */
	double m_pWorstBetsConfidenceMultPower[];

	//	Database inter-operation mutex.
	Object m_createMutex = new Object( );
	/**
	 * -1 until setUserZeroId changes it; see getUserZeroId.
	 */
	int m_lUserZeroId;

	// Accessor for the inter-operation mutex.
	public Object getCreateMutex( )
	{
		// createUser and createItem both lock this, so users and items are never created
		// concurrently through one instance. Other code can lock it to keep out of creation.
		return ( m_createMutex );
	}

	/**
	 * Load the database configuration
	 *
	 * @param configFile - name of config file to use.
	 */
	public boolean loadConfig( String configFile )
	{
		//	Load the configuration from the DB.
		m_pDS.loadConfig( configFile, m_pConfig );

		/* Configure the database */
		dbconfigure( );

		//	Initialize the set managers.
		m_pRatingSetMgr.init( this );
		// Set managers are initialized only after the configuration is loaded and dbconfigure has
		// run. cacheConfidence comes last because it reads the confidence level count, the lowest
		// level and the best/worst-bets values that dbconfigure sets.
		m_pTransactionSetMgr.init( this );
		// Each of these managers must be initialized before cacheMentors looks up mentor set info
		// through getMentorSetMgr().
		m_pMentorSetMgr.init( this );

		//	Create the engine manager.
		m_pEngineMgr = new PrefEngineManager( this );

		//	Create the transaction data filter.
		m_pFilterMgr = new PrefTransactionFilterManager( this );

		//	Create the data translator manager.
		m_pTranslatorMgr = new PrefDataTranslatorManager( this );

		//	Cache the confidence.
		cacheConfidence( );

		return ( true );
	}

	/**
	 * Initialize the ID mappings, the default engine and the search once the database is connected.
	 *
	 */
	public void onDBInit( )
	{
		//	Initialize the custom user ID mapping
		if ( !m_pCustomUserID.onDBInit( ) )
		{
			Logger.getLogger( "Server" ).error( LMStrings.getText( LMStrings.IDS_DB_INIT_INVALID_USER_MAP ) );
		}

		//	Initialize the custom item ID mapping
		if ( !m_pCustomItemID.onDBInit( ) )
		{
			// As with the user mapping, an item mapping failure is only logged and initialization
			// goes on. The default-engine check below calls m_pEngineMgr, which loadConfig
			// creates, so loadConfig has to run before this method. A missing or unloadable
			// default engine is logged only at debug level, and the search object is still
			// created.
			Logger.getLogger( "Server" ).error( LMStrings.getText( LMStrings.IDS_DB_INIT_INVALID_ITEM_MAP ) );
		}

		//	Get the key for the engine.
		m_strDefEngine = getStringConfigValue( "engine.default" );

		//	If the default engine was not defined in the configuration...
		if ( m_strDefEngine == null )
		{
			//	Search for all "engine.name" tags in the configuration
			String strKey = "ENGINE.NAME.";

			//	For all of the engine names in the database
			for ( Iterator i = getConfigKeys( strKey ); i.hasNext( ); )
			{
				// Without an "engine.default" key, the first key under the "ENGINE.NAME." prefix
				// names the default engine. The prefix is cut off and at most 100 characters are
				// kept, so a key "ENGINE.NAME.basic" yields "basic". Which key counts as first
				// depends on the order the configuration returns them in.
				String strName = ( String ) i.next( );

				//	Use the first engine as the default, if there is more than 100 characters in the name
				//	we use 100.
				m_strDefEngine = strName.substring( strKey.length( ), Math.min( strKey.length( ) + 100, strName.length( ) ) );

				//	Exit the algorithm.
				break;
			}
		}

		//	If there is no usable default engine.
		if ( m_strDefEngine == null || m_strDefEngine.equals( "" ) || !m_pEngineMgr.loadEngine( m_strDefEngine ) )
			//	Log the situation.
			Logger.getLogger( "Server" ).debug( LMStrings.getText( LMStrings.IDS_DB_INIT_NORECOMMENDENGINE ) );

		//	Create the search engine.
		m_pSearch = PrefSearch.createSearch( "", this );

		//	If we have a search interface...
		if ( m_pSearch != null )
			//	...notify it of the connection.
			m_pSearch.onDBInit( );
	}

	/**
	 * Get the number of ratings for this item.
	 */
	public abstract Integer getNumRatingsForItemID( int itemID, int setId );

	public Integer getNumRatingsForItemID( int itemID )
	{
		// Set 0, the default.
		return ( getNumRatingsForItemID( itemID, 0 ) );
	}

	/**
	 * Get the ratings for this item id.
	 *
	 * @return  True if the rating values are filled in, otherwise false.
	 */
	public abstract boolean getRatingsForItemID( int itemID, ArrayList ratingInfo, int setID );

	public boolean getRatingsForItemID( int itemID, ArrayList ratingInfo )
	{
		return ( getRatingsForItemID( itemID, ratingInfo, 0 ) );
	}

	//	Reinitialize the database.
	public boolean dbreinit( )
	{
		// False only if dbinit reports failure. The dbinit shown here always returns true.
		boolean status = ( false );

		//	Lock down all database access...
		synchronized ( m_mutex )
		{
			//	Clear the database members.
			term( );

			// term and dbinit both run while holding m_mutex, so genre lookups and config-key
			// listings wait for the rebuild. dbinit replaces the caches, user and item databases,
			// configuration object, set managers and ID mappings. Genre data, engine, filter and
			// translator managers, search and the confidence arrays are kept as they were.
			status = dbinit( );
		}

		return ( status );
	}

	/**
	 * Sync up any outstanding changes with the underlying DB.
	 *
	 */
	public boolean sync( )
	{
		//	Sync the mentor set manager.
		getMentorSetMgr( ).sync( );

		//	Get the engine manager.
		PrefEngineManager engineMgr = getEngineMgr( );

		//	If there is an engine manager
		if ( engineMgr != null )
			//	sync it
			engineMgr.sync( );

		// Always true. The mentor set manager is synced before the engines; the engine manager is
		// null until loadConfig.
		return true;
	}

	/**
	* Compute an appropriate goodness value for a best-bet, given the prediction
	* made, the confidence, and the average rating for the item.
	*/
	public double computePredictionGoodness( double confidence, double predicted, double average )
	{
		// Clamp into [lowest, highest] before truncating. Under the defaults, confidence 10
		// becomes 4 and -1 becomes 1, so the index stays inside the arrays as long as at least one
		// confidence level is configured.
		confidence = Math.min( ( float ) getValHighestConfidence( ), confidence );
		confidence = Math.max( ( float ) getValLowestConfidence( ), confidence );
		int index = ( int ) confidence - getValLowestConfidence( );

		// Index i of the cached arrays stands for confidence level i + lowest, so the clamp above
		// keeps the index in 0..levels-1. With the defaults (lowest 1, four levels, best-bets
		// coefficient 1, power 1, mult power 0.5), confidence 2.7 truncates to level 2, which is
		// index 1. That gives (predicted - average) * 1.414 + 2, so predicted 4 and average 3
		// score 3.414. cacheConfidence must have filled the arrays before this is called.
		return ( ( predicted - average ) * m_pBestBetsConfidenceMultPower[ index ] + m_pBestBetsConfidencePower[ index ] );
	}

	/**
	* Compute an appropriate goodness value for a best-bet, given the prediction
	* made, the confidence, and the average rating for the item.
	*/
	public double computePredictionGoodnessClickStream( double confidence, double predicted, double average )
	{
		// Unlike computePredictionGoodness, this clamps to [0, highest] rather than to the lowest
		// level. It uses none of the cached arrays and applies the square root of the confidence
		// and the best-bets coefficient directly.
		confidence = Math.max( 0, Math.min( ( float ) getValHighestConfidence( ), confidence ) );

		// With the defaults, confidence 4, predicted 4 and average 3 give 1 * sqrt(4) + 4 * 1.0 =
		// 6.
		return ( ( predicted - average ) * Math.sqrt( confidence ) + confidence * getValBestBetsCoefficient( ) );
	}

	//
	// Purge everything from the item cache that has not been used since ageLimit ms ago
	//
	public void purgeItemCache( long ageLimit )
	{
	 m_pItemCache.clearCache( ageLimit );
	}


	/**
	 * Get the rating set manager for this database.
	 *
	 */
	public PrefRatingSetManager getRatingSetMgr( )
	{
		return ( m_pRatingSetMgr );
	}

	/**
	 * Get the id for the ratings set with this name.
	 *
	 * @param name The name for the set you want the ID for.
	 * @return The ID for the set.
	 */
	public int getRatingSetID( String name )
	{
		// The name must match a configured set, since the result of getInfo is used directly.
		return ( m_pRatingSetMgr.getInfo( name ).getID( ) );
	}

	/**
	 * Get the mentor set manager for this database.
	 *
	 */
	public PrefMentorSetManager getMentorSetMgr( )
	{
		return ( m_pMentorSetMgr );
	}

	/**
	 * Get the id for the mentor set with this name.
	 *
	 * @param name The name for the set that you want the ID for.
	 * @return The ID for the set.
	 */
	public int getMentorSetID( String name )
	{
		return ( m_pMentorSetMgr.getInfo( name ).getID( ) );
	}

	/**
	 * Get the transaction set manager for this database.
	 *
	 */
	public PrefTransactionSetManager getTransactionSetMgr( )
	{
		return ( m_pTransactionSetMgr );
	}

	/**
	 * Get the id for the transaction set with this name.
	 *
	 * @param name The name for the set that you want the ID for.
	 * @return The ID for the set.
	 */
	public int getTransactionSetID( String name )
	{
		// The name must match a configured transaction set, since the result of getInfo is used
		// directly.
		return ( m_pTransactionSetMgr.getInfo( name ).getID( ) );
	}

	/**
	 * Get the types for the specified set name.
	 *
	 * @param name the name that you are looking for.
	 * @return The types of data stored in the specified set name.
	 */
	public PrefTransactionTypeSet getTransactionTypeSet( String name )
	{
		return ( m_pTransactionSetMgr.getInfo( name ).getTypeSet( ) );
	}

	/**
	 * Get the types for the specified set ID.
	 *
	 * @param id the ID that you are looking for.
	 * @return The types of data stored in the specified set.
	 */
	public PrefTransactionTypeSet getTransactionTypeSet( int id )
	{
		return ( m_pTransactionSetMgr.getInfo( id ).getTypeSet( ) );
	}

	/**
	 * Get the info for the specified set Name.
	 *
	 * @param name the name that you are looking for.
	 * @return The info for the specified set.
	 */
	public PrefTransactionSetInfo getTransactionSetInfo( String name )
	{
		return ( m_pTransactionSetMgr.getInfo( name ) );
	}

	/**
	 * Get the info for the specified set id.
	 *
	 * @param id the id you are looking for.
	 * @return The info for the specified set.
	 */
	public PrefTransactionSetInfo getTransactionSetInfo( int id )
	{
		return ( m_pTransactionSetMgr.getInfo( id ) );
	}

	/**
	* Get the user manager for this database.
	*
	*/
	public PrefUserDB getUserMgr( )
	{
		return ( m_pUserDB );
	}

	/**
	 * Initialize the database by creating the appropriate objects.
	 *
	 */
	public boolean dbinit( )
	{
		//	Create the item cache.
		m_pItemCache = new PrefItemCache( this );

		//	Create the user database associated with this world.
		m_pUserDB = new PrefUserDB( this );

		//	Create the item database associated with this world.
		m_pItemDB = new PrefItemDB( this );

		//	Create the configuration database associated with this world.
		m_pConfig = new PrefConfig( true );

		//	Create the rating set manager.
		m_pRatingSetMgr = new PrefRatingSetManager( );

		//	Create the transaction set manager.
		m_pTransactionSetMgr = new PrefTransactionSetManager( );

		//	Create the mentor set manager.
		m_pMentorSetMgr = new PrefMentorSetManager( );

		//	Create the custom user mapping object.
		m_pCustomUserID = new PrefCustomUserID( this );

		//	Create the custom item mapping object.
		m_pCustomItemID = new PrefCustomItemID( this );

		// Always true. This only creates objects; configuration values arrive later through
		// loadConfig.
		return ( true );
	}

	/**
	 * Release the items that were used by this database (parallels an init function).
	 *
	 * @return  Success or failure
	 */
	public boolean term( )
	{
		//	If there is a data source object...
		if ( m_pDS != null )
			//	...have the data source clean up.
			m_pDS.term( );

		// Always true. Only the data source is shut down here; the objects dbinit created stay in
		// place until dbinit replaces them.
		return ( true );
	}

	/**
	 * Cache the predicted ratings p^coef constant for the predict
	 * value genre option.
	 */
	public void cacheConfidence( )
	{
		// The arrays are built only once. Later changes to the confidence level count, lowest
		// level or best/worst-bets parameters have no effect here unless these arrays are null
		// again, and dbinit does not reset them.
		if ( m_pBestBetsConfidencePower == null )
		{
			// allocate the array for confidence boost
			int sz = getValNumberConfidenceLevels( );

			// All four arrays have one slot per confidence level. The level count must be at least
			// 1 for computePredictionGoodness to have a slot to read.
			m_pBestBetsConfidencePower = new double[ sz ];
			m_pWorstBetsConfidencePower = new double[ sz ];
			m_pBestBetsConfidenceMultPower = new double[ sz ];
			m_pWorstBetsConfidenceMultPower = new double[ sz ];

			int baseValue = getValLowestConfidence( );

			// This base is used only by the multiplicative arrays: a lowest confidence of zero or
			// below is raised to 1 so the power is always taken of a positive number. The additive
			// arrays below still use the real lowest level, so with lowest 0 the two kinds of
			// array are one level apart. For example, slot 0 gives additive 0 but multiplicative 1
			// to the power of the mult power.
			if ( baseValue <= 0 )
				baseValue = 1;

			// fill the array so we don't have to compute this at runtime
			for ( int i = 0; i < sz; i++ )
			{
				// this value is zero if i + getValLowestConfidence( ) is not positive
				if ( i + getValLowestConfidence( ) > 0 )
				{
					// The configured power of level i + lowest, scaled by the coefficient. The
					// defaults give best-bets values 1, 2, 3, 4 for levels 1 to 4. The worst-bets
					// coefficient defaults to 0, so the worst-bets values are all 0.
					m_pBestBetsConfidencePower[ i ] = getValBestBetsCoefficient( ) * Math.pow( ( double ) ( i + getValLowestConfidence( ) ), getValBestBetsPower( ) );
					m_pWorstBetsConfidencePower[ i ] = getValWorstBetsCoefficient( ) * Math.pow( ( double ) ( i + getValLowestConfidence( ) ), getValWorstBetsPower( ) );
				}
				else
				{
					// A non-positive level maps to 0, because Math.pow of zero with a negative
					// exponent is infinite and of a negative base with a fractional exponent is
					// NaN.
					m_pBestBetsConfidencePower[ i ] = 0;
					m_pWorstBetsConfidencePower[ i ] = 0;
				}
				// With the default mult power 0.5 (a square root), the best-bets multiplicative
				// array holds 1, 1.414, 1.732, 2 for slots 0 to 3.
				m_pBestBetsConfidenceMultPower[ i ] = Math.pow( ( double ) ( i + baseValue ), getValBestBetsMultPower( ) );
				m_pWorstBetsConfidenceMultPower[ i ] = Math.pow( ( double ) ( i + baseValue ), getValWorstBetsMultPower( ) );
			}
		}
	}

	/**
	 * Initialize all of the genre information in this world.
	 *
	 */
	public void initGenre( )
	{
		//	If we haven't created the genre set object.
		if ( m_pGenreSet == null )
		{
			//	Create the genre set
			m_pGenreSet = new PrefGenreSet( this );

			//	Create the genre info maps
			m_pGenreNameMap = new HashMap( );
			// The set and both maps are created before loadGenreTable runs. Once m_pGenreSet is
			// set, later calls never reload, whatever loadGenreTable returned. initGenre takes no
			// lock itself; the genre getters call it while holding m_mutex.
			m_pGenreIDMap = new IntObjectTable( );

			//	Load the genres for this
			loadGenreTable( );
		}
	}

	/**
	 * Get all of the rater IDs that we have (rows in the user database table).
	 *
	 * @param out Place to put in all of the user IDs.
	 * @return  True if no problem, otherwise false (e.g., a communications problem)
	 */
	public abstract boolean getAllRaterIDs( IntList out );

	/**
	 * Configure the World using the loaded configuration.
	 */
	public boolean dbconfigure( )
	{
		//	Get the maximum user cache size.
		Integer n = getIntConfigValue( "db.tune.user_cache" );

		//	If we found the value.
		if ( n != null )
			//	Use this value to set the max user cache.
			m_pUserDB.setMaxUserCacheSize( n.intValue( ) );

		//	Get the maximum item cache size.
		n = getIntConfigValue( "db.tune.item_cache" );

		//	If we found the value.
		if ( n != null )
			//	Use this value to set the max item cache size.
			setMaxItemCacheSize( n.intValue( ) );

		//	Get the age for removing things from the user cache.
		Long l = getLongConfigValue( "db.tune.user_cache_age_time" );

		//	If we found the value.
		if ( l != null )
			//	Set the age of cached regular users.
			m_pUserDB.setUserCacheAgeTime( l.longValue( ) );

		//	Get the temp user cache size.
		n = getIntConfigValue( "db.tune.temp_user_cache" );

		//	If we found the value.
		if ( n != null )
			//	Use this value to set the max user cache.
			m_pUserDB.setMaxTempUserCacheSize( n.intValue( ) );
		else
			//	Use the default temp user cache size.
			m_pUserDB.setMaxTempUserCacheSize( 3600 );

		//	Get the age for temp users to live in the cache.
		l = getLongConfigValue( "db.tune.temp_user_cache_age_time" );

		//	If we found the value.
		if ( l != null )
			//	Set the age of cached temp users.
			m_pUserDB.setTempUserCacheAgeTime( l.longValue( ) );

		//	Get the age time for removing things from the item cache.
		l = getLongConfigValue( "db.tune.item_cache_age_time" );

		//	If we found the value.
		if ( l != null )
			//	Use this value to set max age in the item cache.
			setItemCacheAgeTime( l.longValue( ) );

		//	Get the error log file name.
		String str;
		// A relative log path is placed under "pref.home", with a separator added when missing. An
		// empty or absolute path is kept as is. With "/" as separator, home "/opt/lm" and log
		// "logs/err.txt" give "/opt/lm/logs/err.txt".
		str = getStringConfigValue( "pref.errorlog" );

		//	If we found the value.
		if ( str != null )
		{
			m_strLogFile = str;

			//	If there is no logfile, or the path is absolute...
			if ( m_strLogFile.equals( "" ) || m_strLogFile.startsWith( File.separator ) )
				//	We'll allow this as a special case, so continue.
				;
			else
			{
				//	Get the home directory.
				String strHomeDir = getStringConfigValue( "pref.home" );

				//	If there is a home directory
				if ( strHomeDir != null )
				{
					//	If the home directory is empty or already has a trailing slash
					if ( strHomeDir.equals( "" ) || strHomeDir.endsWith( File.separator ) )
						//	There is no special case here.
						;
					else
						//	Add the trailing slash to the home directory.
						strHomeDir += File.separator;

					//	Prepend the home directory to the log file.
					m_strLogFile = strHomeDir + m_strLogFile;
				}
			}

			// The size limit is read only when "pref.errorlog" is set. Otherwise the constructor's
			// value of 10000 stays.
			Integer lMaxLogSizeVal = getIntConfigValue( "pref.errorlog.maxsize" );

			if ( lMaxLogSizeVal != null )
				m_lMaxLogFileSize = lMaxLogSizeVal.intValue( );
		}

		/*
		 * Get various parameters for predictions...
		 */
		n = getIntConfigValue( "db.applic.param.UnknownRecommendation" );

		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_lValUnknownRecommendation = ( n.intValue( ) );
		else
			//	Set to the default.
			m_lValUnknownRecommendation = ( -2 );

		// Each prediction value from here on is assigned on every call, either from configuration
		// or from its default. The cache settings above keep their previous value when their key
		// is absent.
		n = getIntConfigValue( "db.applic.param.LMError" );

		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_lValLMError = ( n.intValue( ) );
		else
			//	Set to the default.
			m_lValLMError = ( -1000 );

		// The lowest confidence may be configured as zero or negative; cacheConfidence handles
		// non-positive levels.
		n = getIntConfigValue( "db.applic.param.LowestConfidence" );

		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_valLowestConfidence = ( n.intValue( ) );
		else
			//	Set to the default.
			m_valLowestConfidence = ( LOWEST_CONFIDENCE );

		// The most similar value is derived as least + count - 1, so with the defaults it is 1 + 4
		// - 1 = 4.
		n = getIntConfigValue( "db.applic.param.LeastSimilar" );

		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_lLeastSimilar = ( n.intValue( ) );
		else
			//	Set to the default.
			m_lLeastSimilar = ( DEF_LEAST_SIMILAR );

		n = getIntConfigValue( "db.applic.param.NumberSimilarityLevels" );

		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_lNumberSimilarityLevels = ( n.intValue( ) );
		else
			//	Set to the default.
			m_lNumberSimilarityLevels = ( DEF_NUM_SIMILARITY_VALS );

		// The level count sizes the confidence arrays, which cacheConfidence builds only once.
		// With the defaults the levels run from 1 to 4.
		n = getIntConfigValue( "db.applic.param.NumberConfidenceLevels" );

		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_valNumberConfidenceLevels = ( n.intValue( ) );
		else
			//	Set to the default.
			m_valNumberConfidenceLevels = ( NUM_CONF_LVLS );

		//	Number of shared items required for full confidence.
		n = getIntConfigValue( "db.applic.param.RequiredSharedItems" );

		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_valRequiredSharedItems = ( n.intValue( ) );
		else
			//	Set to the default.
			m_valRequiredSharedItems = ( REQUIRED_SHARED_ITEMS );

		/*
		 * Parameters for best bets.
		 */
		Double l2 = getDoubleConfigValue( "db.applic.param.BestBets.Coefficient" );

		//	If we found the value.
		if ( l2 != null )
			//	Set the value.
			m_valBBCoef = ( l2.doubleValue( ) );
		else
			//	Set to the default.
			m_valBBCoef = ( DEF_BB_COEF );

		// Best-bets power and mult power are both exponents applied to the confidence level in
		// cacheConfidence.
		l2 = getDoubleConfigValue( "db.applic.param.BestBets.Power" );

		//	If we found the value.
		if ( l2 != null )
			//	Set the value.
			m_valBBPower = ( l2.doubleValue( ) );
		else
			//	Set to the default.
			m_valBBPower = ( DEF_BB_POWER );

		l2 = getDoubleConfigValue( "db.applic.param.BestBets.MultPower" );

		//	If we found the value.
		if ( l2 != null )
			//	Set the value.
			m_valBBMultPower = ( l2.doubleValue( ) );
		else
			//	Set to the default.
			m_valBBMultPower = ( DEF_BB_MULT_POWER );

		/*
		 * Parameters for worst bets.
		 */
		l2 = getDoubleConfigValue( "db.applic.param.WorstBets.Coefficient" );

		//	If we found the value.
		if ( l2 != null )
			//	Set the value.
			m_valWBCoef = ( l2.doubleValue( ) );
		else
			//	Set to the default.
			m_valWBCoef = ( DEF_WB_COEF );

		// The worst-bets values feed only the worst-bets arrays in cacheConfidence.
		l2 = getDoubleConfigValue( "db.applic.param.WorstBets.Power" );

		//	If we found the value.
		if ( l2 != null )
			//	Set the value.
			m_valWBPower = ( l2.doubleValue( ) );
		else
			//	Set to the default.
			m_valWBPower = ( DEF_WB_POWER );

		l2 = getDoubleConfigValue( "db.applic.param.WorstBets.MultPower" );

		//	If we found the value.
		if ( l2 != null )
			//	Set the value.
			m_valWBMultPower = ( l2.doubleValue( ) );
		else
			//	Set to the default.
			m_valWBMultPower = ( DEF_WB_MULT_POWER );

		/*
		 * Size of the items to rate buffer.
		 */
		n = getIntConfigValue( "db.tune.itemstorate.buffersize" );
		//	If we found the value.
		if ( n != null )
			//	Set the value.
			m_itemsToRateBuffersize = ( n.intValue( ) );
		else
			//	Set to the default.
			m_itemsToRateBuffersize = ( DEF_ITEMS_TO_RATE_BUFFERSIZE );

		//	Done, since things succeeded
		return ( true );
	}

	/**
	 * Get a user from the user cache.
	 *
	 * @param userID The ID of the user to look for.
	 * @param create true if we want to create a new user in the cache.
	 * @return The desired user.
	 */
	public PrefUser getPrefUser( int userID, boolean create )
	{
		return ( m_pUserDB.getUser( userID, create ) );
	}

	/**
	* Get the item cache object.
	*
	* @return  The item cache object.
	*/
	public PrefItemCache getItemCache( )
	{
		return ( m_pItemCache );
	}

	/**
	 * Get all of the raters that we have for an item.
	 *
	 * @param itemID Item id of the item we want to search the ratings for.
	 * @param out Place to put in all of the rater IDs for the requested item.
	 * @param numRatings The number of this item it will take for one of these items to be added to the list.
	 * @return  True if no problem, otherwise false (e.g., a communications problem)
	 */
	public abstract boolean getRatersForItemID( int itemID, IntList out, int numRatings, int setID );

	public boolean getRatersForItemID( int itemID, IntList out, int numRatings )
	{
		// Starts at entry index 0.
		return ( getRatersForItemID( itemID, out, numRatings, 0 ) );
	}

	/**
	 * Create a new user by the specified name, if there is no user in the DB or the cache.
	 *
	 * @param userName  The name of the user, if none, then random
	 * @return  The new user's descriptor.
	 */
	public PrefUser createUser( String userName )
	{
		//	No name chosen yet.
		String name = "";

		//	Create a new, dirty user object.
		PrefUser user = new PrefUser( this );

		if ( user == null )
			return ( null );

		//	Lock down object creation.
		synchronized ( getCreateMutex( ) )
		{
			//	If no name was given, generate a random one.
			if ( userName == null || userName.equals( "" ) )
			{
				//	Limit loop
				int max = 100;

				//	Try the next available ID in the database.
				int userCID = getMaxUserID( ) + 1;

				//	Till we select a unique random name...
				while ( name.equals( "" ) )
				{
					//	Don't go into too long a loop.
					if ( max-- == 0 )
						break;

					//	Create a random name for the user.
					String randString = PrefUtil.createRandomString( 15 );

					//	Store the full random name.
					name = randString + Integer.toString( userCID );

					//	This possible causes an invalid state, since we are looking
					//	up the user in one part of the database, and then we will
					//	change the user data in another part of the database.

					//	If there is already a user by this name...
					if ( getUserByNameOrID( name, 0, user ) )
						//	..try this name again.
						name = "";

					//	Try the next possible ID for this new user.
					userCID++;
				}
			}
			else
			{
				//	If this user already exists...
				if ( getUserByNameOrID( userName, 0, user ) )
				{
					//	Leave.
					user = null;
				}
				else
					//	Use the requested name.
					name = userName;
			}

			//	If we hit an error, or are unable to create the new user object...
			if ( user == null )
				//	Terminate in error.
				return ( null );

			// The name is either the caller's, accepted only when no user by that name exists, or
			// a 15-character random string followed by a candidate ID. Candidate IDs count up from
			// getMaxUserID() + 1, with at most 100 tries. Each lookup fills the same user object
			// that is inserted here.
			user.setName( name );

			// Insertion stays inside the create mutex, so no other creator on this instance can
			// take the chosen name between the lookup and the insert.
			if ( !insertUser( user ) )
				//	Insertion failed.
				user = null;
		}
		// Null when the requested name is already taken or the insert fails.
		return ( user );  //	User object.
	}

	/**
	 * Create a temporary user in the cache.
	 *
	 * @param name The name to assign to the user.
	 * @return The temp user that has been created.
	 */
	public PrefUser createTempUser( String name )
	{
		// The name is set only when a loaded user comes back, so the result may be null or
		// unnamed.
		PrefUser user = m_pUserDB.createTempUser( );

		//	If we got a valid user back.
		if ( user != null && user.isLoaded( ) )
			//	Set the name of this user.
			user.setName( name );

		return user;
	}

	/**
	 * Create a new item.
	 */
	public PrefItem createItem( String itemName )
	{
		// A null title is treated the same as an empty one, which means a random title when the
		// item table has a title field.
		if ( itemName == null )
			itemName = "";

		//	The item ID for the item to create
		int itemID;

		//  Created failed by default.
		boolean status = ( false );

		String str;

		//	Create a new item object.
		PrefItem item = new PrefItem( this );

		//  If item world, then the item has a name
		boolean hasItems = getFieldDescriptor( "item_data", "title", new PrefFieldDescriptor( ) );

		//  lock down object creation of users and items
		synchronized ( getCreateMutex( ) )
		{
			//  if a name was given, make sure no item already has it
			if ( hasItems && !itemName.equals( "" ) )
			{
				// A requested title that already exists makes creation return null. hasItems is
				// true only when item_data has a "title" field; without that field any given title
				// is dropped and the item is inserted untitled.
				if ( getItemByNameOrID( itemName, 0, item ) )
					return ( null );
			}
			else if ( hasItems && itemName.equals( "" ) )
			{
				//  generate a random title

				//  limit loop
				int max = 100;
				// Random titles follow the user scheme: 15 random characters plus a candidate ID
				// counting up from getMaxItemID() + 1, with at most 100 tries.
				String name = "";

				//  try the next available ID in the database
				itemID = getMaxItemID( ) + 1;

				//  till we select a unique random name
				while ( name.equals( "" ) )
				{

					if ( max-- == 0 )
						break;

					//  create a random name for this item
					str = PrefUtil.createRandomString( 15 );

					//  store the full random name
					name = str + Integer.toString( itemID );

					//  if there is already an item by this name
					if ( getItemByNameOrID( name, 0, item ) )
						name = "";

					//  try the next possible ID for this new item
					itemID++;
				}

				// The generated title replaces the empty request and is what insertItem stores.
				itemName = name;
			}
			else
			{
				//  otherwise, ignore title...
				itemName = "";
			}

			//  update the item database
			status = insertItem( item, itemName );
			// On success the caller gets the cached item looked up by item.getID() after
			// insertion, not necessarily the local object.
			if ( !status )
				return ( null );
			else
				return ( ( PrefItem ) getItemCache( ).find( item.getID( ), false ) );
		}
	}


	/**
	 * Look for LPS users by ID and type
	 *
	 * @param id the ID to look for.
	 * @param type the type of user.
	 * @param customUser the value to use if the user isn't found.
	 * @return The LM ID for the user, or null if there is no custom ID manager.
	 */
	public Integer getLPSUserID( String id, char type, boolean customUser )
	{
		// Null only when there is no user mapping object. Otherwise whatever getID returns is
		// wrapped, including its not-found value.
		Integer lmID = null;

		//	If we have the custom ID field manager
		if ( m_pCustomUserID != null )
			//	Search for the user ID.
			lmID = new Integer( m_pCustomUserID.getID( id, type, customUser ) );

		return ( lmID );
	}

	/**
	 * Look for LPS users by ID and type as a temp username in the cache.
	 *
	 * @param id the ID to look for.
	 * @param type the type of user.
	 * @param customUser the value to use if the user isn't found.
	 * @return The LM ID for the user, or null if there is no custom ID manager.
	 */
	public Integer getTempLPSUserID( String id, char type, boolean customUser )
	{
		// Null only when there is no user mapping object; otherwise the temporary ID from
		// getTempID is wrapped.
		Integer lmID = null;

		//	If we have the custom ID field manager
		if ( m_pCustomUserID != null )
			//	Search for the user ID.
			lmID = new Integer( m_pCustomUserID.getTempID( id, type, customUser ) );

		return ( lmID );
	}


	/**
	 * Convert the LM identifier for this user to a LPS user ID using the ID type specified.
	 *
	 * @param lmID The LM ID for the user.
	 * @param type the type of user id to convert to.
	 * @return The custom ID for the user in string form, or null if the conversioan failed.
	 */
	public String getCustomUserID( int lmID, char type )
	{
		//	If we have a custom accessor
		if ( m_pCustomUserID != null )
			//	Try to get the custom user id.
			return ( m_pCustomUserID.getCustomID( lmID, type ) );

		// Returned only when there is no user mapping object.
		return ( null );
	}


	/**
	 * Look for LPS items by ID and type
	 *
	 * @param id the id to look for
	 * @param type the id type that the id is in.
	 * @param customItem the value to use if item isn't found
	 * @return   the LM ID for the item, or null if there is no custom ID manager.
	 */
	public Integer getLPSItemID( String id, char type, boolean customItem )
	{
		// Null only when there is no item mapping object.
		Integer lmID = null;

		//	If we have the custom ID field manager
		if ( m_pCustomItemID != null )
			//	Search for the item ID.
			lmID = new Integer( m_pCustomItemID.getID( id, type, customItem ) );

		return lmID;
	}


	/**
	 * Convert the LM identifier for this item to a LPS item ID using the ID type specified.
	 *
	 * @param lmID The LM ID for the item.
	 * @param type the type of item id to convert to.
	 * @return The custom ID for the item in string form, or null if the conversioan failed.
	 */
	public String getCustomItemID( int lmID, char type )
	{
		//	If we have a custom accessor
		if ( m_pCustomItemID != null )
			//	Try to get the custom item id.
			return ( m_pCustomItemID.getCustomID( lmID, type ) );

		// Returned only when there is no item mapping object.
		return ( null );
	}


	/**
	 * Map the passed public zone ID or numerical LM ID to a numerical LM User ID.
	 *
	 * @param uStr  The string for the user ID of the user mapped to a numerical LM user ID.
	 * @return  The output field does not require a specific form.
	 */
	public abstract int mapPZNToLMUser( String uStr );

	/**
	 * Map the passed item ID or numerical LM ID to a numerical LM Item ID.
	 *
	 * @param iStr  The string for the item ID to be used in the mapping.
	 * @param engineListID  The engine list ID.
	 * @return  The newly mapped item ID. The output field does not require a specific form.
	 */
	public abstract int mapPZNToLMItem( String iStr, String engineListID );

	/**
	 * Return a iterator of all the item names in this database.
	 * @return  The item name set iterator.
	 */
	public abstract Iterator getAllItemNames( );

	/**
	 * Get some set of items to rate for the given rater.
	 *
	 * @param minVisitID  Only visits with at least this ID are returned.
	 * @return  Collection of item desctiptors or a null collection
	 */
	public abstract ArrayList getItemIDsToRate( int minVisitID );

	/**
	 * Get the smallest valid stored item CID in the database.
	 * @return  Item ID.
	 */
	public abstract int getMinStoredItemID( );

	/**
	 * Get the largest valid stored item CID in the database.
	 * @return  Item ID.
	 */
	public abstract int getMaxStoredItemID( );

	/**
	 * Get the smallest valid stored user CID in the database.
	 * @return  User ID.
	 */
	public abstract int getMinStoredUserID( );

	/**
	 * Get the largest valid stored user CID in the database.
	 * @return  User ID.
	 */
	public abstract int getMaxStoredUserID( );

	/**
	 * Get the total number of item IDs that we are aware of in this LM.
	 * @return The total number of valid item IDs in this LM.
	 */
	public abstract int getNumStoredItemIDs( );

	/**
	 * Get the number of user IDs that we are aware of in this LM.
	 * @return  The total number of valid user IDs in the LM.
	 */
	public abstract int getNumStoredUserIDs( );

	/**
	 * Find the user with the given name.
	 *
	 * @param name Name of the user that we are searching for in the db.
	 * @return  The user object corresponding to the passed name.
	 */
	public PrefUser getUserByName( String name )
	{
		return ( PrefUser.findUser( this, name ) );
	}

	/**
	 * Find the user with the given CID.
	 *
	 * @param cID  User CID to look for
	 * @return  The user object corresponding to the passed UID.
	 */
	public PrefUser getUserByID( int cID )
	{
		return ( PrefUser.findUser( this, cID ) );
	}

	/**
	 * Fill in the user object given either a string user name, that is to be matched, or a string numeric user ID.
	 *
	 * @param userEntry User name/handle we are searching on.
	 * @param userID  ID of the user, used when userEntry is empty.
	 * @param user Filled in user object based upon this persons LM info
	 * @return  true if a user is found
	 */
	public abstract boolean getUserByNameOrID( String userEntry, int userID, PrefUser user );

	/**
	 * Load the custom user id mapping stuff.
	 *
	 * @param lmID user internal id.
	 * @param user user entry with custom user ids stored on the field creator object.
	 * @return if successful.
	 */
	public abstract boolean loadCustomUserID( int lmID, PrefRow user );

	/**
	 * Load the custom user id mapping stuff.
	 *
	 * @param user user entry with custom user id.
	 * @return LM ID from custom user id.
	 */
	public abstract Integer loadUserIDFromCustomID( PrefRow user );

	/**
	 * Add a custom user ID mappings to the user.
	 *
	 * @param mappings  The custom user ID mappings to insert.
	 * @param user  The user row.
	 * @param errorCode  Error code for the specific error that happened.
	 * @return true if successful.
	 */
	public abstract boolean insertCustomUser( ArrayList mappings, PrefRow user, PrefField errorCode );

	public abstract boolean insertUser( PrefUser user );

	/**
	 * Update the given user's info in the user database, updating the given user object with any DB-generated info.
	 *
	 * @param user  User object with updated info
	 *
	 * @return  Success or failure
	 */
	public abstract boolean updateUser( PrefUser user );

	/**
	 * Adds a row for an item to the database.
	 *
	 * @param item   The item to insert.
	 * @param title  The title for this item.
	 *
	 * @return  Success or failure
	 */
	public abstract boolean insertItem( PrefItem item, String title );

	/**
	 * Update the given item's info in the item database, updating the given item object with any DB-generated info.
	 *
	 * @param item  Item object with updated info
	 *
	 * @return  Success or failure
	 */
	public abstract boolean updateItem( PrefItem item );

	/**
	 * Find the item with the given name.
	 *
	 * @param name Name of the item that we are searching for in the db.
	 * @return  The item object corresponding to the passed name.
	 */
	public PrefItem getItemByName( String name )
	{
		return ( PrefItem.findItem( this, name ) );
	}

	/**
	 * Find the item with the given CID.
	 *
	 * @param cID  Item CID to look for
	 * @return  The item object corresponding to the passed CID ID.
	 */
	public PrefItem getItemByID( int cID )
	{
		return ( PrefItem.findItem( this, cID ) );
	}

	/**
	 * Finds an item in the item DB by name/title or CID. Only changes the item
	 * object if the specific item is found
	 *
	 * @param name Item name/title we are searching on.
	 * @param itemID  ID of the item, used when name is empty.
	 * @param item Filled in item descriptor, if found.
	 *
	 * @return True if the item is found, false otherwise.
	 */
	public abstract boolean getItemByNameOrID( String name, int itemID, PrefItem item );

	/**
	 * Load the custom item id mapping stuff.
	 *
	 * @param lmID The lm id to load an entry for
	 * @param row The row to store the custom item ids in.
	 *
	 * @return Success or failure.
	 */
	public abstract boolean loadCustomItemID( int lmID, PrefRow row );

	/**
	 * Load the custom item id mapping stuff.
	 *
	 * @param row Row to use to query the database
	 *
	 * @return LM ID
	 */
	public abstract Integer loadItemIDFromCustomID( PrefRow row );

	/**
	 * Add a custom item ID mappings to the item.
	 *
	 * @param mappings  The custom item ID mappings to insert.
	 * @param row  The item row.
	 * @param errorCode  Error code for the specific error that happened.
	 *
	 * @return true If the operation succeeds.
	 */
	public abstract boolean insertCustomItem( ArrayList mappings, PrefRow row, PrefField errorCode );

	/*
	 * Return the timestamp for the given user.
	 */
	public abstract Long getUserDBTimeStamp( int id );

	/*
	 * Return the timestamp for the given item.
	 */
	public abstract Long getItemDBTimeStamp( int id );

	// generic getField and setField to work even if caller does not know the table...

	/**
	*
	* Retrieve a desired raw field from the item table in the DB.
	*
	* @param idVal The ID to search for.
	* @param sField Name of the field we want to get.
	* @param field PrefField to write the data to.
	*
	* @return  True or false, depending upon if there was such an item in the database.
	*/
	public abstract boolean getItemDBField( int idVal, String sField, PrefField field );

	/**
	*
	* Store the given raw field to the item table in the DB.
	*
	* @param idVal The ID to search for.
	* @param sField Name of the field we want to set.
	* @param field The PrefField that stores the data that we will be setting in the table.
	*
	* @return  True or false, depending upon if there was such an item in the database.
	*/
	public abstract boolean setItemDBField( int idVal, String sField, PrefField field );

	/**
	 *
	 * Retrieve a desired raw field from the user table in the DB.
	 *
	 * @param idVal The ID to search for.
	 * @param sField Name of the field we want to get.
	 * @param field PrefField to write the data to.
	 *
	 * @return  True or false, depending upon if there was such a user in the database.
	 */
	public abstract boolean getUserDBField( int idVal, String sField, PrefField field );

	/**
	 *
	 * Store the given raw field to the user table in the DB.
	 *
	 * @param idVal The ID to search for.
	 * @param sField Name of the field we want to set.
	 * @param field The PrefField that stores the data that we will be setting in the table.
	 *
	 * @return  True or false, depending upon if there was such a user in the database.
	 */
	public abstract boolean setUserDBField( int idVal, String sField, PrefField field );


	/**
	 * @param sTable   String for the name of the table.
	 * @param sKey     String for the name of the field in the table.
	 * @param sCond    String for the conditions field in the SQL statement.
	 *
	 * @return  The maximum int in the sKey field of sTable.
	 */
	public abstract Integer getMaxFieldInt( String sTable, String sKey, String sCond );

	public Integer getMaxFieldInt( String sTable, String sKey )
	{
		return ( getMaxFieldInt( sTable, sKey, "" ) );
	}

	/**
	 * @param sTable   String for the name of the table.
	 * @param sKey     String for the name of the field in the table.
	 * @param sCond    String for the conditions field in the SQL statement.
	 *
	 * @return  The minimum int in the sKey field of sTable.
	 */
	public abstract Integer getMinFieldInt( String sTable, String sKey, String sCond );

	public Integer getMinFieldInt( String sTable, String sKey )
	{
		return ( getMinFieldInt( sTable, sKey, "" ) );
	}

	/**
	 * get, set the user zero CID, for user dbs which can have such, -1 if not...
	 */
	public int getUserZeroId( )
	{
		return ( m_lUserZeroId );
	}

	public void setUserZeroId( int id )
	{
		// -1 marks a database without a user zero.
		m_lUserZeroId = id;
	}
}
