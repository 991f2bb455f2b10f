package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;

public class RatingFilter extends ParseFilterNode 
{
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    ArrayList m_users=new ArrayList();
    PrefDB m_db;

    public RatingFilter(PrefDB db, boolean NOT) 
    {
        super(11, NOT);
        m_db = db;
    }

    /**
     *  Add a user to the filter.
     */
    
    public void add(PrefUser u)
    {
    	// Only loaded users are kept, so acceptIPrediction never meets a null user.
    	if (u != null && u.isLoaded()) {
    		m_users.add(u); 
    	}
    }

    /**
     * Determines whether a prediction passes the filter. 
     * It does if any of the users has rated the item; the result is
     * negated when m_boolNOT is set.
     *
     * @param p the prediction to be filtered.
     * @return true if the prediction passes the filter, false otherwise.
     */
    
    public boolean acceptIPrediction(PrefIPrediction p) 
    {
        int num=0;
        // Stops at the first user who has rated the item, since only zero versus nonzero matters.
        // With no users num stays 0, so the filter rejects, or accepts when m_boolNOT is set.
        for (int i=0; i<m_users.size() && (num==0); ++i) {
            PrefUser u = (PrefUser)m_users.get(i);
        	synchronized (u.getMutex()) {
        		num += (u.getRatingI(p.getItemID(), 0) == null)? 0 : 1;
        	}
        }
        return (m_boolNOT)? num==0 : num>0;
    }
}
