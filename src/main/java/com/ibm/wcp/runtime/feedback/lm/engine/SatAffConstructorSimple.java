package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;

import java.util.Iterator;

/**
 * Compute the sum of the adjusted transaction counts.
 * This constructor does not take into account the age of the activity.
 */
 public class SatAffConstructorSimple extends SaturnAffinityConstructor {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    double decay_;
    int xactionFamily_;

    /**
     * Package-private. It reads the transaction family from the engine once.
     */
    SatAffConstructorSimple(SaturnEngine engine ) {
        super();
        xactionFamily_ = engine.getXactionFamilyId();
    }
    public double compute(PrefRater rater, int startTransaction, int endTransaction, int iStyle ) {
        double sum = 0;
        
        // synchronized this rater while we collect its data.
        synchronized (rater.getMutex()) {
            Iterator it = rater.getTransactions(xactionFamily_).getIterator(startTransaction, endTransaction);
            // while not done
            while (it.hasNext()) {
                PrefTransaction xact = (PrefTransaction) it.next();
                // Reads the adjusted count as stored, without calling adjustCount or applying any
                // type weight. iStyle is not used.
                sum+= xact.getAdjustedCount();
            }		
        }
        return sum;
    }		
}
