/*
 * Scores a rater by counting its transactions in the given range of one transaction family, each
 * weighted by decay_ raised to its age in whole days. Recent activity weighs close to 1 and older
 * activity less. The factor and family name are read from engine configuration in the constructor,
 * with defaults 0.97 and "user_transaction".
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;

import java.util.Iterator;

public class SatAffConstructorDecay extends SaturnAffinityConstructor
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    // default 3% decay per day
    double decay_ = 0.97;  
    int xactionFamily_ = 0;
    public SatAffConstructorDecay(PrefEngine engine ) {
        super();
        
        // The configured value is used directly as the per-day multiplier, so 0.97 (not 3) gives a
        // 3% daily decay.
        Double percent = engine.getDoubleConfigValue("engine.saturn.affinity.timeDecay");
        if ( percent != null )
            decay_ = percent.doubleValue();
        
        // Get the transaction set identifier
		String familyName = engine.getStringConfigValue("engine.saturn.transactionFamily");
		if (familyName == null)
			familyName ="user_transaction";	
		// Family id is resolved once here and reused by every compute call.
		xactionFamily_  = engine.getDB().getTransactionSetID(familyName);   
    }
    
    public double compute(PrefRater rater, int startTransaction, int endTransaction, int iStyle) {
        double sum = 0;
        // these are ms  
        long now = System.currentTimeMillis();
       
        // synchronized this rater while we collect its data.
        synchronized (rater.getMutex()) {
            Iterator it = rater.getTransactions(xactionFamily_).getIterator(startTransaction, endTransaction);
            // while not done
            while (it.hasNext()) {
                PrefTransaction xact = (PrefTransaction) it.next();
                // convert time to days
                int days = (int) ((now - xact.getTimeStamp()) / (1000 * 60 * 60 * 24));
                double delta_ = Math.pow(decay_, days);
                // Since days is a whole number, NaN appears only when decay_ itself is NaN, and
                // such terms are left out of the sum.
                if ( !Double.isNaN(delta_)) {
                   sum += delta_;
                }
            }		
        }
        return sum;
    }	
}
