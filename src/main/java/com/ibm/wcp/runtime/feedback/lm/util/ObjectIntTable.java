/*
 * Maps object keys to int values with separate chaining. hash picks a slot in a fixed-length
 * dataList of HashObjIntObject chains, and each operation walks that one chain, matching keys with
 * equals. count rises only when put adds a new key and falls only when remove unlinks one, so size
 * equals the number of distinct keys. The array never grows.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

public class ObjectIntTable extends ObjectKeyTable {


   int count = 0;

   private int hash(Object k) {
      // Abs keeps a negative remainder in range, e.g. hashCode -85 with 40 slots gives -5, then
      // slot 5. A null key throws here.
      return Math.abs(k.hashCode() % dataList.length);

   }

   public int put(Object k, int value) {
      int slot = hash(k);
      HashObjIntObject o = (HashObjIntObject) dataList[slot];

      while (o != null) {
         if (o.key.equals(k)) {
            /* replace duplicate */
            int ret = o.value;
            o.value = value;
            return ret;
         }
         o = (HashObjIntObject) o.next;
      }

      /* not found in the table */
      o = new HashObjIntObject();
      HashObjIntObject o2 = (HashObjIntObject) dataList[slot];
      // The new node becomes the chain's head, and the former head follows it.
      dataList[slot] = o;
      o.next = o2;
      o.value = value;
      o.key = k;
      o.value = value;
      count++;
      // -1 signals an added key; a replaced value of -1 returns the same, so containsKey separates
      // the cases.
      return -1;

   }


   public int remove(Object k) {
      int ret = -1;
      HashObjIntObject prev = null;
      int slot = hash(k);
      HashObjIntObject o = (HashObjIntObject) dataList[slot];
      while (o != null) {
         // Head matches are unlinked through the slot, and later ones through prev.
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
         o = (HashObjIntObject) o.next;
      }
      // An absent key returns -1, as get does.
      return ret;
   }


   public int get(Object k) {
      int slot = hash(k);
      HashObjIntObject o = (HashObjIntObject) dataList[slot];
      while (o != null) {
         if (o.key.equals(k)) {

            return o.value;
         }
         o = (HashObjIntObject) o.next;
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

   public IntIterator values() {
      return new ObjectIntTableValueIterator(this);
   }
   /**
    * Constructor for ObjectIntTable.
    */
   public ObjectIntTable() {
      this(40);
   }

   /**
    * size must be positive, since hash divides by the array length.
    */
   public ObjectIntTable(int size) {
      dataList = new HashObjIntObject[size];

   }
}
