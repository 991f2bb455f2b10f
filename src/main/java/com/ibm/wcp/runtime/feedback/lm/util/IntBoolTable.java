/*
 * Maps int keys to booleans by separate chaining: dataList holds the buckets, each a linked list
 * of HashBoolObject entries joined by next, and count tracks distinct keys. put, get, remove and
 * containsKey all hash the key to one bucket and walk its chain comparing keys. The bucket count
 * is set at construction and never grows, so chains lengthen as entries are added.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class IntBoolTable extends PrimativeKeyTable
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

  int count=0;
  
  private int hash(int key)
  {
    // Java's % keeps the sign, so the remainder is made non-negative. Key 205 with 100 buckets
    // goes to bucket 5, and so does -205.
    return Math.abs(key % dataList.length);
  }

  /**
   * Overwrites and returns the old value for an existing key; otherwise pushes a new entry on the
   * front of the bucket and returns false, so false alone can't tell a new key from an old false
   * value.
   */
  public boolean put(int key, boolean value)
  {
    int k=hash(key);
    HashBoolObject bo=(HashBoolObject)dataList[k];
    while (bo != null)
    {
      if (bo.key == key)
      {
        boolean v=bo.value;
        bo.value=value;
        return v;
      }
      bo=(HashBoolObject)bo.next;
    }
    bo=new HashBoolObject();
    HashBoolObject no=(HashBoolObject)dataList[k];
    dataList[k]=bo;
    bo.next=no;
    bo.value=value;
    bo.key=key;
    bo.value=value;
    count++;
    return false;
  }

  /**
   * Unlinks from the bucket head if the match is first, else through the previous entry held in
   * oldObject.
   */
  public boolean remove(int key)
  {
    Object value=null;
    HashBoolObject oldObject=null;
    int k=hash(key);
    HashBoolObject bo=(HashBoolObject)dataList[k];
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
      bo=(HashBoolObject)bo.next;
    }
    return false;
  }

  /**
   * Missing keys read as false; containsKey tells them apart.
   */
  public boolean get(int key)
  {
    HashBoolObject bo=(HashBoolObject)dataList[hash(key)];
    while (bo != null)
    {
      if (bo.key == key)
        return bo.value;
      bo=(HashBoolObject)bo.next;
    }
    return false;
  }

  public boolean containsKey(int key)
  {
    HashBoolObject bo=(HashBoolObject)dataList[hash(key)];
    while (bo != null)
    {
      if (bo.key == key)
        return true;
      bo=(HashBoolObject)bo.next;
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

  public BoolIterator values()
  {
    return new BoolIterator(this);
  }

  public IntBoolTable()
  {
    this(100);
  }

  /**
   * size is the bucket count and must be positive, since hash divides by it.
   */
  public IntBoolTable(int size)
  {
    dataList=new HashBoolObject[size];
  }


  /**
   * Console test loop: reads a key and a boolean each round, stores them and prints all pairs and
   * values; an IOException ends it quietly.
   */
  public static void main(String[] a)
  {
    try
    {
      BufferedReader kbin=new BufferedReader(new InputStreamReader(System.in));
      IntBoolTable ht=new IntBoolTable();

      while (true)
      {
        System.out.println("\nEnter key");
        int s=Integer.parseInt(kbin.readLine());
        System.out.println("Enter Value");
        ht.put(s, (Boolean.valueOf(kbin.readLine())).booleanValue());
        System.out.println("\nPairs:");
        IntIterator htk=ht.keys();
        while (htk.hasNext())
        {
          int k=htk.next();
          boolean v=ht.get(k);
          System.out.println("K: "+k+" v: "+v);
        }
        System.out.println("\nValues:");
        BoolIterator htv=ht.values();
        while (htv.hasNext())
          System.out.print(htv.next()+" ");
        System.out.println();
      }
    }
    catch (IOException IOe)
    {}
  }
}
