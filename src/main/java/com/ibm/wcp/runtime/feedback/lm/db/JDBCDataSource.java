/*
 * Reads and writes preference data through JDBC. Connections come from a container DataSource
 * looked up by JNDI name, or from DriverManager with a URL built from configuration when the
 * container's naming factory class cannot be loaded. init loads settings through configure and
 * sets up the naming context or driver in initConnections. It then opens one probe connection to
 * learn the database type and schema before calling the base class's database-init hook. The query
 * and update methods mostly share one pattern: getConnection, run a statement, pass the SQL to
 * logSQL, close the statement and hand the connection to releaseConnection. Values move between
 * JDBC and PrefField through switches on java.sql.Types codes, and m_boolWithinWAS decides whether
 * connections are closed after use or kept per thread.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefConfig;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Relies on m_mutex, m_pConfig, m_strConfigHost, logSQL, getDBTableName and getDBFieldName, which
 * come from PrefDataSource rather than being declared here.
 */
public class JDBCDataSource extends PrefDataSource
{
	private static final String COPYRIGHT = 
	    "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
	    "(C) Copyright Example Vendor 2001, 2004 -" +
	    " All Rights reserved. US Government Users Restricted Rights - " +
	    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
	    "Contract with Example Vendor.";	    	   
	
	/**
	 * True once init has seen an open connection; configure and term clear it, and isConnected
	 * reports it.
	 */
	boolean m_boolConnected;
	boolean m_boolInConnect;
	
	/**
	 * Starts true, so connections come from the looked-up DataSource; configNoWas sets it false,
	 * which makes getConnection use the per-thread DriverManager table and makes releaseConnection
	 * leave connections open.
	 */
	boolean m_boolWithinWAS = true;
	
	/**
	 * Driver class name from db.driver; configNoWas loads it with Class.forName and matches
	 * substrings of it to choose a URL format.
	 */
	String m_dbDriver;
	
	/**
	 * Credentials passed to DriverManager.getConnection in createJDBCConnection; the container
	 * path does not use them.
	 */
	String m_dbUser;
	String m_dbPassword;
	
	/**
	 * Read only when configNoWas builds m_strDBURL from parts.
	 */
	String m_dbHostname;
	String m_dbPort;
	
	/**
	 * JNDI name from db.dsname; getDataSourceName fills in a default when it is null, and it
	 * appears in the error log lines of every data method.
	 */
	String m_strDataSourceName;
	String m_strDBName;
	/**
	 * DriverManager URL; configNoWas replaces it only when it is null or empty and a driver class
	 * is configured.
	 */
	String m_strDBURL;
	String m_strServiceName;
	
	/**
	 * Starts disconnected; call init before the data methods so configure and initConnections have
	 * set up the connection source.
	 */
	public JDBCDataSource( String name, String description, int type )
	{
		super( name, description );

		m_boolConnected = false;
		m_boolInConnect = false;	
	}

	/**
	 * Readable description of the connection source, set by initConnections or configNoWas,
	 * returned by getConnectionInfoString and written into connection error logs.
	 */
	String connInfo = "";
	/**
	 * Set from Utilities.determineDB in init or directly in configNoWas; getConnection runs an
	 * extra lock-mode statement when it equals 4.
	 */
	int m_dbType;
	/**
	 * When non-null, getConnection issues set schema with this value on every connection it hands
	 * out.
	 */
	String schema = null;
	
	/**
	 * Maps each thread's name to its DriverManager connection in standalone mode;
	 * releaseConnection does not close these, and an entry is replaced only when found null or
	 * closed.
	 */
	Hashtable connections = new Hashtable();
	
	/**
	 * Naming context built by initConnections; createConnection looks the DataSource up in it once
	 * and caches the result in datasource.
	 */
	Context context = null;
	DataSource datasource = null;	
	
	boolean connectionShareable = true;

	/** Public Methods *******************************************************/
	/**
	 * Init JDBCDataSource objects.
	 * @return boolean whether the data source is connected
	 */
	public boolean init()
	{
		boolean ok = true;

		// Holding m_mutex keeps two callers from running configure and initConnections at the same
		// time; if already connected the whole setup is skipped.
		synchronized( m_mutex )
		{
			if( !isConnected() )
			{
				super.init();

				// configure must run before initConnections, because configNoWas builds the
				// DriverManager URL from the fields configure loads.
				configure();
				initConnections();
				
				// Probe connection that proves the source works and feeds determineDB; on a first
				// init schema is still null, so no set schema runs on it.
				Connection conn = getConnection();
				try
				{
					if( conn != null && !conn.isClosed() )
					{
						m_boolConnected = true;
						m_dbType = Utilities.determineDB( conn );
						
						// A blank schema becomes null so getConnection skips set schema instead of
						// sending one with an empty name.
						schema = Utilities.getSchema();
						if( (schema != null) && schema.trim().equals("") )
							schema = null;
					}
				}
				catch( SQLException e )
				{
					Logger.getLogger( "Server" ).error( e );
				}
				finally
				{
					// Released in finally so the probe is handled even after an SQLException; in
					// standalone mode it stays cached as this thread's connection.
					releaseConnection( conn );
				}

				// onDBInit runs whenever a connection object came back, even if isClosed threw and
				// m_boolConnected stayed false.
				if( conn != null )
					super.onDBInit();
			}

			// Checked outside the setup block so a call on an already connected source also
			// returns true.
			if( !isConnected() )
				ok = false;
		}

		return ok;
	}
	

	public String getConnectionInfoString()
	{
		return connInfo;
	}
	
	/**
	 * Return the detected database type
	 * @return
	 */
	public int getDBType()
	{
		return m_dbType;
	}

