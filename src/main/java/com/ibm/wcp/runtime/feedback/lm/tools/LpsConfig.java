/*
 * Lets a user view and edit the name/value rows of a configuration table through a PrefDataSource,
 * either in one batch run driven by command-line properties or through an interactive console
 * menu. LMMain reads the options into the instance fields, calls connect to build the data source
 * and resolve table and column names, then picks one mode: a connection check, loading a file,
 * setting one pair, dumping, or the menu. Every database method depends on g_pDS and
 * g_strConfigTable, so connect must succeed first. Menu handlers read replies through prompt,
 * write through addKey, modifyKey and deleteKey, and copy each successful write into the in-memory
 * PrefConfig cache loaded by LMMain. Keys are lowercased with the English locale before most reads
 * and writes. Values pass through valueFromOctal when written and valueToOctal when shown or
 * exported.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.LPSPrefConfig;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Command-line and interactive tool for viewing and editing the name/value pairs
 * stored in the LPS configuration table.
 */
public class LpsConfig extends LMApp
{
	private static final String COPYRIGHT= "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Single name/value text taken from the addStr property; an empty string means no single-pair
	 * update is requested.
	 */
	String          g_strConfString = "";
	/**
	 * Filter passed to both createDataSource and loadConfig; empty when the filter property is
	 * absent.
	 */
	String          g_strFilter;
	String			g_strLoadFile;
	String          g_strConfigTable;
	/**
	 * Set only when the dump property is present; g_strDumpPattern then defaults to "*" unless
	 * dumpPattern is given.
	 */
	boolean         g_boolDump;
	/**
	 * g_strHostID is the prefix for host-specific keys, stored as host + "." + key; an empty value
	 * means no host prefix applies.
	 */
	String          g_strDumpPattern = "*", g_strHostID = "";
	PrefDataSource  g_pDS;
	/**
	 * Set by the verify option, which makes LMMain return right after a successful connect.
	 */
	boolean         g_boolCheckDB = false;
	
	// default column names, may be overridden from the configuration
	String g_strNameField = "name";
	/**
	 * findKey, editConfigValue and the value column of addKey and modifyKey use these; the other
	 * statements name the columns name and value directly.
	 */
	String g_strValField = "value";
	
	/**
	 * Besides choosing a mode, either flag silences the debug messages fixKeys logs for each key
	 * it rewrites.
	 */
	boolean g_bLoadOption = false;
	boolean g_bVerifyOption = false;

	/**
	 * Returns false and leaves g_pDS null when the data source cannot be created, initialised or
	 * connected. On success it fills the table name, host id and column names, taking each from
	 * the configuration only when that key is present.
	 */
	boolean connect()
	{
		String		strTmp;

		PrefConfig	config = new PrefConfig( true );
		String strDriver = config.getStringValue( "db.driver" );
		// The result of this lookup is discarded.
		config.getStringValue( "db.dsname" );
		g_strConfigTable = config.getStringValue( "lps.config" );

		// use this default value, if not specified
		if ( g_strConfigTable == null ){
			// Default table name, used when lps.config is not configured.
			g_strConfigTable = "lps_cfg";
		}

		g_pDS = PrefDataSource.createDataSource( g_strFilter, "prefdb.log", 1 );
		
		if (g_pDS == null){
			Logger.getLogger("Server").error( MessageFormat.format( LMStrings.getText(LMStrings.IDS_LPSCONFIG_CREATE_DATASOURCE_FAILED ), strDriver));
			return false;
		}
		
		if( !g_pDS.init() || !g_pDS.isConnected() )
		{
			Logger.getLogger("Server").error( MessageFormat.format( LMStrings.getText(LMStrings.IDS_LPSCONFIG_INIT_DATASOURCE_FAILED ), strDriver));
			g_pDS = null;
			return false;
		}
		else
		{
			// The configured name is mapped through the connected data source before any query
			// uses it.
			g_strConfigTable = g_pDS.getDBTableName( g_strConfigTable );

			// get the default value for host_id
			strTmp = config.getStringValue( "lps.host_id" );
			if ( strTmp != null ){
				g_strHostID = strTmp;
			}

			// get the column names, if specified
			strTmp = config.getStringValue( "lps.config.name" );
			if ( strTmp != null ){
				g_strNameField = strTmp;
			}
			strTmp = config.getStringValue( "lps.config.value" );
			if ( strTmp != null ){
				g_strValField = strTmp;
			}
		}
		return true;
	}

