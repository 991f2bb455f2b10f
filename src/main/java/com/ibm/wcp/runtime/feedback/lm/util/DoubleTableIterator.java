/*
 * Walks the double values of an IntDoubleTable in bucket order, each chain newest entry first,
 * which matches the key order from IntHashIterator. currentObject holds the entry to return next,
 * or null when done.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public class DoubleTableIterator implements DoubleIterator
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  IntDoubleTable table;
  int position;
  HashDoubleObject currentObject=null;

  public DoubleTableIterator(IntDoubleTable _table)
  {
    table=_table;
    position=0;
    
    // Positions on the first non-empty bucket; with none, currentObject stays null.
    for (position=0; position<table.dataList.length; position++)
    {
      if (table.dataList[position] != null)
      {
        currentObject=(HashDoubleObject)table.dataList[position];
        break;
      }
    }
  }

  public boolean hasNext()
  {
    return currentObject != null;
  }

  public double next()
  {
    // Returns -1 when exhausted, the same as a stored -1, so check hasNext first.
    if (currentObject == null)
      return -1;
    double v=currentObject.value;
    if (currentObject.next != null)
    {
      currentObject=(HashDoubleObject)(currentObject.next);
      return v;
    }
    // At the end of a chain, the scan resumes from the next bucket index.
    position++;
    while (position < table.dataList.length)
    {
      if (table.dataList[position] != null)
      {
        currentObject=(HashDoubleObject)table.dataList[position];
        return v;
      }
      position++;
    }
    currentObject=null;
    return v;
  }
}
