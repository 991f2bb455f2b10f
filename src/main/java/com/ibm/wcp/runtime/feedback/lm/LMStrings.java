/*
 * Supplies the program's user-facing message text as a table of key/text pairs that is read
 * through the standard ResourceBundle lookup. Callers pass one of the public key fields to
 * getText. On first use, getText loads the bundle for the default locale, then fetches the text
 * stored under that key. The loaded bundle gets its pairs from getContents, which builds them once
 * and caches them in a static array. Failures in either step are printed to standard output, so
 * callers get either the stored text, with any {0}-style placeholders left unfilled, or null.
 */
package com.ibm.wcp.runtime.feedback.lm;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * As a ListResourceBundle, this class answers each key lookup from the array that getContents
 * returns. Because getText passes this class's fully qualified name to getBundle, the lookup finds
 * this class. For a matching locale, a class with the same name plus a locale suffix would be
 * tried first, and this one serves as the fallback.
 */
public class LMStrings extends ListResourceBundle
{
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Each key field holds the short code that getContents pairs with English text and that
	 * getText looks up. The codes run from "s2" to "s156", and each is used exactly once. The
	 * table reads these fields only when it is first built, so reassigning a field afterwards
	 * makes getText look up the new code rather than the stored one. A new message needs a new
	 * field with an unused code and a matching row in getContents.
	 */
	public static String IDS_LMMAIN_ERROR_LOADING_DRIVER = "s2";
	public static String IDS_LMMAIN_ERROR_GETTING_CONNECTION = "s3";
	/**
	 * The missing-value texts in this group name the command-line flag whose argument was absent.
	 * For example, IDS_LMMAIN_MISSING_BATCHSIZE maps to "s8", which yields "Missing batchsize
	 * after -b".
	 */
	public static String IDS_LMMAIN_MISSING_CONF_FILE_NAME = "s4";
	public static String IDS_LMMAIN_MISSING_DATA_FILE_NAME = "s5";
	public static String IDS_LMMAIN_MISSING_CONTROL_FILE_NAME = "s6";
	public static String IDS_LMMAIN_MISSING_TXSET_NAME = "s7";
	public static String IDS_LMMAIN_MISSING_BATCHSIZE = "s8";
	public static String IDS_LMMAIN_MISSING_PORT_NUMBER = "s9";
	public static String IDS_LMMAIN_MISSING_HOST_NAME = "s10";
	public static String IDS_LMMAIN_MISSING_LOCK_FILE_NAME = "s11";
	public static String IDS_LMMAIN_MISSING_NUM_THREADS = "s12";
	public static String IDS_LMMAIN_MISSING_COUNT = "s13";
	public static String IDS_LMMAIN_MISSING_CONFIG_PREFIX = "s14";
	public static String IDS_LMMAIN_MISSING_LICENSE_FILE = "s15";
	public static String IDS_LMMAIN_MISSING_HANDLER_ID = "s16";
	public static String IDS_LMMAIN_MISSING_SCRIPT_FILE_NAME = "s17";
	public static String IDS_LMMAIN_MISSING_ADDSTR_STRING = "s18";
	public static String IDS_LMMAIN_MISSING_FILTER_NAME = "s19";
	public static String IDS_LMMAIN_MISSING_LOAD_FILE_NAME = "s20";
	public static String IDS_LMMAIN_MISSING_DELIMITER = "s21";
	public static String IDS_LMMAIN_MISSING_UID_FILE_NAME = "s22";
	public static String IDS_LMMAIN_MISSING_TESTXACTION_FILE_NAME = "s23";
	public static String IDS_LMMAIN_MISSING_SEARCHCOUNT_FILE_NAME = "s24";
	public static String IDS_LMMAIN_MISSING_PARAMS = "s25";
	public static String IDS_LMMAIN_MISSING_COMMAND_NAME = "s26";
	public static String IDS_LMMAIN_UNKNOWN_OPTION = "s27";
	/**
	 * The PRINTUSAGE keys, here and further down, hold multi-line help text with embedded "\n" and
	 * "\t". getText returns them exactly as stored, ready to print.
	 */
	public static String IDS_SIFTER_PRINTUSAGE = "s28";
	public static String IDS_SIFTER_DONE = "s29";
	public static String IDS_TRXTYPESET_INFO_LOAD_FAILED = "s30";
	public static String IDS_TRXTYPESET_ACTIVITY_NOT_FOUND = "s31";
	public static String IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER = "s32";
	public static String IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER_RATING = "s33";
	public static String IDS_ENGINEMANAGER_NO_TYPE_SPECIFIED = "s34";
	public static String IDS_TXFILTERMANAGER_CREATE_FILTER_FAILED = "s35";
	public static String IDS_DATATRANSLATORMANAGER_CREATE_FAILED = "s36";
	public static String IDS_RATING_USE_PREFUSER_TO_ADD = "s37";
	public static String IDS_RATING_USE_PREFUSER_TO_REMOVE = "s38";
	public static String IDS_MENTORSETMANAGER_NO_MENTOR_GROUP = "s39";
	public static String IDS_DB_INIT_NORECOMMENDENGINE = "s40";
	public static String IDS_DB_INIT_INVALID_ITEM_MAP = "s41";
	public static String IDS_DB_INIT_INVALID_USER_MAP = "s42";
	public static String IDS_FILTEREDTRXLISTITERATOR_BAD_GT_FILTER = "s43";
	public static String IDS_FILTEREDTRXLISTITERATOR_BAD_GT_COUNT = "s44";
	public static String IDS_QUERYPREDICTIONLISTITERATOR_BAD_QP_FILTER = "s45";
	public static String IDS_QUERYPREDICTIONLISTITERATOR_BAD_QP_COUNT = "s46";
	public static String IDS_DBSQLITEM_INSERT_FAILED = "s47";
	public static String IDS_DBSQLMENTOR_INVALID_MENTOR_SET = "s48";
	public static String IDS_DBSQLRATING_INVALID_RATING_SET = "s49";
	public static String IDS_DBSQLUSER_INSERT_FAILED = "s50";
	public static String IDS_ALLRATINGSITERATOR_INVALID_RATING_SET = "s51";
	public static String IDS_DBSQLTRANSACTION_INVALID_TX_SET = "s52";
	public static String IDS_DBSQL_CONFIGURE_NO_DRIVER = "s53";
	public static String IDS_DBSQL_CONFIGURE_NO_CONFIG = "s54";
	public static String IDS_DBSQL_CONFIGURE_DRIVER_FAILED = "s55";
	public static String IDS_DBSQL_CONNECTION_NO = "s56";
	public static String IDS_DBSQL_CONNECTION_YES = "s57";
	public static String IDS_DBSQL_RECONNECT = "s58";
	public static String IDS_DBSQL_RECONNECT_YES = "s59";
	public static String IDS_DBSQL_RECONNECT_FAILED = "s60";
	public static String IDS_DBSQL_MISSING_CONFIG = "s61";
	public static String IDS_DBSQL_INIT_FAILED = "s62";
	public static String IDS_SIFTERSLAVE_PRIORITY_SIFT_FAILED = "s63";
	public static String IDS_SIFTERSLAVE_NO_ACCEPTABLE_ENGINE = "s64";
	public static String IDS_RATINGSIFTER_NO_RATINGS = "s65";
	public static String IDS_SATURNENGINE_UNKNOWN_COMPARATOR = "s66";
	public static String IDS_SATURNENGINE_NO_USER_ZERO = "s67";
	public static String IDS_SATURNENGINE_NIL_QUERY = "s68";
	public static String IDS_USERZERO_SEARCH_FAILED = "s69";
	public static String IDS_USERZERO_EXTRA_USER_ZERO = "s70";
	public static String IDS_TITANENGINE_NO_USER_ZERO = "s71";
	public static String IDS_LPSCONFIG_DB_CONFIG_NOT_SET = "s72";
	public static String IDS_LPSCONFIG_CREATE_DATASOURCE_FAILED = "s73";
	public static String IDS_LPSCONFIG_INIT_DATASOURCE_FAILED = "s74";
	public static String IDS_LPSCONFIG_FIXING_KEY = "s75";
	/**
	 * The prompt keys in this group often begin with "\n\t", so that each prompt starts on a
	 * fresh, indented line. Several end with the default answer in brackets, such as "[n]" or
	 * "[y]", as part of the text itself.
	 */
	public static String IDS_LPSCONFIG_SAVE_FILE_PROMPT = "s76";
	public static String IDS_LPSCONFIG_SAVE_FILE_EMPTY = "s77";
	public static String IDS_LPSCONFIG_OVERWRITE_FILE_PROMPT = "s78";
	public static String IDS_LPSCONFIG_INVALID_FILE = "s79";
	public static String IDS_LPSCONFIG_CONFIG_KEY_PROMPT = "s80";
	public static String IDS_LPSCONFIG_KEYNOTFOUND_PROMPT = "s81";
	public static String IDS_LPSCONFIG_ADD_NEW_KEY_PROMPT = "s82";
	public static String IDS_LPSCONFIG_CONFIG_VALUE_PROMPT = "s83";
	public static String IDS_LPSCONFIG_DESCRIPTION_PROMPT = "s84";
	public static String IDS_LPSCONFIG_ADD_KEY_FAILED = "s85";
	public static String IDS_LPSCONFIG_THESE_KEYS_EXIST = "s86";
	public static String IDS_LPSCONFIG_SELECT_TO_MODIFY_PROMPT = "s87";
	public static String IDS_LPSCONFIG_INVALID_CHOICE_MODIFY_PROMPT = "s88";
	public static String IDS_LPSCONFIG_UPDATED_VALUE_PROMPT = "s89";
	public static String IDS_LPSCONFIG_LOAD_FILE_PROMPT = "s90";
	public static String IDS_LPSCONFIG_INSERT_KEY_FAILED = "s91";
	public static String IDS_LPSCONFIG_UPDATE_KEY_FAILED = "s92";
	public static String IDS_LPSCONFIG_LOADED_KEYS = "s93";
	public static String IDS_LPSCONFIG_CONTINUE_PROMPT = "s94";
	public static String IDS_LPSCONFIG_ENTER_PATTERN_PROMPT = "s95";
	public static String IDS_LPSCONFIG_LISTKEY_HEADER = "s96";
	public static String IDS_LPSCONFIG_CHOOSE_KEY_PROMPT = "s97";
	public static String IDS_LPSCONFIG_CURRENT_VALUE = "s98";
	public static String IDS_LPSCONFIG_NEW_CONFIG_VALUE_PROMPT = "s99";
	public static String IDS_LPSCONFIG_HEADER = "s100";
	public static String IDS_LPSCONFIG_MAINMENU = "s101";
	public static String IDS_LPSCONFIG_CHOICE_PROMPT = "s102";
	public static String IDS_LPSCONFIG_PRINTUSAGE = "s103";
	public static String IDS_LPSCONFIG_FAILED = "s104";
	public static String IDS_LPSCONFIG_SUCCESS = "s105";
	public static String IDS_LPSCONFIG_NO_VALUE_SPECIFIED = "s106";
	public static String IDS_LPSCONFIG_CANTOPEN_FILE_PROMPT = "s107";
	public static String IDS_BUILDSTATS_DB_CONNECT_FAILED = "s108";
	public static String IDS_BUILDSTATS_ALREADY_RUNNING = "s109";
	public static String IDS_BUILDSTATS_BEGUN = "s110";
	public static String IDS_BUILDSTATS_PRINTUSAGE = "s111";
	public static String IDS_BUILDSTATS_XSET_PROCESSING_DONE = "s112";
	public static String IDS_BUILDSTATS_PROCESSING_TX_SET = "s113";
	public static String IDS_BUILDSTATS_NO_USERZERO = "s114";
	public static String IDS_BUILDSTATS_PROCESSING_RATING_SET = "s115";
	public static String IDS_BUILDSTATS_NUM_RATINGS = "s116";
	public static String IDS_BUILDSTATS_ITEM_SUMMARY = "s117";
	public static String IDS_BUILDSTATS_ITEM_COMMIT_FAILED = "s118";
	public static String IDS_BUILDSTATS_UPDATE_SCORE_FAILED = "s119";
	public static String IDS_BUILDSTATS_NUM_CORRECTED = "s120";
	public static String IDS_BUILDSTATS_USER_RATINGS = "s121";
	public static String IDS_BUILDVISIT_DB_CONNECT_FAILED = "s122";
	public static String IDS_BUILDVISIT_PRINTUSAGE = "s123";
	public static String IDS_BUILDVISIT_ALREADY_RUNNING = "s124";
	public static String IDS_MRKBASKET_DB_CONNECT_FAILED = "s125";
	public static String IDS_MRKBASKET_PRINTUSAGE = "s126";
	public static String IDS_MRKBASKET_ALREADY_RUNNING = "s127";
	public static String IDS_MENTORSTATS_NO_USERS = "s128";
	public static String IDS_MENTORSTATS_NO_ITEMS = "s129";
	public static String IDS_MENTORSTATS_NO_ENGINE = "s130";
	public static String IDS_MENTORSTATS_INVALID_ENGINE = "s131";
	public static String IDS_MENTORSTATS_INVALID_MENTORGROUP = "s132";
	public static String IDS_MENTORSTATS_INVALID_TX_OR_RATINGSET = "s133";
	public static String IDS_MENTORSTATS_NO_ACCEPTABLE_ENGINE = "s134";
	public static String IDS_SIFTERMASTER_NO_USERS = "s135";
	public static String IDS_SIFTERMASTER_NO_ITEMS = "s136";
	public static String IDS_SIFTERMASTER_NO_SIFTER_SOURCE = "s137";
	public static String IDS_SIFTERMASTER_INVALID_ENGINE = "s138";
	public static String IDS_SIFTERMASTER_INVALID_MENTOR = "s139";
	public static String IDS_SIFTERMASTER_INVALID_TX_OR_RATINGSET = "s140";
	public static String IDS_SIFTERMASTER_NO_SIFTPRI = "s141";
	public static String IDS_SIFTERMASTER_NO_MENTOR_POOL_TABLE = "s142";
	public static String IDS_SIFTERMASTER_NO_VALID_ENGINES = "s143";
	public static String IDS_UTILITY_INIT_SCHEDULER_FAILED = "s144";
	public static String IDS_UTILITY_FAILED_FOR_BUILD = "s145";
	public static String IDS_UTILITY_DISABLE_RELOAD_POOL_ERROR = "s146";
	public static String IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RELOAD = "s147";
	public static String IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_PAUSE_SIFTING = "s148";
	public static String IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RESUME_SIFTING = "s149";
	public static String IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_NIGHTLY = "s150";
	public static String IDS_ECOMMERCEFILTER_UNKNOWN_ACTIVITY = "s151";
	public static String IDS_PPLHANDLER_UNKNOWN_SET = "s152";
	public static String IDS_PPLHANDLER_BAD_TX_DATA = "s153";
	public static String IDS_PPLHANDLER_BAD_RATING_DATA = "s154";
	public static String IDS_PREFETCHMENTORS_NO_SOURCE = "s155";
	public static String IDS_PREFETCHMENTORS_NO_POOL_TABLE = "s156";

