package com.ibm.wcp.runtime.feedback.lm.engine;

import java.util.Iterator;

public class SatAffComparatorManhattan extends SaturnAffinityComparator {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

public SatAffComparatorManhattan() {
	super();
}
// Compute the manhattan distance between two rating vectors
// over the items of the first set.
public int similarity(SaturnAffinitySet afSet1, SaturnAffinitySet afSet2 ){
	double dDistance = 0;
	double dMaxdistance=0;
	for (Iterator it= afSet1.iterator(); it.hasNext();) {
		SaturnAffinity aff = (SaturnAffinity) it.next();
		dMaxdistance+= aff.itemRating_;
		SaturnAffinity aff2 = afSet2.find(aff.id_);
		if ( aff2 != null ) {
			dDistance+= Math.abs(aff2.itemRating_-aff.itemRating_);
			
		} else {
			// not rated in the second set, so its score there is zero
			dDistance+= aff.itemRating_;
		}
	}
	// Gives 100 for equal ratings and 0 when afSet2 has none of the items. Ratings {2,4} against
	// {2,1} give 100*(1 - 3/6) = 50. An empty afSet1 gives 0/0, which casts to 0.
	return (int) (100*(1-dDistance/dMaxdistance));
}

}
