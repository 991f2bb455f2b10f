package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;

/**
 * Walks the rows of a query, row by row or field by field.
 */
public interface PrefGetFieldsIterator
{
  boolean hasMoreRows();

  int getNumCols();

  boolean getRow(PrefRow row);

  boolean getField(int pos, PrefField f);
}