	/**
	 * Shared bundle, set lazily by getText and null until getBundle succeeds. If a load fails, the
	 * field stays null, so the next getText call tries to load the bundle again rather than
	 * failing for good.
	 */
	public static ResourceBundle bundle = null;
	/**
	 * Returns the text stored under msgID, or null if the bundle cannot be loaded or the key is
	 * absent. For example, getText(IDS_SIFTER_DONE) looks up "s29" and returns "Done.".
	 * getText(IDS_LMMAIN_UNKNOWN_OPTION) returns "Unknown option {0}" with the placeholder still
	 * in it, because filling placeholders is left to the caller. Callers must handle a null
	 * result.
	 */
	public static String getText(String msgID)
	{
		// Starts as null, so both failure paths below return null without any further assignment.
		String text = null;

		//Load the bundle lazily on first use
		if(null == bundle)
		{
			// getBundle throws MissingResourceException when no bundle can be found for the base
			// name. The catch accepts any Exception, so any failure here ends in the early return
			// below.
			try
			{
				// Uses the class's own fully qualified name as the base name, resolved against the
				// default locale as it stands on the first call. Because the result is cached in
				// bundle, a later change to the default locale does not reload the text.
				bundle = ResourceBundle.getBundle(LMStrings.class.getName(),
				                                  Locale.getDefault());
			}
			catch (Exception e)
			{
				// Prints the exception and then the base name that failed to load, so the log
				// shows which bundle was missing.
				System.out.println(e);
				System.out.println(LMStrings.class.getName());
				// Returns null and leaves bundle unset, so the load is attempted again on the next
				// call.
				return text;
			}
		}

		// Reached only once bundle is non-null, either loaded just now or cached from an earlier
		// call.
		try
		{
			// getString throws MissingResourceException for a key that is not in the table and
			// NullPointerException for a null msgID. Both are caught below. It would throw
			// ClassCastException for a value that is not a String, but every value in getContents
			// is a String.
			text = bundle.getString(msgID);
		}
		catch (Exception e)
		{
			// Prints the exception and then the requested key, after which the method falls
			// through and returns the null that text still holds.
			System.out.println(e);
			System.out.println(msgID);
		}
		return text;
	}
	
