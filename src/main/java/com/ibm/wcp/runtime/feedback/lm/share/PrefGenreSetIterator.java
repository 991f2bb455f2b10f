/*
 * Turns a list of genre IDs into PrefGenre objects looked up in the database, always keeping one
 * genre read ahead. The constructor primes nextGenre through setNext. hasMoreElements only tests
 * that held genre, and nextElement hands it out and fetches the following one. IDs for which
 * getGenre returns null are skipped.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

/**
 * This class is an iterator for sets of genres
 */
public class PrefGenreSetIterator {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The database object
     */
    PrefDB m_db;

    /**
     * The underlying vector
     */
    IntList m_vector;

    /**
     * The next genre (prefetched)
     */
    PrefGenre nextGenre;

    /**
     * Iterator over the genre IDs
     */
    IntIterator m_iterator;

    /**
     * Constructor
     * 
     * @param db
     * @param vector
     */
    public PrefGenreSetIterator(PrefDB db, IntList vector) {
        m_db = db;
        m_vector = vector;
        m_iterator = m_vector.iterator();
        setNext();
    }

    PrefGenre nextElement() {
        PrefGenre g = nextGenre;

        // Clearing first is required because setNext only fetches while nextGenre is null; without
        // it the same genre would be returned forever.
        nextGenre = null;
        setNext();

        return g;
    }

    public boolean hasMoreElements() {
        return (nextGenre != null);
    }

    private void setNext() {
        // Loops past IDs with no matching genre; once the IDs run out, nextGenre stays null, which
        // ends iteration.
        while (nextGenre == null) {
            if (!m_iterator.hasNext()) {
                break;
            }

            int id = m_iterator.next();

            nextGenre = m_db.getGenre(id);
        }
    }
}
