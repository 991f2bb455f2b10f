package com.ibm.wcp.runtime.feedback.lm.comm;

import static org.junit.Assert.assertEquals;

import com.ibm.wcp.analysis.recommender.RecommendationsTest;

import java.util.Properties;

import org.junit.Test;

/** A prediction query by request gives rows of the asked output fields. */
public class PPLHandlerTest
{
  @Test
  public void queriesPredictions() throws Exception
  {
    RecommendationsTest.fill().run("insert into lps_genre_data values (1, 'fiction', ''), (2, 'poetry', '');"
        + "insert into item_genre values (1, 1, 0), (2, 2, 0), (3, 1, 0), (4, 2, 0), (5, 1, 0);");
    Properties query = new Properties();
    query.put("users", "2");
    query.put("items", "all");
    query.put("engine", "engPreference");
    query.put("order", "prediction descending");
    query.put("count", "2");
    query.put("output", "item_id, resource_id, prediction");
    // bob's mentor ann rated book1 12 and book2 10
    assertEquals("[[1, book1, 10.0], [2, book2, 10.0]]",
        String.valueOf(new PPLHandler().processRequest(PPLHandler.METHOD_QUERY_PREDICTIONS, query)));

    // the items of genre 2, poetry
    query.put("count", "5");
    query.put("filter", "( genre(2) )");
    assertEquals("[[2, book2, 10.0], [4, book4, 8.0]]",
        String.valueOf(new PPLHandler().processRequest(PPLHandler.METHOD_QUERY_PREDICTIONS, query)));

    // ann has no mentors: her average shifted by her own ratings (12 and 2), not the items' averages
    query.remove("filter");
    query.put("users", "1");
    query.put("items", "1, 3");
    query.put("output", "item_id, prediction, confidence");
    assertEquals("[[1, 9.0, 1], [3, 2.0, 1]]",
        String.valueOf(new PPLHandler().processRequest(PPLHandler.METHOD_QUERY_PREDICTIONS, query)));
  }
}
