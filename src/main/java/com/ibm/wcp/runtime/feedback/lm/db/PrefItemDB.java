/*
 * Item table over a PrefDB; the one-argument constructor uses an initial size of 300.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

public class PrefItemDB extends PrefDBTable {

    public PrefItemDB(PrefDB pDB) { this(pDB,300L); }

    public PrefItemDB(PrefDB pDB,long lInitSize) {
        super(pDB,lInitSize);
    }

    /**
     * Stored-ID minimum, maximum and count come straight from the database's item queries.
     */
    public int getMinStoredID() { return m_db.getMinStoredItemID(); }
    public int getMaxStoredID() { return m_db.getMaxStoredItemID(); }
    public int getNumStoredIDs() { return m_db.getNumStoredItemIDs(); }
}