	//** prompt a message on screen and return the user's reply **//
	BufferedReader in = new BufferedReader( new InputStreamReader(System.in) );
	/**
	 * Prints the message followed by " : " and returns the trimmed reply, or "" after printing the
	 * stack trace of an IOException.
	 */
	String prompt( String strMsg )
	{
		System.out.print(strMsg + " : ");
		try
		{
			return in.readLine().trim();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Walks every row once. Rows with a null or blank value are deleted. Rows whose name differs
	 * from its trimmed English lowercase form are deleted and inserted again under that form, so
	 * "DB.Port=50000" becomes "db.port=50000". Both return paths give true, so callers cannot tell
	 * whether anything changed.
	 */
	boolean fixKeys(){
		PrefRowSet rows = new PrefRowSet();
		String sql;
		String name;
		String value;
		
		sql = "select name, value from " + g_strConfigTable;
		// A failed query or an empty table leaves nothing to fix.
		if( ( g_pDS.getFields( sql, rows ) == false ) || ( rows.getSize() == 0 )||( rows.getRow(0).getSize() == 0 ) ){
			return true;
		}
		for ( int i = 0; i < rows.getSize(); ++i )
		{
			name = rows.getRow(i).getField(0).getStringValue();
			value = rows.getRow(i).getField(1).getStringValue();
			if ( value == null || value.trim().equals("") ){
				if ( !g_bLoadOption && !g_bVerifyOption ) // only display debug info if not loading or verifying
					Logger.getLogger("Server").debug(  MessageFormat.format( LMStrings.getText(LMStrings.IDS_LPSCONFIG_FIXING_KEY ), name) );
				// Single quotes are doubled because the name is placed directly inside the SQL
				// literal: O'Hare becomes 'O''Hare'.
				sql = "delete from " + g_strConfigTable + " where name = \'" + name.replace( "'", "''" ) + "\'";
				g_pDS.deleteRows( sql );
			}
			else{
				// we know the value is valid at this point
				// now convert key to lowercase if not already lowercase
				String lowerCaseName = name.toLowerCase( Locale.ENGLISH ).trim();
				if ( !lowerCaseName.equals( name ) ){
					// we need to update the key
					if ( !g_bLoadOption && !g_bVerifyOption ) // only display debug info if not loading or verifying
						Logger.getLogger("Server").debug( MessageFormat.format( LMStrings.getText(LMStrings.IDS_LPSCONFIG_FIXING_KEY ), lowerCaseName));
					sql = "delete from " + g_strConfigTable + " where name = \'" + name.replace( "'", "''" ) + "\'";
					// The new row is inserted only after the old one is removed; if the delete
					// fails, both the insert and the rename are skipped.
					if ( g_pDS.deleteRows( sql ) ){
						sql = "insert into " + g_strConfigTable + " (name, value) values (\'" + lowerCaseName.replace( "'", "''" ) + "\',\'" + value.replace( "'", "''" ) + "\')";
						g_pDS.updateFields( sql );
					}
				}
			}
		}
		return true;
	}

	boolean loadConfig( PrefConfig config )
	{
		// Fills config from the table through the data source, using the same filter given to
		// createDataSource.
		return g_pDS.loadConfig( g_strFilter, config );
	}

	/**
	 * Returns the value of the first row whose name column equals the lowercased name, or null
	 * when the query fails, returns no rows, or the first row is empty.
	 */
	String findKey( String name )
	{
		PrefRowSet rows = new PrefRowSet();

		name = name.toLowerCase( Locale.ENGLISH ); // normalize the case
		String strSql = "select " + g_strValField + " from " + g_strConfigTable + " where " + g_strNameField + " = '" + name.replace( "'", "''" ) + "'" ;
		if( ( g_pDS.getFields( strSql, rows ) == false ) || ( rows.getSize() == 0 ) ||( rows.getRow(0).getSize() == 0 ) )
		{
			return null;
		}
		
		PrefRow row = rows.getRow(0);
		PrefField field = row.getField(0);
		return field.getStringValue();
	}

	//*** create a new name/value pair ***//
	boolean	addKey( String key, String value )
	{
		String	strSql;

		// The value is converted with valueFromOctal before it is stored; dumps, exports and edits
		// show it again through valueToOctal.
		value = LPSPrefConfig.valueFromOctal( value );
		key = key.toLowerCase( Locale.ENGLISH ); // normalize the case
		
		// Placeholder 1 takes the key and placeholder 2 the value, so the fields must be added to
		// the row in that order.
		strSql = "insert into  " + g_strConfigTable 
			+ " ( name, " + g_strValField + " ) " 
			+ "values( " + g_pDS.getPlaceHolder( 1, "name" ) + ", " + g_pDS.getPlaceHolder( 2, "value" )
			+ " ) ";

		PrefRow row = new PrefRow();

		row.add( new PrefField( key ) );
		row.add( new PrefField( value ) );

		return g_pDS.updateFields( strSql, row );
	}

	//*** modify a name/value pair
	boolean	modifyKey( String key, String value )
	{
		String	strSql;

		value = LPSPrefConfig.valueFromOctal( value );
		key = key.toLowerCase( Locale.ENGLISH ); // normalize the case
		
		// Placeholder 1 is the value and placeholder 2 the key, so the value field is added first,
		// the reverse of addKey.
		strSql = "update " + g_strConfigTable 
			+ " set " + g_strValField + " = " + g_pDS.getPlaceHolder( 1, g_strValField ) 
			+ " where name = " + g_pDS.getPlaceHolder( 2,"name" );

		PrefRow row = new PrefRow();  

		row.add( new PrefField( value ) );
		row.add( new PrefField( key ) );

		return g_pDS.updateFields( strSql, row );
	}

	//*** delete a name/value pair
	boolean	deleteKey( String key )
	{
		String	strSql;

		key = key.toLowerCase( Locale.ENGLISH ); // normalize the case
		
		// Deletes every row whose name equals the lowercased key.
		strSql = "delete from " + g_strConfigTable +
			" where name =  " + g_pDS.getPlaceHolder( 1,"name" );
		PrefRow row = new PrefRow();

		row.add( new PrefField( key ) );

		return g_pDS.updateFields( strSql, row );
	}

	/**
	 * Streams rows in name order and prints each one whose name matches strPattern as name=value,
	 * with the value passed through valueToOctal. The two PrefField objects are reused as buffers
	 * for each row, and a null iterator prints nothing.
	 */
	void dumpConfigPairs( PrintStream printStr, String strPattern )
	{
		PrefField	name = new PrefField();
		PrefField	value = new PrefField();
		String		strSql = "select name, value from " + g_strConfigTable + " order by name";

		PrefGetFieldsIterator iter = g_pDS.getFields( strSql );

		while ( ( iter != null ) && iter.hasMoreRows() )
		{
			iter.getField( 0, name );
			iter.getField( 1, value );

			String  nameStr = name.getStringValue();
			String  valStr = value.getStringValue();

			if ( PrefConfig.matchKey( nameStr, strPattern ) )
			{
				valStr = LPSPrefConfig.valueToOctal( valStr );
				printStr.println( nameStr + "=" + valStr );
			}
		}
	}

	void unloadConfigValue()
	{
		String strFileName;

		// Asks again until a non-blank file name is entered.
		strFileName = prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_SAVE_FILE_PROMPT ) );

		while ( (strFileName == null) || strFileName.trim().equals("") )
		{
			Logger.getLogger("Server").debug( LMStrings.getText( LMStrings.IDS_LPSCONFIG_SAVE_FILE_EMPTY ));
			strFileName = prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_SAVE_FILE_PROMPT ));
		}

		File file = new File( strFileName );
        if( file.exists())
        {
            String strAns = prompt( MessageFormat.format( LMStrings.getText
			                       ( LMStrings.IDS_LPSCONFIG_OVERWRITE_FILE_PROMPT ), strFileName) );

			strAns = strAns.toLowerCase( Locale.ENGLISH );
			// An existing file is overwritten only when the reply starts with y or Y; an empty
			// reply or any other answer returns without writing.
			if ( strAns.equals( "" ) || strAns.charAt( 0) != 'y' )
				return;
        }

		String  key, value;
		PrintWriter out = null;
		try
		{
			// Passing false opens the file to replace its contents, and the file is opened before
			// the pattern is asked for.
			out = new PrintWriter( new FileOutputStream( strFileName, false ) );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			prompt( MessageFormat.format( LMStrings.getText
			       ( LMStrings.IDS_LPSCONFIG_CANTOPEN_FILE_PROMPT ), strFileName ) );
			return;
		}
		String strPattern = prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_ENTER_PATTERN_PROMPT ) ).trim();
		// A blank pattern exports every key.
		if ( strPattern.equals( "" ) )
			strPattern = "*";
		
		PrefField	name = new PrefField();
		PrefField	val = new PrefField();
		String		strSql = "select name, value from " + g_strConfigTable + " order by name";

		PrefGetFieldsIterator iter = g_pDS.getFields( strSql );

		PrefConfig	config = new PrefConfig();

		while ( ( iter != null ) && iter.hasMoreRows() )
		{
			iter.getField( 0, name );
			iter.getField( 1, val );
			// Names are lowercased before caching, so rows that differ only in case map to the
			// same key.
			config.addKeyValue( name.getStringValue().toLowerCase(Locale.ENGLISH), val.getStringValue() );
		}

		// Keys are written in the order getKeys returns them, as key=value with the value passed
		// through valueToOctal.
		Iterator keys = config.getKeys( strPattern );

		while ( keys.hasNext() )
		{
			key = (String) keys.next();

			value = config.getStringValue( key );
			value = LPSPrefConfig.valueToOctal( value );
			out.println( key + "=" + value );
		}

		out.flush();
		out.close(); // make sure we close the file
	}

	/**
	 * Writes the description column of the row named key. Unlike the other writers it does not
	 * lowercase the key, so only a row stored under exactly that text is updated.
	 */
	boolean updateDesc( String key, String desc )
	{
		String strSql;
		desc = LPSPrefConfig.valueFromOctal( desc );
		strSql = "update " + g_strConfigTable +
			" set description" + " = " + g_pDS.getPlaceHolder( 1, "desc" )
			+ " where name = " + " " + g_pDS.getPlaceHolder( 2,"name" );

		PrefRow row = new PrefRow();

		row.add( new PrefField( desc ) );
		row.add( new PrefField( key ) );

		return g_pDS.updateFields( strSql, row );
	}

	void clearScreen()
	{
		// Logs 100 empty lines through the Server logger to push earlier output out of view.
		for ( int i = 0; i < 100; ++i )
			Logger.getLogger("Server").debug("");
	}

	boolean loadFile( String strFileName, PrefConfig config)
	{
		File file = new File(strFileName);
		// A missing file is logged and reported as failure before any row is changed.
		if (!file.exists())
		{
			Logger.getLogger("Server").error( MessageFormat.format( 
				LMStrings.getText( LMStrings.IDS_LPSCONFIG_INVALID_FILE ), strFileName ) );
			return false;
		}
		
		// Each key read from the file is inserted when findKey finds no row, and updated
		// otherwise. The first failed write returns false and leaves the earlier writes in place.
		PrefConfig config2 = new PrefConfig(strFileName);
		Iterator   keys = config2.getKeys( "*" );
		String     key, value;

		while ( keys.hasNext() )
		{
			key = (String) keys.next();
			value = config2.getStringValue( key );
			String  tmp_val = findKey(key);
			if ( tmp_val == null )
			{
				// tmp_val is null in this branch, so the first test holds only for a non-null
				// value; a key with a null value is skipped and not treated as a failure.
				if ( tmp_val != value && (!addKey(key, value)) )
				{
					return false;
				}
			}
			else
			{
				if (!modifyKey(key, value) )
				{
					return false;
				}
			}
		}
		
		return true;
	}

	void deleteConfigValue(PrefConfig config)
	{
		boolean dropped = false;
		
		String key = prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_CONFIG_KEY_PROMPT ));
		
		// The host-prefixed form is checked first: with host web1 and key db.port it looks up
		// web1.db.port. With no host id the lookup is .db.port.
		String hostQuery = g_strHostID + "." + key;
		if (findKey(hostQuery) != null)
		{
			// Only the host-prefixed delete sets dropped; the plain key is then removed as well
			// when it exists, and that result is ignored.
			if (deleteKey(hostQuery))
			{
				dropped = true;
			}
			// also drop the non-host version
			hostQuery = key;
			if (findKey(hostQuery) != null)
			{
				deleteKey(hostQuery);
			}

		}
		else if ( findKey( key ) != null )
		{
			if ( deleteKey(key))
			{
				dropped = true;
			}
		}
		else
		{
			// Shows the not-found message and waits for Enter.
			prompt( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_KEYNOTFOUND_PROMPT ), key ));
		}
		
		// The cache keeps the key with an empty value instead of removing it.
		if (dropped)
			config.addKeyValue(key, "");		

	}
	
	// verifies value is at least somewhat valid
	boolean isValidValue( String value )
	{
		// null and "" are rejected, and so are a pair of quotes around nothing or only spaces:
		// "\"\"" and "\"  \"" fail, while "abc" and "\"x\"" pass.
		if ( value == null || value.equals("") )
			return false;
		
		int valueLength = value.length();
		if ( valueLength >= 2 && value.charAt(0) == '"' && value.charAt( valueLength-1) == '"' ){
			// no empty value enclosed in quotes
			if ( 2 == valueLength ){
				return false;
			}
			String trimmedValue = value.substring( 1, valueLength-1 );
			if ( trimmedValue.trim().equals("") )
				// no value contained valid contents enclosed in quotes
				return false;
		}
		
		return true;
	}

	/**
	 * Any reply that is not a whole number gives 0, which the menu's range check always rejects,
	 * so the user is asked again.
	 */
	private int parseChoice( String strChoice )
	{
		try
		{
			return Integer.parseInt( strChoice.trim() );
		}
		catch ( NumberFormatException e )
		{
			return 0;
		}
	}

	/**
	 * Runs two queries: one for the exact name as typed, and one for names ending in "." plus the
	 * key, which are the host-prefixed copies. If either finds rows, the user picks one and gives
	 * it a new value. Otherwise the user may create the key with a value and a description. A
	 * successful write is confirmed and copied into config.
	 */
	void editConfigValue(PrefConfig config)
	{
		String value;
		int selectedIndex;

		String key = prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_CONFIG_KEY_PROMPT ));
		String strSql = "select " + g_strNameField + "," + g_strValField + " from " + g_strConfigTable + " where "
						+ g_strNameField + " = '" + key.replace( "'", "''" ) + "'";
		PrefRowSet rows = new PrefRowSet();
		boolean found_rows = g_pDS.getFields( strSql, rows );
		
		// also search for host-prefixed versions of the key
		strSql = "select " + g_strNameField + "," + g_strValField + " from " + g_strConfigTable + " where "
					+ g_strNameField + " like '%." + key.replace( "'", "''" ) + "'";
		PrefRowSet rlKeys = new PrefRowSet();
		boolean found_key = g_pDS.getFields( strSql, rlKeys );

		// if found the key, prompt the user to supply a new value
		if ( found_rows && rows.getSize() != 0 && rows.getRow(0).getSize() != 0 ||
			 found_key && rlKeys.getSize() != 0 && rlKeys.getRow(0).getSize() != 0 )
		{
			// With exactly one match no choice is asked and the first listed row is used.
			selectedIndex = 1;

			// more than one key can be found, ask which one to change
			if ( rows.getSize() + rlKeys.getSize() > 1 )
			{
				Logger.getLogger("Server").debug( LMStrings.getText( LMStrings.IDS_LPSCONFIG_THESE_KEYS_EXIST ) );
				// i and j are kept after their loops so the prefixed rows continue the numbering
				// and i+j gives the total shown in the prompt.
				int i = 0;
				for ( i = 0; i < rows.getSize(); ++i )
				{
					Logger.getLogger("Server").debug( "\t" + ( i + 1 ) + ". " + rows.getRow( i ).getField( 0 ).getStringValue() );
				}
				int j = 0;
				for ( j = 0; j < rlKeys.getSize(); ++j )
				{
					Logger.getLogger("Server").debug( "\t" + ( i+j + 1 ) + ". " + rlKeys.getRow( j ).getField( 0 ).getStringValue() );
				}

				selectedIndex = parseChoice( prompt( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_SELECT_TO_MODIFY_PROMPT ), Integer.toString( i+j ) ) ) );

				// validate the selectedIndex
				while ( selectedIndex > rows.getSize()+ rlKeys.getSize() ||	selectedIndex <= 0 )		
					selectedIndex = parseChoice( prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_INVALID_CHOICE_MODIFY_PROMPT ) ) );
			}

			// get to the row of interest
			if ( selectedIndex <= rows.getSize() )
			{
				// Choices are 1-based, with exact matches first and prefixed ones after. With 1
				// exact row and 2 prefixed rows, choice 3 selects rlKeys row 3-1-1 = 1.
				key = rows.getRow(selectedIndex-1).getField(0).getStringValue();
				value = rows.getRow(selectedIndex-1).getField(1).getStringValue();
			}
			else
			{
				key = rlKeys.getRow(selectedIndex-rows.getSize()-1).getField(0).getStringValue();
				value = rlKeys.getRow(selectedIndex-rows.getSize()-1).getField(1).getStringValue();
			}

			value = LPSPrefConfig.valueToOctal( value );
			Logger.getLogger("Server").debug( MessageFormat.format( LMStrings.getText
				( LMStrings.IDS_LPSCONFIG_CURRENT_VALUE ), value ) );

			value = prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_NEW_CONFIG_VALUE_PROMPT ));
			value = value.trim();
			// A blank reply leaves the stored value unchanged and skips the confirmation.
			if ( value.equals( "" ) ){
				return;
			}
			if (!modifyKey(key,  value))
			{
				Logger.getLogger("Server").error( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_UPDATE_KEY_FAILED ), key ) );
				return;
			}
		}
		else	// if no row was found by that name then add a new row
		{
			// if no matching key is found prompt user whether they want to create a new one
			String createPrompt = MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_ADD_NEW_KEY_PROMPT ), key );
			
			createPrompt = prompt( createPrompt );
			createPrompt = createPrompt.trim();
			createPrompt = createPrompt.toLowerCase( Locale.ENGLISH );//ensure lower case

			// Pressing Enter counts as yes; any reply not starting with y returns without adding.
			if ( createPrompt.equals( "" ) || ( createPrompt.charAt( 0 ) == 'y' ) ){
				// if user hits enter or enters 'Y' then prompt for a new value
				String enterValuePrompt = LMStrings.getText( LMStrings.IDS_LPSCONFIG_CONFIG_VALUE_PROMPT );;

				value = prompt( enterValuePrompt );
				// Keeps asking until isValidValue accepts the reply.
				while ( !isValidValue( value ) ){  // ensure valid value
					value = prompt( enterValuePrompt );
				}
				// prompt for description
				String enterDescPrompt =  LMStrings.getText( LMStrings.IDS_LPSCONFIG_DESCRIPTION_PROMPT );
				String desc = "";
				desc = prompt( enterDescPrompt );
				// now add the new value
				if (!addKey( key, value) ) 		/** save the new value to the database **/
				{
					Logger.getLogger("Server").error( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_ADD_KEY_FAILED ), key ) );
					return;
				}
				// The description can only be written once the row exists, and the result of the
				// update is ignored.
				updateDesc( key, desc);
			}
			else
			{
				return;
			}
		}// end else
		// add the value to our local cache
		prompt( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_UPDATED_VALUE_PROMPT ), key, value ) );
		// Only key names that were written reach the cache, so it matches the table for this key.
		config.addKeyValue( key, value );
	}

	/**
	 * Reads every key from the file at the given path. For each key it strips the host prefix to
	 * check the cache: with host Web1, the key web1.db.port is looked up as db.port. Keys missing
	 * from the cache are inserted and the others updated, both under the original key. A failure
	 * is logged as a warning and the loop goes on; counter counts only successful writes.
	 */
	void loadConfigValue(PrefConfig config)
	{
		String filePath = prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_LOAD_FILE_PROMPT ));
		int counter = 0;
		PrefConfig config2 = new PrefConfig(filePath);
		Iterator   keys = config2.getKeys( "*" );
		String     key, value;

		while ( keys.hasNext() )
		{
			key = (String) keys.next();
			String strLower = key.toLowerCase(Locale.ENGLISH); // normalize the key
			String strHostPref = g_strHostID.toLowerCase(Locale.ENGLISH)+ ".";
			if (!g_strHostID.equals( "" ) && strLower.startsWith(strHostPref) )
				strLower = strLower.substring(strHostPref.length(),strLower.length());
			
			if ( config.getStringValue(strLower) == null )
			{
				value = config2.getStringValue( key );
				if ( !addKey(key, value) )
				// warn the user if the key/value could not be inserted
				{
					Logger.getLogger("Server").warn( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_INSERT_KEY_FAILED ), key ) );
				}
				else
				{
					config.addKeyValue( key, value );
					counter++;
				}
			}
			else if ( (value = config2.getStringValue( key )) != null )	// if the key exists then update it
			{
				if ( !modifyKey(key, value) )
				{
					Logger.getLogger("Server").warn( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_UPDATE_KEY_FAILED ), key ) );
				}
				else
				{
					config.addKeyValue( key, value );
					counter++;
				}
			}
		}
		Logger.getLogger("Server").debug( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_LOADED_KEYS ), Integer.toString( counter)  ) );
		// continue
		prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_CONTINUE_PROMPT ) );
	}

	/**
	 * Lists the cached keys that match a pattern, ten per page numbered [0] to [9]. A reply
	 * starting with r returns, b goes back one page (never below the first), and a digit edits
	 * that entry; any other reply, including an empty one, moves to the next page. The loop ends
	 * after the last page.
	 */
	void listConfigValue(PrefConfig config)
	{
		String key, value;

		clearScreen();
		String strPattern =	prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_ENTER_PATTERN_PROMPT ) );
		strPattern = strPattern.trim();
		if ( strPattern.equals( "" ) )
			strPattern = "*";

		Logger.getLogger("Server").debug("");
		Iterator    keys = config.getKeys( strPattern );
		ArrayList   matchKeys = new ArrayList();
		while ( keys.hasNext() )
		{
			key = (String) keys.next();
			matchKeys.add(key);
		}
		int i, index;
		String          instruction;
		int  startIndex = 0;

		while ( startIndex < matchKeys.size() )
		{
			Logger.getLogger("Server").debug( LMStrings.getText( LMStrings.IDS_LPSCONFIG_LISTKEY_HEADER ) );

			for ( i = 0; i < 10 && (startIndex + i)< matchKeys.size(); ++i )
			{
				key = (String)matchKeys.get( startIndex + i);
				value = config.getStringValue( key );
				Logger.getLogger("Server").debug( "[" + i + "] " + key + "              " + value );
			}
			instruction =  prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_CHOOSE_KEY_PROMPT ) );
			instruction = instruction.toLowerCase(Locale.ENGLISH);
			instruction = instruction.trim();
			if ( !instruction.equals( "" )  && (instruction.charAt(0) == 'r'  ) )
				return;

			if ( !instruction.equals( "" ) && instruction.charAt(0) == 'b' )
			{
				startIndex -= 10;
				if ( startIndex < 0 )
					startIndex = 0;
				continue;
			}
			if ( !instruction.equals( "" ) && Character.isDigit( instruction.charAt( 0 ) ) )
			{
				// Only the first character counts, so "12" selects entry 1; subtracting 48, the
				// code of '0', turns the digit into its value.
				index = instruction.charAt(0) -48;	// convert char to integer
				// clamp the choice to the last listed key
				if ( (startIndex+index) >= matchKeys.size() )
					index = matchKeys.size()-1-startIndex;
				// On a final page that shows 3 keys, choosing 7 is clamped to index 2, the last
				// key listed.
				key = (String)matchKeys.get(startIndex+ index);
				value = config.getStringValue( key );
				Logger.getLogger("Server").debug( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_CURRENT_VALUE ), value ) );
				String strVal =	prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_NEW_CONFIG_VALUE_PROMPT ) );
				strVal = strVal.trim();
				if ( !strVal.equals( "" ) )
				{
					// predict where the key will be
					boolean update_db = false;
					// With a host id, the host-prefixed row is updated if it exists; otherwise the
					// plain key is updated without first checking that it exists. Without a host
					// id, the plain key is updated only when findKey finds it.
					if ( !g_strHostID.equals( "" ) )	// host is specified                              
					{
						
						String key1 = g_strHostID + "." +key;
						if (  findKey( key1 ) != null )// find the name in the config table
						{
							if ( modifyKey(key1,	strVal) )
								update_db = true;
						}
						else
						{
							if ( modifyKey(key, strVal) )
								update_db = true;
						}
					}
					else
					{
						// find the name in the config table
						if ( findKey( key )!= null)
						{
							if ( modifyKey(key, strVal) )
								update_db = true;
						}
					}
					if ( !update_db )
					{
						Logger.getLogger("Server").warn( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_UPDATE_KEY_FAILED ), key ) );
					}
					else // if the database was updated successfully then update the cache
					{
						config.addKeyValue( key, strVal );
						// After a successful edit, and also after a warning, startIndex is
						// unchanged, so the same page is shown again.
						continue;
					}
				}
				else
					continue;
			}
			else
				startIndex += 10;
		}

		Logger.getLogger("Server").debug("----------------------------------------------------------------------\n");
		prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_CONTINUE_PROMPT ) );
	}

	/**
	 * Dispatches on the first character of each reply until q. m and a both call editConfigValue,
	 * which decides by itself whether to modify or add. Unknown or empty replies just redraw the
	 * menu.
	 */
	void displayMenu(PrefConfig config)
	{
		boolean quit = false;

		while (quit == false)
		{
			clearScreen();

			Logger.getLogger("Server").debug( MessageFormat.format( LMStrings.getText( LMStrings.IDS_LPSCONFIG_HEADER ), g_strConfigTable, g_strHostID ) );
			Logger.getLogger("Server").debug( LMStrings.getText( LMStrings.IDS_LPSCONFIG_MAINMENU ) );

			String  instruction =  prompt( LMStrings.getText( LMStrings.IDS_LPSCONFIG_CHOICE_PROMPT ));
			instruction = instruction.toLowerCase(Locale.ENGLISH); // normalize to lower case
			if ( instruction.equals( "" ) )
				continue;
			switch ( instruction.charAt(0) )
			{
				case 's':

					listConfigValue(config);
					break;

				case 'l':

					loadConfigValue(config);
					break;

				case 'm':

					editConfigValue(config);
					break;

				case 'a':
					editConfigValue(config);
					break;

				case 'd':
					deleteConfigValue(config);
					break;

				case 'w':	// dump to a file
					unloadConfigValue();	
					break;

				case 'q':

					quit = true;
					break;
			}
		}
	}
	
	/**
	 * The dump, load and verify modes turn on whenever their property is present. Afterwards no
	 * string option is null, so later code can compare strings with equals without null checks.
	 */
	void processCmdLineArgs()
	{
		g_strConfString = g_prop.getProperty("addStr");
		if (g_prop.containsKey("dump"))
		{
			g_boolDump = true;
			g_strDumpPattern = g_prop.getProperty("dumpPattern", g_strDumpPattern);
		}
		g_strFilter = g_prop.getProperty("filter");
		
		if (g_prop.containsKey( "load" )){
			g_bLoadOption = true;
			g_strLoadFile = g_prop.getProperty( "load" );
		}
		
		if ( g_prop.containsKey( "verify" ) ){
			g_bVerifyOption = true;
			g_boolCheckDB = true;
		}

		if (g_strConfString==null) g_strConfString="";
		if (g_strFilter==null) g_strFilter="";
		if (g_strDumpPattern==null) g_strDumpPattern="";
		if ( g_strLoadFile == null ) g_strLoadFile = "";
	}

	@Override
	public void printUsage()
	{
		Logger.getLogger("Server").debug( LMStrings.getText( LMStrings.IDS_LPSCONFIG_PRINTUSAGE ));
	}
	
	/**
	 * Returns 0 on success and -1 on failure. The first matching mode wins, in this order: verify,
	 * load file, addStr, dump, menu. So a load option makes addStr and dump be ignored.
	 */
	@Override
	public int LMMain()
	{   
		LPSPrefConfig config;
		
		processCmdLineArgs();
		
		if (connect() == false)
		{
			Logger.getLogger("Server").error( LMStrings.getText( LMStrings.IDS_LPSCONFIG_FAILED ) );
			return -1;
		}
		
		if ( g_boolCheckDB ){
			Logger.getLogger("Server").debug( LMStrings.getText( LMStrings.IDS_LPSCONFIG_SUCCESS ) );
			return 0;
		}
		
		// table may need to have keys lowercased
		fixKeys();
		
		config = new LPSPrefConfig(false);
        if (loadConfig(config)==false)
			return -1;
		
		if ( !g_strLoadFile.equals( "" ) ){
			if ( loadFile( g_strLoadFile, config) )
				Logger.getLogger("Server").debug( LMStrings.getText( LMStrings.IDS_LPSCONFIG_SUCCESS ) );
			else
				return -1;
			
			return 0;
		}
			
		if (g_strConfString.equals("")== false)
		{
			// Element 0 is the key and element 1 the value; an empty key or an empty value is
			// rejected with the same message.
			ArrayList keyVal = PrefConfig.splitNameValue(g_strConfString);
			String key = (String)keyVal.get(0);
			String val = (String)keyVal.get(1);
			
			if (key.equals("") == false)
			{
				if (val.equals("") == true)
				{
					Logger.getLogger("Server").error( LMStrings.getText( LMStrings.IDS_LPSCONFIG_NO_VALUE_SPECIFIED ) );
					return -1;
				}
					
				boolean ok;
				// The cache decides between update and insert, and it looks up the key as given.
				if (config.getStringValue(key) != null)
					ok = modifyKey(key, val);
				else
					ok = addKey(key, val); 
				if (!ok)
				{
					Logger.getLogger("Server").error( LMStrings.getText( LMStrings.IDS_LPSCONFIG_FAILED ) );
					return -1;
				}

				Logger.getLogger("Server").debug("Finishing doing key");
			}
			else
			{
				Logger.getLogger("Server").error( LMStrings.getText( LMStrings.IDS_LPSCONFIG_NO_VALUE_SPECIFIED ) );
				return -1;
			}

			return 0;
		}
		
		if (g_boolDump)
		{
			Logger.getLogger("Server").debug("Dumping pairs");
			dumpConfigPairs(System.out, g_strDumpPattern);
			return 0;
		}
			
		Logger.getLogger("Server").debug("Displaying menu");
		displayMenu(config);
            
		return 0;
	}

    /**
     * Creates an instance and passes argv to the run method of its main member.
     */
    public static void main(String argv[]) 
    {   
		new LpsConfig().main.run(argv);
    }
}
