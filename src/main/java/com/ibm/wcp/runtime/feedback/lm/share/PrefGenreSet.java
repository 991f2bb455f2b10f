package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

/*
 * The class represents a set of genres
 */
public class PrefGenreSet {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Dirty data member
     */
    boolean m_dirty = false;

    /**
     * Set of genre IDs
     */
    IntList m_genreSet;

    /**
     * The parent database
     */
    PrefDB m_db;

    /**
     * Loaded/Loading flags used to prevent recursion during loading
     */
    boolean m_boolLoaded;
    /**
     * m_boolLoading is set only while load() runs, so nested ensureLoaded calls return at once.
     */
    boolean m_boolLoading;

    /**
     * Backbone constructor
     * 
     * @param db
     */
    public PrefGenreSet(PrefDB db) {
        // The ID list is kept in ascending order with no duplicates; contains and equals depend on
        // that.
        m_db = db;
        m_genreSet = new IntList();
        m_boolLoaded = false;
        m_boolLoading = false;
    }

    /**
     * Get the dirty flag
     * 
     * @return boolean value holds true if anything in the set has changed
     */
    public boolean isDirty() {
        return m_dirty;
    }

    /**
     * Get the Iterator over the set
     * 
     * @return PrefGenreSetIterator a new genre iterator object
     */
    public PrefGenreSetIterator getGenres() {
        ensureLoaded();
        return new PrefGenreSetIterator(m_db, m_genreSet);
    }

    /**
     * Query the size of the set
     * 
     * @return int - size of set
     */
    public int getSize() {
        // Does not trigger loading; reports only the IDs in memory.
        return m_genreSet.size();
    }

    /**
     * Is this set empty?
     * 
     * @return <code>boolean</code> - true if no genres are specified
     */
    public boolean isEmpty() {
        return (m_genreSet.size() == 0);
    }

    /**
     * Remove all from set (empty the set)
     * 
     * @return boolean true if the operation succeeded, false otherwise.
     */
    public boolean clear() {
        // Does not mark the set dirty.
        m_genreSet.clear();
        return true;
    }

    /**
     * Add a genre to the set using its ID
     * 
     * @param l_id int - the genre ID
     */
    public void add(int l_id) {
        ensureLoaded();

        boolean bAdded = false;

        // Fast path: an empty set or an ID above the current maximum is appended. For example,
        // adding 12 to {2,5,9} gives {2,5,9,12}.
        if (m_genreSet.isEmpty() || (l_id > m_genreSet.get(m_genreSet.size() - 1))) {
            m_genreSet.add(l_id);
            bAdded = true;
        } else {
            if (l_id == m_genreSet.get(m_genreSet.size() - 1)) {
                // already the last element
            } else {
                // Linear scan for the insert point. Adding 7 to {2,5,9} inserts at index 2, giving
                // {2,5,7,9}; adding 5 hits the equal ID and changes nothing.
                for (int i = 0; i < m_genreSet.size(); i++) {
                    int genreID = m_genreSet.get(i);

                    if (l_id == genreID) {
                        break;
                    } else if (l_id < genreID) {
                        m_genreSet.add(i, l_id);
                        bAdded = true;

                        break;
                    }
                }
            }
        }

        // The set is marked dirty only when an ID was actually inserted.
        if (bAdded) {
            setDirty();
        }
    }

    /**
     * Add a genre to the set using its name
     * 
     * @param strName String - the genreName
     */
    public void add(String strName) {
        // A name with no genre in the database adds nothing.
        PrefGenre genre = m_db.getGenre(strName);

        if (genre != null) {
            add(genre.getGenreID());
        }
    }

    /**
     * Simply gets the genre ID and threads to add(int)
     * 
     * @param g Genre to be added
     */
    public void add(PrefGenre g) {
        add(g.getGenreID());
    }

    public void remove(int i) {
        ensureLoaded();

        // Remove all genres from set with id equal to the parameter
        for (int ix = m_genreSet.size() - 1; ix >= 0; ix--) {
            if (m_genreSet.get(ix) == i) {
                m_genreSet.remove(ix);
                setDirty();
            }
        }
    }

    public void remove(String strName) {
        PrefGenre g = m_db.getGenre(strName);

        if (g != null) {
            remove(g.getGenreID());
        }
    }

