/*
 * Keeps a user's genre include and exclude sets in step with that user's genre rows in the
 * database reached through the user. setSelector deletes the rows of the current sets, takes over
 * another selector's sets and writes rows for them, with set code 1 for included and 2 for
 * excluded genres. add maps the same codes onto include and exclude, and load asks the database to
 * fill in the user's genres.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefUserGenreSelector extends PrefGenreSelector {
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
    
    /**
     * User whose ID keys every database call; the parent selector uses this user's database too.
     */
    PrefUser m_rUser;

    public PrefUserGenreSelector(PrefUser user) {
        super(user.getDB());
        m_rUser = user;
    }

    /**
     * Replaces the stored genres of the user with the sets of the given selector.
     */
    public void setSelector(PrefGenreSelector sel2) 
    {

        PrefGenre genre;

        // The old rows must be deleted before the sets are replaced, because afterwards only the
        // new genres can be reached.
        PrefGenreSetIterator inc = this.getIncludeSet().getGenres();
        while ( inc.hasMoreElements()) {
            genre= inc.nextElement();
            m_rUser.getDB().removeUserGenre(m_rUser.getID(), genre, 1);
        }
        PrefGenreSetIterator exc = this.getExcludeSet().getGenres();
        while ( exc.hasMoreElements()) {
            genre= exc.nextElement();
            m_rUser.getDB().removeUserGenre(m_rUser.getID(), genre, 2);
        }

        this.setIncludeSet(sel2.getIncludeSet());
        this.setExcludeSet(sel2.getExcludeSet());

        inc = this.getIncludeSet().getGenres();
        while ( inc.hasMoreElements()) {
            genre= inc.nextElement();
            m_rUser.getDB().addUserGenre(m_rUser.getID(), genre, 1);
        }
        exc = this.getExcludeSet().getGenres();
        while ( exc.hasMoreElements()) {
            genre= exc.nextElement();
            m_rUser.getDB().removeUserGenre(m_rUser.getID(), genre, 2);
            m_rUser.getDB().addUserGenre(m_rUser.getID(), genre, 2);
        }
        
    }

    /**
     * @see PrefGenreSelector#add(int, int)
     */
    public void add(int id, int set) {
        // Any set code other than 1 or 2 is ignored.
        if (set==1) { include(id); }
        else if(set==2) { exclude(id); }

    }
    
    /** 
     * Loads the genres of the user from the database.
     */
    public boolean load() 
    {
        m_rUser.getDB().loadGenresForUser(m_rUser);
        return true;
    }

}
