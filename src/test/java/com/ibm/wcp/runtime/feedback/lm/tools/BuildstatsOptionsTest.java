/*
 * Runs Buildstats several times over one database, one option set per run, and checks which item
 * columns and user-zero rows each run writes. Later steps depend on the state earlier runs leave
 * behind. The last step captures standard error to check the usage text and the error for a
 * missing config prefix.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class BuildstatsOptionsTest
{
  /**
   * Item 15 has transactions but no ratings, so it shows which columns a run fills in for unrated
   * items.
   */
  static final String ITEMS = "select item_id, num_rtg, ratability, score, num_trx from lps_item_data where item_id in (11, 15) order by 1";
  /**
   * Counts the transaction rows of user zero, the user whose mentor_type is 'z'.
   */
  static final String USER_ZERO = "select count(*) from user_transaction t join lps_user_data u on u.user_id = t.user_id where u.mentor_type = 'z'";

  @Test
  public void eachOptionDoesWhatItSays() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    // With YEAR set to the current year, only item 11 counts as this year's item.
    db.run(BuildstatsTest.DATA.replace("YEAR", Integer.toString(Calendar.getInstance().get(Calendar.YEAR))));

    String out = BuildstatsTest.run("-ratingsonly", "-noratablity", "-noscore", "-verbose");
    // Item 11 was rated 8, 10 and 6: the total is 24, the squares are 64 + 100 + 36 = 200, and the
    // count is 3.
    assertTrue(out, out.contains("Item : 11, Total : 24, Squares : 200, ratings count : 3"));
    // With ratability and score switched off, those two columns and num_trx stay null.
    assertEquals(Arrays.asList("11|3|null|null|null", "15|0|null|null|null"), db.rows(ITEMS));
    assertEquals(Arrays.asList("0"), db.rows(USER_ZERO));

    BuildstatsTest.run("-xactionsonly");
    // There are seven user-zero rows, one for each item and type pair in DATA, and the item
    // columns are left as the ratings run wrote them.
    assertEquals(Arrays.asList("7"), db.rows(USER_ZERO));
    assertEquals(Arrays.asList("11|3|null|null|null", "15|0|null|null|null"), db.rows(ITEMS));

    // users per item into num_trx instead of user zero; ratings too
    db.run("delete from user_transaction where user_id = 5");
    // Items 1 to 4 all have transactions on item 11, so its num_trx is 4; only user 4 has one on
    // item 15, so its num_trx is 1. The score is 24 / 3 = 8.0.
    BuildstatsTest.run("-updateabscvg");
    assertEquals(Arrays.asList("0"), db.rows(USER_ZERO));
    assertEquals(Arrays.asList("11|3|1|8.0|4", "15|0|null|null|1"), db.rows(ITEMS));

    PrintStream old = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    try
    {
      // Both calls return -1 and write their messages to the captured standard error.
      assertEquals(-1, new Buildstats().main.run(new String[] {"-help"}));
      assertEquals(-1, new Buildstats().main.run(new String[] {"-config"}));
    }
    finally
    {
      System.setErr(old);
    }
    assertTrue(err.toString(), err.toString().contains("buildstats [-ratingsonly][-xactionsonly]"));
    assertTrue(err.toString(), err.toString().contains("Missing config prefix -config"));
  }
}
