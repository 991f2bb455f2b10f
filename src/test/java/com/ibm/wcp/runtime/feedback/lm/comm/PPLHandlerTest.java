package com.ibm.wcp.runtime.feedback.lm.comm;

import static org.junit.Assert.assertEquals;

import com.ibm.wcp.analysis.recommender.RecommendationsTest;

import java.util.Properties;

import org.junit.Test;

/** Job 6: a prediction query by request gives rows of the asked output fields. */
public class PPLHandlerTest
{
  @Test
  public void queriesPredictions() throws Exception
  {
    RecommendationsTest.fill();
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
  }
}