	/**
	 * Cached table shared by all instances of this class. It is null until getContents first runs
	 * and afterwards holds the same array for the rest of the run.
	 */
	static Object[][] contents = null;
	/**
	 * ListResourceBundle calls this when the bundle first needs its entries, and lookups by key
	 * are then answered from the returned pairs.
	 */
	@Override
	public Object[][] getContents()
	{
		// The table is built only on the first call; every later call skips straight to the
		// return.
		if(null == contents)
		{
			// Each row is {key field, English text}, and each row's key must be unique. A text
			// with numbered placeholders expects that many arguments. For example,
			// IDS_DBSQL_CONNECTION_YES uses {0}, {1} and {2}; formatted with
			// java.text.MessageFormat and the values "pool", 10 and "drv", it gives "Successful DB
			// connect ( Type = pool, Max Connections = 10, Driver = drv )". Under that formatter a
			// single quote starts quoted text, so apostrophes such as those in 'chisquared' or
			// Can't would be dropped. getText itself returns them unchanged.
			contents =  new Object[][] 
			{
				// LOCALIZE THIS
				{IDS_LMMAIN_ERROR_LOADING_DRIVER,"Could not load database driver {0}"},
				{IDS_LMMAIN_ERROR_GETTING_CONNECTION,"Could not obtain a database connection"},
				{IDS_LMMAIN_MISSING_CONF_FILE_NAME,"Missing conf file name after -conf"},
				{IDS_LMMAIN_MISSING_DATA_FILE_NAME,"Missing data file name after -data"},
				{IDS_LMMAIN_MISSING_CONTROL_FILE_NAME,"Missing control file name after -ctl"},
				{IDS_LMMAIN_MISSING_TXSET_NAME,"Missing transaction set name after -name"},
				{IDS_LMMAIN_MISSING_BATCHSIZE,"Missing batchsize after -b"},
				{IDS_LMMAIN_MISSING_PORT_NUMBER,"Missing port number after -port"},
				{IDS_LMMAIN_MISSING_HOST_NAME,"Missing host after -host"},
				{IDS_LMMAIN_MISSING_LOCK_FILE_NAME,"Missing lock file name after -lockapp"},
				{IDS_LMMAIN_MISSING_NUM_THREADS,"Missing num threads after -threads"},
				{IDS_LMMAIN_MISSING_COUNT,"Missing count after -reconnect"},
				{IDS_LMMAIN_MISSING_CONFIG_PREFIX,"Missing config prefix -config"},
				{IDS_LMMAIN_MISSING_LICENSE_FILE,"Missing license key file."},
				{IDS_LMMAIN_MISSING_HANDLER_ID,"Missing handler id -handler"},
				{IDS_LMMAIN_MISSING_SCRIPT_FILE_NAME,"Missing script file name after -script"},
				{IDS_LMMAIN_MISSING_ADDSTR_STRING,"Missing string after -addStr"},
				{IDS_LMMAIN_MISSING_FILTER_NAME,"Missing filter name after -filter"},
				{IDS_LMMAIN_MISSING_LOAD_FILE_NAME,"Missing load file name after -load"},
				{IDS_LMMAIN_MISSING_DELIMITER,"Missing delimiter character after -delimiter"},
				{IDS_LMMAIN_MISSING_UID_FILE_NAME,"Missing file name after -uidFile"},
				{IDS_LMMAIN_MISSING_TESTXACTION_FILE_NAME,"Missing file name after -testXactionFile"},
				{IDS_LMMAIN_MISSING_SEARCHCOUNT_FILE_NAME,"Missing file name after -searchCount"},
				{IDS_LMMAIN_MISSING_PARAMS, "Missing params -param"},				
				{IDS_LMMAIN_MISSING_COMMAND_NAME, "Missing command name after -cmd"},	
				{IDS_LMMAIN_UNKNOWN_OPTION, "Unknown option {0}"},
				{IDS_SIFTER_PRINTUSAGE,"Help:\n    sifter [-conf <configuration file>] [-profile] [-verbose] [-prime]\n           [-threads N] [-config keyPrefix], or\n    sifter -help"},
				{IDS_SIFTER_DONE,"Done."},
				{IDS_TRXTYPESET_INFO_LOAD_FAILED,"Failed to load transaction type info for set : {0}"},
				{IDS_TRXTYPESET_ACTIVITY_NOT_FOUND,"Activity not found in PrefTrxTypeSet.getAdjTotal" },
				{IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER,"PrefUser - Warning:  Calling commit on a temp user"},
				{IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER_RATING,"PrefRater - Warning:  Calling commit on a temp user"},
				{IDS_ENGINEMANAGER_NO_TYPE_SPECIFIED,"Error: Type not specified for engine : {0}"},
				{IDS_TXFILTERMANAGER_CREATE_FILTER_FAILED, "Error: Failed to create filter : {0}" },
				{IDS_DATATRANSLATORMANAGER_CREATE_FAILED, "Error: Failed to create translator : {0}" },
				{IDS_RATING_USE_PREFUSER_TO_ADD,"Use PrefUser::addRating to add ratings"},
				{IDS_RATING_USE_PREFUSER_TO_REMOVE,"Use PrefUser::removeRating to remove ratings"},
				{IDS_MENTORSETMANAGER_NO_MENTOR_GROUP, "No mentor group defined, adding a default mentor group!"},
				{IDS_DB_INIT_NORECOMMENDENGINE,"Creating PrefDB without a recommendation engine"},
				{IDS_DB_INIT_INVALID_ITEM_MAP,"Invalid configuration settings for custom item id mapping"},
				{IDS_DB_INIT_INVALID_USER_MAP,"Invalid configuration settings for custom user id mapping"},
				{IDS_FILTEREDTRXLISTITERATOR_BAD_GT_FILTER,"Bad getTransaction filter: {0}"},
				{IDS_FILTEREDTRXLISTITERATOR_BAD_GT_COUNT,"Bad getTransaction count: {0}"},
				{IDS_QUERYPREDICTIONLISTITERATOR_BAD_QP_FILTER,"Bad queryPredictions filter : {0}"},
				{IDS_QUERYPREDICTIONLISTITERATOR_BAD_QP_COUNT,"Bad queryPredictions count: {0}"},
				{IDS_DBSQLITEM_INSERT_FAILED,"Failed to insert item, trying new ID : {0}"},
				{IDS_DBSQLMENTOR_INVALID_MENTOR_SET,"Error : Invalid mentor set {0}"},
				{IDS_DBSQLRATING_INVALID_RATING_SET,"Error : Invalid rating set {0}"},
				{IDS_DBSQLUSER_INSERT_FAILED,"Failed to insert user, trying new ID : {0}"},
				{IDS_ALLRATINGSITERATOR_INVALID_RATING_SET,"Error : Invalid rating set {0}"},
				{IDS_DBSQLTRANSACTION_INVALID_TX_SET,"Error : Invalid transaction set {0}"},
				{IDS_DBSQL_CONFIGURE_NO_DRIVER, "\"db.driver\" configuration value not set !!!" }, 
				{IDS_DBSQL_CONFIGURE_NO_CONFIG, "\"db.config\" configuration value not set !!!" }, 
				{IDS_DBSQL_CONFIGURE_DRIVER_FAILED, "DB driver load failed : {0}" }, 
				{IDS_DBSQL_CONNECTION_NO, "DB connect failed" }, 
				{IDS_DBSQL_CONNECTION_YES, "Successful DB connect ( Type = {0}, Max Connections = {1}, Driver = {2} )" }, 
				{IDS_DBSQL_RECONNECT, "Reconnecting to DB ..." }, 
				{IDS_DBSQL_RECONNECT_YES, "Successful reconnect to DB" }, 
				{IDS_DBSQL_RECONNECT_FAILED, "DB reconnect failed" }, 
				{IDS_DBSQL_MISSING_CONFIG, "\"db.config\" configuration value not set !!!" }, 
				{IDS_DBSQL_INIT_FAILED, "DataSource init failed : {0}" }, 
				{IDS_SIFTERSLAVE_PRIORITY_SIFT_FAILED, "Processing priority siftee failed: abort!!!"}, 
				{IDS_SIFTERSLAVE_NO_ACCEPTABLE_ENGINE, "No acceptable engine for instance {0}" }, 
				{IDS_RATINGSIFTER_NO_RATINGS, "No ratings in user_rating table !!! : bailing out" }, 
				{IDS_SATURNENGINE_UNKNOWN_COMPARATOR, "Unknown comparator configured--using 'chisquared'" }, 
				{IDS_SATURNENGINE_NO_USER_ZERO, "user zero not found;  no generic default predictions available" },
				{IDS_SATURNENGINE_NIL_QUERY, "SQL query returned nil in Saturn::getDefaultPredictions; query was: {0}" },
				{IDS_USERZERO_SEARCH_FAILED, "search request for user zero failed." },
				{IDS_USERZERO_EXTRA_USER_ZERO, "More than one user zero??  Will use first." },
				{IDS_TITANENGINE_NO_USER_ZERO,"Preference Engine User zero not found;  no generic default predictions available"},
				{IDS_LPSCONFIG_DB_CONFIG_NOT_SET,"Database configuration not set : {0}"},
				{IDS_LPSCONFIG_CREATE_DATASOURCE_FAILED,"Failed to create datasource : {0}"},
				{IDS_LPSCONFIG_INIT_DATASOURCE_FAILED,"Failed to initialize datasource : {0}"},
				{IDS_LPSCONFIG_FIXING_KEY, "Fixing key: {0}"},
				{IDS_LPSCONFIG_SAVE_FILE_PROMPT, "\n\tSave to file"},
				{IDS_LPSCONFIG_SAVE_FILE_EMPTY, "Empty File... cannot be saved"},
				{IDS_LPSCONFIG_OVERWRITE_FILE_PROMPT, "\n\tOverwrite file {0} ? [n]"},
				{IDS_LPSCONFIG_INVALID_FILE, "Invalid file {0}"},
				{IDS_LPSCONFIG_CONFIG_KEY_PROMPT, "\n\tConfig key"},
				{IDS_LPSCONFIG_KEYNOTFOUND_PROMPT, "Key {0} not found. [Return]"},
				{IDS_LPSCONFIG_ADD_NEW_KEY_PROMPT, "Add new configuration key {0} ? [y]"},
				{IDS_LPSCONFIG_CONFIG_VALUE_PROMPT, "Config value"},
				{IDS_LPSCONFIG_DESCRIPTION_PROMPT, "Description"},
				{IDS_LPSCONFIG_ADD_KEY_FAILED, "Failed to add key {0}"},
				{IDS_LPSCONFIG_THESE_KEYS_EXIST, "The following keys exist:\n"},
				{IDS_LPSCONFIG_SELECT_TO_MODIFY_PROMPT, "\n\tSelect the one you wish to modify? [1 - {0}]"},
				{IDS_LPSCONFIG_INVALID_CHOICE_MODIFY_PROMPT,  "Not a valid choice. Please choose again:"},
				{IDS_LPSCONFIG_UPDATED_VALUE_PROMPT,  "Updated {0}={1} [Return]"},
				{IDS_LPSCONFIG_LOAD_FILE_PROMPT, "\n\tConfig file to load"},
				{IDS_LPSCONFIG_INSERT_KEY_FAILED,  "Failed to insert key {0}"},
				{IDS_LPSCONFIG_UPDATE_KEY_FAILED,  "Failed to update key {0}"},
				{IDS_LPSCONFIG_LOADED_KEYS,  "Loaded {0} keys :"},
				{IDS_LPSCONFIG_CONTINUE_PROMPT,  "\n\tEnter to continue"},
				{IDS_LPSCONFIG_ENTER_PATTERN_PROMPT,  "Enter a pattern string [Return for all]"},
				{IDS_LPSCONFIG_LISTKEY_HEADER,  "Key\t\t\t\tValue"},
				{IDS_LPSCONFIG_CHOOSE_KEY_PROMPT,  "\nNext=N, B=Back, R=Return [0-9]=Edit key"},
				{IDS_LPSCONFIG_CURRENT_VALUE,  "\n\tCurrent value : {0}"},
				{IDS_LPSCONFIG_NEW_CONFIG_VALUE_PROMPT,  "New Config value [Return to keep old value]"},
				{IDS_LPSCONFIG_HEADER,  "LikeMinds Configuration Utility\n\n\tConfiguration table   {0}\n\tHost ID      {1}"},
				{IDS_LPSCONFIG_MAINMENU,  
						"\n\t--------------------------------------------\n" +
						"\n\t(A)dd/Modify Config Value         : A " +
						"\n\t(D)elete Config key               : D " +
						"\n\t(L)oad File                       : L " +
						"\n\t(W)rite To File                   : W " +
						"\n\t(S)how/Edit Config Values         : S " +
						"\n\n\t(Q)uit                            : Q " +
						"\n\n"
						},
				{IDS_LPSCONFIG_CHOICE_PROMPT,  "Choice"},
				{IDS_LPSCONFIG_PRINTUSAGE,  "Help:\nlpsConfig [-conf <configuration file>]  [-addStr <config string>]  [-load <loadFile>] [-verify][-dump [<pattern>]]  or\nlpsConfig -help"},
				{IDS_LPSCONFIG_FAILED,  "FAILED\n"},
				{IDS_LPSCONFIG_SUCCESS,  "SUCCESS\n"},
				{IDS_LPSCONFIG_NO_VALUE_SPECIFIED,  "FAILED: value not specified"},
				{IDS_LPSCONFIG_CANTOPEN_FILE_PROMPT,  "\n\tUnable to open  file {0}"},
				{IDS_BUILDSTATS_DB_CONNECT_FAILED,  "Unable to connect to DB"},
				{IDS_BUILDSTATS_ALREADY_RUNNING,  "buildstats is already running, stop the current buildstats to start a new instance."},
				{IDS_BUILDSTATS_BEGUN,  "Begin buildstats"},
				{IDS_BUILDSTATS_PRINTUSAGE,  "Help:\n\tbuildstats [-ratingsonly][-xactionsonly][-conf <configuration file>] [-config <config prefix>] [-verbose] [-noratablity] [-noscore] [-lockapp <lock file>], or\n\tbuildstats -help"},
				{IDS_BUILDSTATS_XSET_PROCESSING_DONE,  "Processed all XactionSets" },
				{IDS_BUILDSTATS_PROCESSING_TX_SET,  "Processing transaction set  : {0}" },
				{IDS_BUILDSTATS_NO_USERZERO,  "Can't create or find user zero;  no transactions processed" },
				{IDS_BUILDSTATS_PROCESSING_RATING_SET,  "Processing rating set  : {0}" },
				{IDS_BUILDSTATS_NUM_RATINGS,  "Retrieved {0} ratings for {1} items" },
				{IDS_BUILDSTATS_ITEM_SUMMARY,  "Item : {0}, Total : {1}, Squares : {2}, ratings count : {3}, ratablity : {4}" },
				{IDS_BUILDSTATS_ITEM_COMMIT_FAILED,  "Failure committing item {0}" },
				{IDS_BUILDSTATS_UPDATE_SCORE_FAILED,  "Failed to update score field, turning off score update" },
				{IDS_BUILDSTATS_NUM_CORRECTED,  "Number user records corrected : {0}" },
				{IDS_BUILDSTATS_USER_RATINGS,  "User[{0}] : {1} has {2} ratings (numRated : {3})" },
				{IDS_BUILDVISIT_DB_CONNECT_FAILED,  "DB connect failed"},
				{IDS_BUILDVISIT_PRINTUSAGE,  "Usage:\n\tbuildvisit -conf <configuration file>"},
				{IDS_BUILDVISIT_ALREADY_RUNNING,  "buildvisit is already running, stop the current buildvisit to start a new instance."},
				{IDS_MRKBASKET_DB_CONNECT_FAILED,  "lpsIAA : Unable to connect to DB, bailing out!!!\n"},
				{IDS_MRKBASKET_PRINTUSAGE,  "Help:\n\tlpsIAA [-conf <configuration file>] [-verbose] [-config keyPrefix], or\n\tlpsIAA -help\n"},
				{IDS_MRKBASKET_ALREADY_RUNNING,  "lpsIAA is already running, stop the current lpsIAA process to start a new instance."},
				{IDS_MENTORSTATS_NO_USERS,  "No users : bailing out" },
				{IDS_MENTORSTATS_NO_ITEMS,  "No items in the table : bailing out" },
				{IDS_MENTORSTATS_NO_ENGINE,  "No Engine specified : bailing out" },
				{IDS_MENTORSTATS_INVALID_ENGINE,  "{0} - Invalid engine instance : bailing out" },
				{IDS_MENTORSTATS_INVALID_MENTORGROUP,  "{0} : Not a valid mentor group : bailing out" },
				{IDS_MENTORSTATS_INVALID_TX_OR_RATINGSET,  "{0} : Not a valid rating or transaction family : bailing out" },
				{IDS_MENTORSTATS_NO_ACCEPTABLE_ENGINE,  "no acceptable engine for instance {0}"},
				{IDS_SIFTERMASTER_NO_USERS,  "No users to sift : bailing out" },
				{IDS_SIFTERMASTER_NO_ITEMS,  "No items in the table : bailing out" },
				{IDS_SIFTERMASTER_NO_SIFTER_SOURCE,  "sifter.source not specifed, nothing to sift : bailing out" },
				{IDS_SIFTERMASTER_INVALID_ENGINE,  "{0} - Invalid engine instance : bailing out" },
				{IDS_SIFTERMASTER_INVALID_MENTOR,  "{0} : Not a valid mentor group : bailing out" },
				{IDS_SIFTERMASTER_INVALID_TX_OR_RATINGSET,  "{0} : Not a valid rating or transaction family : bailing out" },
				{IDS_SIFTERMASTER_NO_SIFTPRI,  "{0}.sift_pri config value not set : bailing out" },
				{IDS_SIFTERMASTER_NO_MENTOR_POOL_TABLE,  "{0}.mentor_pool.table config value not set : bailing out" },
				{IDS_SIFTERMASTER_NO_VALID_ENGINES,  "sifter.source has no valid engine instances to sift : bailing out" },
				{IDS_UTILITY_INIT_SCHEDULER_FAILED,  "Failed to init scheduler : bailing out" }, 
				{IDS_UTILITY_FAILED_FOR_BUILD,  "addScheduledJobs failed for build_mentor_pool_at, Schedule = {0}" }, 
				{IDS_UTILITY_DISABLE_RELOAD_POOL_ERROR,  "disable_build_mentor_pool set but reload_mentor_pool_at  not set for {0}" }, 
				{IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RELOAD,  "addScheduledJobs failed for reload_mentor_pool_at, Schedule = {0}" }, 
				{IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_PAUSE_SIFTING,  "addScheduledJobs failed for pause_sifting_at, Schedule = {0}" }, 
				{IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RESUME_SIFTING,  "addScheduledJobs failed for resume_sifting_at, Schedule = {0}" }, 
				{IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_NIGHTLY,  "addScheduledJobs failed for lps.schedule.nightly, Schedule = {0}" }, 
				{IDS_ECOMMERCEFILTER_UNKNOWN_ACTIVITY, "{0} - Unknown activity type : {1}"},
					{IDS_PPLHANDLER_UNKNOWN_SET,  "Unknown set name : {0}" },
				{IDS_PPLHANDLER_BAD_TX_DATA,  "Bad transaction data : {0}" },
				{IDS_PPLHANDLER_BAD_RATING_DATA,  "Bad rating data : {0}" },
				{IDS_PREFETCHMENTORS_NO_SOURCE,  "prefetch .db.applic.mentor.source not specifed, nothing to prefetch : bailing out" },
				{IDS_PREFETCHMENTORS_NO_POOL_TABLE,  "{0}.mentor_pool.table config value not set : bailing out" }
			};
		}
		// Returns the cached array itself rather than a copy, so any change a caller makes to it
		// is visible on every later call.
		return contents;
	}
}
