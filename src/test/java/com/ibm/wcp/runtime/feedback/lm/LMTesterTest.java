/*
 * Runs the LMTester command-line program against a freshly built database and checks both what it
 * prints and what it writes. The test inserts a handful of users, items, a rating, genres and a
 * mentor link, then captures standard output while main runs. The printed results must match the
 * query results those rows allow, and bob's row must afterwards hold the values main wrote.
 */
package com.ibm.wcp.runtime.feedback.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LMTesterTest
{
  @Test
  public void readsTheLpsTablesAndLandsItsUpdate() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    db.run("insert into lps_user_data (user_id, name, num_item, time_stamp) values (76, 'alice', 3, 0), (321, 'bob', 1, 0);"
        + "insert into lps_item_data (item_id, title, \"year\") values (4113, 'Book', 1999), (4114, 'Film', 2004);"
        + "insert into lps_user_rating values (76, 4113, 9, 0);"
        + "insert into lps_genre_data values (1, 'drama', 'd.png'), (2, 'comedy', 'c.png');"
        + "insert into lps_trx_mentor (user_id, mentor_user_id) values (76, 321);");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Autoflush makes each println reach the buffer at once, so all of main's output is there when
    // it returns.
    System.setOut(new PrintStream(out, true));
    // Taken before main starts, so any time stamp main writes during the run is at least this
    // value.
    long before = System.currentTimeMillis();
    try
    {
      LMTester.main(new String[0]);
    }
    finally
    {
      // Restored in finally, so a failing main does not leave later output going into this buffer.
      System.setOut(old);
    }
    String text = out.toString();
    assertEquals(3, PrefDB.getDB().getDBType());
    assertTrue(text, text.contains("single column, result: true value: 76"));
    // The expected counts follow from the rows above: two genre rows, one user for the where
    // clause (76, alice), item years 1999 and 2004, and one mentor row.
    assertTrue(text, text.contains("10 max rows, result:true got back 2"));
    assertTrue(text, text.contains("0: 2 1: comedy 2: c.png"));
    assertTrue(text, text.contains("where clause, result:true got back 1"));
    assertTrue(text, text.contains("0: 76 1: alice"));
    assertTrue(text, text.contains("minimum from lps_item_data result: true value 1999"));
    assertTrue(text, text.contains("max from lps_item_data result: true value 2004"));
    assertTrue(text, text.contains("count from lps_trx_mentor result: true value 1"));
    String row = db.rows("select num_item, time_stamp from lps_user_data where user_id = 321").get(0);
    // The row comes back as "num_item|time_stamp"; main changed bob's num_item from 1 to 24 and
    // stamped it with the current time.
    assertEquals("24", row.split("\\|")[0]);
    assertTrue(row, Long.parseLong(row.split("\\|")[1]) >= before);
  }
}
