/*
 * Counts how many added mentors rated each item, in a count table supplied by the caller. This
 * mentor's coverage is the sum of 1/count over its rated items. The constructor runs add, which
 * registers the mentor's ratings; remove withdraws them and detaches the mentor; tally recomputes
 * coverage from the current counts after other mentors have changed them.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.IntDoubleTable;

public class RatingsMentor extends Mentor {
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
  "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  IntDoubleTable m_itemCount;

  public RatingsMentor(PrefUser mentor, int mentor_table, IntDoubleTable item_counter) {
    super(mentor, mentor_table);
    m_itemCount = item_counter;
    add();
  }

  public int getNumContributed() {
    return (m_pMentor!=null)? m_pMentor.getNumAllRatings(m_tableId) : 0;
  }

  public int getNumItems() {
    return m_itemCount.size();
  }

  public void add() {
    if (m_pMentor==null)
      return;

    // Coverage here uses the counts as they stand while this mentor is added: an item that two
    // earlier mentors rated reaches count 3 and adds 1/3.
    m_coverage = 0.0;

    synchronized(m_pMentor.getMutex()) {

      PrefIRatingIterator it = m_pMentor.getRatingsI(m_tableId);
      while (it.hasMoreElements()) {
        int iItemID = it.nextElement();

        double d_count;
        if (m_itemCount.containsKey(iItemID)) {
          d_count = m_itemCount.get(iItemID);
          ++d_count;
          m_itemCount.put(iItemID, d_count);
        }
        else {
          d_count = 1.0;
          m_itemCount.put(iItemID, d_count);
        }

        if (d_count > 0.0) m_coverage += 1.0/d_count;
      }
    }
  }

  public void remove() {

    if (m_pMentor!=null) {
      synchronized(m_pMentor.getMutex()) {

        int iItemID;
        for (PrefIRatingIterator it = m_pMentor.getRatingsI(m_tableId); it.hasMoreElements(); ) {
          iItemID = it.nextElement();
          if (m_itemCount.containsKey(iItemID)) {
            // Counts drop by one but the keys stay, so getNumItems still counts items whose count
            // has fallen to zero.
            m_itemCount.put(iItemID, m_itemCount.get(iItemID)-1.0);
          }
        }
      }
    }

    m_coverage = 0.0;
    // With the mentor cleared, add and tally return at once and getNumContributed returns 0.
    m_pMentor = null;
  }

  public void tally() {
    if (m_pMentor==null) return;
    m_coverage = 0.0;
    synchronized(m_pMentor.getMutex()) {
      int ItemID;
      PrefIRatingIterator it = m_pMentor.getRatingsI(m_tableId);
      while (it.hasMoreElements()) {
        ItemID = it.nextElement();

        if (m_itemCount.containsKey(ItemID)) {
          double dcount = m_itemCount.get(ItemID);
          m_coverage += 1.0/dcount;
        }
      }
    }
  }
}
