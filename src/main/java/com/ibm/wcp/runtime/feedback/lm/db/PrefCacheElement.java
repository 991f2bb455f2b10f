package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;

/**
 * A cached object with the time it was last used.
 */
public class PrefCacheElement
{
  public PrefDBItem m_obj;
  public long m_lLastAccess;
}
