package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * A genre - simple class holds a genre ID, name and description
 */
public class PrefGenre {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     *  The genre ID
     */
    int m_lGenreID;

    /**
     * The genre name
     */
    String m_strName;

    /**
     * The genre description
     */
    String m_strDescription;

    /**
     * Empty ctor
     */
    public PrefGenre() {
        // -1 means no ID; isValid relies on it.
        m_lGenreID = -1;
    }

    /**
     * non-empty ctor
     * 
     * @param  l_id           The genre id
     * @param  strName        The genre name
     * @param  strDescription The genre description
     */
    public PrefGenre(int l_id, String strName, String strDescription) {
        m_lGenreID = l_id;
        m_strName = strName;
        m_strDescription = strDescription;
    }

    /**
     * Get the genre ID
     * 
     * @return int - the genre ID
     */
    public int getGenreID() {
        return m_lGenreID;
    }

    /**
     * Get the genre name
     * 
     * @return String - the genre name
     */
    public String getGenreName() {
        return m_strName;
    }

    /**
     * Get the genre description
     * 
     * @return String - the genre description
     */
    public String getGenreDescription() {
        return m_strDescription;
    }

    /**
     * Return true if the Genre object was constructed with an id
     * 
     * @return true if a valid id exists
     */
    public boolean isValid() {
        return (m_lGenreID != -1);
    }

    /**
     *  Does nothing
     */
    public void print() {
    }

    /**
     * Convenience equality check, if the IDs match the object match
     * 
     * @param rhs right hand side of comparison
     */
    public boolean equals(PrefGenre rhs) {
        // This overloads, not overrides, Object.equals, so collections still use identity. Only
        // IDs are compared, and a null rhs throws.
        return (getGenreID() == rhs.getGenreID());
    }
}
