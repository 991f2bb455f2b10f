package com.ibm.wcp.runtime.feedback.lm.util;

/**
 * An unordered set of distinct integer values.
 */

public class IntSet
{
	private static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Acme Software, 5724-E76 and 5724-E77, " +
		"(C) Copyright Acme Software 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
		
	/**
	 * Dummy object for adding to IntObjectTable
	 */
  Object placeholder = new Object();
  /**
   * An underlying IntObjectTable
   */
  IntObjectTable backing;

  /**
   * Constructs an empty set.
   */
  public IntSet()
  {
    // Elements are kept as keys of the table, and every value is the one shared placeholder, so a
    // stored value is never null.
    backing = new IntObjectTable();
  }

  /**
   * Adds the specified element to the collection
   */
  public boolean add(int value)
  {
		return backing.put(value, placeholder) == null;
  }

  /**
   * Determines whether the collection contains the specified element
   */
  public boolean contains( int value )
  {
    return backing.containsKey(value);
  }

  /**
   * Removes a single instance of the specified element from the collection.
   */
  public boolean remove( int value )
  {
		// Stored values are always the non-null placeholder, so a non-null result can only mean
		// the value was present.
		return backing.remove(value) != null;
  }

  /**
   * Returns an iterator over the elements in this collection.  There are no
   * guarantees concerning the order in which the elements are returned.
   */
	public IntIterator iterator()
	{ 
		// The elements are the table's keys, so the iteration order is whatever order the table
		// gives.
		return backing.keys();
	}

  /**
	 * Returns collection size.
	 */
  public int size( )
  {
    return backing.size();
  }
}
