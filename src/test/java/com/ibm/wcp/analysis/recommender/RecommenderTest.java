/*
 * Runs RecommenderExample's add step once on a fresh test database, then checks the stored users,
 * items, ratings and transactions, and the rating lists for a rater and for an unknown user. It
 * also checks that a batch of ratings leaves out an item whose id is negative. All tests share the
 * one database: the last test inserts a row and removes it in finally, so the other tests still
 * see the data as add left it.
 */
package com.ibm.wcp.analysis.recommender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wcp.runtime.feedback.lm.TestDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The example records ratings, transactions and item data; the rating lists. */
public class RecommenderTest
{
  static TestDatabase db;

  @BeforeClass
  public static void add() throws Exception
  {
    db = TestDatabase.create();
    // add writes 11 ratings (ann 5, bob 3, dan 3), and the loop below waits up to 100 tries of 100
    // ms for all of them to appear.
    RecommenderExample.main(new String[] {"add"});
    // the user cache is written by a background thread
    for (int i = 0; i < 100 && db.rows("select * from lps_user_rating").size() < 11; i++)
      Thread.sleep(100);
  }

  @Test
  public void recordsUsersItemsRatingsTransactionsAndItemData() throws Exception
  {
    // Ids follow first appearance in add: ann, bob and dan through ratings, then cid through
    // transactions.
    assertEquals(Arrays.asList("1|ann", "2|bob", "3|dan", "4|cid"), db.rows("select user_id, resource_id from lps_user_data order by user_id"));
    assertEquals(Arrays.asList("1|book1|fiction", "2|book2|poetry", "3|book3|fiction", "4|book4|poetry", "5|book5|fiction"),
        db.rows("select item_id, resource_id, category from lps_item_data order by item_id"));
    assertEquals(Arrays.asList("1|12", "2|10", "3|2", "4|8", "5|4"), db.rows("select item_id, rating from lps_user_rating where user_id = 1 order by item_id"));
    assertEquals(Arrays.asList("1|11", "2|9", "3|3"), db.rows("select item_id, rating from lps_user_rating where user_id = 2 order by item_id"));
    // User 4 is cid: book1 bought (1001), book2 viewed (1006), book4 bought.
    assertEquals(Arrays.asList("1|1001", "2|1006", "4|1001"), db.rows("select item_id, type_id from user_transaction where user_id = 4 order by item_id"));
    // ann has 5 transactions, cid 3 and dan 2, for 10 in all.
    assertEquals(10, db.rows("select * from user_transaction").size());
  }

  @Test
  public void ratingListsForARaterAndForAnUnknownUser()
  {
    Recommender rec = new Recommender(RecommenderConstants.ENGINE_TYPE_PREFERENCE);
    LmUser bob = new LmUser("bob"), nobody = new LmUser("nobody");
    LmItem[] rated = rec.getRatedItems(bob);
    assertEquals(3, rated.length);
    assertEquals("book1", rated[0].getItemId());
    assertEquals(11, rated[0].getRating());
    assertEquals(3, rec.getNumRatings(bob));
    LmItem[] asked = {new LmItem("book2"), new LmItem("book4")};
    rec.getRatings(bob, asked);
    // Bob rated book2 9 but never rated book4, which reads back as -2.
    assertArrayEquals(new int[] {9, -2}, new int[] {asked[0].getRating(), asked[1].getRating()});

    assertEquals(0, rec.getRatedItems(nobody).length);
    // An unknown user gets an empty rated list here, but -1 as the rating count.
    assertEquals(-1, rec.getNumRatings(nobody));
    rec.getRatings(nobody, asked);
    assertEquals(-2, asked[0].getRating());
    assertEquals(0, rec.getItemsToRate(nobody).length); // no visit list yet
  }

  @Test
  public void aBatchLeavesOutAnItemWithoutAValidId() throws Exception
  {
    db.run("insert into lps_item_data (item_id, resource_id) values (-7, 'ghost');");
    try
    {
      LmItem[] items = {new LmItem("book3"), new LmItem("ghost"), new LmItem("book5")};
      // addRatings still returns true with ghost in the batch; cid's user id is 4.
      assertTrue(new Recommender(RecommenderConstants.ENGINE_TYPE_PREFERENCE).addRatings(new LmUser("cid"), items, new int[] {5, 6, 7}));
      String query = "select item_id, rating from lps_user_rating where user_id = 4 order by item_id";
      for (int i = 0; i < 100 && db.rows(query).size() < 2; i++)
        Thread.sleep(100);
      // After two rows show, the extra wait gives a late third row time to appear before the
      // check.
      Thread.sleep(500);
      // Only book3 (5) and book5 (7) are stored; ghost's 6 is not.
      assertEquals(Arrays.asList("3|5", "5|7"), db.rows(query));
    }
    finally
    {
      // Removes ghost so that the other tests sharing the database never see it.
      db.run("delete from lps_item_data where item_id = -7;");
    }
  }
}
