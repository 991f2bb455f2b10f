package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * This class iterates the predictions, which are filtered according to the genre filter
 */
public class PrefFilteredPredictionListIterator extends PrefPredictionListIterator {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The database object
     */
    PrefDB m_db;

    /**
     * The set of genres to include in the iteration
     */
    PrefGenreSet m_include;

    /**
     * The set of genres to exclude from the iteration
     */
    PrefGenreSet m_exclude;

    /**
     * The next prediction to be returned by nextElement()
     */
    PrefIPrediction m_nextPred;

    /**
     * Class constructor
     * 
     * @param db The database
     * @param iterator the prediction iterator to filter
     * @param pGSFilter the genre selector filter
     * @param numToGet the desired number of elements to iterate over
     */
    public PrefFilteredPredictionListIterator(PrefDB db, PrefPredictionListIterator iterator, PrefGenreSelector pGSFilter, int numToGet) {
        // Filtering starts from wherever the given iterator currently stands.
        super(iterator);
        m_db = db;

        this.m_include = pGSFilter.getIncludeSet();
        m_exclude = pGSFilter.getExcludeSet();

        setPosition(numToGet);
    }

    /**
     * Class constructor
     * 
     * @param db The database
     * @param pred the prediction list to filter
     * @param pGSFilter the genre selector filter
     * @param numToGet the desired number of elements to iterate over
     */
    public PrefFilteredPredictionListIterator(PrefDB db, PrefPredictionList pred, PrefGenreSelector pGSFilter, int numToGet) {
        super(pred);
        m_db = db;

        this.m_include = pGSFilter.getIncludeSet();
        m_exclude = pGSFilter.getExcludeSet();

        setPosition(numToGet);
    }

    public boolean hasMoreElements() {
        // Each call searches forward for the next match and leaves it in m_nextPred, which
        // getNextPrediction and nextElement then read.
        findNext();
        // An item ID of -1 marks the end; findNext stores a default PrefIPrediction when nothing
        // more passes.
        return (m_nextPred.getItemID() != -1);
    }

    /**
     * Get the next prediction
     * 
     * @return <code>PrefIPrediction</code> the next prediction
     */
    public PrefIPrediction getNextPrediction() {
        return m_nextPred;
    }

    /**
     * Returns the prediction found by the last findNext() as a new object
     * 
     * @return <code>PrefPrediction</code> the next prediction
     */
    public PrefPrediction nextElement() {
        // hasMoreElements must have run first, because m_nextPred is null until findNext sets it.
        // Each call builds a new PrefPrediction from the same stored prediction.
        return new PrefPrediction(m_db, m_nextPred.getItemID(), m_nextPred.getdValue(), m_nextPred.getConfidence());
    }

    /**
     * Find the next prediction, which satisfies the genre filters
     */
    public void findNext() {
        while (super.hasMoreElements()) {
            PrefIPrediction pred = super.getNextPrediction();
            // Predictions whose item is not found or not loaded are skipped.
            PrefItem nextItem = PrefItem.findItem(m_db, pred.getItemID());
            if ((nextItem != null) && (nextItem.isLoaded())) {
                // Exclusion is checked first, so an item with a genre in both sets is skipped.
                if (nextItem.hasGenre(m_exclude)) // Genre check against the exclude set
                {
                    continue; // skip this item - it has a genre to exclude
                }
                // An empty include set lets every item that is not excluded pass.
                if ((m_include.isEmpty()) // no include restriction
                || nextItem.hasGenre(m_include)) // or it has a genre to include

                {
                    m_nextPred = pred; // this is the one to return
                    return;
                }
            }
        }

        m_nextPred = new PrefIPrediction();
    }
}
