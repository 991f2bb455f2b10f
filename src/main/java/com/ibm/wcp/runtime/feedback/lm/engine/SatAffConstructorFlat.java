/*
 * Supplies a constant affinity of 1.0 for any rater, range and style, so every rater weighs the
 * same.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;

public class SatAffConstructorFlat extends SaturnAffinityConstructor{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public SatAffConstructorFlat() {
        super();
    }
    /**
     * Every rater gets the same constant affinity.
     */
    public double compute(PrefRater rater, int startTransaction, int endTransaction, int iStyle ) {
        // No transactions are read and the rater's mutex is not taken, so even a rater with no
        // activity gets 1.0.
        double sum = 1;
        return sum;
    }	

}
