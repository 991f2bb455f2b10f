package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Iterates over the item ids of a transaction set.
 */
public interface PrefTransactionItemIterator
{
  boolean hasMoreElements();

  int nextElement();
}
