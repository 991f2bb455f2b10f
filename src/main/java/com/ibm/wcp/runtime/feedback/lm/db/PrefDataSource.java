package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefConfig;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Abstract class that defines the interface to database operations for  the feedback service.
 */
public abstract class PrefDataSource {

	String m_strLogFile;
    /**
     * Stays -1 unless onDBInit finds db.log.maxsize in the configuration.
     */
    int m_lMaxLogFileSize;
    boolean m_boolLogOverflow;

    int m_pid;

    /**
     * Keys are virtual table names lowercased with the English locale, so lookups ignore case.
     * Values are physical names that configTable has already schema-qualified.
     */
    HashMap m_tableNameMap;
    HashMap m_fieldNameMap;

    /**
     * Maps a list ID to the live ArrayList of PrefFieldDescriptor objects. Reads and writes of
     * this map hold m_mutex.
     */
    HashMap m_customFields;

	/**
	 * Always builds a JDBCDataSource; pid is passed only to that subclass.
	 */
	public static PrefDataSource createDataSource(String strConfigFilter,String strLogFile, int pid) {
		return new JDBCDataSource(strConfigFilter,strLogFile,pid);
	}

    /**
     * Guards m_tableNameMap, m_fieldNameMap and m_customFields.
     */
    Object m_mutex = new Object();

    PrefConfig m_pConfig;

    String           m_strConfigFilter;
    String           m_strConfigHost;
    boolean          m_bEnableSqlLogging;
    /**
     * Empty means SQL logging is off, and every logSQL overload then returns false without
     * touching a file.
     */
    String           m_strSqlLogFile;

    // get database schema from service configuration
    String m_strSchema = null;

    /**
     * Only field setup and the schema lookup run here. Configuration is built in init, and name
     * mappings are set in onDBInit.
     */
    public PrefDataSource(String strConfigFilter,String strLogFile) {

        m_strLogFile = strLogFile;

        m_pConfig = null;

        m_strConfigFilter = strConfigFilter;

        m_lMaxLogFileSize = -1;
        m_boolLogOverflow = false;

        m_bEnableSqlLogging = false;
        m_strSqlLogFile = "";

        // Custom fields
        m_customFields = new HashMap();

        m_mutex = new Object();
        m_tableNameMap = new HashMap();
        m_fieldNameMap = new HashMap();

        // Any failure, such as a missing bundle or a missing likeminds.schema key, leaves
        // m_strSchema null, and table names then get no schema prefix.
        try {
        	ResourceBundle bundle = ResourceBundle.getBundle ("config.services.LikeMindsService"); 

    		// find schema name
            m_strSchema = bundle.getString("likeminds.schema");
        } catch (Exception ignore) {}
    }
    
    /**
     * Initializes the data source, loading all database resources and caching all non-volatile data objects.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public boolean init()
    {
    	
    	// A fresh config replaces any earlier one. configure only copies DB.SETENV. entries; name
    	// mappings wait for onDBInit. Always returns true.
    	m_pConfig = new PrefConfig(true);
    	this.configure();
    	return true;
    }
    
    /**
     * Terminates the data source, ensuring any data bound to the data source has been properly saved,
     * and releasing resources to databases, etc.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public boolean term() { return true; }
    
    /**
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public abstract boolean reinit();
    /**
     * @return the PrefInfo object describing the underlying data source.
     */ 

    public abstract PrefInfo getInfo();

    /**
     * @return the database type.
     */ 
    public abstract int getDBType();

    /**
     * @return the connection information string.
     */ 
    public abstract String getConnectionInfoString();

    /**
     * @return <code>true</code> if connected to the underlying data source.
     */ 
    public abstract boolean isConnected();

