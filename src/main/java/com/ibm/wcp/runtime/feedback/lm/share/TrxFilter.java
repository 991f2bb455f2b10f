/*
 * Passes a prediction when at least one added user has a transaction on its item in transaction
 * table 0, or, when the filter is negated, when no added user has one.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;

public class TrxFilter extends ParseFilterNode {
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    ArrayList m_users=new ArrayList();
    PrefDB m_db;

    public TrxFilter(PrefDB db, boolean NOT) {
        super(12, NOT);
        m_db = db;
    }

    /**
     * Null and unloaded users are dropped, so with no users every prediction fails unless the
     * filter is negated.
     */
    public void add(PrefUser u){
    	if (u != null && u.isLoaded()) {
    		m_users.add(u); 
    	}
    }

    public boolean acceptIPrediction(PrefIPrediction p) {
        int num=0,i;
        // The loop stops at the first user that has a transaction on the item.
        for (i=0; i<m_users.size() && num==0; i++) {
            PrefUser u = (PrefUser) m_users.get(i);
            PrefTransactionSet ts = u.getTransactions(0);
            num += ts.getNumTransactions(p.getItemID());
        }
        return (m_boolNOT)? num==0 : num>0;
    }
}
