package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * Orders two objects for Utilities.sort and its relatives.
 */
public interface Comparator
{
  /**
   * @return true when a is to be sorted before b.
   */
  boolean compare(Object a, Object b);
}