    /**
     * Returns the name of a database table.
     * @param strName the 'virtual' name.
     * @return the corresponding database table name.
     */ 
    public String getDBTableName(String strName)
    {
        String strDBName;
        // The English locale keeps lowercasing independent of the default locale, which matters
        // for letters such as 'I'.
        strDBName = (String) m_tableNameMap.get(strName.toLowerCase(java.util.Locale.ENGLISH));
        // Unmapped names pass through unchanged but still receive the schema prefix below.
        if (strDBName == null) strDBName= strName;

        // prefix schema name to table name
        if (m_strSchema != null) {
        	// Mapped values were already prefixed when configTable stored them, so this check
        	// keeps the prefix from being added twice. With schema "LM", "user_data" becomes
        	// "LM.user_data", and "LM.user_data" is left as it is.
        	if(!strDBName.startsWith(m_strSchema + "."))
        		strDBName = m_strSchema + "." + strDBName;
        }
        return strDBName;
    }
    /**
     * Returns the name of a database field.
     * @param strName the 'virtual' name.
     * @return the corresponding database field name.
     */ 
    public String getDBFieldName(String strName)
    {
        String strDBName;
        // Field names never get a schema prefix. A name that is not mapped is returned unchanged.
        strDBName = (String) m_fieldNameMap.get(strName.toLowerCase(java.util.Locale.ENGLISH));
        if (strDBName == null) return strName;
        return strDBName;
    }
    /**
     * Returns the description object for a table field.
     * @param tableName 'virtual' name of the table.
     * @param fieldName name of the field.
     * @param fieldDescriptor field descriptor object to be initialized.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public abstract boolean getFieldDescriptor(
        String tableName,
        String fieldName,
        PrefFieldDescriptor fieldDescriptor);
    /**
     * Returns the list of field descriptors for a given list ID.
     * @param strListID list ID.
     * @return the list of field descriptors
     */ 
    public ArrayList getFieldDescriptorList(String strListID)
    {
        // Creates and stores an empty list on first request. The list returned is the stored one,
        // so changes made by the caller show up for later callers.
        synchronized (m_mutex) {
            ArrayList l = (ArrayList) m_customFields.get(strListID);
            if (l == null)
            {
                l = new ArrayList();
                m_customFields.put(strListID,l);
            }
            return l;
        }
    }
    /**
     * Adds a field to a list of field descriptors.
     * @param listID list ID.
     * @param tableName table name
     * @param fieldName field name
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public boolean setFieldDescriptorList(String listID,String tableName,String fieldName)
    {
        // The descriptor is filled by the subclass. Nothing is added when getFieldDescriptor
        // returns false.
        PrefFieldDescriptor d = new PrefFieldDescriptor();
        if (getFieldDescriptor(tableName,fieldName,d))
        {
            synchronized (m_mutex) {
                ArrayList l = getFieldDescriptorList(listID);
                l.add(d);
            }
            return true;
        } else return false;
    }

    /**
     * Reads the configuration file.
     * @param strHost host name or unique ID
     * @param pConfig config object to fill
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public abstract boolean loadConfig(String strHost, PrefConfig pConfig);

    /**
     * Gets the number of rows in the table.
     * @param strTable name of the table.
     * @param strCond SQL statement for selecting rows (optional).
     * @return number of rows selected.
     */ 
    public abstract Integer getNumRows(String strTable,String strCond);
    /**
     * Gets the number of rows in the table.
     * @param strTable name of the table.
     * @return number of rows in the table.
     */ 
    public Integer getNumRows(String strTable) { return getNumRows(strTable, ""); }
    
    /**
     * Gets the minimum value of a database field.
     * @param strTable name of the table.
     * @param strFieldName name of field to search.
     * @param result field found with minimum value.
     * @param strCond  SQL statement for selecting rows (optional).
     */ 
    public abstract boolean getMinValue(String strTable, String strFieldName, PrefField result, String strCond);
    /**
     * Returns a statement for the given SQL.
     * @param sql the SQL statement.
     */ 
    public abstract Statement getStatement(String sql);

