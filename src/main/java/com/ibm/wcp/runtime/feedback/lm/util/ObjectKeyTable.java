package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Base of the chained hash tables with object keys: the buckets.
 */
public abstract class ObjectKeyTable
{
  public ObjectHashObject[] dataList;
}
