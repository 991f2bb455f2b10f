/*
 * Keeps an ArrayList of PrefIPrediction entries together with a code for the last order applied.
 * find uses that code to choose binary search when the list is in item-ID order. PrefPrediction
 * arguments are wrapped into PrefIPrediction on add. Every ordering goes through Utilities.sort
 * with a boolean "o1 comes first" Comparator. Goodness and badness orders score each entry through
 * PrefDB against the mean predicted value of the whole list. add, resize and removeAll leave the
 * sort code unchanged, so after changing contents, callers must re-sort or call setSortOrder
 * before relying on find.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;

/**
 * Sortable list of predictions.
 */

public class PrefPredictionList
{

        private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, "
                                        + "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - "
                                        + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    // Public methods
    
    public PrefPredictionList(PrefDB db)
    {
        m_db = db;
        // A new list starts as NOT_SORTED, so find scans linearly until a sort is applied.
        m_iSorted = NOT_SORTED;
        m_pPredictions = new ArrayList();
    }

    // shares the underlying prediction list of predList
    public PrefPredictionList(PrefPredictionList predList)
    {
        m_db = predList.getDB();
        m_iSorted = predList.m_iSorted;
        // Both objects share one ArrayList, so adds and sorts through either change the other's
        // contents. Each keeps its own m_iSorted, so sorting one leaves the other's code stale.
        m_pPredictions = predList.m_pPredictions;
    }

    public int getSortOrder(){ return m_iSorted; }
    
    public void sort(){ sort(ORDERED_BY_GOODNESS); } // default sort()

    public void sort(int order)
    {
        // Any code not listed, including NOT_SORTED and ORDERED_BY_ITEMID_DES itself, falls to the
        // final branch and sorts by descending item ID.
        if (order == ORDERED_BY_GOODNESS)
            orderByGoodness();
        else if (order == ORDERED_BY_GOODNESS_CLICKSTREAM)
            orderByGoodness(true);
        else if (order == ORDERED_BY_BADNESS)
            orderByBadness();
        else if (order == ORDERED_BY_PREDICTION_ASC)
            orderByPrediction(true);
        else if (order == ORDERED_BY_PREDICTION_DES)
            orderByPrediction(false);
        else if (order == ORDERED_BY_CONFIDENCE_ASC)
            orderByConfidence(true);
        else if (order == ORDERED_BY_CONFIDENCE_DES)
            orderByConfidence(false);
        else if (order == ORDERED_BY_ITEMID_ASC)
            orderByItemID(true);
        else
            orderByItemID(false);
    }
    /**
     * Only records the code and does not reorder anything, so it should name an order the list is
     * already in.
     */
    public void setSortOrder(int iSortOrder)  { m_iSorted = iSortOrder; }

    // Regular List Interface methods
    
    public int getSize(){ return m_pPredictions.size(); }

    public void resize(int nSize)
    {
        // Shrinks by dropping entries from the end, then grows by appending default-constructed
        // PrefIPrediction entries.
        while (nSize < getSize())
            m_pPredictions.remove(getSize() - 1);

        while (nSize > getSize())
            m_pPredictions.add(new PrefIPrediction());
    }

    public void reserve(int nSize)
    {
        // Pre-allocates capacity only; getSize is unchanged.
        m_pPredictions.ensureCapacity(nSize);
    }

    public boolean add(PrefPrediction pred)
    {
        // The PrefPrediction is wrapped in a new PrefIPrediction before storing.
        PrefIPrediction ipred = new PrefIPrediction(pred);

        m_pPredictions.add(ipred);

        return true;
    }

    public boolean add(PrefIPrediction pred)
    {
        m_pPredictions.add(pred);

        return true;
    }

    /**
     * Empties the list but keeps the recorded sort code.
     */
    public boolean removeAll(){ m_pPredictions.clear(); return true; }

    //use m_iSorted to do binary search if possible
    public boolean find(PrefIPrediction ipred)
    {
        // True only when the entry found for ipred's item ID is equal to ipred under
        // PrefIPrediction.equals.
        if (find(ipred.getItemID()).equals(ipred))
        {
            return true;
        }
        return false;
    }

