/*
 * Walks a PrefPredictionList by index, returning either new PrefPrediction copies or the stored
 * PrefIPrediction entries. Check hasMoreElements before each fetch, because nextElement and
 * getNextPrediction do no bounds check and the underlying list get is called past the end
 * otherwise. setPosition clamps any value into 0..size.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Iterator for the PredictionList class.
 */

public class PrefPredictionListIterator
{

        private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, "
                                        + "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - "
                                        + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    // Public methods
    
    public PrefPredictionListIterator(PrefPredictionList list)
    {
        m_predList = list;
        m_lPosition = 0;
    }

    // copy constructor
    public PrefPredictionListIterator(PrefPredictionListIterator other)
    {
        m_predList = other.m_predList;
        // The copy starts at 0 over the same list, not at the other iterator's position.
        m_lPosition = 0;
    }

    public PrefPrediction nextElement()
    {
        PrefIPrediction ipred;

        ipred = m_predList.get(m_lPosition++);
        // The copy carries the list's DB, and its user ID stays 0 because this constructor takes
        // none.
        return new PrefPrediction(m_predList.getDB(), ipred.getItemID(), 
                ipred.getdValue(), ipred.getConfidence());
    }
    
        public PrefIPrediction getNextPrediction()
        {
                return m_predList.get(m_lPosition++);
        }
        
        public boolean hasMoreElements()
    {
        return m_lPosition < m_predList.getSize();
    }

    public void setPosition(int v)
    {
       // Clamps into 0..size. For size 5, setPosition(-2) gives 0 and setPosition(9) gives 5,
       // where hasMoreElements is false.
       if (v < m_predList.getSize())
          m_lPosition = Math.max(v, 0);
       else
          m_lPosition = m_predList.getSize();
    }

    public int getPosition()           { return m_lPosition; }

    public int getSize()               { return m_predList.getSize(); }

    PrefPredictionList m_predList;
    int m_lPosition;
}
