package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

/**
* ItemAccum has item information, number of times item purchased, confidence that the specified
* item will be purchased along with other items, and support which indicates what portion
* of the baskets the item belongs.
*
*/
public class ItemAccum 
{

  private static final String COPYRIGHT =
     "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
     "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US " +
     "Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp." ;

  private int m_lItemID;
  private int m_lCount;
  private float m_fConfidence;
  private float m_fSupport;
  
  /**
   * A new accumulator stands for one sighting already, so the count starts at 1. Confidence and
   * support stay 0 until a caller sets them.
   */
  public ItemAccum(int lItemID)
  {
    m_lItemID = lItemID;
    m_lCount = 1;
    m_fConfidence = 0.0f;
    m_fSupport = 0.0f;
  }

  public void accum()
  {
    m_lCount++;
  }

  public int getCount()
  {
    return m_lCount;
  }

  public int getItemID()
  {
    return m_lItemID;
  }
  
  public float getConfidence()
  {
    return m_fConfidence;
  }

  public void setConfidence(float fConfidence)
  {
    m_fConfidence = fConfidence;
  }
  
  public float getSupport()
  {
    return m_fSupport;
  }

  public void setSupport(float fSupport)
  {
    m_fSupport = fSupport;
  }
  
}
