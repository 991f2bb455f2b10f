/*
 * Walks the keys of an ObjectKeyTable slot by slot, following each slot's chain before scanning
 * dataList for the next occupied slot. It holds a reference to the table itself, and position plus
 * currentObject mark where the walk stands.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

public class ObjKeyIterator implements Iterator {

   ObjectKeyTable table;
   int position;

   ObjectHashObject currentObject = null;

   public ObjKeyIterator(ObjectKeyTable table) {
      super();
      this.table = table;
      position = 0;
      position = 0;
      // Stops at the first non-null slot; an empty table leaves currentObject null, so hasNext is
      // false at once.
      while (position < this.table.dataList.length) {
         if (this.table.dataList[position] != null) {
            currentObject = this.table.dataList[position];
            break;
         }
         position++;
      }
   }

   public boolean hasNext() {
      return (currentObject != null);
   }

   public Object next() {
      // Past the last key this returns null instead of throwing.
      if (currentObject == null) {
         return null;
      }

      Object k = currentObject.key;

      if (currentObject.next != null) {
         currentObject = currentObject.next;
      } else {
         // At the end of a chain the scan moves forward, e.g. from slot 3 past an empty slot 4 to
         // slot 5.
         position++;
         while (position < table.dataList.length) {
            if (table.dataList[position] != null) {
               currentObject = table.dataList[position];
               return k;
            }
            position++;
         }
         currentObject = null;
      }
      return k;

   }

   public void remove() {
   }

}
