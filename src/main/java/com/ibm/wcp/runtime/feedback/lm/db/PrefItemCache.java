/*
 * Item-specific cache over a PrefDB: its two factory methods build a PrefItem from either a string
 * or numeric ID, and getItems exposes the entries held in the inherited ID map.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefDBItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;

import java.util.Iterator;

public class PrefItemCache extends PrefCache
{
    public PrefItemCache(PrefDB pDB) {
        super(pDB);
    }

    public PrefItemCache(PrefDB pDB,int nLoadSize) {
        super(pDB,nLoadSize);
    }

    public void print()
    {
    }

    /**
     * Returns the map's values directly, so the iterator covers whatever items the cache currently
     * holds.
     */
    public Iterator getItems() { return m_IDMap.values(); }

    public PrefDBItem createItem(PrefDB pDB,String strID)
    {
        return new PrefItem(pDB,strID);
    }

    public PrefDBItem createItem(PrefDB pDB,int nID)
    {
        return new PrefItem(pDB,nID);
    }
}
