/*
 * Runs Buildvisit on four items of set ratability and checks the order of the visit_list it
 * builds.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BuildvisitTest
{
  @Test
  public void visitListFromRatability() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    db.run("insert into lps_item_data (item_id, title, ratability) values (11,'a',8),(12,'b',0),(13,'c',0),(14,'d',3);");
    ToolRun.until("BuildVisit finished", 1, new Runnable() {
      public void run() { Buildvisit.main(new String[0]); }
    });
    // the most ratable first; those at or above the duplication threshold (6) again among the least
    List<String> rows = db.rows("select item_id from visit_list order by visit_id");
    // Items 11 (ratability 8) and 14 (ratability 3) come first, in descending order.
    assertEquals(rows.toString(), Arrays.asList("11", "14"), rows.subList(0, 2));
    List<String> rest = rows.subList(2, rows.size());
    // The rest is sorted because the order among the least ratable items is not fixed; item 11
    // shows up again there.
    java.util.Collections.sort(rest);
    assertEquals(Arrays.asList("11", "12", "13"), rest);
  }
}
