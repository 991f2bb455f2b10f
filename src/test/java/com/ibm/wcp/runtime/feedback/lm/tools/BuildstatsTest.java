/*
 * Runs the full Buildstats tool on shared data and checks the item statistics, user zero's
 * per-item user counts and the per-type totals. It also checks that the application lock row is
 * gone after the run. A second test holds the lock with its own PrefAppLock, so a Buildstats run
 * started meanwhile reports that it ran elsewhere and does no work.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;
import com.ibm.wcp.runtime.feedback.lm.util.AppLockListener;
import com.ibm.wcp.runtime.feedback.lm.util.PrefAppLock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class BuildstatsTest
{
  /**
   * Filled once for both tests; the second test's run does no work, so the data stays as loaded.
   */
  static TestDatabase db;

  /** Ratings of four users on items 11-14, transactions of types 1000 and 1001 on 11-15. */
  static final String DATA =
      "insert into lps_user_data (user_id, name, num_item, time_stamp) values (1,'u1',0,0),(2,'u2',0,0),(3,'u3',0,0),(4,'u4',0,0);"
    + "insert into lps_item_data (item_id, title, \"year\", time_stamp) values (11,'a',YEAR,0),(12,'b',2000,0),(13,'c',2000,0),(14,'d',2000,0),(15,'e',2000,0);"
    + "insert into lps_user_rating values (1,11,8,0),(1,12,4,0),(2,11,10,0),(2,13,6,0),(3,11,6,0),(3,12,2,0),(3,14,12,0),(4,13,9,0);"
    + "insert into user_transaction (user_id,item_id,trx_id,type_id,value,adj_count,time_stamp) values"
    + " (1,11,1,1001,1,1,0),(1,12,1,1001,1,1,0),(1,13,2,1000,1,1,0),(2,11,3,1001,1,1,0),(2,12,3,1001,1,1,0),(2,14,4,1000,1,1,0),"
    + " (3,11,5,1001,1,1,0),(3,13,5,1001,1,1,0),(4,12,6,1000,1,1,0),(4,15,6,1001,1,1,0),(4,11,7,1001,1,1,0);";

  @BeforeClass
  public static void data() throws Exception
  {
    db = TestDatabase.create();
    // Only item 11 gets the current year, so only item 11 can be counted as ratable.
    db.run(DATA.replace("YEAR", Integer.toString(Calendar.getInstance().get(Calendar.YEAR))));
  }

  /**
   * Also used by BuildstatsOptionsTest; it waits for one finish line, because the tool does its
   * work on the lock's alarm thread.
   */
  static String run(final String... args) throws Exception
  {
    return ToolRun.until("BuildStats finished", 1, new Runnable() {
      public void run() { new Buildstats().main.run(args); }
    });
  }

  @Test
  public void itemStatisticsAndUserZero() throws Exception
  {
    // Item 12 was rated 4 and 2: total 6, squares 16 + 4 = 20, mean 3.0. Item 13 was rated 6 and
    // 9: total 15, squares 36 + 81 = 117, mean 7.5. Item 15 has no ratings, so it gets zeros and
    // nulls.
    run();
    // count, total, total of squares, ratability (only item 11 is of this year), mean score
    assertEquals(Arrays.asList("11|3|24|200|1|8.0", "12|2|6|20|0|3.0", "13|2|15|117|0|7.5", "14|1|12|144|0|12.0", "15|0|0|0|null|null"),
        db.rows("select item_id, num_rtg, total_rtg, total_square_rtg, ratability, score from lps_item_data order by item_id"));
    assertEquals(Arrays.asList("3"), db.rows("select num_item from lps_user_data where user_id = 3"));
    // user zero: users per item and type, and the type totals
    assertEquals(Arrays.asList("11|1001|4.0", "12|1000|1.0", "12|1001|2.0", "13|1000|1.0", "13|1001|1.0", "14|1000|1.0", "15|1001|1.0"),
        db.rows("select t.item_id, t.type_id, t.value from user_transaction t join lps_user_data u on u.user_id = t.user_id"
            + " where u.mentor_type = 'z' order by 1, 2"));
    // DATA has three transactions of type 1000 and eight of type 1001; all four users have type
    // 1001 on item 11, which gives user zero's 4.0.
    assertEquals(Arrays.asList("1000|3.0|3.0", "1001|8.0|8.0"),
        db.rows("select type_id, type_total, type_adj_total from lps_trx_type where type_total > 0 order by 1"));
    // The run's lock row is removed from lps_cfg once it finishes.
    assertEquals(0, db.rows("select * from lps_cfg where value = 'PrefAppLock'").size());
  }

  @Test
  public void secondStartWhileTheLockIsHeldDoesNoWork() throws Exception
  {
    final CountDownLatch held = new CountDownLatch(1);
    final PrefAppLock first = new PrefAppLock(0, new AppLockListener() {
      public void lockAcquired() { held.countDown(); }
      public void lockFailed() { }
    });
    // The latch makes sure the first lock is really held before Buildstats tries to take it.
    assertTrue(held.await(10, TimeUnit.SECONDS));
    String out = ToolRun.until("BuildStats run completed on another node", 1, new Runnable() {
      public void run()
      {
        new Buildstats().main.run(new String[0]);
        // The lock is held a while after the start, so that Buildstats' attempt meets the held
        // lock; it is then released for later runs.
        try { Thread.sleep(1000); } catch (InterruptedException e) { }
        first.releaseLock();
      }
    });
    // The other-node line appears, but the finish line never does, so no statistics were built.
    assertFalse(out, out.contains("BuildStats finished"));
  }
}
