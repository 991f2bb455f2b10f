package com.ibm.wcp.runtime.feedback.lm.tools;

import static com.ibm.wcp.runtime.feedback.lm.SifterTesterTest.set;
import static com.ibm.wcp.runtime.feedback.lm.SifterTesterTest.top3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.SifterTesterTest;
import com.ibm.wcp.runtime.feedback.lm.TestDatabase;
import com.ibm.wcp.runtime.feedback.lm.util.LMEventScheduler;
import com.ibm.wcp.runtime.feedback.lm.util.LMScheduleHandler;

import java.util.concurrent.Callable;

import org.junit.Test;

public class UtilityServletTest
{
  static boolean within(int seconds, Callable<Boolean> check) throws Exception
  {
    for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100))
      if (check.call())
        return true;
    return false;
  }

  static long newest(TestDatabase db, String table) throws Exception
  {
    return Long.parseLong(db.rows("select max(time_stamp) from " + table).get(0));
  }

  @Test
  public void siftsBuildsPoolsAndRunsScheduledEvents() throws Exception
  {
    final TestDatabase db = SifterTesterTest.threeGroupDatabase();
    // Sift the waiting users, then sleep, waking every second for new ones.
    db.run("insert into lps_cfg (name, value) values ('user_mentor.sleep_on_no_sift_pri', 'true'), ('user_mentor.pri_check_interval', '1')");
    final UtilityServlet servlet = new UtilityServlet();
    // As UtilityServlet.main starts it; run() blocks until stop().
    Thread runner = new Thread(() -> (servlet.new ServletRunner(servlet)).main.run(new String[0]));
    runner.start();

    // Every waiting user sifted; the last one's mentors may still be being written.
    assertTrue(within(60, () -> db.rows("select count(*) from lps_user_data where sift_pri > 0").get(0).equals("0")));
    assertTrue(within(20, () -> top3(db, "user_mentor", 1).equals(set("2", "3", "4"))));
    assertTrue(within(20, () -> top3(db, "lps_trx_mentor", 12).equals(set("9", "10", "11"))));
    assertEquals("12", db.rows("select count(*) from user_mentor_pool").get(0));
    assertEquals("12", db.rows("select count(*) from trx_mentor_pool").get(0));

    // Pause, then resume, as scheduled by pause_sifting_at / resume_sifting_at for slave 0: user 1,
    // waiting again, is fetched at a wake-up but sifted only after the resume.
    new UtilityScheduleHandler(servlet, 0, 2, "").run();
    Thread.sleep(1000);
    final long paused = newest(db, "user_mentor");
    db.run("update lps_user_data set sift_pri = 100 where user_id = 1");
    Thread.sleep(3000);
    assertEquals(paused, newest(db, "user_mentor"));
    new UtilityScheduleHandler(servlet, 0, 3, "").run();
    assertTrue(within(20, () -> newest(db, "user_mentor") > paused));

    // build_mentor_pool_at, while the slave sleeps with no user waiting: it restarts and builds both pools again.
    assertTrue(within(20, () -> db.rows("select count(*) from lps_user_data where sift_pri > 0").get(0).equals("0")));
    final long built = newest(db, "user_mentor_pool");
    new UtilityScheduleHandler(servlet, 0, 4, "").run();
    assertTrue(within(30, () -> newest(db, "user_mentor_pool") > built && newest(db, "trx_mentor_pool") > built));

    // lps.schedule.buildstats's event runBuildstats: item statistics written.
    new UtilityScheduleHandler(servlet, 0, 14, "").run();
    assertTrue(within(60, () -> db.rows("select num_rtg from lps_item_data where item_id = 1").get(0).equals("12")));

    // as the servlet host stops it
    servlet.destroy();
    runner.join(60000);
    assertFalse(runner.isAlive());
  }

  @Test
  public void anEventOnADayNoMonthHasNeverRuns() throws Exception
  {
    final int[] runs = {0};
    final LMEventScheduler scheduler = new LMEventScheduler();
    scheduler.init();
    Thread adder = new Thread(() -> scheduler.add("0 0 30 2 *", new LMScheduleHandler() {
      public void run() { runs[0]++; }
    }));
    adder.setDaemon(true);
    adder.start();
    adder.join(2000);
    assertFalse(adder.isAlive());
    Thread.sleep(1000);
    assertEquals(0, runs[0]);
    scheduler.term();
  }
}