	/**
	 *	Mark the data source as disconnected and terminate the connections
	 */
	public boolean term()
	{
		// The flag is cleared first so isConnected turns false; termConnections closes nothing, so
		// per-thread DriverManager connections remain in the table.
		m_boolConnected = false;
		termConnections();
		super.term();
		return true;
	}

	/**
	 *	ReInitialize JDBCDataSource object
	 */
	public boolean reinit()
	{
		// Returns true whatever init achieves; isConnected tells whether the reconnect worked.
		term();
		
		init();

		return true;
	}

	/**
	 * Get Database user name
	 */
	public String getUserName()
	{
		// Takes a connection only to read the user name from DatabaseMetaData; the finally
		// releases it on every path, and releaseConnection ignores the null of the early return.
		Connection conn = getConnection();
		
		try
		{
			if (conn == null)
			{
				return null;
			}
			
			DatabaseMetaData dbmd = conn.getMetaData();
			return dbmd.getUserName();
		}
		catch (SQLException e)
		{
			Logger.getLogger( "Server" ).error(e);
		}
		finally
		{
			releaseConnection( conn );
		}
		
		return null;
	}

	public PrefInfo getInfo()
	{
		PrefInfo info;

		// Fixed descriptor values; nothing is read from the database or configuration.
		info = new PrefInfo( "LPS-DB2", "LPS DB2 Driver", "5", "0", "SUBST_BUILD_LABEL", "" );
		return info;
	}

	/**
	 * Return whether the data source is connected
	 */
	public boolean isConnected()
	{
		return m_boolConnected;
	}

	/**
	 * Get properties from the configuration
	 */
	public boolean configure()
	{
		// Both connection flags are reset so a reconfigured source counts as disconnected until
		// init finds a working connection.
		m_boolConnected = false;
		m_boolInConnect = false;

		// Each db.* key is read afresh from m_pConfig; a null result leaves the field null, which
		// getDataSourceName and configNoWas treat as unset.
		m_strDBURL = m_pConfig.getStringValue( "db.dburl" );
		m_strDBName = m_pConfig.getStringValue( "db.dbname" );
		m_strServiceName = m_pConfig.getStringValue( "db.servicename" );		
		m_dbUser = m_pConfig.getStringValue( "db.username" );
		m_dbPassword = m_pConfig.getStringValue( "db.password" );
		m_dbDriver = m_pConfig.getStringValue( "db.driver" );
		m_dbHostname = m_pConfig.getStringValue( "db.hostname" );
		m_dbPort = m_pConfig.getStringValue( "db.port" );
		m_strDataSourceName = m_pConfig.getStringValue( "db.dsname" );

		return true;
	}

	/**
	 * Load configuration information from the database and store it
	 * locally.
	 * Values prefixed with the config host override the general ones.
	 * For each comma-separated config name, values prefixed with that
	 * name are copied to the unprefixed keys.
	 */
	public boolean loadConfig( String configName, PrefConfig config )
	{
		// ok turns true only when the query produced an iterator, so an empty table still counts
		// as success while a failed query returns false.
		boolean ok = false;
		
		// Table, name column and value column come from lps.config, lps.config.name and
		// lps.config.value, defaulting to lps_cfg, name and value; the table also falls back on an
		// empty string, the columns only on null.
		String table = m_pConfig.getStringValue( "lps.config" );
		if( table == null || table.equals( "" ) )
			table = "lps_cfg";
		
		table = getDBTableName(table);

		String nameField = m_pConfig.getStringValue("lps.config.name");
		if( nameField == null )
			nameField = "name";

		String valueField = m_pConfig.getStringValue("lps.config.value" );
		if( valueField == null )
			valueField = "value";

		// With all defaults this selects name and value from whatever getDBTableName returned for
		// lps_cfg.
		String sql = "select " + nameField + ", " + valueField + " from " + table;

		// temp keeps host-specific values apart so they are applied after every general row and
		// override them whatever order the rows arrive in.
		PrefConfig temp = new PrefConfig();
		
		// getFields returns null on a failed query, which both the loop condition and the ok check
		// allow for.
		PrefGetFieldsIterator it = getFields( sql );
		PrefRow row = new PrefRow();
		PrefField hostName = null;
		PrefField value = null;
		while( ( ( it != null ) && it.hasMoreRows() ) )
		{
			it.getRow(row);
			hostName = row.getField(0);
			value = row.getField(1);

			// Lowercasing with Locale.ENGLISH keeps key matching independent of the default
			// locale.
			String key = hostName.getStringValue().toLowerCase(Locale.ENGLISH);
			// A key starting with m_strConfigHost is host-specific and loses that prefix; with
			// host prefix web1. the key web1.db.port is kept in temp as db.port. The emptiness
			// check matters because an empty prefix would match every key.
			if( !m_strConfigHost.equals( "" ) &&
			     key.indexOf( m_strConfigHost ) == 0 )
			{
	            temp.addKeyValue( key.substring( m_strConfigHost.length(), key.length() ),
	            		          value.getStringValue() );
						
			}
			else
			{
				config.addKeyValue( key, value.getStringValue() );
			}
		}

		if( it != null )
			ok = true;
		
		// Add the host name properties to the config values
		if( !m_strConfigHost.equals("") )
		{
		    // Copied after all rows are read, so a host value replaces a general value stored
		    // under the same key.
		    Iterator it2 = temp.getKeys();
		    while( it2.hasNext() )
		    {
				String key = (String) it2.next();
			    config.addKeyValue( key, temp.getStringValue( key ) );
		    }
		}
		
		// Apply the values of each comma-separated config name
		String configNames = configName;
		// configName is split at commas and must not be null; example: "en, fr" gives en first and
		// then fr after trimming, and each pass rewrites keys that start with that code and a dot.
		while( !configNames.equals("") )
		{
			int index = configNames.indexOf(',');
			String langCode = null;
			if( index != -1 )
			{
				langCode = configNames.substring( 0, index );
			    configNames = configNames.substring( index + 1, configNames.length() );
			}
			else
			{
				langCode = configNames;
				configNames = "";
			}
			
			langCode = langCode.trim();
	    	
			// Example: with langCode en, key en.title holding Hello is blanked and title is set to
			// Hello; a later name in the list overrides an earlier one for the same unprefixed
			// key.
			Iterator it2 = config.getKeys( langCode + "." );
		
			while( it2.hasNext() )
			{
				String key = (String) it2.next();
				String keyValue = config.getStringValue( key );

			    // The prefixed key is set to an empty string rather than removed, so it stays in
			    // config with no value.
			    config.addKeyValue( key, "" );
			    config.addKeyValue( key.substring( langCode.length() + 1, key.length() ), keyValue );			
			}
		}

		return ok;
	}


