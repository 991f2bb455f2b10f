/*
 * Walks the values of an UnsortedIntObjectTable bucket by bucket, following each bucket's chain of
 * HashObjObject nodes before scanning forward for the next non-empty slot of the table's dataList.
 * The constructor positions on the first non-empty bucket, hasNext reports whether a node is
 * pending, and next returns that node's value and then advances.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Iterator;

/**
 * Iterator over the values of an UnsortedIntObjectTable.
 *
 */
public class UnsortedIntObjectTableValueIterator implements Iterator {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of Examplesoft, 5724-E76 and 5724-E77, "
            + "(C) Copyright Examplesoft Inc. 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or "
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    /**
     * position is the dataList index of the bucket holding currentObject; currentObject stays null
     * when no value remains.
     */
    UnsortedIntObjectTable table;
    int position;
    HashObjObject currentObject = null;

    /**
     * Public constructor for the iterator.
     * @param table the table to iterate over.
     */
    public UnsortedIntObjectTableValueIterator(UnsortedIntObjectTable table) {
        this.table = table;
        position = 0;

        position = 0;
        // Skips empty buckets; if every slot is null, the loop ends at dataList.length and
        // currentObject stays null.
        while (position < this.table.dataList.length) {
            if (this.table.dataList[position] != null) {
                currentObject = (HashObjObject) this.table.dataList[position];
                break;
            } else
                position++;
        }
    }

    /**
     * @return true if more values remain
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        return currentObject != null;
    }

    /**
     * @return next object in iteration
     * @see java.util.Iterator#next()
     */
    public Object next() {
        // Once iteration is finished, this returns null instead of throwing.
        if (currentObject == null)
            return null;
        Object myObject = currentObject.value;
        if (currentObject.next != null) {
            currentObject = (HashObjObject) currentObject.next;
            return myObject;
        }
        // With 40 buckets filled only at 3 and 7, leaving bucket 3's chain scans 4, 5, 6, then
        // stops at 7.
        position++;

        while (position < table.dataList.length) {
            if (table.dataList[position] != null) {
                currentObject = (HashObjObject) table.dataList[position];
                return myObject;
            } else
                position++;
        }
        currentObject = null;
        return myObject;
    }

    /**
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        // does nothing.
    }

}
