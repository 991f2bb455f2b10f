package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Iterates over int values, such as the keys of a PrimativeKeyTable or an IntList.
 */
public interface IntIterator
{
  boolean hasNext();

  int next();
}
