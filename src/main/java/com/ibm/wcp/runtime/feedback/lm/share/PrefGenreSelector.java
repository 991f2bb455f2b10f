package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * Container of include and exclude sets of genres
 */
public class PrefGenreSelector {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * container of include genre IDs
     */
    PrefGenreSet m_genreInclude;

    /**
     * container of exclude genre IDs
     */
    PrefGenreSet m_genreExclude;

    /**
     * Constructor accepts a database object
     * 
     * @param db
     */
    public PrefGenreSelector(PrefDB db) {
        // Each selector owns its two sets; the constructors below copy IDs into new sets instead
        // of sharing them.
        m_genreInclude = new PrefGenreSet(db);
        m_genreExclude = new PrefGenreSet(db);
    }

    /**
     * Copy Constructor
     * 
     * @param db       The database for this object
     * @param selector The selector to be copied
     */
    PrefGenreSelector(PrefDB db, PrefGenreSelector selector) {
        m_genreInclude = new PrefGenreSet(db);
        // setValue copies the IDs, so later changes to the source selector do not reach this one.
        m_genreInclude.setValue(selector.m_genreInclude);

        m_genreExclude = new PrefGenreSet(db);
        m_genreExclude.setValue(selector.m_genreExclude);
    }

    /**
     * Genre set constructor
     * 
     * @param db
     * @param include
     * @param exclude
     */
    PrefGenreSelector(PrefDB db, PrefGenreSet include, PrefGenreSet exclude) {
        m_genreInclude = new PrefGenreSet(db);
        m_genreInclude.setValue(include);

        m_genreExclude = new PrefGenreSet(db);
        m_genreExclude.setValue(exclude);
    }

    /**
     * return true if both include and exclude genre sets are empty
     * 
     * @return
     */
    public boolean isEmpty() {
        // True only when neither set restricts anything.
        return ((m_genreInclude.isEmpty()) && (m_genreExclude.isEmpty()));
    }

    /**
     * Get routines
     */
    public PrefGenreSet getIncludeSet() {
        // Returns the live set, not a copy. PrefFilteredPredictionListIterator holds these
        // references, so later edits change its filtering.
        return m_genreInclude;
    }

    /**
     * Get exclude genre set
     * 
     * @return
     */
    public PrefGenreSet getExcludeSet() {
        return m_genreExclude;
    }

    /**
     * Set routines
     */
    public void setIncludeSet(PrefGenreSet pgs) {
        // Copies the contents of pgs; pgs itself is not kept.
        m_genreInclude.setValue(pgs);
    }

    /**
     * add include genre set
     * 
     * @param pgs
     */
    void addIncludeSet(PrefGenreSet pgs) {
        // Merges by repeated add, keeping the IDs sorted and without duplicates.
        m_genreInclude.addFrom(pgs);
    }

    /**
     * Add by genre name
     * 
     * @param strName String - the genreName
     */
    public void include(String strName) {
        // Names the database does not know are ignored.
        m_genreInclude.add(strName);
    }

    /**
     * Add by genre ID
     * 
     * @param l_id int - the genre ID
     */
    public void include(int l_id) {
        m_genreInclude.add(l_id);
    }

    /**
     * Simply gets the genre ID and threads to add(int)
     * 
     * @param g Genre to be added
     */
    public void include(PrefGenre g) {
        m_genreInclude.add(g.getGenreID());
    }

    /**
     * set the exclude genre set
     * 
     * @param pgs
     */
    public void setExcludeSet(PrefGenreSet pgs) {
        m_genreExclude.setValue(pgs);
    }

    /**
     * add the exclude genre set
     * 
     * @param pgs
     */
    public void addExcludeSet(PrefGenreSet pgs) {
        m_genreExclude.addFrom(pgs);
    }

    /**
     * Add by genre name
     * 
     * @param strName String - the genreName
     */
    public void exclude(String strName) {
        m_genreExclude.add(strName);
    }

    /**
     * Add by genre ID
     * 
     * @param l_id int - the genre ID
     */
    public void exclude(int l_id) {
        m_genreExclude.add(l_id);
    }

    /**
     * Simply gets the genre ID and threads to add(int)
     * 
     * @param g Genre to be added
     */
    public void exclude(PrefGenre g) {
        m_genreExclude.add(g.getGenreID());
    }

    public void add(int Int, int id) {
    }
}
