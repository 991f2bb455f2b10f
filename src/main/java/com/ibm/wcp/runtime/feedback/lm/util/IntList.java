/*
 * Growable list of primitive ints: dataList is the backing array and size counts the slots in use.
 * Inserts and removals shift the tail with System.arraycopy, and ensureCapacity grows the array
 * when needed. IntListIterator reads dataList and size directly, and the addAll methods copy
 * through it.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

/**
   This class provides a lightweight growable list of int values.
*/

public class IntList
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  int[] dataList;
  int size;

public int set(int index, int t)
{
  int retvalue;
  if (index >= size || index < 0)
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
 
    retvalue = dataList[index];
    dataList[index] = t;
    return retvalue;
}

/**
 * Grows once, then copies c through its iterator; numNew is read first and size changes only after
 * the loop, so adding a list to itself turns [1,2] into [1,2,1,2]. Returns true only if c was
 * non-empty.
 */
public boolean addAll(IntList c)
{
  int numNew = c.size();

  int j = size;
  ensureCapacity(j+numNew);
  IntIterator e = c.iterator();
  for (int i=0; i<numNew; i++)
    dataList[j++]=e.next();
  size += numNew;
  return numNew != 0;
}

/**
 * Opens a gap of numNew slots at index by moving the tail right, then fills it from c: inserting
 * [8,9] at 1 into [1,2,3] moves two elements and gives [1,8,9,2,3].
 */
public boolean addAll(int index, IntList c)
{
  if (index < 0 || index>size)
    throw new ArrayIndexOutOfBoundsException(index);

  int numNew = c.size();
  ensureCapacity(size + numNew);

  int numMoved = size - index;
  if (numMoved > 0)
    System.arraycopy(dataList, index, dataList, index + numNew, numMoved);

  IntIterator e = c.iterator();
  for (int i=0; i<numNew; i++)
    dataList[index++]=e.next();
  size += numNew;
  return numNew != 0;
}

public void add(int index, int t)
{
  if (index > size || index < 0)
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
  ensureCapacity(size+1);
  System.arraycopy(dataList, index, dataList, index + 1, size - index);
  dataList[index]=t;
  size++;
}

/**
 * Overwrites the slot at index without shifting, growing the array or changing size.
 */
public void put(int index, int t)
{
  if (index > size || index < 0)
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
  dataList[index]=t;
}

public void add(int t)
{
  ensureCapacity(size+1);
  dataList[size++]=t;
}

public int get(int index)
{
  return dataList[index];
}

/**
 * Keeps the backing array; only size is reset.
 */
public void clear()
{
  size=0;
}

public int remove(int index)
{
  if (index >= size || index < 0)
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
  int numMoved = size - index - 1;
  int oldValue = dataList[index];
  System.arraycopy(dataList, index + 1, dataList, index, numMoved);
  size--;

  return oldValue;
}

public boolean contains(int elem)
{
  return indexOf(elem) != -1;
}

public int indexOf(int elem)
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
    // A 10-slot array asked for 11 grows to (10*3)/2+1 = 16; a larger minC is used as is.
    int newC = (oldC * 3)/2 + 1;
    if (minC>newC)
      newC=minC;
    int[] oldData=dataList;
    dataList=new int[newC];
    System.arraycopy(oldData, 0, dataList, 0, oldData.length);
  }
}

public IntIterator iterator()
{
  return new IntListIterator(this);
}

public IntList()
{
  this(10);
}

public IntList(int s)
{
  dataList=new int[s];
}

}
