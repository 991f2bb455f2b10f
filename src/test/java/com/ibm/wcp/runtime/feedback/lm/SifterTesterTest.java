package com.ibm.wcp.runtime.feedback.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SifterTesterTest
{
  /**
   * Twelve users in three groups of four: each group rates its own four items 10 or 11 and the
   * others 1 to 3, and buys its own items; user 13 is user zero. Every user waits to be sifted.
   */
  public static TestDatabase threeGroupDatabase() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    StringBuilder sql = new StringBuilder("insert into lps_user_data (user_id, name, num_item, time_stamp, mentor_type, sift_pri) values (13, 'zero', 0, 0, 'z', 0);");
    for (int u = 1; u <= 12; u++)
    {
      sql.append("insert into lps_user_data (user_id, name, num_item, time_stamp, sift_pri) values (" + u + ", 'u" + u + "', 12, 0, 100);");
      sql.append("insert into lps_item_data (item_id, title, time_stamp) values (" + u + ", 'i" + u + "', 0);");
      for (int i = 1; i <= 12; i++)
      {
        boolean alike = (u - 1) / 4 == (i - 1) / 4;
        sql.append("insert into lps_user_rating values (" + u + ", " + i + ", " + (alike ? 11 - (u + i) % 2 : 1 + (u * i) % 3) + ", 0);");
        if (alike)
          sql.append("insert into user_transaction values (" + u + ", " + i + ", 0, 1001, 1, 1, 0);");
      }
    }
    db.run(sql.toString());
    return db;
  }

  /** The top three mentors of a user in a mentor table, as a set. */
  public static HashSet<String> top3(TestDatabase db, String table, int user) throws Exception
  {
    return new HashSet<String>(db.rows("select mentor_user_id from " + table + " where user_id = " + user
        + " order by value desc, mentor_user_id fetch first 3 rows only"));
  }

  public static HashSet<String> set(String... ids)
  {
    return new HashSet<String>(Arrays.asList(ids));
  }

  @Test
  public void siftsEveryUserOfBothSourcesWithOneSlave() throws Exception
  {
    TestDatabase db = threeGroupDatabase();
    // Sleep after the waiting users instead of sifting random users for ever.
    db.run("insert into lps_cfg (name, value) values ('user_mentor.sleep_on_no_sift_pri', 'true'), ('trx_mentor.sleep_on_no_sift_pri', 'true')");
    SifterTester.main(new String[0]);   // sifting goes on in the lock's alarm thread
    for (int i = 0; i < 600 && !db.rows("select count(*) from lps_user_data where sift_pri > 0").get(0).equals("0"); i++)
      Thread.sleep(100);
    assertEquals("12", db.rows("select count(*) from user_mentor_pool").get(0));
    assertEquals("12", db.rows("select count(*) from trx_mentor_pool").get(0));
    assertEquals(set("2", "3", "4"), top3(db, "user_mentor", 1));
    assertEquals(set("9", "10", "11"), top3(db, "user_mentor", 12));
    assertEquals(set("5", "6", "7"), top3(db, "lps_trx_mentor", 8));
    assertEquals(set("1", "2", "4"), top3(db, "lps_trx_mentor", 3));
    assertTrue(db.rows("select value from user_mentor where user_id = 5 and mentor_user_id = 1").isEmpty());
  }
}
