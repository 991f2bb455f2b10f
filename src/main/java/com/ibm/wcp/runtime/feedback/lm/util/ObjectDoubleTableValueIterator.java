/*
 * Yields the double values of an ObjectDoubleTable in the same slot-then-chain order that
 * ObjKeyIterator uses for keys. Two fresh iterators over an unchanged table therefore line up each
 * key with its value.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public class ObjectDoubleTableValueIterator implements DoubleIterator {

   ObjectDoubleTable table;
   int position;

   HashObjDoubleObject currentObject = null;

   public ObjectDoubleTableValueIterator(ObjectDoubleTable table) {
      super();
      this.table = table;
      position = 0;
      position = 0;
      while (position < this.table.dataList.length) {
         if (this.table.dataList[position] != null) {
            // The cast holds because the table creates dataList as a HashObjDoubleObject array.
            currentObject = (HashObjDoubleObject) this.table.dataList[position];
            break;
         }
         position++;
      }
   }

   public boolean hasNext() {
      return (currentObject != null);
   }

   public double next() {
      if (currentObject == null) {
         // Past the end this returns -1; a stored value may also be -1, so hasNext is the only
         // reliable end test.
         return -1;
      }

      double k = currentObject.value;

      if (currentObject.next != null) {
         currentObject = (HashObjDoubleObject) currentObject.next;
      } else {
         // After a chain ends, the scan continues to the next occupied slot, or sets currentObject
         // to null when none remains.
         position++;
         while (position < table.dataList.length) {
            if (table.dataList[position] != null) {
               currentObject = (HashObjDoubleObject) table.dataList[position];
               return k;
            }
            position++;
         }
         currentObject = null;
      }
      return k;

   }

}
