package com.ibm.wcp.runtime.feedback.lm.comm;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Serves the requests of the recommender API, each named by a method id with its arguments.
 */
public abstract class RequestHandler
{
  /**
   * @param commandId the method id of the request
   * @param args the request's arguments
   * @return the request's result rows
   */
  public abstract ArrayList processRequest(int commandId, Properties args);
}