	/**
	 * Return the sql placeholder for a parameter
	 */
	public String getPlaceHolder( int index, String sql )
	{
		// Every parameter uses the JDBC ? marker whatever the index or SQL text.
		String placeholder = "?";

		return placeholder;
	}

	/**************************************************************************
	 * 
	 * JDBC Methods - get data from database or update it
	 * 
	 **************************************************************************
	 **************************************************************************/
	
	/**
	 * Get the minimum value of a field, return false if failed
	 */
	public boolean getMinValue( String tableName, String fieldName, PrefField field, String where )
	{
		// Selects MIN of the column through getField, which reads the one-column result into
		// field; false when the query fails or returns no row.
		return getField( tableName, " MIN( " + getDBFieldName( fieldName ) + " )", where, field );
	}

	/**
	 * Get the maximum value of a field, return false if failed
	 */
	public boolean getMaxValue( String tableName, String fieldName, PrefField field, String where ) 
	{
		return getField( tableName, " MAX( " + getDBFieldName( fieldName ) + " )", where, field );
	}

	/**
	   Get the number of rows for a view.
	   Returns null if an exception occurs
	*/
	public Integer getNumRows( String tableName, String where )
	{
		// null signals a failed query, keeping it apart from a real count of zero.
		PrefField numRow = new PrefField();
		
		if( getField( tableName, " count(*) ", where, numRow ))
		{
			return new Integer( numRow.getIntValue() );
		}
		else
		{
			return null;
		}
	}
	
	public boolean getField( String table, String fieldName, String where, PrefField field )
	{
		// fieldName may be an expression such as count(*) since it only goes into the select list;
		// where is appended verbatim after the keyword.
		String sql = "select " + getDBFieldName( fieldName ) + " from " + getDBTableName( table );
		
		if( (where != null) && !where.equals("") )
			  sql += " where " + where;
		
		return getField( sql, field );
	}

	/**
	   Get a field value from a select statement of a single field.
	   Returns false if an exception occurs or no value was found
	*/
	public boolean getField( String sql, PrefField field )
	{
		// Reads only the first row of a scroll-insensitive, read-only result; a result with other
		// than exactly one column returns false without reading.
		Statement stmt = null;;
		ResultSet rs = null;
		ResultSetMetaData rsmd;
		
		SQLException ex = null;
		
		Connection conn = null;
		boolean rc = false;

		try
		{
			conn = getConnection();

			// Returning inside try still runs finally, so logSQL sees the SQL and
			// releaseConnection receives the null connection, which it ignores.
			if( conn == null )
				return rc;

			stmt = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
			rs = stmt.executeQuery( sql );

			rsmd = rs.getMetaData();

			// A multi-column result is refused so a caller never silently gets only the first
			// column.
			if( rsmd.getColumnCount() != 1 )
				return rc;
			
			int columnType = rsmd.getColumnType( 1 );
			
			// An empty result leaves field untouched and rc false; a row whose value is SQL NULL
			// still sets rc true.
			if( rs.next() )
			{
				loadValue( rs, columnType, 1, field );

				// we got a valid value
				rc = true;
			}
		}
		catch( SQLException e )
		{
			ex = e;
		}
		finally
		{
			// logSQL runs on success and failure alike; ex is null on success.
			logSQL( sql, ex );

			if (ex != null)
			{
				Logger.getLogger( "Server" ).error( "ds: " + m_strDataSourceName + " schema: " + schema + " sql: " + sql , ex );
			}

			// Under JDBC, closing the statement also closes its ResultSet, so rs needs no separate
			// close.
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) { }

			releaseConnection( conn );
		}

