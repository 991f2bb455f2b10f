package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

/**
 * Mean and standard deviation of a set of values.
 */
public class DoubleStats
{
  public double mean;
  public double stdDev;
}