    /**
     * Gets the minimum value of an ID  field.
     * @param strTable name of the table.
     * @param strFieldName name of field to search.
     * @param result field found with minimum value.
     */ 
    public boolean getMinValue(String strTable, String strFieldName, PrefField result)
        { return getMinValue(strTable, strFieldName, result, ""); }

    /**
     * Gets the maximum value of a database field.
     * @param strTable name of the table.
     * @param strFieldName name of field to search.
     * @param result field found with maximum value.
     * @param strCond  SQL statement for selecting rows (optional).
     */ 
    public abstract boolean getMaxValue(String strTable, String strFieldName, PrefField result, String strCond);
    /**
     * Gets the maximum value of an ID  field.
     * @param strTable name of the table.
     * @param strFieldName name of field to search.
     * @param result field found with maximum value.
     */ 
    public boolean getMaxValue(String strTable, String strFieldName, PrefField result)
        { return getMaxValue(strTable, strFieldName, result, ""); }

    /**
     * Gets the value of a database field.
     * @param strTable name of the table.
     * @param strField name of the field.
     * @param strCond  SQL statement for selecting rows (optional).
     * @param result field receiving the value.
     */ 
    public abstract boolean getField(String strTable, String strField, String strCond, PrefField result);

    /**
     * Assigns a value to a database field.
     * @param strTable name of the table.
     * @param strField name of the field.
     * @param strCond  SQL statement for selecting rows (optional).
     * @param result field holding the value to assign.
     */ 
    public abstract boolean setField(String strTable, String strField, String strCond, PrefField result);

    /**
     * Fills a PrefRow object with selected field data.
     * @param strTable name of the table.
     * @param strCond  SQL statement for selecting rows (optional).
     * @param strFields array of strings containing names of fields to select.
     * @param nFields number of fields.
     * @param rows set of rows to fill.
     * @param nRows number of rows to select (or -1 for all rows).
     */ 
    public abstract boolean getFields(String strTable, String strCond, String[] strFields, int nFields, PrefRowSet rows, int nRows);
    /**
     * Fills a PrefRow object with selected field data.
     * @param strTable name of the table.
     * @param strCond  SQL statement for selecting rows (optional).
     * @param strFields array of strings containing names of fields to select.
     * @param nFields number of fields.
     * @param rows set of rows to fill.
     */ 
    public boolean getFields(String strTable, String strCond, String[] strFields, int nFields, PrefRowSet rows)
        { return getFields(strTable, strCond, strFields, nFields, rows, -1); }
     /**
     * Fills a PrefRow object with selected field data.
     * @param strTable name of the table.
     * @param RowSet array of PrefRow objects to fill (one row per object in the array).
     * @param nRowSets number of elements in the array.
     */ 
    public abstract boolean getFields(String strTable, PrefRowSet RowSet, int nRowSets);
    /**
     * Fills a PrefRow object with selected field data.
     * @param strTable name of the table.
     * @param RowSet array of PrefRow objects to fill (one row per object in the array).
     * @param nRowSets number of elements in the array.
     */ 
    public abstract boolean getFields(String strTable, PrefRowSet RowSet, int nRowSets, boolean bCommit);

    public abstract boolean getFields(PreparedStatement ps, PrefRowSet RowSet, int nRowSets);
    public abstract boolean getFields(PreparedStatement ps, PrefRowSet RowSet, int nRowSets, boolean bCommit);
    /**
     * Fills a PrefRow object with selected field data.
     * @param strTable name of the table.
     * @param RowSet array of PrefRow objects to fill (one row per object in the array).
     */ 
    public boolean getFields(String strTable, PrefRowSet RowSet)
    {
        // -1 asks for all rows.
        return getFields(strTable, RowSet, -1);
    }

    public abstract PrefGetFieldsIterator getFields(String strTable, int nRows);

    public abstract PrefGetFieldsIterator getFields(PreparedStatement ps, int nRows);

