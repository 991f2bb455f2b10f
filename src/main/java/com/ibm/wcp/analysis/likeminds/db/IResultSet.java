/*
 * Reads the rows of a query one at a time: next moves to the following row and returns false once
 * none is left, and the getters read a column of the current row by index. JDBCConnectionTest
 * counts rows by calling next until it returns false.
 */
package com.ibm.wcp.analysis.likeminds.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Rows of a query run through an IDataConnection, read by column.
 */
public interface IResultSet
{
  boolean next() throws SQLException;

  boolean rewind() throws SQLException;

  String getString(int columnIndex) throws SQLException;

  int getInt(int columnIndex) throws SQLException;

  float getFloat(int columnIndex) throws SQLException;

  double getDouble(int columnIndex) throws SQLException;

  BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException;

  Date getDate(int columnIndex) throws SQLException;

  Time getTime(int columnIndex) throws SQLException;

  Timestamp getTimestamp(int columnIndex) throws SQLException;
}
