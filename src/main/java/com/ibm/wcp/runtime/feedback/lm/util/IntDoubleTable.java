/*
 * Maps int keys to doubles by separate chaining: dataList holds the buckets, each a linked list of
 * HashDoubleObject entries joined by next, and count tracks distinct keys. Every lookup hashes the
 * key to one bucket and walks its chain. The bucket count stays fixed, and capacity keeps it so
 * clear can rebuild an empty table of the same size.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class IntDoubleTable extends PrimativeKeyTable
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  int count=0;
  
  private int hash(int key)
  {
    // 205 with 100 buckets lands in bucket 5, and so does -205.
    return Math.abs(key % dataList.length);
  }

  /**
   * Overwrites and returns the old value for an existing key; a new key is pushed on the front of
   * its bucket and -1 is returned.
   */
  public double put(int key, double value)
  {
    int k=hash(key);
    HashDoubleObject bo=(HashDoubleObject)dataList[k];
    while (bo != null)
    {
      if (bo.key == key)
      {
        double v=bo.value;
        bo.value=value;
        return v;
      }
      bo=(HashDoubleObject)bo.next;
    }
    bo=new HashDoubleObject();
    HashDoubleObject no=(HashDoubleObject)dataList[k];
    dataList[k]=bo;
    bo.next=no;
    bo.value=value;
    bo.key=key;
    bo.value=value;
    count++;
    return -1;
  }

  /**
   * Returns -1 for a missing key, the same as a stored -1.
   */
  public double remove(int key)
  {
    Object value=null;
    HashDoubleObject oldObject=null;
    int k=hash(key);
    HashDoubleObject bo=(HashDoubleObject)dataList[k];
    while (bo != null)
    {
      if (bo.key == key)
      {
        if (oldObject==null)
          dataList[k]=bo.next;
        else
          oldObject.next=bo.next;
        count--;
        return bo.value;
      }
      oldObject=bo;
      bo=(HashDoubleObject)bo.next;
    }
    return -1;
  }

  /**
   * Missing keys read as -1; use containsKey to tell them from a stored -1.
   */
  public double get(int key)
  {
    HashDoubleObject bo=(HashDoubleObject)dataList[hash(key)];
    while (bo != null)
    {
      if (bo.key == key)
        return bo.value;
      bo=(HashDoubleObject)bo.next;
    }
    return -1;
  }

  public boolean containsKey(int key)
  {
    HashDoubleObject bo=(HashDoubleObject)dataList[hash(key)];
    while (bo != null)
    {
      if (bo.key == key)
        return true;
      bo=(HashDoubleObject)bo.next;
    }
    return false;
  }

  public int size()
  {
    return count;
  }

  public IntIterator keys()
  {
    return new IntHashIterator(this);
  }

  public DoubleIterator values()
  {
    return new DoubleTableIterator(this);
  }

  public IntDoubleTable()
  {
    this(100);
  }

  /**
   * Drops every entry at once by replacing the bucket array rather than unlinking chains.
   */
  public void clear()
  {
    dataList=new HashDoubleObject[capacity];
    count=0;
  }

  /**
   * size must be positive, since hash divides by the bucket count.
   */
  public IntDoubleTable(int size)
  {
    capacity=size;
    dataList=new HashDoubleObject[capacity];
  }


  /**
   * Console test loop: reads a key and a double each round, stores them and prints all pairs and
   * values; an IOException ends it quietly.
   */
  public static void main(String[] a)
  {
    try
    {
      BufferedReader kbin=new BufferedReader(new InputStreamReader(System.in));
      IntDoubleTable ht=new IntDoubleTable();

      while (true)
      {
        System.out.println("\nEnter key");
        int s=Integer.parseInt(kbin.readLine());
        System.out.println("Enter Value");
        ht.put(s, (Double.valueOf(kbin.readLine())).doubleValue());
        System.out.println("\nPairs:");
        IntIterator htk=ht.keys();
        while (htk.hasNext())
        {
          int k=htk.next();
          double v=ht.get(k);
          System.out.println("K: "+k+" v: "+v);
        }
        System.out.println("\nValues:");
        DoubleIterator htv=ht.values();
        while (htv.hasNext())
          System.out.print(htv.next()+" ");
        System.out.println();
      }
    }
    catch (IOException IOe)
    {}
  }
}
