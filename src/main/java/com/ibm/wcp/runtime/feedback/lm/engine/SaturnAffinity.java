package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.XactionIdPair;

/**
 * Local implementation of an affinity set element.
 * Identifies a relative affinity to an item; this may not be just a count from xactionIdPair.
 */
public class SaturnAffinity   {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    XactionIdPair id_;
    // rating of the item, used by the comparators
    double itemRating_;
    
    SaturnAffinity(int itemID, int activityID, double rating) {
        id_ = new  XactionIdPair(itemID,activityID);
        itemRating_ = rating;
    }
    SaturnAffinity(PrefTransaction trans, double rating) {
        id_ = new  XactionIdPair(trans);
        itemRating_ = rating;
    }
    
    SaturnAffinity() {
        id_ = new  XactionIdPair();
        itemRating_ = -1;
    }

    
    public boolean lessThan(SaturnAffinity t){
    	// Orders by item ID, then activity ID. The comparators' merge walks need affinity sets
    	// iterated in this order.
    	return (id_.itemID_<t.id_.itemID_  || (id_.itemID_ == t.id_.itemID_ && id_.activityID_ < t.id_.activityID_));
    }

    public boolean equals(Object o) {
        // Equality uses the id only and ignores ratings, so entries for the same item and activity
        // match whatever their ratings.
        if (o instanceof SaturnAffinity)
            return id_.equals(((SaturnAffinity)o).id_);
        return false;
    }
}
