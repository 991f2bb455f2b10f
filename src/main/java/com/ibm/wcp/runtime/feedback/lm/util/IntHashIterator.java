/*
 * Yields the int keys of any PrimativeKeyTable through the shared dataList buckets and each
 * entry's next link, so both IntBoolTable and IntDoubleTable use it. Keys come in bucket index
 * order, newest first within a bucket: with 100 buckets, keys put as 5, 105, 7 come out as 105, 5,
 * 7.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

/*
   Simple iterator for keys in PrimativeKeyTables
*/
public class IntHashIterator implements IntIterator
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  PrimativeKeyTable table;
  int position;
  PrimativeHashObject currentObject=null;

  public IntHashIterator(PrimativeKeyTable _table)
  {
    table=_table;
    position=0;
    
    for (position=0; position<table.dataList.length; position++)
    {
      if (table.dataList[position] != null)
      {
        currentObject=table.dataList[position];
        break;
      }
    }
  }

  public boolean hasNext()
  {
    return currentObject != null;
  }

  public int next()
  {
    // Returns -1 when exhausted, the same as a stored key -1, so check hasNext first.
    if (currentObject == null)
      return -1;
    int k=currentObject.key;
    if (currentObject.next != null)
    {
      currentObject=(currentObject.next);
      return k;
    }
    position++;
    while (position < table.dataList.length)
    {
      if (table.dataList[position] != null)
      {
        currentObject=table.dataList[position];
        return k;
      }
      position++;
    }
    currentObject=null;
    return k;
  }
}