    public PrefGetFieldsIterator getFields(String strTable)
    {
        // -1 asks for all rows.
        return getFields(strTable, -1);
    }

    public abstract boolean updateFields(String strTable, PrefRow row);

    public abstract boolean updateFields(String strTable);

    public abstract boolean updateFields(String strTable,boolean bCommit);

    public abstract boolean updateFields(PreparedStatement ps);

    public abstract boolean updateFields(PreparedStatement ps,boolean bCommit);

    public abstract boolean updateFields(String strTable, PrefRowSet RowSet);
    /**
     * Deletes rows.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public abstract boolean deleteRows(String strTable);
    /**
     * Maps a virtual table name to a database table name.
     * @param strTable virtual table name.
     * @param strDBTable table name.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public boolean addTable(String strTable, String strDBTable)
    {
        synchronized (m_mutex) {
            m_tableNameMap.put(strTable.toLowerCase(java.util.Locale.ENGLISH),strDBTable);
        }
        return true;
    }
    /**
     * Maps a virtual field name to a database field name.
     * @param strField virtual field name.
     * @param strDBField field name
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public boolean addField(String strField, String strDBField)
    {
        synchronized (m_mutex) {
        	// The delimited form applies only to database type 3 and only to a physical name equal
        	// to "year", ignoring case. For example, YEAR is stored as "YEAR" with the double
        	// quotes.
        	if (3 == this.getDBType()){
        		if (("year".equalsIgnoreCase(strDBField))) {
        			// Create a delimited identifier for the "year" keyword
        			strDBField = "\""+strDBField+'"';
        		}
        	}        	
            // A later mapping for the same virtual name, ignoring case, replaces the earlier one.
            m_fieldNameMap.put(strField.toLowerCase(java.util.Locale.ENGLISH),strDBField);
        }
        return true;
    }
    /**
     * Logs an error message.
     * @param strMsg error message.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public boolean logMessage(String strMsg) { return logMessage(strMsg,0); }
     /**
     * Logs an error message.
     * @param strMsg error message.
     * @param nLevel error severity level.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */ 
    public boolean logMessage(String strMsg,int nLevel)
    {
    	Logger l;
    	l = Logger.getLogger("Server");
        l.log(nLevel, strMsg);
        return true;
    }
    /**
     * Loads the configuration and sets up the table and field name mappings.
     * @return <code>true</code> if ok, otherwise <code>false</code>.
     */ 
    public boolean onDBInit()
    {
        String strVal;

        // The host ID is read before loadConfig runs, so it comes from the config built in init.
        // "Node1" becomes "node1.", and a missing value becomes "".
        m_strConfigHost = m_pConfig.getStringValue("lps.host_id");
        if (m_strConfigHost != null) {
            m_strConfigHost += '.';
            m_strConfigHost = m_strConfigHost.toLowerCase(java.util.Locale.ENGLISH);
        } else m_strConfigHost = "";

        // m_strConfigFilter is passed as the strHost argument of loadConfig.
        loadConfig(m_strConfigFilter,m_pConfig);

        Integer i = m_pConfig.getIntValue("db.log.maxsize");

        if (i != null) 
            m_lMaxLogFileSize = i.intValue();

        // Each base table is mapped before its _update twin. configTable resolves the default for
        // the twin through getDBTableName, so it picks up the base table's mapped and
        // schema-qualified name.
        configTable("user_data","user_data");
        strVal = m_pConfig.getStringValue("db.table.name." + "user_data"); 
        if (strVal == null) strVal = "user_data"; 
        // A _update table uses the same physical table as its base unless
        // db.table.name.<name>_update is configured.
        configTable("user_data_update",strVal);

        configTable("genre_data","genre_data");
        strVal = m_pConfig.getStringValue("db.table.name." + "genre_data");
        if (strVal == null) strVal = "genre_data";
        configTable("genre_data_update",strVal);

        configTable("item_genre","item_genre");
        strVal = m_pConfig.getStringValue("db.table.name." + "item_genre");
        if (strVal == null) strVal = "item_genre";
        configTable("item_genre_update",strVal);

        configTable("user_mentor","user_mentor");
        strVal = m_pConfig.getStringValue("db.table.name." + "user_mentor");
        if (strVal == null) strVal = "user_mentor";
        configTable("user_mentor_update",strVal);

        configTable("user_rating","user_rating");
        strVal = m_pConfig.getStringValue("db.table.name." + "user_rating");
        if (strVal == null) strVal = "user_rating";
        configTable("user_rating_update",strVal);

        configTable("user_selector","user_selector");
        strVal = m_pConfig.getStringValue("db.table.name." + "user_selector");
        if (strVal == null) strVal = "user_selector";
        configTable("user_selector_update",strVal);

        configTable("item_data","item_data");
        strVal = m_pConfig.getStringValue("db.table.name." + "item_data");
        if (strVal == null) strVal = "item_data";
        configTable("item_data_update",strVal);

        configTable("visit_list","visit_list");
        strVal = m_pConfig.getStringValue("db.table.name." + "visit_list");
        if (strVal == null) strVal = "visit_list";
        configTable("visit_list_update",strVal);

        // The virtual key "timestamp" defaults to the column "time_stamp", and "password" defaults
        // to "passwd". Virtual and physical names are not always equal.
        configField("timestamp","time_stamp");
        configField("user_id","user_id");
        configField("name","name");
        configField("password","passwd");
        configField("num_item","num_item");
        configField("op","op");
        configField("rating","rating");
        configField("item_id","item_id");
        configField("title","title");
        configField("year","year");
        configField("num_rtg","num_rtg");
        configField("total_rtg","total_rtg");
        configField("total_square_rtg","total_square_rtg");
        configField("genre_id","genre_id");
        configField("genre_name","label");
        configField("genre_description","image");
        configField("mentor_user_id","mentor_user_id");
        configField("value","value");
        configField("visit_id","visit_id");
        // Change the names using app specific info

        configUserTables();
        // These run after the built-in defaults, so every db.table.name.* and db.field.name.* key
        // is applied last and wins. This includes keys not listed above.
        configUserFields();

        // Check for SQL logging
        strVal = m_pConfig.getStringValue("db.enable_sql_logging");
        if (strVal != null) {
            // Only the value "true", ignoring case, turns logging on. Any other value, or no
            // value, leaves m_strSqlLogFile at "".
            m_bEnableSqlLogging = strVal.equalsIgnoreCase("true");
            if (m_bEnableSqlLogging) {
                m_strSqlLogFile = m_pConfig.getStringValue("db.sql_log_file");
                // The fallback order is db.sql_log_file, then <pref.home>/sql.log, then sql.log in
                // the working directory.
                if ((m_strSqlLogFile == null) || (m_strSqlLogFile.equals(""))) {
                    m_strSqlLogFile = m_pConfig.getStringValue("pref.home");
                    if (m_strSqlLogFile != null) {
                        m_strSqlLogFile += File.separator + "sql.log";                        
					}
                    else {
                        m_strSqlLogFile = "sql.log";
					}
				}
            }
        }
        return true;
    }

