/*
 * Growable list of primitive doubles: dataList is the backing array and size counts the slots in
 * use, so only indexes below size hold list values. Inserts and removals shift the tail with
 * System.arraycopy, and ensureCapacity grows the array when it fills. DoubleListIterator reads
 * dataList and size directly.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

/**
   This class provides a lightweight growable list of double values.
*/

public class DoubleList
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  double[] dataList;
  int size;

public double set(int index, double t)
{
  double retvalue;
  if (index >= size || index < 0)
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
 
    retvalue = dataList[index];
    dataList[index] = t;
    return retvalue;
}

/**
 * index may equal size, which appends; elements from index to size-1 move one place right after
 * room is ensured.
 */
public void add(int index, double t)
{
  if (index > size || index < 0)
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
  ensureCapacity(size+1);
  System.arraycopy(dataList, index, dataList, index + 1, size - index);
  dataList[index]=t;
  size++;
}

public void add(double t)
{
  ensureCapacity(size+1);
  dataList[size++]=t;
}

public double get(int index)
{
  return dataList[index];
}

public void clear()
{
  size=0;
}

/**
 * Removing index 1 of [4,5,6] moves one element left and leaves [4,6] with size 2.
 */
public double remove(int index)
{
  if (index >= size || index < 0)
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
  int numMoved = size - index - 1;
  double oldValue = dataList[index];
  System.arraycopy(dataList, index + 1, dataList, index, numMoved);
  size--;

  return oldValue;
}

public boolean contains(double elem)
{
  return indexOf(elem) != -1;
}

public int indexOf(double elem)
{
      for (int i = 0; i < size; i++)
        if (dataList[i] == elem)
            return i;
        return -1;
}

public int size()
{
  return this.size;
}

public boolean isEmpty()
{
  return size == 0;
}

public void ensureCapacity(int minC)
{
  int oldC = dataList.length;
  if (minC > oldC)
  {
    // A 10-slot array asked for 11 grows to (10*3)/2+1 = 16 slots; a larger minC is used as is.
    int newC = (oldC * 3)/2 + 1;
    if (minC>newC)
      newC=minC;
    double[] oldData=dataList;
    dataList=new double[newC];
    System.arraycopy(oldData, 0, dataList, 0, oldData.length);
  }
}

public DoubleIterator iterator()
{
  return new DoubleListIterator(this);
}

public DoubleList()
{
  this(10);
}

public DoubleList(int s)
{
  dataList=new double[s];
}

}
