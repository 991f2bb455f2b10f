package com.ibm.wcp.analysis.likeminds.db;

import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JDBCConnectionTest
{
  @Test
  public void mainPrintsTheConfigNamesThroughDataSourceLps31() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    System.setProperty("odbc.lps31", db.url + ";user=app");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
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
    assertTrue(text, text.contains("db.applic.rating.source\n"));
    assertTrue(text, text.contains("db.table.name.user_data\n"));
    assertTrue(text, text.endsWith("FINI\n"));
  }
}
