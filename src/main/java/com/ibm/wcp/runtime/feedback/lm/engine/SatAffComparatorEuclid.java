package com.ibm.wcp.runtime.feedback.lm.engine;

import java.util.Iterator;

/**
 * Uses Euclidean distance over afSet1's items only, so items found only in afSet2 do not count.
 */
public class SatAffComparatorEuclid extends SaturnAffinityComparator {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

public SatAffComparatorEuclid() {
	super();
}
// Compute the euclid distance between two rating vectors
// over the items of the first set.
public int similarity(SaturnAffinitySet afSet1, SaturnAffinitySet afSet2){
	double dDistance = 0;
	double dmag1      = 0;
	
	for (Iterator it= afSet1.iterator(); it.hasNext();) {
		SaturnAffinity aff = (SaturnAffinity) it.next();
		SaturnAffinity aff2 = afSet2.find(aff.id_);
		if ( aff2 == null ) {
			// not rated in the second set, so its score there is zero
			dDistance+= aff.itemRating_ * aff.itemRating_;
			dmag1+=aff.itemRating_ * aff.itemRating_;  // add to other vectors mag
		} 
		else {
			dDistance+= (aff2.itemRating_-aff.itemRating_)*(aff2.itemRating_ - aff.itemRating_);
			dmag1+=aff.itemRating_ * aff.itemRating_;			
		}
	}
	// Equal ratings give 100; otherwise the score is 100/distance. Distance 4 gives 50, and a
	// distance below 1 gives more than 100.
	if (dDistance == 0) {
		return 100;
	}
	else {
		return (int) (100/Math.sqrt(dDistance));
	}
}
}
