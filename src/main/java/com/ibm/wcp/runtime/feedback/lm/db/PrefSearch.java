/*
 * Base for item searches bound to the single PrefDB given at construction, which subclasses reach
 * through getDB; they supply reinit and findItem, taking a query string, a double and a result
 * limit.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import java.util.Iterator;

public abstract class PrefSearch {
    PrefDB m_pDB;

    public static PrefSearch createSearch(String strName, PrefDB pDB) { return null; }

    public PrefSearch(PrefDB pDB) {
        m_pDB = pDB;
    }

    public abstract boolean reinit();

    public PrefDB getDB() { return m_pDB; }

    public abstract Iterator findItem(String str, double d, int nResults);

    public Iterator findItemByName(String str, int nResults) {
        return null;
    }

    public void onDBInit() {}
}
