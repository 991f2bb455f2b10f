package com.ibm.wcp.analysis.recommender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Recommendations from each engine type, and the visit list. */
public class RecommendationsTest
{
  /** Users ann 1, bob 2, cid 3, dan 4; books 1-5 (odd ones fiction); ratings, two transaction types;
   * mentors (as the sifter writes them) and item-affinity pairs (as lpsIAA writes them). */
  public static final String DATA =
      "insert into lps_user_data (user_id, name, resource_id, time_stamp) values (1, 'a', 'ann', 0), (2, 'b', 'bob', 0), (3, 'c', 'cid', 0), (4, 'd', 'dan', 0);"
    + "insert into lps_item_data (item_id, title, resource_id, category, time_stamp) values (1, 't1', 'book1', 'fiction', 0),"
    + " (2, 't2', 'book2', 'poetry', 0), (3, 't3', 'book3', 'fiction', 0), (4, 't4', 'book4', 'poetry', 0), (5, 't5', 'book5', 'fiction', 0);"
    + "insert into lps_user_rating values (1, 1, 12, 0), (1, 2, 10, 0), (1, 3, 2, 0), (1, 4, 8, 0), (1, 5, 4, 0), (2, 1, 11, 0), (2, 2, 9, 0), (2, 3, 3, 0),"
    + " (4, 1, 2, 0), (4, 3, 11, 0), (4, 5, 10, 0);"
    + "insert into user_transaction values (1, 1, 1, 1001, 1, 1, 0), (1, 2, 2, 1006, 1, 1, 0), (1, 3, 3, 1001, 1, 1, 0), (1, 4, 4, 1006, 1, 1, 0),"
    + " (3, 1, 1, 1001, 1, 1, 0), (3, 2, 2, 1006, 1, 1, 0), (3, 4, 3, 1001, 1, 1, 0), (4, 1, 1, 1006, 1, 1, 0), (4, 3, 2, 1001, 1, 1, 0), (4, 5, 3, 1001, 1, 1, 0);"
    + "insert into user_mentor values (2, 1, 1629, 0);"
    + "insert into lps_trx_mentor values (3, 4, 4, 0), (4, 3, 4, 0);"
    + "insert into item_affinity values (1, 3, 2, 7, 1, 0), (1, 5, 2, 3, 4, 0), (5, 3, 1, 6, 3, 0);";

  @BeforeClass
  public static void data() throws Exception
  {
    fill();
  }