		return rc;
	}
	
	/**
	 * Converts one column of the current row into field, choosing the ResultSet getter by the JDBC
	 * type code; primitive getters give 0 for SQL NULL, so a null numeric column loads as 0.
	 */
	private void loadValue( ResultSet rs, int columnType, int columnNum, PrefField field )
		throws SQLException {
		// Get the value of the field
		switch( columnType )
		{
			case Types.BIGINT:
	            field.setValue( rs.getBigDecimal( columnNum ) );
	            break;

	        case Types.TINYINT:
			case Types.SMALLINT:
	            field.setValue( rs.getShort( columnNum ) );
	            break;
			
	        // INTEGER is read as long, matching setFieldValue, which binds INTEGER fields with
	        // setLong.
	        case Types.INTEGER:
	            field.setValue( rs.getLong( columnNum ) );
	            break;
				
	        // NUMERIC and DECIMAL pass through double, so their values carry double precision once
	        // loaded.
	        case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DOUBLE:
	            field.setValue( rs.getDouble( columnNum ) );
	            break;

			case Types.FLOAT:
			case Types.REAL:
	            field.setValue( rs.getFloat( columnNum ) );
	            break;
			
	            // Strings
			case Types.CHAR:
			case Types.VARCHAR:			
			case Types.LONGVARCHAR:
				field.setValue( rs.getString( columnNum ) );
	            break;

			// Dates
			case Types.DATE:
	            field.setValue( rs.getDate( columnNum ) );
	            break;
				
			case Types.TIME:
	            field.setValue( rs.getTime( columnNum ) );
	            break;
				
			case Types.TIMESTAMP:
	            field.setValue( rs.getTimestamp( columnNum ) );
	            break;

			// Type codes without a case, such as BIT or BLOB, leave field holding whatever it held
			// before.
			default:
	            break;
		}
	}

	public boolean getFields( String strSQL, PrefRowSet rows, int maxRows )
	{
		return getFields( strSQL, rows, maxRows, true );
	}
	
	public boolean getFields( String strSQL, PrefRowSet rows, int maxRows, boolean logError )
	{
		return getFields( null, strSQL, rows, maxRows, logError );
	}
	
	public boolean getFields( PreparedStatement stmt, PrefRowSet rows, int maxRows, boolean logError )
	{
		return getFields( stmt, null, rows, maxRows, logError );
	}
		
	/**
	 * Central row reader: either runs a statement from getStatement and then releases that
	 * statement's connection, or prepares strSQL on a new connection. A negative maxRows reads
	 * every row; example: maxRows 2 on a five-row result adds rows 1 and 2, then stops.
	 */
	protected boolean getFields( PreparedStatement stmt, String strSQL, PrefRowSet rows, int maxRows, boolean logError )
	{
		ResultSet	rs;
		ResultSetMetaData	rsmd;
		
		SQLException ex = null;
		
		ArrayList prefFieldDescriptors = null;
		
		Connection conn = null;
		boolean rc = false;

		try
		{
			// With no statement given, strSQL is prepared on a fresh connection; with one given,
			// strSQL is null and logSQL later receives null.
			if( stmt == null )
			{
				conn = getConnection();
	
				if( conn == null )
					return rc;
	
				stmt = conn.prepareStatement( strSQL );
			}
			else	// a statement from getStatement: release its connection with it
				conn = stmt.getConnection();
			
			rs = stmt.executeQuery();			
			rsmd = rs.getMetaData();

			// get the number of columns in the result set
			int columnCount = rsmd.getColumnCount();
			// a result without columns still counts as success
			if( columnCount == 0 )
				return true;
			
			// Set the field descriptors
			prefFieldDescriptors = new ArrayList();
			prefFieldDescriptors.ensureCapacity( columnCount );
			
			// JDBC columns are numbered from 1 while descriptors are stored from 0, hence a - 1.
			for( int a = 1; a <= columnCount; a++ )
			{
				String columnName = rsmd.getColumnName( a );
				
				int columnType = rsmd.getColumnType( a );
				int columnDisplaySize = rsmd.getColumnDisplaySize( a );
				
				// Every column of a query result gets an empty table name and a false primary-key
				// flag; getPrefType passes the SQL type through unchanged.
				PrefFieldDescriptor fieldDescriptor = new PrefFieldDescriptor( "", columnName,
						                                                       getPrefType( columnType ),
						                                                       columnType, columnDisplaySize,
						                                                       false );				
				
				prefFieldDescriptors.add( fieldDescriptor );
				
				rows.setFieldDescriptor( a - 1, fieldDescriptor );
			}
			
			// rows is cleared only after the metadata was read, so an exception before this point
			// leaves its earlier rows in place.
			rows.clear();

			// Go through the result set, get the field values.
			int numRows = 0;
			while( rs.next() )
			{
				PrefRow currentRow = new PrefRow();
				
				for( int a = 0; a < columnCount; a++ )
				{
					PrefField newField = new PrefField();
					// Each value is read with the SQL type stored in its column's descriptor, so
					// loadValue chooses the getter per column.
					loadValue( rs, ((PrefFieldDescriptor) prefFieldDescriptors.get( a )).getSQLType(), a + 1, newField );
					
					currentRow.add( newField );
				}
				
				rows.add( currentRow );
				
				// Counting happens after the row is added, so maxRows 0 still returns one row
				// before numRows reaches 1 and breaks.
				if( maxRows >= 0 )
				{
					numRows++;
					
					if( numRows >= maxRows )
					    break;
				}
			}

			// We got the values successfully
			rc = true;
		}
		catch( SQLException e )
		{
			ex = e;
		}
		finally
		{
			logSQL( strSQL, ex );

			if( logError )
			{
				if ((ex != null))
				{
					Logger.getLogger( "Server" ).error( "ds: " + m_strDataSourceName + " schema: " + schema + " sql: " + strSQL , ex );
				}
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) { }

			// For a caller's statement conn is that statement's connection, so in container mode
			// this closes the connection getStatement opened.
			releaseConnection( conn );
		}

		return rc;
	}
		
	/**
	 * Get fields from a table.  If maxFields is -1, the fields up to the
	 * first null or empty entry are used.
	 * 
	 * If all the rows are wanted, use maxrows = -1
	 */
	public boolean getFields( String tableName, String where, String[] fields, int maxFields, PrefRowSet rows, int maxRows )
	{
		String sql = "select ";
		int cntFields;

		// maxFields -1 counts leading entries up to the first null or empty one; example: {a, b,
		// null, c} gives 2. A value above fields.length is capped to the array length.
		if( maxFields == -1 )
		{
			maxFields = 0;
		
			while( ( maxFields < fields.length ) && ( fields[maxFields] != null ) && ( !fields[maxFields].equals("") ) )
				maxFields++;
		}
		
		// Fields
		if( maxFields <= fields.length )
			cntFields = maxFields;
		else
			cntFields = fields.length;

		// The loop also stops at a null entry, so a null inside the range shortens the select list
		// even when maxFields was given.
		for( int index = 0; (index < cntFields) && (fields[index] != null); index++ )
		{
			if( index != 0 )
				sql += ", ";

			sql += getDBFieldName( fields[ index ] );
		}

		sql += " from " + getDBTableName( tableName );

		// Filter
		if( ( where != null ) && !where.equals( "" ) )
		{
			sql += " where " + where;
		}		
		
		// Goes through the logging overload, so failures reach the error log.
		return getFields( sql, rows, maxRows );
	}

	/**
	 	<p>Returns a PrefGetFieldsIterator that contains the results of the
		passed in sql statement.</p>
	*/
	public PrefGetFieldsIterator getFields( String sql, int maxRows )
	{
		// Returns null on failure rather than an empty iterator; loadConfig relies on that null
		// check.
		PrefGetFieldsIterator it = null;
		PrefRowSet rows = new PrefRowSet();
		
		if( getFields( sql, rows, maxRows ) )
		{
			it = new LocalGetFieldsIterator( rows );
		}
		
		return it;
	}

	/**
		<p>Returns a PrefGetFieldsIterator that contains the results of the
		preparedStatement</p>
	*/
	public PrefGetFieldsIterator getFields( PreparedStatement preparedStmt, int maxRows )
	{
		// The statement is closed and its connection released by the call, so it cannot be run
		// again afterwards.
		PrefGetFieldsIterator it = null;
		PrefRowSet rows = new PrefRowSet();
		
		if( getFields( preparedStmt, rows, maxRows, true ) )
		{
			it = new LocalGetFieldsIterator( rows );
		}
		
		return it;
	}
	
	public boolean getFields( PreparedStatement preparedStmt, PrefRowSet rows, int maxRows )
	{
		return getFields( preparedStmt, null, rows, maxRows, true );
	}

	
	/**
		Returns a PrefGetFieldsIterator over all the rows of the passed in
		sql statement.
	*/
	public PrefGetFieldsIterator getFields( String sql )
	{
		// -1 removes the row limit.
		return getFields( sql, -1 );
	}
	
	/**
	 * Get field descriptor
	 */
	public boolean resolveField( String tableName, String fieldName, 
	                             PrefFieldDescriptor field )
	{
		// Queries with where 1 = 2 so no rows come back while the result metadata still describes
		// the column; names are used as given, and getFieldDescriptor maps them first.
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd;
		
		SQLException ex = null;
		
		String sql = null;
		
		Connection conn = null;
		boolean rc = false;

		try
		{
			// No rows are returned; only the metadata is needed
			sql = "select " + fieldName + " from " + tableName + " where 1 = 2";
			conn = getConnection();

			if( conn == null )
				return rc;

			stmt = conn.createStatement();
			rs = stmt.executeQuery( sql );
			rsmd = rs.getMetaData();

			// findColumn looks the column up by name and throws SQLException if it is absent,
			// which the catch logs before returning false.
			int fieldIndex = rs.findColumn( fieldName );

			int fieldSQLType = rsmd.getColumnType( fieldIndex );
			int fieldDisplaySize = rsmd.getColumnDisplaySize( fieldIndex );
			boolean fieldIsPrimaryKey = false;

			boolean fieldNullable = !(rsmd.isReadOnly( fieldIndex ));
			
		    int fieldType = getPrefType( fieldSQLType );
		    
		    PrefFieldDescriptor properties = new PrefFieldDescriptor( tableName,
		        	                                                  fieldName,
		        	                                                  fieldType,
		        	                                                  fieldSQLType,
		        	                                                  fieldDisplaySize,
		        	                                                  fieldIsPrimaryKey );
		    
		    // field changes only on success; after any failure it keeps its old content and rc
		    // stays false.
		    field.copy( properties );

			rc = true;
		}
		catch (SQLException e)
		{
			ex = e;
		}
		finally
		{
			logSQL( sql, ex );

			if (ex != null)
			{
				Logger.getLogger( "Server" ).error( "ds: " + m_strDataSourceName + " schema: " + schema + " sql: " + sql , ex );
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) { }

			releaseConnection( conn );
		}

		return rc;
	}
	
	public boolean getFieldDescriptor( String tableName, String fieldName, 
	                                   PrefFieldDescriptor properties )
	{
		// Logical table and field names are mapped through getDBTableName and getDBFieldName
		// before the metadata query.
		return resolveField( getDBTableName( tableName ), 
				             getDBFieldName(fieldName), 
							properties );
	}

	public int getPrefType( int sqlType )
	{
		// Identity mapping, so Pref types equal java.sql.Types codes and loadValue and
		// setFieldValue switch on those codes directly.
		return sqlType;
	}
	
	/**
	 * Update field from a statement. Return if the operation is successful
	 */
	public boolean setField( String tableName, String fieldName, String whereClause, PrefField field )
	{
		PreparedStatement stmt = null;		
		SQLException ex = null;
		
		String sql = null;
		
		Connection conn = null;
		boolean rc = false;

		try
		{
			// Builds an update with one ? bound by setFieldValue at index 1; the where clause is
			// added verbatim, and without one every row of the table is updated.
			sql = "update " + getDBTableName( tableName ) + " set " + getDBFieldName( fieldName ) + " = ? ";
			
			if( (whereClause != null) && !whereClause.equals("") )
				sql += " where " + whereClause;
			
			conn = getConnection();
			
			if( conn == null )
				return rc;
			
			stmt = conn.prepareStatement( sql );
			
			// Set the field in the statement
		    setFieldValue( stmt, 1, field );
		    
			// rc turns true whether or not any row matched, since the update count is not
			// examined.
			stmt.executeUpdate();
			rc = true;
		}
		catch( SQLException e )
		{
			ex = e;
		}
		finally
		{
			logSQL( sql, ex );

			if (ex != null)
			{
				Logger.getLogger( "Server" ).error( "ds: " + m_strDataSourceName + " schema: " + schema + " sql: " + sql , ex );
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) { }

			releaseConnection( conn );
		}

		return rc;
	}
	
	/**
		Delete rows using the passed in sql statement

		This is done via a call to updateFields
	*/
	public boolean deleteRows( String sql )
	{
		// An empty PrefRow binds no parameters, so sql must carry its values inline.
		PrefRow row = new PrefRow();
		return updateFields( sql, row );		
	}
	
	/**
	 * Help method to set the value of a field in a prepared statement
	 */
	private void setFieldValue( PreparedStatement stmt, int index, PrefField field )
		throws SQLException
	{
		// Binds according to the field's own type code; only the listed codes are bound, and any
		// other, such as VARCHAR or SMALLINT, leaves the parameter at index unset.
		switch( field.getType() )
		{
	        case Types.BIGINT:
	        	stmt.setBigDecimal( index, field.getBigDecimalValue() );
	        	break;
	        
			case Types.DATE:
				stmt.setDate( index, field.getDateValue() );
				break;
				
			case Types.DECIMAL:
				stmt.setDouble( index, field.getDoubleValue() );
				break;
				
			case Types.INTEGER:
				stmt.setLong( index, field.getLongValue() );
				break;
				
			case Types.FLOAT:
				stmt.setFloat( index, field.getFloatValue() );
				break;
				
	        case Types.TIME:	
	        	stmt.setTime( index, field.getTimeValue() );
	        	break;
	        
				
			case Types.TIMESTAMP:
				stmt.setTimestamp( index, field.getTimestampValue() );
				break;
		
			case Types.TINYINT:
		        stmt.setShort( index, field.getShortValue() );
		        break;

			case Types.CHAR:
				stmt.setString( index, field.getStringValue() );
				break;

			default:
				break;
		}

	}
	
	/**
	 * Help method to set the value of fields in a prepared statement
	 */
	private void setRowValues( PreparedStatement stmt, PrefRow row )
		throws SQLException
	{
		// Row fields count from 0 and parameters from 1, so field 0 binds to parameter 1.
		for( int a = 1; a <= row.getSize(); a++ )
			setFieldValue( stmt, a, row.getField( a - 1 ) );
	}

    /**
		Update / Delete a PrefRow
		
		This is done via a call to updateFields and just passing the
		parameters.
	*/
	public boolean updateFields( String sql, PrefRow row )
	{
		// Parameters are taken from row in order; an empty row suits SQL without placeholders, as
		// deleteRows uses.
		PreparedStatement stmt = null;
		SQLException ex = null;
		Connection conn = null;

		boolean rc = false;
		
		try
		{
			conn = getConnection();
			if( conn == null )
				return rc;
			stmt = conn.prepareStatement( sql );
			
			// Set the field in the statement
		    setRowValues( stmt, row );
		    
			stmt.executeUpdate();
			rc = true;
		}
		catch( SQLException e )
		{
			ex = e;
		}
		finally
		{
			logSQL( sql, ex );

			if (ex != null)
			{
				Logger.getLogger( "Server" ).error( "ds: " + m_strDataSourceName + " schema: " + schema + " sql: " + sql , ex );
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) { }

			releaseConnection( conn );
		}

		return rc;
	}
	
	/**
	 * Update a table.  Return if the operation is successful
	 * Errors logged.
	 */
	public boolean updateFields( String strSQL )
	{
		return updateFields( strSQL, true );
	}
	
	/**
	 * Update a table.  Return if the operation is successful.
	 * Errors are logged only if logError is set.
	 */
	public boolean updateFields( PreparedStatement stmt, boolean logError )
	{
		return updateFields( null, stmt, logError );
	}
	
	public boolean updateFields( PreparedStatement stmt )
	{
		return updateFields( stmt, true );
	}
	
	public boolean updateFields( String sql, boolean logError )
	{
		return updateFields( sql, null, logError );
	}
	
	/**
	 * A PreparedStatement from getStatement runs with its already bound parameters, and its
	 * connection is released afterward; otherwise sql runs as a plain statement on a new
	 * connection. With logError false neither logSQL nor the error log runs, though
	 * printStackTrace still reports failures.
	 */
	private boolean updateFields( String sql, Statement stmt, boolean logError )
	{
		SQLException ex = null;
		Connection conn = null;
		boolean rc = false;

		try
		{
			if( stmt != null && ( stmt instanceof PreparedStatement ))
			{
				// The connection is taken from the statement so the finally releases the one
				// getStatement opened.
				conn = stmt.getConnection();	// from getStatement: released below
				((PreparedStatement) stmt ).execute();
			}
			else
			{				
				conn = getConnection();
	
				if( conn == null )
					return rc;
	
				stmt = conn.createStatement();
				stmt.executeUpdate( sql );
			}
			
			rc = true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();			
			ex = e;
		}
		finally
		{
			// On the PreparedStatement path sql is null, so logSQL and the error message receive
			// null.
			if( logError )
			{
				logSQL( sql, ex );
	
				if (ex != null)
				{
					Logger.getLogger( "Server" ).error( "ds: " + m_strDataSourceName + " schema: " + schema + " sql: " + sql , ex );
				}
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) { }

			releaseConnection( conn );
		}

		return rc;
	}

	/**
	 * Update a table using a prepared statement.  This statement may have
	 * multiple fields data
	 */
	public boolean updateFields( String sql, PrefRowSet rows )
	{
		// Each row is bound and added as one batch entry, and executeBatch sends them together;
		// with no rows nothing is added before executeBatch.
		PreparedStatement stmt = null;
		SQLException ex = null;
		Connection conn = null;

		boolean rc = false;

		try
		{
	        conn = getConnection();
	        
			if( conn == null )
				return rc;
	        
			stmt = conn.prepareStatement( sql );
			
			Iterator it = rows.getRows();
			while( it.hasNext() )
			{
				PrefRow row = (PrefRow) it.next();
				
				setRowValues( stmt, row );
				stmt.addBatch();
			}

			stmt.executeBatch();
			rc = true;
		}
		catch( SQLException e )
		{
			ex = e;
		}
		finally
		{
			logSQL( sql, ex );
			
			if (ex != null)
			{
				Logger.getLogger( "Server" ).error( "ds: " + m_strDataSourceName + " schema: " + schema + " sql: " + sql , ex );
			}

			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e) { }

			releaseConnection( conn );
		}

		return rc;
	}

	/**
	 * Return a statement
	 */
	public Statement getStatement( String sql )
	{
		// The returned statement keeps its connection open; pass it to getFields or updateFields,
		// which close it and release that connection. Failures return null without logging.
		Statement stmt = null;
		
		try
		{
			Connection conn = getConnection();
			if( conn == null )
				return null;
			stmt = conn.prepareStatement( sql );
		}
		catch (SQLException e)
		{
			stmt = null;
		}

		return stmt;
	}
	
	
	/**
	 *	Get a connection from the data source, or from the per-thread
	 *	connection table when running outside WebSphere.
	 */
	private Connection getConnection()
	{
		// Container mode retries createConnection once after an SQLException; standalone mode
		// reuses the thread's cached connection unless it is null or closed. Each connection is
		// then set to auto-commit and, when schema is set, switched to it; any failure is logged
		// and null returned.
		Connection conn = null;
		String sql = null;
		try
		{
			String dataSourceName = getDataSourceName();
			
			if( m_boolWithinWAS )
			{
				try
				{
					conn = createConnection( dataSourceName );					
				}
				catch( SQLException e2 )
				{
					e2.printStackTrace();
					// Single retry; if it throws again, the outer catch logs the error and returns
					// null.
					conn = createConnection( dataSourceName );
				}
			}
			else
			{
				// try to get connection from connections table
				conn =
					(Connection) connections.get(Thread.currentThread().getName());
	
				// if connection is closed, then try to open a new one
				try
				{
					if( (conn==null) || conn.isClosed() )
						conn = createJDBCConnection();
				}
				catch( SQLException e2 )
				{
					e2.printStackTrace();
					conn = createJDBCConnection();
				}
			}

			// after successfully obtaining connection object,
			// turn on auto commit mode
			conn.setAutoCommit( true );
			
			// Runs every time a connection is handed out, so each caller's statements resolve
			// unqualified names in the configured schema.
			if( schema != null )
			{
				Statement stmt = conn.createStatement();
				sql = "set schema " + schema;	
				stmt.executeUpdate( sql );
				stmt.close();
			}
		}
		catch( NamingException e )
		{
			// A failed JNDI lookup gets its own message naming the data source, apart from other
			// connection errors.
			Logger.getLogger( "Server" ).error("datasource not found - please ensure that the datasource " + getDataSourceName() + " in this webapp's web.xml is mapped to a valid datasource in its ibm-web-bnd.xmi", e );
			return null;
		}
		catch( Exception e )
		{
			Logger.getLogger( "Server" ).error("Could not obtain a database connection (" + connInfo + ")", e );
			// In container mode this closes a half-prepared connection; in standalone mode the
			// connection stays cached for the thread.
			releaseConnection( conn );
			return null;
		}
		
		// Informix: wait for locks instead of failing immediately
		if( m_dbType == 4 )
		{
			// Type 4 connections get a lock-wait setting on every hand-out; a failure here is only
			// logged and the connection is still returned.
			Statement stmt = null;
			try
			{
				stmt = conn.createStatement();
				stmt.execute("set lock mode to wait 10");
			}
			catch( Exception e )
			{
				Logger.getLogger( "Server" ).error( e );
			}
			finally
			{
				try
				{
					if( stmt != null )
						stmt.close();
				}
				catch( Exception e )
				{}
			}
		}

		return conn;
	}

	/**
	 * The DataSource is looked up once and cached; context must already be set by initConnections,
	 * otherwise the lookup cannot run and getConnection logs the failure and returns null.
	 */
	private Connection createConnection( String dataSourceName )
		throws NamingException, SQLException
	{
		if( datasource == null )
			datasource = (DataSource) context.lookup( dataSourceName );

		return datasource.getConnection();
	}	
		
	/**
	 * Stores the new connection under the current thread's name, replacing any earlier entry for
	 * that name.
	 */
	private Connection createJDBCConnection()
		throws SQLException
	{
		Connection conn = DriverManager.getConnection( m_strDBURL, m_dbUser, m_dbPassword );
		connections.put( Thread.currentThread().getName(), conn );
		
		return conn;
	}
	
	/**
	 * Default JNDI name when db.dsname gave nothing; writing it back to the field makes later
	 * error messages show the name actually used.
	 */
	private String getDataSourceName()
	{
		if( m_strDataSourceName == null )
			m_strDataSourceName = "java:comp/env/jdbc/lmdbDS";
		
		return m_strDataSourceName;
	}

	/**
	 * Runs only while no DataSource is cached; loading the container's naming factory class by
	 * name decides the mode, and ClassNotFoundException or NoClassDefFoundError switches to
	 * DriverManager mode through configNoWas.
	 */
	private void initConnections()
	{
		// Create the naming context used to look up the data source
		try
		{
			if( datasource == null )
			{
		        Properties props = new Properties();
		        // Class.forName fails when the factory class is absent, sending control to the
		        // catch blocks below before any context is created.
		        props.setProperty("java.naming.factory.initial", Class.forName("com.ibm.websphere.naming.WsnInitialContextFactory").getName());
				context = new InitialContext( props );

				connInfo = "Type = DataSource, Name = ";
				connInfo += getDataSourceName();
			}
		}
		// If the WebSphere naming classes are not available,
		// fall back to a DriverManager configuration.
		catch( ClassNotFoundException e)
		{
			configNoWas();
		}
		catch( NoClassDefFoundError e)
		{
			configNoWas();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			Logger.getLogger( "Server" ).error( LMStrings.getText( LMStrings.IDS_LMMAIN_ERROR_GETTING_CONNECTION ), e );
		}
	}
	
	/**
	 * Configure for non WAS settings
	 */
	private void configNoWas()
	{
		// Standalone mode is set first, so getConnection and releaseConnection change behaviour
		// even if the driver then fails to load.
		m_boolWithinWAS = false;
		
        // If URL wasn't specified, so built with parts from config
		if( ( (m_strDBURL == null) ||  m_strDBURL.equals("") ) && m_dbDriver != null )
		{
			// Branches test substrings of the driver class name; the first two are independent ifs
			// and the else-if chain after them is still evaluated, so for a name matching several
			// tests the last matching branch sets the URL and type.
			if( m_dbDriver.indexOf("jcc") != -1 )
			{
				if( ( m_dbHostname == null ) || ( m_dbHostname.equals( "" ) ) || ( m_dbPort == null ) || ( m_dbPort.equals( "" ) ) )
				{
					if( ( m_dbHostname != null ) && !( m_dbHostname.equals("") ) )
						m_strDBURL = "jdbc:db2j:net://" + m_dbHostname + "/\"" + m_strDBName + "\"";
					else
						m_strDBURL = "jdbc:db2j:net://localhost/\"" + m_strDBName + "\"";
				}
				else
					m_strDBURL = "jdbc:db2j:net://" + m_dbHostname + ":" + m_dbPort + "/\"" + m_strDBName + "\"";

				m_dbType = 3;
				connectionShareable = false;
			}
			if( m_dbDriver.indexOf("db2j") != -1 )
			{
				m_strDBURL = "jdbc:db2j:" + m_strDBName;
				m_dbType = 3;
				connectionShareable = false;
			}
			if( ( m_dbDriver.indexOf("db2") != -1 ) && ( m_dbDriver.indexOf("net") != -1 ) )
			{				
			
				// If a port was defined, then use it
				if( ( m_dbPort != null ) && !( m_dbPort.equals("") ) )
				{
					m_strDBURL = "jdbc:db2://" + m_dbHostname + ":" + m_dbPort + "/" + m_strDBName;
				}
				else
				{
					m_strDBURL = "jdbc:db2://" + m_dbHostname + "/" + m_strDBName;
				}
			
				m_dbType = 0;
			}
			else if( ( m_dbDriver.indexOf("db2") != -1 ) && ( m_dbDriver.indexOf("app") != -1 ) )
			{
				m_strDBURL = "jdbc:db2:" + m_strDBName;
				m_dbType = 0;
			}
			else if( m_dbDriver.indexOf("ibm.as400") != -1 )
			{
				m_strDBURL = "jdbc:as400://" + m_dbHostname + "/" + m_strDBName;
				m_dbType = 0;
			}
			else if( m_dbDriver.indexOf("oracle") != -1 )
			{
				// Without both host and port the oci8 form with only the database name is used;
				// otherwise the thin form host:port:name.
				if( ( (m_dbHostname == null) || m_dbHostname.equals( "" ) ) || ( m_dbPort == null || m_dbPort.equals( "" ) ) )
					m_strDBURL = "jdbc:oracle:oci8:@" + m_strDBName;
				else
					m_strDBURL = "jdbc:oracle:thin:@" + m_dbHostname + ":" + m_dbPort + ":" + m_strDBName;

				m_dbType = 1;
			}
			else if( m_dbDriver.indexOf("sqlserver" ) != -1 )
			{
				m_strDBURL = "jdbc:microsoft:sqlserver://" + m_dbHostname + ":" + m_dbPort + ";DatabaseName=" + m_strDBName;
				m_dbType = 2;
			}
			else if( m_dbDriver.indexOf("informix" ) != -1 )
			{
				m_strDBURL = "jdbc:informix-sqli://" + m_dbHostname + ":" + m_dbPort + "/" + m_strDBName + ":INFORMIXSERVER=" + m_strServiceName;
				m_dbType = 4;
			}
		}

		// Load the driver		
		try
		{
			// connInfo is set before loading so the error message below already includes the URL
			// and driver.
			connInfo = "Type = Driver Manager, URL = " + m_strDBURL + ", Driver = " + m_dbDriver;
			Class.forName( m_dbDriver );
		}
		catch( ClassNotFoundException e)
		{
			// A missing driver is only logged; later DriverManager.getConnection calls then throw,
			// and getConnection logs and returns null.
			Logger.getLogger( "Server" ).error("Could not load DB Driver ( " + connInfo + " )", e);
		}
	}

	/**
	 * Release the connection; only data source connections are closed
	 */
	public void releaseConnection( Connection conn )
	{
		// Closes only in container mode; standalone connections stay open in the per-thread table
		// for reuse. Null is ignored and errors from close are swallowed.
		try
		{
			if( m_boolWithinWAS )
			{
				if(conn!=null)
					conn.close();
			}
		}
		catch( Exception e )
		{
			// shouldn't fail
		}
	}

	/**
	 * Terminate connections; nothing needs to be released here
	 */
	public boolean termConnections()
	{
		boolean ok = true;
		return ok;
	}
}
