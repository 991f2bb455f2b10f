/*
 * Enumerates a list of PrefIMentor objects, keeping one element read ahead. The constructor
 * prefetches the first mentor. nextElement returns the held mentor and reads the next one, while
 * getMentor peeks at the held mentor's ID without advancing.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;
import java.util.Iterator;

public class PrefIMentorIterator {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Java iterator
     */
    Iterator m_iterator;

    /**
     * The next mentor (prefetched)
     */
    PrefIMentor m_nextMentor;

    /**
     * Constructor
     * 
     * @param al the list of mentors
     */
    public PrefIMentorIterator(ArrayList al) {
        m_iterator = al.iterator();
        m_nextMentor = findNext();
    }

    private PrefIMentor findNext() {
        if (m_iterator.hasNext()) {
            // The cast means a list element of any other type throws ClassCastException when it is
            // read ahead.
            return (PrefIMentor) m_iterator.next();
        }

        return null;
    }

    public PrefIMentor nextElement() {
        if (m_nextMentor != null) {
            PrefIMentor m = m_nextMentor;

            m_nextMentor = findNext();

            return m;
        }
        // Past the end, this returns a fresh PrefIMentor with mentor ID -1 rather than null.
        return new PrefIMentor();
    }

    public int getMentor() {
        if (m_nextMentor != null) {
            return m_nextMentor.getMentorUserID();
        }
        // Returns -1 when no mentor is held, the same ID an empty PrefIMentor carries.
        return -1;
    }

    /**
     * Are there more elements in this iterator?
     */
    public boolean hasMoreElements() {
        return (m_nextMentor != null);
    }
}
