/*
 * Declares one rater's transactions within a set: add, update and remove single transactions,
 * count them overall, by item, or by item and type, and read or clear an update counter. commit is
 * declared apart from these changes.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.Iterator;

/**
 * The transactions of one rater in one transaction set.
 */
public interface PrefTransactionSet
{
  PrefTransactionTypeSet getTransactionTypes();


  boolean add(PrefTransaction trx);

  boolean update(PrefTransaction trx);

  boolean remove(PrefTransaction trx);

  void erase();

  Iterator getIterator(int lItemID, int lType);

  Iterator getIterator();

  boolean commit();

  int getSize();

  int getNumTransactions(int lItemID, int lType);

  int getNumTransactions();

  int getNumTransactions(int lItemID);

  float getNumUpdated();

  void clearNumUpdated();
}
