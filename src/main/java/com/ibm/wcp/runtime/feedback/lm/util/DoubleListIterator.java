/*
 * Reads a DoubleList front to back by index, using the list's current dataList and size on each
 * call.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

/*
   Simple DoubleListIterator for DoubleList objects
*/
public class DoubleListIterator implements DoubleIterator
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  DoubleList list;
  int position;

  public DoubleListIterator(DoubleList _list)
  {
    list=_list;
    position=0;
  }

  public boolean hasNext()
  {
    return position < list.size;
  }

  public double next()
  {
    // Past the end this returns -1, the same as a stored -1, so use hasNext to detect the end.
    if (position >= list.size)
      return -1;
    return list.dataList[position++];
  }
}
