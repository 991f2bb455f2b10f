/*
 * Walks the boolean values of an IntBoolTable bucket by bucket, then down each bucket's chain, in
 * the same order IntHashIterator gives the keys. currentObject holds the entry to return next, or
 * null once the table is exhausted.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public class BoolIterator
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  IntBoolTable table;
  int position;
  HashBoolObject currentObject=null;

  /**
   * An empty table leaves currentObject null, so hasNext is false at once.
   */
  public BoolIterator(IntBoolTable _table)
  {
    table=_table;
    position=0;
    
    for (position=0; position<table.dataList.length; position++)
    {
      if (table.dataList[position] != null)
      {
        currentObject=(HashBoolObject)table.dataList[position];
        break;
      }
    }
  }

  public boolean hasNext()
  {
    return currentObject != null;
  }

  /**
   * Returns false when exhausted, which looks the same as a stored false, so callers check hasNext
   * first.
   */
  public boolean next()
  {
    if (currentObject == null)
      return false;
    boolean v=currentObject.value;
    if (currentObject.next != null)
    {
      currentObject=(HashBoolObject)(currentObject.next);
      return v;
    }
    position++;
    while (position < table.dataList.length)
    {
      if (table.dataList[position] != null)
      {
        currentObject=(HashBoolObject)table.dataList[position];
        return v;
      }
      position++;
    }
    currentObject=null;
    return v;
  }
}