    /**
     * Logs a database access exception in a SQL log file.
     * @param strSql  the SQL statement that caused the exception.
     * @param ex the exception object.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */
    public boolean logSQL(String strSql, SQLException ex)
    {
        // A null m_strSqlLogFile would throw here. It starts as "", and onDBInit only replaces it
        // with a non-empty path.
        if (m_strSqlLogFile.equals(""))
            return false;
        
        try {

            FileWriter fw;
            // Opens in append mode, and each call opens and closes the file on its own. Only an
            // IOException is caught; other exceptions reach the caller.
            fw = new FileWriter(m_strSqlLogFile,true);
            PrintWriter outStream = new PrintWriter (fw);

            if (outStream == null) return false;

            Date date = new Date();

            outStream.println("SQL: \"" + strSql + "\"\nTime: " + date);
            // With a null ex, only the statement and the time are written.
            if (ex != null) ex.printStackTrace(outStream);

            outStream.flush();
            outStream.close();
            return true;
        }
        catch (IOException EX) {
            return false;
        }
    }
    /**
     * Obtains the logon name of the user.
     * @return User name.
     */
    public abstract String getUserName();

    /**
     * Logs a database access exception in a SQL log file along with a row set.
     * @param strSql  the SQL statement that caused the exception.
     * @param rows row set to be logged where applicable.
     * @param ex the exception object.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */
    public boolean logSQL(String strSql, PrefRowSet rows, SQLException ex)
    {
        if (m_strSqlLogFile.equals(""))
            return false;
        
        try {

            FileWriter fw;
            fw = new FileWriter(m_strSqlLogFile,true);
            PrintWriter outStream = new PrintWriter (fw);

            if (outStream == null) return false;

            Date date = new Date();
            // strSql and rows must be non-null, because trim() and getSize() are called on them
            // directly.
            outStream.println("SQL: \"" + strSql.trim() + "\"\nTime: " + date);

            if (ex != null) ex.printStackTrace(outStream);

            int nRows = rows.getSize();

            if (nRows > 0) {

                outStream.println();

                // Writes one line per row, with the fields separated by tabs. A row holding 7 and
                // 3 is written as "-------> 7\t3".
                for (int i = 0; i < nRows; i++) {

                    PrefRow row = rows.getRow(i);
                    String strFields = "";
                    int nFields = row.getSize();

                    for (int j = 0; j < nFields; j++) { 
                        PrefField f = row.getField(j); 
                        if (j != 0) strFields += "\t";
                        strFields += f.getStringValue(); }

                    outStream.println("-------> " + strFields);

                }
            }

            outStream.println();
            outStream.flush();
            outStream.close();

            return true;

        }
        catch (IOException EX) {
            return false;
        }

    }
    /**
     * Logs a database access exception in a SQL log file along with a row.
     * @param strSql  the SQL statement that caused the exception.
     * @param row row to be logged where applicable.
     * @param ex the exception object.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */
    public boolean logSQL(String strSql, PrefRow row, SQLException ex)
    {
        if (m_strSqlLogFile.equals(""))
            return false;
        
        try {

            FileWriter fw;
            fw = new FileWriter(m_strSqlLogFile,true);
            PrintWriter outStream = new PrintWriter (fw);

            if (outStream == null) return false;

            Date date = new Date();
            // strSql and row must be non-null.
            outStream.println("SQL: \"" + strSql.trim() + "\"\nTime: " + date);

            if (ex != null) ex.printStackTrace(outStream);

            int nFields = row.getSize();

            if (nFields > 0) {

                outStream.write("\n",0,1);

                String strFields = "";

                for (int j = 0; j < nFields; j++) { 

                    PrefField f = row.getField(j); 
                    if (j != 0) strFields += "\t";
                    strFields += f.getStringValue(); 

                }   

                outStream.println("-------> " + strFields);

            }

            outStream.println();
            outStream.flush();
            outStream.close();

            return true;

        }
        catch (IOException EX) {
            return false;
        }

    }
    /**
     * Logs a database access exception in a SQL log file along with a field.
     * @param strSql  the SQL statement that caused the exception.
     * @param field field to be logged.
     * @param ex the exception object.
     * @return <code>true</code> if successful, otherwise <code>false</code>.
     */
    public boolean logSQL(String strSql, PrefField field, SQLException ex)
    {
        if (m_strSqlLogFile.equals(""))
            return false;
        
        try {

            FileWriter fw;
            fw = new FileWriter(m_strSqlLogFile,true);
            PrintWriter outStream = new PrintWriter (fw);

            if (outStream == null) return false;

            Date date = new Date();
            // strSql and field must be non-null.
            outStream.println("SQL: \"" + strSql.trim() + "\"\nTime: " + date + "\n");

            if (ex != null) ex.printStackTrace(outStream);
            outStream.println("-------> " + field.getStringValue());
            outStream.println();
            outStream.flush();
            outStream.close();

            return true;

        }
        catch (IOException EX) {
            return false;
        }
    }
    /**
     * @return <code>true</code> if ok, otherwise <code>false</code>.
     */ 
    public boolean configure()
    {
        // Called from init, before onDBInit.
        return configDBEnvironment();
    }
    /**
     * Adds the table names given in the configuration.
     * @return <code>true</code> if ok, otherwise <code>false</code>.
     */ 
    public boolean configUserTables()
    {
    	String strPrefix = "db.table.name.";

        // The virtual name is the key with the prefix removed, so "db.table.name.item_data" maps
        // "item_data".
        Iterator it = m_pConfig.getKeys(strPrefix);
        while (it.hasNext())
        {
            String strKey = (String)it.next();
            String strVal = m_pConfig.getStringValue(strKey);
            // The value goes through getDBTableName. This adds the schema, and if the value itself
            // matches a virtual name already mapped, it resolves to that entry.
            if (strVal != null)
                addTable(strKey.substring(strPrefix.length()),getDBTableName(strVal));
        }

        return true;
    }
    /**
     * Adds the field names given in the configuration.
     * @return <code>true</code> if ok, otherwise <code>false</code>.
     */ 
    public boolean configUserFields()
    {
    	String strPrefix = "db.field.name.";

        Iterator it = m_pConfig.getKeys(strPrefix);
        while (it.hasNext())
        {
            String strKey = (String)it.next();
            String strVal = m_pConfig.getStringValue(strKey);
            if (strVal != null)
                addField(strKey.substring(strPrefix.length()),strVal);
        }

        return true;
    }
    /**
     * Copies the configured environment entries into the environment.
     * @return <code>true</code> if ok, otherwise <code>false</code>.
     */ 
    public boolean configDBEnvironment()
    {
        // The prefix match is on "DB.SETENV." in upper case, unlike the lowercase db.* keys. The
        // full key, prefix included, is stored as the environment entry name.
        Iterator it = m_pConfig.getKeys("DB.SETENV.");
        while (it.hasNext())
        {
            String strKey = (String)it.next();
            String strVal = m_pConfig.getStringValue(strKey);
            if (strVal != null)
                Utilities.getEnvironment().put(strKey,strVal);
        }
        return true;
    }
    /**
     * Maps a virtual table name to the configured table name or the default.
     * @return <code>true</code> if ok, otherwise <code>false</code>.
     */ 
    public boolean configTable(String key, String strDefVal)
    {
        // The default also goes through getDBTableName, so a default that matches an
        // already-mapped virtual name resolves to that entry's physical name.
        String strVal = m_pConfig.getStringValue("db.table.name." + key);
        if (strVal == null) strVal = strDefVal;
        return addTable(key,getDBTableName(strVal));
    }
    /**
     * Maps a virtual field name to the configured field name or the default.
     * @return <code>true</code> if ok, otherwise <code>false</code>.
     */ 
    public boolean configField(String key, String strDefVal)
    {
        // configField and configUserFields both go through addField, so configured names also get
        // the "year" quoting.
        String strVal = m_pConfig.getStringValue("db.field.name." + key);
        if (strVal == null) strVal = strDefVal;
        return addField(key,strVal);
    }
   
