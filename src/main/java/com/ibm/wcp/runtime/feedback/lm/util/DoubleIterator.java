package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Iterates over double values, such as the values of an IntDoubleTable or a DoubleList.
 */
public interface DoubleIterator
{
  boolean hasNext();

  double next();
}
