package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

/**
 * A PrefRatingSetIterator is a class for one pass iterating through a set of
 * PrefRating objects.
 *
 */
public class PrefRatingSetIterator implements PrefRatingIterator {
    /**
     * The copyright notice.
     */
   private static final String COPYRIGHT =
       "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77," +
                                           " (C) Copyright Example Vendor 2001, 2004 - All Rights reserved." +
                                           " US Government Users Restricted Rights - Use, duplication or" +
                                           " disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * The vector to iterate through
     */
    ArrayList m_vector;

    /**
     * The rater to use in creating ratings.
     */
    PrefRater m_rater;

    /**
     * Index of current element
     */
    int index;

 /**
     * Constructor
     * @param rater the rater to use in creating ratings
     * @param vect the vector of PrefIRatings to iterate through
     */
    public PrefRatingSetIterator(PrefRater rater, ArrayList vect) {
        index = 0;
        // Keeps the caller's list, not a copy. Its size is re-read on every call, so changes to it
        // show up mid-iteration.
        m_vector = vect;
        m_rater = rater;
    }

    /**
     * Returns the next element of this enumeration if this enumeration object has at
     * least one more element to provide.
     * @return the next element of this enumeration, or null if there is none.
     */
    public PrefRating nextElement() {
        // Returns null at the end instead of throwing.
        if (index >= m_vector.size())
            return null;

        PrefIRating prrRating = (PrefIRating)m_vector.get(index++);

        // assemble PrefRating with new rater
        PrefField value = new PrefField();
        value.setValue(prrRating.getValue());
        // Each call builds a new PrefRating for this iterator's rater. It is marked clean, and
        // marked loaded only when the cached rating is.
        PrefRating rtgIn = new PrefRating(m_rater, prrRating.getItemID(), value);
        if (prrRating.isLoaded())
            rtgIn.setLoaded();
        rtgIn.setClean();
        return rtgIn;
    }

    /**
     * Tests if this enumeration contains more elements.
     * @return true if and only if this enumeration object contains at least one more element to provide; false otherwise.
     */
    public boolean hasMoreElements() {
        return index < m_vector.size();
    }

 }
