/*
 * Pairs an item ID with a transaction type so the pair can key per-transaction counts, with value
 * equality and an ordering by item first and then by type.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class XactionIdPair {
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
  "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
  
  public int itemID_;
  public int activityID_;

  public XactionIdPair(int a, int t)
  { itemID_ = a; activityID_ = t; }

  public XactionIdPair(PrefTransaction t)
  { itemID_ = t.getItemID(); activityID_ = t.getType(); }

  public XactionIdPair()
  { itemID_ = -1; activityID_ = -1; }

  public boolean lessThan(XactionIdPair other)
  {
    // The item decides first, and types are compared only when the items are equal, so (3,9) is
    // less than (4,0).
    return (itemID_ < other.itemID_ ||
            (itemID_ == other.itemID_ && activityID_ < other.activityID_));
  }

  public boolean equals(Object other)
  {
    if (other instanceof XactionIdPair)
      return ((itemID_ == ((XactionIdPair)other).itemID_) &&
              (activityID_ == ((XactionIdPair)other).activityID_));
    else
      return false;
  }

  public int hashCode() {
    // Only the item is hashed. Equal pairs share an item, so this agrees with equals, and pairs
    // that differ only in type land in the same bucket.
    return itemID_;
  }
}
