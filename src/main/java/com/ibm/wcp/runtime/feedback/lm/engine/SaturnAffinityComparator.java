package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.XactionIdPair;

/**
 * This abstract class is an interface definition which all affinity comparitors must implement.
 * An affinity comparator uses two sets of SaturnAffinity's and returns an integer similarity. 
 * The comparitor may be either symetric or asymetric and as higher numbers are returned more similarity exists.
 */

public abstract class SaturnAffinityComparator {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    
    public SaturnAffinityComparator() {
        super();
    }
    // What is the similarity between the two sets using this particular algorithm.
    public abstract int similarity(SaturnAffinitySet afSet1, SaturnAffinitySet afSet2  );
	
	// Ask what is afSet2's affinity/likelihood to action associated with xactionCond
    public double prediction(SaturnAffinitySet afSet1, SaturnAffinitySet afSet2,
                             XactionIdPair xactionCond, double xActionBaseScore  ) {
        // The default ignores both sets and returns the base score unchanged. Comparators that can
        // predict override this.
        return xActionBaseScore;
    }

}