    // Database Field Constants
    public static final String FD_TIME_STAMP = "time_stamp";

    /**
     * These constants are physical default names, and some are not keys of m_fieldNameMap. For
     * example, getDBFieldName("time_stamp") finds no entry and returns "time_stamp" unchanged.
     */
    public static final String TD_USER_DATA = "user_data";
    public static final String TD_USER_DATA_UPDATE = "user_data_update";

    public static final String FD_UID = "user_id";
    public static final String FD_NAME = "name";
    /**
     * "passwd" is the physical default mapped from the virtual key "password" in onDBInit.
     */
    public static final String FD_PASSWORD = "passwd";
    public static final String FD_AGE = "age";
    public static final String FD_SEX = "sex";
    public static final String FD_EMAIL = "email";
    
    public static final String FD_ITEMS_RATED = "num_item";
    public static final String FD_FLAGS = "flags";
    public static final String FD_MENTOR_TYPE = "mentor_type";
    public static final String FD_SIFTER_PRIORITY = "sift_pri";
    public static final String FD_RESOURCE_ID = "resource_id";
    public static final String FD_RESOURCE_COLLECTION = "resource_collection";
    
    public static final String TD_USER_RATING = "user_rating";
    public static final String TD_USER_RATING_UPDATE = "user_rating_update";

