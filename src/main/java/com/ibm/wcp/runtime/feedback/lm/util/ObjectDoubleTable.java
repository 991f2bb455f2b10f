/*
 * Maps object keys to double values using separate chaining. hash picks a slot in the fixed-length
 * dataList. Each slot holds a linked chain of HashObjDoubleObject nodes, and put, get, remove and
 * containsKey walk that chain, comparing keys with equals. The array is never resized, so chains
 * lengthen as keys are added, and count holds the number of distinct keys for size.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

public class ObjectDoubleTable extends ObjectKeyTable {

   int count = 0;

   private int hash(Object k) {
      // A negative hashCode gives a negative remainder, so abs keeps the slot in range, e.g. -43
      // with 40 slots gives -3, then slot 3. A null key throws here.
      return Math.abs(k.hashCode() % dataList.length);

   }

   public double put(Object k, double value) {
      int slot = hash(k);
      HashObjDoubleObject o = (HashObjDoubleObject) dataList[slot];

      while (o != null) {
         if (o.key.equals(k)) {
            /* replace duplicate */
            double ret = o.value;
            o.value = value;
            return ret;
         }
         o = (HashObjDoubleObject) o.next;
      }

      /* not found in the table */
      o = new HashObjDoubleObject();
      HashObjDoubleObject o2 = (HashObjDoubleObject) dataList[slot];
      // New nodes go to the head of the chain, so the newest key in a slot is found first.
      dataList[slot] = o;
      o.next = o2;
      o.value = value;
      o.key = k;
      o.value = value;
      count++;
      // -1 marks a new key; containsKey is what tells this apart from a replaced value of -1.
      return -1;

   }


   public double remove(Object k) {
      double ret = -1;
      HashObjDoubleObject prev = null;
      int slot = hash(k);
      HashObjDoubleObject o = (HashObjDoubleObject) dataList[slot];
      while (o != null) {
         // A match at the head is unlinked by rewriting the slot; further along, the previous node
         // is relinked past it.
         if (o.key.equals(k)) {
            /* found */
            if (prev == null) {
               /* remove from top of table */
               dataList[slot] = o.next;
            } else {
               prev.next = o.next;
            }
            count--;
            return o.value;
         }
         prev = o;
         o = (HashObjDoubleObject) o.next;
      }
      // A missing key yields -1, the same sentinel get uses.
      return ret;
   }


   public double get(Object k) {
      int slot = hash(k);
      HashObjDoubleObject o = (HashObjDoubleObject) dataList[slot];
      while (o != null) {
         if (o.key.equals(k)) {

            return o.value;
         }
         o = (HashObjDoubleObject) o.next;
      }
      return -1;
   }


   public boolean containsKey(Object k) {
      int slot = hash(k);
      ObjectHashObject o = dataList[slot];
      while (o != null) {
         if (o.key.equals(k)) {
            return true;
         }
         o = o.next;
      }
      return false;
   }

   public int size() {
      return count;
   }


   public Iterator keys() {
      return new ObjKeyIterator(this);
   }

   public DoubleIterator values() {
      return new ObjectDoubleTableValueIterator(this);
   }

   /**
    * Constructor for ObjectDoubleTable.
    */
   public ObjectDoubleTable() {
      this(40);
   }

   /**
    * size must be at least 1, because hash takes a remainder by the array length.
    */
   public ObjectDoubleTable(int size) {
      dataList = new HashObjDoubleObject[size];

   }
}
