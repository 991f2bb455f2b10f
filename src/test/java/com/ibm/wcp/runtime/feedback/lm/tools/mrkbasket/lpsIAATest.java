package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import static org.junit.Assert.assertEquals;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;
import com.ibm.wcp.runtime.feedback.lm.tools.LpsConfig;
import com.ibm.wcp.runtime.feedback.lm.tools.ToolRun;

import java.util.Arrays;

import org.junit.Test;

public class lpsIAATest
{
  static final String PAIRS = "select item_id_1, item_id_2, shared_count, prediction, confidence from ";

  @Test
  public void itemPairsOfEachSource() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    // baskets (users' purchases, type 1001): {11,12,13} {11,13} {11,13} {14,15}; the views (1000) of
    // 11, bought later, and of 16 are no part of them
    db.run("insert into user_transaction (user_id,item_id,trx_id,type_id,value,adj_count,time_stamp) values"
        + " (1,11,1,1000,1,1,0),(1,11,1,1001,1,1,0),(1,12,1,1001,1,1,0),(1,13,1,1001,1,1,0),(2,11,2,1001,1,1,0),(2,13,2,1001,1,1,0),"
        + " (3,11,3,1001,1,1,0),(3,13,3,1001,1,1,0),(4,14,4,1001,1,1,0),(4,15,4,1001,1,1,0),(4,16,4,1000,1,1,0),"
        + " (5,11,5,1002,1,1,0);"
        + "create table iaa_half (item_id_1 int, item_id_2 int, shared_count int, prediction double, confidence double, time_stamp bigint);"
        + "create table iaa_top (item_id_1 int, item_id_2 int, shared_count int, prediction double, confidence double, time_stamp bigint);");
    // a second source over the same baskets with support 0.5: item 11's first partner (12, support
    // 0.25) is skipped while the second (13) is written
    // a third one keeps each item's best partner (store.topn 1); with basket {11} of type 1002 added,
    // items 12 and 13, each with two partners, are closer to each other (1.67) than to 11 (1.25)
    for (String s : new String[] {"db.applic.item_affinity.source=iaa,half,top", "half.item_affinity.input.table=user_transaction",
        "half.item_affinity.basket_id.type=lps", "half.item_affinity.product_id.type=lps",
        "half.item_affinity.output.table=iaa_half", "half.item_affinity.min_support=0.5", "half.item_affinity.product_id.constraint=type_id = 1001",
        "top.item_affinity.input.table=user_transaction", "top.item_affinity.basket_id.type=lps",
        "top.item_affinity.product_id.type=lps", "top.item_affinity.output.table=iaa_top",
        "top.item_affinity.store.topn=1", "top.item_affinity.product_id.constraint=type_id >= 1001"})
      new LpsConfig().main.run(new String[] {"-addStr", s});
    ToolRun.until("Accumulator finished", 3, new Runnable() {
      public void run() { lpsIAA.main(new String[0]); }
    });
    // count; prediction = pair baskets / item baskets; confidence = pair share / (share 1 * share 2)
    assertEquals(Arrays.asList("11|11|3|0.0|1.0", "11|12|1|0.3333333432674408|1.3333333730697632",
        "11|13|3|1.0|1.3333333730697632", "12|11|1|1.0|1.3333333730697632", "12|12|1|0.0|1.0",
        "12|13|1|1.0|1.3333333730697632", "13|11|3|1.0|1.3333333730697632", "13|12|1|0.3333333432674408|1.3333333730697632",
        "13|13|3|0.0|1.0", "14|14|1|0.0|1.0", "14|15|1|1.0|4.0", "15|14|1|1.0|4.0", "15|15|1|0.0|1.0"),
        db.rows(PAIRS + "item_affinity order by 1, 2"));
    assertEquals(Arrays.asList("11|11|3|0.0|1.0", "11|13|3|1.0|1.3333333730697632",
        "13|11|3|1.0|1.3333333730697632", "13|13|3|0.0|1.0"),
        db.rows(PAIRS + "iaa_half order by 1, 2"));
    assertEquals(Arrays.asList("12|13|1|1.0|1.6666666269302368", "13|12|1|0.3333333432674408|1.6666666269302368"),
        db.rows(PAIRS + "iaa_top where item_id_1 in (12, 13) and item_id_2 <> item_id_1 order by 1"));
  }
}