    public PrefIPrediction find(int lItemID)
    {
        int left;
        int right;
        int middle;

        // Binary search on ascending IDs. Example with IDs [3,7,9] looking for 9: left 0, right 2,
        // middle 1 (7); 9 > 7 gives left 2; middle 2 matches and is returned.
        if (ORDERED_BY_ITEMID_ASC == m_iSorted && m_pPredictions.size() > 0)
        {
            left = 0;
            right = m_pPredictions.size() - 1;

            while (left <= right)
            {
                middle = (left + right) / 2;

                if (lItemID < ((PrefIPrediction)m_pPredictions.get(middle)).getItemID())
                    right = middle - 1;
                else if (lItemID > ((PrefIPrediction)m_pPredictions.get(middle)).getItemID())
                    left = middle + 1;
                else
                    return (PrefIPrediction)m_pPredictions.get(middle);
            }
        }
        else if (ORDERED_BY_ITEMID_DES == m_iSorted && m_pPredictions.size() > 0)
        {
            // This mirrors the ascending search with the comparisons swapped, because larger IDs
            // sit at lower positions.
            left = 0;
            right = m_pPredictions.size() - 1;

            while (left <= right)
            {
                middle = (left + right) / 2;

                if (lItemID > ((PrefIPrediction)m_pPredictions.get(middle)).getItemID())
                    right = middle - 1;
                else if (lItemID < ((PrefIPrediction)m_pPredictions.get(middle)).getItemID())
                    left = middle + 1;
                else
                    return (PrefIPrediction)m_pPredictions.get(middle);
            }
        }
        else
        {
            // linear search for unsorted arrays
            for (int i = 0; i < m_pPredictions.size(); i++)
            {
                // Returns the first entry with a matching ID when duplicates exist.
                if (((PrefIPrediction)m_pPredictions.get(i)).getItemID() == lItemID)
                    return (PrefIPrediction)m_pPredictions.get(i);
            }
        }
        // A miss returns a new default-constructed entry rather than null.
        PrefIPrediction notFound = new PrefIPrediction();
        return notFound;
    }

    public boolean equals(PrefPredictionList predictionList)
    {
        // Compares element by element through ArrayList.equals. This overloads rather than
        // overrides Object.equals, so it only applies when the argument's static type is
        // PrefPredictionList.
        return m_pPredictions.equals(predictionList.m_pPredictions);
    }

    public PrefIPrediction get(int nIndex){ return (PrefIPrediction)m_pPredictions.get(nIndex); }

    public PrefDB getDB(){ return m_db; }

    // Functionality methods

    public void orderByItemID(final boolean boolAsc)
    {
        int n;


        n = m_pPredictions.size();

        Comparator comp = new Comparator()
        {
            public boolean compare( Object o1, Object o2 )   
            {
                // True means o1 belongs before o2. The comparison is strict, so equal IDs report
                // false both ways.
                return boolAsc ? (((PrefIPrediction)o1).getItemID() < ((PrefIPrediction)o2).getItemID())
                               : (((PrefIPrediction)o1).getItemID() > ((PrefIPrediction)o2).getItemID());
            }
        };

        // An empty list skips the sort but still records the order below.
        if (n > 0)
        {

            Utilities.sort( m_pPredictions, comp );
            
        }

        // Recording the ID order lets find switch to binary search.
        m_iSorted = (boolAsc ? ORDERED_BY_ITEMID_ASC : ORDERED_BY_ITEMID_DES);
    }


    public void orderByPrediction(final boolean boolAsc)
    {

        int n;


        n = m_pPredictions.size();

        Comparator comp = new Comparator()
        {
            public boolean compare( Object o1, Object o2 )   
            {
                // Orders by predicted value (getdValue), with the same strict "comes first" rule
                // as the ID order.
                return boolAsc ? (((PrefIPrediction)o1).getdValue() < ((PrefIPrediction)o2).getdValue())
                               : (((PrefIPrediction)o1).getdValue() > ((PrefIPrediction)o2).getdValue());
            }
        };

        if (n > 0)
        {

            Utilities.sort( m_pPredictions, comp );
            
        }


        m_iSorted = (boolAsc ? ORDERED_BY_PREDICTION_ASC : ORDERED_BY_PREDICTION_DES);
    }

    public void orderByConfidence(final boolean boolAsc)
    {
        int n = m_pPredictions.size();

        Comparator comp = new Comparator()
        {
            public boolean compare( Object o1, Object o2 )   
            {
                return boolAsc ? (((PrefIPrediction)o1).getConfidence() < ((PrefIPrediction)o2).getConfidence())
                               : (((PrefIPrediction)o1).getConfidence() > ((PrefIPrediction)o2).getConfidence());
            }
        };

        if (n > 0)
        {
            Utilities.sort( m_pPredictions, comp );
        }

        // Confidence orders are recorded so that getSortOrder reports them, though find only
        // benefits from ID orders.
        m_iSorted = (boolAsc ? ORDERED_BY_CONFIDENCE_ASC : ORDERED_BY_CONFIDENCE_DES);
    }