    public static final String FD_RATING = "rating";

    public static final String TD_USER_GENRE_SELECTOR = "user_selector";
    public static final String TD_USER_GENRE_SELECTOR_UPDATE = "user_selector_update";

    public static final String FD_GENRE_OPTION = "op";

    public static final String TD_ITEM_DATA = "item_data";
    public static final String TD_ITEM_DATA_UPDATE = "item_data_update";

    public static final String FD_ITEM_ID = "item_id";
    public static final String FD_TITLE = "title";
    public static final String FD_YEAR = "year";
    public static final String FD_AUTHOR_PRODUCER= "author_producer";
    
    public static final String FD_EXTRA_INFO= "extra_info"; 
    public static final String FD_NUM_RATING = "num_rtg";
    public static final String FD_TOTAL_RATING = "total_rtg";
    public static final String FD_TOTAL_SQUARE_RATING = "total_square_rtg";

    public static final String TD_GENRE_DATA = "genre_data";
    public static final String TD_GENRE_DATA_UPDATE = "genre_data_update";

    public static final String FD_GENRE_ID = "genre_id";
    /**
     * The genre name and description are stored in columns named "label" and "image".
     */
    public static final String FD_GENRE_NAME = "label";
    public static final String FD_GENRE_DESCRIPTION = "image";

