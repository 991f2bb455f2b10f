package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Base of the chained hash tables with int keys: the buckets and their number.
 */
public abstract class PrimativeKeyTable
{
  public PrimativeHashObject[] dataList;
  public int capacity;
}