    public void orderByGoodness(){ orderByGoodness(false); } // default, non-ClickStream order-by


    public void orderByGoodness(final boolean boolClickStream)
    {
        int n;
        int i;
        final double dMean;

        double sum = 0;

        n = m_pPredictions.size();

        // The guard keeps the mean from becoming 0.0/0, which is NaN, on an empty list.
        if (n > 0)
        {
            for (i = 0; i < n; i++)
            {
                sum += ((PrefIPrediction)m_pPredictions.get(i)).getdValue();
            }

            // For predicted values 2.0, 4.0 and 3.0, the mean is 3.0, and every score in this sort
            // is computed against it.
            dMean = sum / n;

            Comparator comp = new Comparator()
            {

                // The scores are recomputed through PrefDB on every comparison; these fields only
                // hold the current pair.
                double d1, d2;
                public boolean compare( Object o1, Object o2 )   
                {
                    // The flag chooses between the click-stream and regular goodness formulas;
                    // both take confidence, value and the list mean.
                    d1 = boolClickStream ? m_db.computePredictionGoodnessClickStream( ((PrefIPrediction)o1).getConfidence(), ((PrefIPrediction)o1).getdValue(), dMean) :
                                           m_db.computePredictionGoodness( ((PrefIPrediction)o1).getConfidence(), ((PrefIPrediction)o1).getdValue(), dMean);
                         
                    d2 = boolClickStream ? m_db.computePredictionGoodnessClickStream( ((PrefIPrediction)o2).getConfidence(), ((PrefIPrediction)o2).getdValue(), dMean) :
                                           m_db.computePredictionGoodness( ((PrefIPrediction)o2).getConfidence(), ((PrefIPrediction)o2).getdValue(), dMean);
                        
                    // A higher score sorts first.
                    return (d1 > d2 );
                }
            };
            
             Utilities.sort( m_pPredictions, comp );
        }

        m_iSorted = (boolClickStream ? ORDERED_BY_GOODNESS_CLICKSTREAM : ORDERED_BY_GOODNESS);
    }


    public void orderByBadness()
    {
        int n;
        int i;
        final double dMean;

        double sum = 0;

        n = m_pPredictions.size();

        if (n > 0)
        {
            for (i = 0; i < n; i++)
            {
                sum += ((PrefIPrediction)m_pPredictions.get(i)).getdValue();
            }

            dMean = sum / n;

            Comparator comp = new Comparator()
            {
                double d1, d2;
                public boolean compare( Object o1, Object o2 )
                {
                    d1 = m_db.computePredictionGoodness(((PrefIPrediction)o1).getConfidence(), ((PrefIPrediction)o1).getdValue(), dMean);
                    // Badness always uses the regular goodness formula, never the click-stream
                    // one.
                    d2 = m_db.computePredictionGoodness(((PrefIPrediction)o2).getConfidence(), ((PrefIPrediction)o2).getdValue(), dMean);
                  
                    // A lower score sorts first, the reverse of orderByGoodness.
                    return ( d1 < d2 );
                }
            };
            
            // note that this is different than "goodness" in that the sort is reversed
             Utilities.sort( m_pPredictions, comp );
            
        }
        m_iSorted = ORDERED_BY_BADNESS;
    }

    // Members
    
    ArrayList m_pPredictions;
    PrefDB m_db;
    int m_iSorted;

    /**
     * Codes stored in m_iSorted. Only the two ITEMID codes change how find searches.
     */
    public static final int NOT_SORTED                  = 0;
    public static final int ORDERED_BY_ITEMID_ASC       = 1;
    public static final int ORDERED_BY_ITEMID_DES       = 2;
    public static final int ORDERED_BY_GOODNESS         = 3;
    public static final int ORDERED_BY_GOODNESS_CLICKSTREAM = 4;
    public static final int ORDERED_BY_PREDICTION_ASC   = 5;
    public static final int ORDERED_BY_PREDICTION_DES   = 6;
    public static final int ORDERED_BY_CONFIDENCE_ASC   = 7;
    public static final int ORDERED_BY_CONFIDENCE_DES   = 8;
    public static final int ORDERED_BY_BADNESS          = 9;
}
