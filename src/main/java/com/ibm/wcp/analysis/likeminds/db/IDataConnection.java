package com.ibm.wcp.analysis.likeminds.db;

import java.sql.SQLException;

/**
 * A connection to a data source that runs SQL.
 */
public interface IDataConnection
{
  IResultSet executeQuery(String sql) throws SQLException;

  boolean executeUpdate(String sql) throws SQLException;

  void setMaxRows(int maxRows) throws SQLException;

  boolean isAvailable();

  int getMaxRows() throws SQLException;

  String getHostID();

  void refresh();
}
