package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * A map with int keys and object values: the name the caches and tools use for
 * UnsortedIntObjectTable.
 */
public class IntObjectTable extends UnsortedIntObjectTable
{
  public IntObjectTable()
  {
    super();
  }

  public IntObjectTable(int expectedSize)
  {
    super(expectedSize);
  }
}
