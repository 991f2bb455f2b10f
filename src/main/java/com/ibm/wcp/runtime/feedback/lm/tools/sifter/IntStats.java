package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

/**
 * A pair of int results, such as a prediction and its confidence.
 */
public class IntStats
{
  public int v1;
  public int v2;
}
