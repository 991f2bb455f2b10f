/*
 * Keeps running weighted sums of values and squared values, plus the total weight and a call
 * count. From these it gives a weighted mean and a weighted variance (second central moment),
 * either over the stored weight total or over one the caller supplies.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

public class PredictionAccumulator
{
  public PredictionAccumulator()
    {
    }
  // Adds value, weighted with weight, to sums kept by accumulator.
  public void accum(double weight, double value)
    {
      m_value += weight*value;
      m_valueSquare += weight*value*value;
      m_sumWeights += weight;
      m_count += 1;
    }
  // Sets the sum of weights to the given value
  public void accumZeroes(double sumWeights)
    {
      // This overwrites the total rather than adding to it. After accum(1,4), accum(1,6) and then
      // accumZeroes(4), getValue is 10/4 = 2.5.
      m_sumWeights = sumWeights;
    }
  public double getValue()
    {
      if(m_sumWeights == 0) return 0;
      return m_value/m_sumWeights;
    }
  /**
   * Divides by the caller's weight instead of the stored total; a weight of zero returns 0.
   */
  public double getValue(double calcWeight)
    {
      if(calcWeight == 0) return 0;
      return m_value/calcWeight;
    }
  public double get2ndMoment()
    {
      if(m_sumWeights == 0) return 0;
      double val = getValue();
      // Computes E[x²] minus the mean squared. With values 4 and 6 at weight 1 each, this is 52/2
      // − 25 = 1.
      return m_valueSquare/m_sumWeights - val*val;
    }
  public double get2ndMoment(double calcWeight)
    {
      if(calcWeight == 0) return 0;
      double val = getValue(calcWeight);
      return m_valueSquare/calcWeight - val*val;
    }
  public int getCount()
    {
      return m_count;
    }
  public double getWeight()
    {
      return m_sumWeights;
    }
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  double m_value = 0;
  double m_valueSquare = 0;
  double m_sumWeights = 0;
  int m_count = 0;
}
