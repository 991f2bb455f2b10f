/*
 * Puts PrefDB's JDBC data source into its in-host mode, backed by an embedded Derby data source
 * over the test database. It then checks that a query run through getFields and an update run
 * through updateFields each close the connection their statement came from.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.Test;

/** The lock rows' statements under the host's data source: each hands its connection back. */
public class JDBCDataSourceTest
{
  @Test
  public void aStatementFromGetStatementReleasesItsConnection() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    JDBCDataSource source = (JDBCDataSource) PrefDB.getDB().getDataSource();
    // No create attribute is needed here, because TestDatabase.create has already made the
    // database in this directory.
    EmbeddedDataSource host = new EmbeddedDataSource();   // as the host's naming lookup hands it in
    host.setDatabaseName(db.root.resolve("db").toAbsolutePath().toString());
    // Both fields are set directly, which works because this test shares the package of
    // JDBCDataSource.
    source.datasource = host;
    source.m_boolWithinWAS = true;

    PreparedStatement query = (PreparedStatement) source.getStatement("select value from lps_cfg where name = ?");
    query.setString(1, "db.applic.rating.source");
    // The connection is read now so that it can be checked once getFields has finished with the
    // statement.
    Connection conn = query.getConnection();
    PrefRowSet rows = new PrefRowSet();
    assertTrue(source.getFields(query, rows, -1));
    // Exactly one row, because TestDatabase.create loaded the shipped config rows, and they
    // include this key.
    assertEquals(1, rows.getSize());
    assertTrue(conn.isClosed());

    PreparedStatement update = (PreparedStatement) source.getStatement("update lps_cfg set description = ? where name = ?");
    update.setString(1, "d");
    update.setString(2, "db.applic.rating.source");
    conn = update.getConnection();
    assertTrue(source.updateFields(update));
    assertTrue(conn.isClosed());
  }
}
