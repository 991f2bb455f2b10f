/*
 * Hands out ratings one at a time; hasMoreElements reports whether nextElement has another.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Iterates over ratings.
 */
public interface PrefRatingIterator
{
  boolean hasMoreElements();

  PrefRating nextElement();
}