  /** A new database with DATA, then Buildstats and Buildvisit run on it. */
  public static TestDatabase fill() throws Exception
  {
    TestDatabase db = TestDatabase.create();
    db.run(DATA);
    try
    {
      DriverManager.getConnection(db.url + ";shutdown=true");
    }
    catch (SQLException down)
    {
      // embedded Derby lets one program at a time open the database: the tools run as the README runs them
    }
    for (String tool : new String[] {"Buildstats", "Buildvisit"})
      new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Dlm.root.dir=" + db.root,
          "com.ibm.wcp.runtime.feedback.lm.tools." + tool).inheritIO().start().waitFor();
    return db;
  }

  static String list(LmItem[] items, boolean confidence)
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < items.length; i++)
      s.append(i > 0 ? " " : "").append(items[i].getItemId()).append('=').append(confidence ? items[i].getConfidence() : items[i].getPredictedScore());
    return s.toString();
  }

  static LmItem[] get(Recommender rec, String user, int sort)
  {
    return rec.getRecommendations(new LmUser(user), null, null, sort, RecommenderConstants.ALLITEMS, true);
  }

  @Test
  public void preferenceEngine()
  {
    Recommender rec = new Recommender(RecommenderConstants.ENGINE_TYPE_PREFERENCE);
    // bob's mentor ann: her ratings of book4 (8) and book5 (4) predict bob's
    String bob = list(rec.getRecommendations(new LmUser("bob")), false);
    assertTrue(bob, bob.contains("book4=8") && bob.indexOf("book4") < bob.indexOf("book5"));
    assertEquals(bob, list(get(rec, "bob", RecommenderConstants.SORT_SCORE_DESC), false));
    Hashtable filter = new Hashtable();
    filter.put("LMFilter.category", "fiction");
    assertEquals("book1=10 book5=5", list(rec.getRecommendations(new LmUser("bob"), filter, RecommenderConstants.SORT_SCORE_DESC, 2, false), false));
    // cid has no ratings: the items' mean ratings at or above the best-bet threshold
    assertEquals("book2=9 book1=8 book4=8 book5=7", list(get(rec, "cid", RecommenderConstants.SORT_SCORE_DESC), false));
    assertEquals("book5=7 book4=8 book1=8 book2=9", list(get(rec, "cid", RecommenderConstants.SORT_SCORE_ASC), false));
    assertEquals("book2=9 book1=8 book4=8 book5=7", list(get(rec, "cid", RecommenderConstants.SORT_QUALITY_DESC), false));
    assertEquals("book5=7 book4=8 book1=8 book2=9", list(get(rec, "cid", RecommenderConstants.SORT_QUALITY_ASC), false));
    assertEquals(0, rec.getRecommendations(new LmUser("cid")).length);
    assertEquals(5, rec.getItemsToRate(new LmUser("bob"), 0, 5).length);
    assertEquals(5, rec.getItemsToRate(new LmUser("bob")).length); // each visit-list item once
  }

  @Test
  public void clickstreamEngine()
  {
    Recommender rec = new Recommender(RecommenderConstants.ENGINE_TYPE_CLICKSTREAM);
    // cid's mentor dan bought book3 and book5
    String cid = list(rec.getRecommendations(new LmUser("cid")), false);
    assertTrue(cid, cid.contains("book3") && cid.contains("book5"));
    // bob has no transactions: user zero's totals, the users per item (book1 3, book5 1)
    String desc = list(get(rec, "bob", RecommenderConstants.SORT_SCORE_DESC), false);
    assertTrue(desc, desc.startsWith("book1=3 ") && desc.endsWith(" book5=1"));
    assertEquals(desc, 5, desc.split(" ").length);
    String asc = list(get(rec, "bob", RecommenderConstants.SORT_SCORE_ASC), false);
    assertTrue(asc, asc.startsWith("book5=") && asc.contains(" book1="));
    assertEquals(2, rec.getRecommendations(new LmUser("bob"), null, RecommenderConstants.SORT_SCORE_DESC, 2, true).length);
    assertEquals(0, rec.getRecommendations(new LmUser("bob")).length);
  }

  @Test
  public void itemAffinityEngine()
  {
    Recommender rec = new Recommender(RecommenderConstants.ENGINE_TYPE_ITEM_AFFINITY);
    // cid's transactions include book1, whose pairs are book3 (7, confidence 1) and book5 (3, 4)
    assertEquals("book3=7 book5=3", list(get(rec, "cid", RecommenderConstants.SORT_SCORE_DESC), false));
    assertEquals("book5=3 book3=7", list(get(rec, "cid", RecommenderConstants.SORT_SCORE_ASC), false));
    assertEquals("book5=4 book3=1", list(get(rec, "cid", RecommenderConstants.SORT_CONFIDENCE_DESC), true));
    assertEquals("book3=1 book5=4", list(get(rec, "cid", RecommenderConstants.SORT_CONFIDENCE_ASC), true));
    // bob has no transactions: only a collection gives him items
    assertEquals(0, rec.getRecommendations(new LmUser("bob")).length);
    assertEquals("book3=7 book5=3", list(rec.getRecommendations(new LmUser("bob"), new LmItem[] {new LmItem("book1")}, null,
        RecommenderConstants.SORT_SCORE_DESC, RecommenderConstants.ALLITEMS, false), false));
    // book5 also names book3, with confidence 3: the higher one is kept for this answer only
    assertEquals("book5=4 book3=3", list(collection(rec, "book1", "book5"), true));
    assertEquals("book5=4 book3=1", list(collection(rec, "book1"), true));
  }

  static LmItem[] collection(Recommender rec, String... items)
  {
    LmItem[] from = new LmItem[items.length];
    for (int i = 0; i < items.length; i++)
      from[i] = new LmItem(items[i]);
    return rec.getRecommendations(new LmUser("bob"), from, null, RecommenderConstants.SORT_CONFIDENCE_DESC, RecommenderConstants.ALLITEMS, false);
  }
}