    public static final String TD_MENTOR = "user_mentor";
    public static final String TD_MENTOR_UPDATE = "user_mentor_update";
    public static final String FD_MENTOR_UID = "mentor_user_id";
    public static final String FD_VALUE = "value";

    public static final String TD_ITEM_GENRE = "item_genre";
    public static final String TD_ITEM_GENRE_UPDATE = "item_genre_update";

    public static final String TD_VISIT_LIST = "visit_list";
    public static final String TD_VISIT_LIST_UPDATE = "visit_list_update";

    public static final String FD_VISIT_ID = "visit_id";

    public static final String TD_USER_TRANSACTION = "user_transaction";
    public static final String FD_TRX_ID = "trx_id";

    public static final String FD_TYPE_ID = "type_id";
    public static final String FD_ADJ_COUNT = "adj_count";
    public static final String TD_TRANSACTION_TYPE = "trx_type";
    public static final String FD_TYPE_NAME = "type_name";
    public static final String FD_DECAY_WEIGHT = "decay_weight";

    public static final String FD_MENTOR_WEIGHT = "mentor_weight";
    public static final String FD_PROC_FLAGS = "proc_flags";
    public static final String FD_MENTOR_COUNT = "mentor_count";
    public static final String FD_MENTOR_QUALITY = "mentor_quality";

    public static final String FD_ITEM_ID_1 = "item_id_1";
    public static final String FD_ITEM_ID_2 = "item_id_2";
    public static final String FD_PREDICTION = "prediction";
    public static final String FD_CONFIDENCE = "confidence";
    public static final String FD_SHARED_COUNT = "shared_count";


    public abstract String getPlaceHolder(int lOffset,String strTag);
}
