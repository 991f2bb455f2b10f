package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefEngineData;

import java.util.ArrayList;

/**
 * The item-affinity pairs of one item (HeliosItemPair), kept on the item by HeliosEngine.
 */
public class HeliosItemData extends PrefEngineData
{
  private ArrayList m_mbList = new ArrayList();

  public ArrayList getMBList()
  {
    return m_mbList;
  }

  /**
   * The pairs are loaded whole before the data is kept on the item, so kept data is cached.
   */
  public boolean isCached()
  {
    return true;
  }
}
