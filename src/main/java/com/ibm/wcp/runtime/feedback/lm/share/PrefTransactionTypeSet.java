package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * The transaction types of a transaction set, with their totals.
 */
public interface PrefTransactionTypeSet
{
  boolean isValid(int id);

  int getSize();

  PrefTransactionType getType(int id);

  double getAdjTotal(int type);

  int getID(String name);

  void adjustCount(PrefTransaction trx);

  boolean setData(int index, String name, PrefField newData);
}
