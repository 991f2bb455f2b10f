/*
 * Tests JDBCConnection against a fresh test database. Its main method, which reaches the database
 * through the system property odbc.lps31, must print the configuration names and end with FINI.
 * Reading a query's rows to the end must close the statement behind them.
 */
package com.ibm.wcp.analysis.likeminds.db;

import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JDBCConnectionTest
{
  @Test
  public void mainPrintsTheConfigNamesThroughDataSourceLps31() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    // main takes its data source from this property: the database URL with the user appended.
    System.setProperty("odbc.lps31", db.url + ";user=app");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Output is captured in a buffer, and the finally block puts the old stream back so a failing
    // main cannot leave later tests writing into the buffer.
    System.setOut(new PrintStream(out, true));
    try
    {
      JDBCConnection.main(new String[0]);
    }
    finally
    {
      System.setOut(old);
    }
    String text = out.toString();
    // The trailing newline makes the check match a whole printed line.
    assertTrue(text, text.contains("db.applic.rating.source\n"));
    assertTrue(text, text.contains("db.table.name.user_data\n"));
    assertTrue(text, text.endsWith("FINI\n"));
  }

  @Test
  public void aQueryReadToItsEndClosesItsStatement() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    JDBCConnection conn = new JDBCConnection(db.url, "app", "");
    final Connection real = conn.m_connection;
    final List<Statement> made = new ArrayList<Statement>();
    // A dynamic proxy forwards every call to the real connection and records each Statement it
    // returns, so the test can reach the statement that executeQuery created.
    conn.m_connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
        new Class<?>[] {Connection.class}, (proxy, method, args) -> {
          Object result = method.invoke(real, args);
          if (result instanceof Statement)
            made.add((Statement) result);
          return result;
        });
    IResultSet rs = conn.executeQuery("select name from lps_cfg");
    int names = 0;
    while (rs.next())
      names++;
    assertTrue(names > 0);
    // The first recorded statement must be closed once next has returned false.
    assertTrue(made.get(0).isClosed());
  }
}