    public void remove(PrefGenre g) {
        remove(g.getGenreID());
    }

    /**
     * Does the set contain the given genre by ID?
     * 
     * @param l_id int - the genre ID
     * @return boolean - true if the genre is present.
     */
    public boolean contains(int l_id) {
        // Binary search; correct only because add keeps the list sorted.
        ensureLoaded();

        if (m_genreSet.size() > 0) {
            int idxFrom = 0;
            int idxTo = m_genreSet.size() - 1;
            int idxCur;

            // Binary Search
            while (idxFrom <= idxTo) {
                idxCur = (idxFrom + idxTo) / 2;

                int id = m_genreSet.get(idxCur);

                if (l_id < id) {
                    idxTo = idxCur - 1;
                } else if (l_id > id) {
                    idxFrom = idxCur + 1;
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does the set contain the given genre by name?
     * 
     * @param strName String - the genre name
     * @return boolean - true if the genre is present.
     */
    public boolean contains(String strName) {
        PrefGenre g = m_db.getGenre(strName);

        if (g != null) {
            return contains(g.getGenreID());
        }

        return false;
    }

    /**
     * Does the set contain the given genre?
     * 
     * @param g Genre to be searched for
     * @return boolean - true if the genre is present.
     */
    public boolean contains(PrefGenre g) {
        return contains(g.getGenreID());
    }

    /**
     * Copies another GenreSet
     * 
     * @param obj
     */
    public void setValue(PrefGenreSet obj) {
        // Copies obj's order as is, without loading either set or setting the dirty flag.
        clear();

        // Copy the container
        m_genreSet.ensureCapacity(obj.m_genreSet.size());

        for (int i = 0; i < obj.m_genreSet.size(); i++) {
            m_genreSet.add(obj.m_genreSet.get(i));
        }
    }

    /**
     * Used to copy an addition GenreSet into this set
     * 
     * @param obj The object to be copied
     */
    public void addFrom(PrefGenreSet obj) {
        // Goes through add, so order and uniqueness hold and the set is marked dirty only if new
        // IDs arrive.
        ensureLoaded();

        for (int i = 0; i < obj.m_genreSet.size(); i++) {
            add(obj.m_genreSet.get(i));
        }
    }

    /**
     * Check if two GenreSets are identical
     * 
     * @param obj
     * @return boolean true if the sets are identical, false otherwise.
     */
    public boolean equals(PrefGenreSet obj) {
        // Compares position by position, which is valid because both lists are sorted. This
        // overloads Object.equals and does not override it.
        if (m_genreSet.size() == obj.m_genreSet.size()) {
            for (int i = 0; i < m_genreSet.size(); i++) {
                if (m_genreSet.get(i) != obj.m_genreSet.get(i)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Do the two sets hold any common genreIDs
     * 
     * @param obj
     * @return
     */
    public boolean intersects(PrefGenreSet obj) {
        // Each of obj's IDs is binary-searched here, so the cost is about m log n.
        ensureLoaded();

        for (int i = 0; i < obj.m_genreSet.size(); i++) {
            if (contains(obj.m_genreSet.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Has the set been loaded?
     * 
     * @return boolean - true if it has been loaded.
     */
    public boolean isLoaded() {
        return m_boolLoaded;
    }

    /**
     * Sets the loaded flag after fetching data from the database.
     */
    public void setLoaded() {
        m_boolLoaded = true;
    }

    public boolean commit() {
        return false;
    }

    /**
     * The default reports success, so the first access just marks the set loaded.
     */
    public boolean load() {
        /* To be overridden in derived classes */
        return true;
    }

    private boolean ensureLoaded() {
        if (!m_boolLoaded && !m_boolLoading) {
            m_boolLoading = true;
            // If loading fails the loaded flag stays false, so the next access tries again.
            // Callers ignore the result.
            if (!load()) {
                m_boolLoading = false;

                return false;
            }

            setLoaded();
            m_boolLoading = false;
        }

        return true;
    }

    /**
     * Sets the dirty flag
     */
    void setDirty() {
        m_dirty = true;
    }

    /**
     * Sets the clean flag
     */
    void setClean() {
        m_dirty = false;
    }
}
