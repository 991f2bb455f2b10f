/*
 * Counts how many added mentors hold each (item, transaction type) pair, in a table supplied by
 * the caller. Coverage is the sum of 1/count over this mentor's pairs, so a pair held only here
 * adds 1 and a pair four mentors share adds 0.25. The constructor runs add, which registers the
 * pairs; remove takes them out and detaches the mentor; tally recomputes coverage from the current
 * counts. getRelativeCoverage scores only the pairs that a reference user lacks.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.ObjectDoubleTable;

import java.util.Iterator;

public class XactionsMentor extends Mentor {
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
  "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
  "US Government Users Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  ObjectDoubleTable xactionCountMap_; // of XactionIdPair->count

  public XactionsMentor(PrefUser mentor, int mentor_table, ObjectDoubleTable xactionCountMap ) {
    super(mentor, mentor_table);
    xactionCountMap_ = xactionCountMap;
    add();
  }

  public double getRelativeCoverage(int referenceUserID) {
      if (m_pMentor == null)
          return 0.0;
      double  relativeCoverage = 0.0;
      synchronized(m_pMentor.getMutex()) { // synchronize on full scope since we are comparing to ref user
          PrefUser refUser = PrefUser.findUser(m_pMentor.getDB(), referenceUserID);
          PrefTransactionSet mentorTS = m_pMentor.getTransactions(m_tableId);
          PrefTransactionSet refTS = refUser.getTransactions(m_tableId);
          Iterator it = mentorTS.getIterator();
          while (it.hasNext())
          {
              PrefTransaction t = (PrefTransaction)it.next();
              // A pair counts only when the reference user has no transaction with the same item
              // and type; for example, if the reference user lacks (7,2) and its count is 4, 0.25
              // is added.
              Iterator rit = refTS.getIterator(t.getItemID(), t.getType());
              if (! rit.hasNext())
              {
                  XactionIdPair p = new XactionIdPair(t.getItemID(), t.getType());
                  // Pairs missing from the table or at count zero add nothing, which avoids
                  // dividing by zero.
                  if (xactionCountMap_.containsKey(p)) {
                      double count = xactionCountMap_.get(p);
                      if (count > 0.0)
                          relativeCoverage += 1.0/count;
                  }
              }
          }
      }
      return relativeCoverage;
  }
  
  public int getNumContributed() {
    return (m_pMentor!=null)? m_pMentor.getNumTransactions(m_tableId) : 0;
  }

  public int getNumItems() {
    return xactionCountMap_.size();
  }

  public void add() {
    if (m_pMentor==null)
      return;
    // Coverage is rebuilt from zero using the counts as they stand now, so mentors added earlier
    // keep larger shares until tally runs.
    m_coverage = 0.0;
    synchronized(m_pMentor.getMutex()) {
      Iterator it = m_pMentor.getTransactions(m_tableId).getIterator();
      while (it.hasNext()) {
          PrefTransaction t = (PrefTransaction)it.next();
          XactionIdPair p = new XactionIdPair(t);
          if (xactionCountMap_.containsKey(p))
          {
              double count = ((Double) xactionCountMap_.get(p)).doubleValue();
              ++count;
              xactionCountMap_.put(p, count);
              if (count > 0.0)
                  m_coverage += 1.0/count;
          }
          else
          {
              // A pair seen here for the first time gets count 1 and adds a full 1.0 to coverage.
              xactionCountMap_.put(p, 1.0);
              m_coverage += 1.0;
          }
      }
    }
  }

  public void remove() {
    if (m_pMentor!=null) {
      synchronized(m_pMentor.getMutex()) {
        for (Iterator it = m_pMentor.getTransactions(m_tableId).getIterator(); it.hasNext(); ) {
          PrefTransaction t = (PrefTransaction)it.next();
          XactionIdPair p = new XactionIdPair(t);
          if (xactionCountMap_.containsKey(p)) {
            double count = ((Double) xactionCountMap_.get(p)).doubleValue();
            --count;
            // The keys stay at their lowered counts, so getNumItems still includes pairs whose
            // count has fallen to zero.
            xactionCountMap_.put(p, count);
          }
        }
      }
    }
    m_coverage = 0.0;
    // With the mentor cleared, add and tally return at once, getRelativeCoverage returns 0.0 and
    // getNumContributed returns 0.
    m_pMentor = null;
  }

  public void tally() {
    if (m_pMentor == null)
        return;

    m_coverage = 0.0;
    synchronized(m_pMentor.getMutex()) {
        for (Iterator it = m_pMentor.getTransactions(m_tableId).getIterator(); it.hasNext(); ) {
            PrefTransaction t = (PrefTransaction)it.next();
            XactionIdPair p = new XactionIdPair(t);
            if (xactionCountMap_.containsKey(p))
            {
				double count = ((Double) xactionCountMap_.get(p)).doubleValue();
                if (count > 0.0)
                    m_coverage += 1.0/count;
            }
        }
    }
  }
}
