package com.ibm.wcp.analysis.likeminds.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Allows data access using JDBC
 */
public class JDBCConnection implements IDataConnection {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Company, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Company 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, " +
		"duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Company.";
	/**
	* JDBCResultSet class
	*/
    class JDBCResultSet implements IResultSet {
      ResultSet           m_rs = null;

      JDBCResultSet (ResultSet rs) {
        m_rs = rs;
      }

      public boolean next() throws SQLException {
        if (m_rs.next())
          return true;
        // the last row is read: closing the statement closes its result set too
        m_rs.getStatement().close();
        return false;
      }
      public boolean rewind() throws SQLException {
		return false;
      }
      public String getString(int columnIndex) throws SQLException {
        return m_rs.getString(columnIndex);
      }
      public int getInt(int columnIndex) throws SQLException {
        return m_rs.getInt(columnIndex);
      }
      public float getFloat(int columnIndex) throws SQLException {
        return m_rs.getFloat(columnIndex);
      }
      public double getDouble(int columnIndex) throws SQLException {
        return m_rs.getDouble(columnIndex);
      }
      public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
      	return m_rs.getBigDecimal(columnIndex, scale);
      }
      public Date getDate(int columnIndex) throws SQLException {
        return m_rs.getDate(columnIndex);
      }
      public Time getTime(int columnIndex) throws SQLException {
        return m_rs.getTime(columnIndex);
     }
      public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return m_rs.getTimestamp(columnIndex);
      }
    }  // class JDBCResultSet

    Connection m_connection = null;
    private int   	m_maxRows = 0;
    
    
	/**
	 * JDBCConnection constructor
	 * 
	 * @param driverClass The name of the driver class to load
	 * @param url The DB url to connect to
	 * @param user The DB user ID
	 * @param password The password of the DB user
	 */
	public JDBCConnection(String driverClass, String url, String user,
			String password) {
		try {
			Class.forName(driverClass);
			m_connection = DriverManager.getConnection(url, user, password);
		} catch (ClassNotFoundException cnfe) {
			System.out.println("JDBCConnection() error: " + cnfe.getMessage());
		} catch (SQLException se) {
			System.out.println("JDBCConnection() error: " + se.getMessage());
		}
	}
    
	/**
	 * JDBCConnection constructor using an already registered driver
	 * 
	 * @param url The DB url to connect to
	 * @param user The DB user ID
	 * @param password The password of the DB user
	 */
	public JDBCConnection(String url, String user,	String password) {
		try {
			m_connection = DriverManager.getConnection(url, user, password);
		} catch (SQLException se) {
			System.out.println("JDBCConnection() error: " + se.getMessage());
		}
	}
  
	/**
	 * Execute a SQL query
	 * 
	 * @return IResultSet The results of the query
	 */
	public IResultSet executeQuery( String sql) throws SQLException 
	{
    	Statement statement = m_connection.createStatement();
    	statement.setMaxRows(getMaxRows());
     	ResultSet rs = statement.executeQuery(sql);

        return new JDBCResultSet(rs);
    }
    
    // execute an update with SQL
    public boolean executeUpdate( String sql) throws SQLException 
    {
    	Statement statement = m_connection.createStatement();
    	try {
      		statement.executeUpdate(sql);
    	} finally {
    		statement.close();
    	}
      	
        return true;
    }
    
    public void setMaxRows( int maxRows ) throws SQLException 
    {
    	m_maxRows = maxRows;
    }
    
    public boolean isAvailable() 
    {
    	return (m_connection != null);
    }
    		
    public int getMaxRows() throws SQLException 
    {
    	return m_maxRows;
    }
    
    public String getHostID() 
    {
    	return null;
    }

	// nothing to refresh
   public void refresh() {
	}
     
  /**
   * main test method
   */
   public static void main(String[] args) {
	  String DB_DRIVER = "com.ms.jdbc.odbc.JdbcOdbcDriver";
	  String DB_STRING = "jdbc:odbc:lps31";
	  String SQL = "select name from lps_cfg";
	  
      JDBCConnection conn = new JDBCConnection(DB_DRIVER, DB_STRING, "sa", "");

      try {
		IResultSet rs = conn.executeQuery(SQL);
	  	
		while (rs.next())
		{
		  System.out.println(rs.getString(1));
		}
	 } catch (SQLException e) {
	 	System.out.println(e.getMessage());
	 }
	
	 System.out.println("FINI");
   }
}
