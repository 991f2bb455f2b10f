package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

/**
 * This class provides a map with integer keys and object values.
 *
 */
public class UnsortedIntObjectTable extends PrimativeKeyTable{

    private static final String COPYRIGHT =
        "Licensed Materials - Property of Examplesoft, 5724-E76 and 5724-E77, "
            + "(C) Copyright Examplesoft Inc. 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or "
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    /**
     * Count the number of items in the list.
     */
    int count = 0;

    /**
     * Computes hash value.
     * @param key Value to compute hash for.
     * @return Hash value.
     */
    private int hash(int key) {
        // Buckets are chained and their number is fixed at construction. With 40 buckets, key 45
        // goes to bucket 5 and shares it with key 85, so chains lengthen as entries are added.
        return Math.abs(key % dataList.length);
    }

    /**
     * Places (key, value) into the hash table.
     * @param key the key value.
     * @param value the value to associate with the key.
     * @return previous value associated with key, or <code>null</code> if key was not in table.
     */
    public Object put(int key, Object value) {
        Object temp = null;
        int index = hash(key);

        // An existing key is overwritten in place, so count is unchanged and each key appears at
        // most once in its chain.
        for (HashObjObject hNode = (HashObjObject) dataList[index]; hNode != null; hNode = (HashObjObject) hNode.next) {
            if (hNode.key == key) {
                temp = hNode.value; // Return old value.
                hNode.value = value; // New mapping.
                return temp; // Return old data;
            }
        }
        HashObjObject node = new HashObjObject();
        // The current head must be read before the bucket slot is overwritten, or the rest of the
        // chain would be lost.
        HashObjObject headNode = (HashObjObject) dataList[index];
        // Insert at front.
        dataList[index] = node;
        node.next = headNode;
        node.value = value;
        node.key = key;
        node.value = value;
        // count rises only here, for a key not already present.
        count++;
        return null;
    }

    /**
     * Removes the mapping for this key from this map if present.
     * @param key the key whose mapping is to be removed.
     * @return previous value associated with the key, or <code>null</code> if this key was not in the table.
     */
    public Object remove(int key) {
        Object temp = null;
        HashObjObject nodeToDlete = null, previousNode = null;
        int index = hash(key);
        // previousNode trails hNode by one node so a match can be unlinked. It stays null while
        // hNode is the bucket head.
        for (HashObjObject hNode = (HashObjObject) dataList[index]; hNode != null; hNode = (HashObjObject) hNode.next) {
            if (hNode.key == key) {
                // Unlink the node by pointing its predecessor at its successor.
                nodeToDlete = hNode;

                if (previousNode == null) {
                    // If first item is being deleted then set pointer to second item.
                    dataList[index] = nodeToDlete.next;
                } else
                    previousNode.next = nodeToDlete.next; // Make the previous node point to the next node.

                // Only a removed match lowers count. A missing key leaves count and the chain
                // untouched.
                count--;
                return nodeToDlete.value;
            } else
                previousNode = hNode;
        }
        return temp; // Key not found.
    }

    /**
     * Returns the object mapped to the key specified.
     * @param key The key.
     * @return The object if found, null if key not in table.
     */
    public Object get(int key) {
        // A null result does not tell a missing key from a key mapped to null.
        for (HashObjObject hNode = (HashObjObject) dataList[hash(key)]; hNode != null; hNode = (HashObjObject) hNode.next) {
            if (hNode.key == key)
                return hNode.value;
        }
        return null;
    }

    /**
     * Checks whether this key exists in table or not.
     * @param key This is the key to be searched.
     * @return TRUE if key exist, otherwise FALSE.
     */
    public boolean containsKey(int key) {
        // Unlike get, this is true for a key whose value is null.
        for (PrimativeHashObject hNode = dataList[hash(key)]; hNode != null; hNode = hNode.next) {
            if (hNode.key == key)
                return true;
        }
        return false;
    }

    /**
     * Returns count of number of key value pairs in table.
     * @return Number of entries in table.
     */
    public int size() {
        return count;
    }

    /**
     * Returns key iterator.
     * @return An IntIterator containing all the keys.
     */
    public IntIterator keys() {
        return new IntHashIterator(this);
    }

    /**
     * Returns value iterator.
     * @return An Iterator containing all the values.
     */
    public Iterator values() {
        // Values come in bucket order and then chain order, newest first within a bucket, not in
        // insertion order.
        return new UnsortedIntObjectTableValueIterator(this);
    }

    /**
     * Creates an empty hash table using the default capacity.
     */
    public UnsortedIntObjectTable() {
        // 40 buckets. The table does not resize, so more entries only make chains longer.
        this(40);
    }

    /**
     * Clear all the loaded details.
     */
    public void clear() {
        // A new bucket array of the same capacity drops every chain at once.
        dataList = new HashObjObject[capacity];
        count = 0;
    }

    /**
     * Creates an empty set with a specified capacity.
     * @param expectedSize An estimate of the number of values in the set.
     */
    public UnsortedIntObjectTable(int expectedSize) {
        // expectedSize becomes the bucket count directly and never changes. It must be positive,
        // since hash takes the remainder by it.
        capacity = expectedSize;
        dataList = new HashObjObject[capacity];
    }

    /**
     * For internal testing only.
     * @param args unused
     */
    public static void main(String args[]) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            UnsortedIntObjectTable table = new UnsortedIntObjectTable();
            // Runs until a read fails with IOException. Each round prints every pair, then all
            // values.
            while (true) {
                System.out.println("\nEnter key");
                int key = Integer.parseInt(reader.readLine());
                System.out.println("Enter Value");
                table.put(key, reader.readLine());
                System.out.println("\nPairs:");
                IntIterator it = table.keys();
                while (it.hasNext()) {
                    int k = it.next();
                    Object v = table.get(k);
                    System.out.println("K: " + k + " v: " + v);
                }
                System.out.println("\nValues:");
                Iterator values = table.values();
                while (values.hasNext()) {
                    System.out.print(values.next() + " ");
                }
                System.out.println();
            }

        } catch (IOException e) {
        } // Get out on IO error.
    }
}
