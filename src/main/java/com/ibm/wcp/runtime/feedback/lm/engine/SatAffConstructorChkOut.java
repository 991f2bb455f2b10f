/*
 * Scores one rater's activity as the sum, over its transactions in the given range of the engine's
 * transaction family, of each transaction's adjusted count times the mentor weight of its activity
 * type. The constructor resolves the family id and its type set once, and each compute call then
 * holds the rater's mutex for the whole walk.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionTypeSet;

import java.util.Iterator;

public class SatAffConstructorChkOut extends SaturnAffinityConstructor
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    double decay_;
    int xactionFamily_;
    PrefTransactionTypeSet xactionTypeSet_;
    
    public SatAffConstructorChkOut(SaturnEngine engine ) {
        super();
        xactionFamily_ = engine.getXactionFamilyId();
        // Type set looked up once here and reused by every compute call.
        xactionTypeSet_ = engine.getDB().getTransactionSetMgr().getInfo(xactionFamily_).getTypeSet();
    }
    public double compute(PrefRater rater, int startTransaction, int endTransaction, int iStyle ) {
        double sum = 0;
        
        // synchronized this rater while we collect its data.
        synchronized (rater.getMutex()) {
            Iterator it = rater.getTransactions(xactionFamily_).getIterator(startTransaction, endTransaction);
            // while not done
            while (it.hasNext()) {
                PrefTransaction xact = (PrefTransaction) it.next();
                // make sure the adjusted count is set before using it
                xactionTypeSet_.adjustCount(xact);
                // Weight comes from the transaction's activity type; for example, an adjusted
                // count of 3 with weight 0.5 adds 1.5 to the sum.
                double mentorWeight_ = xactionTypeSet_.getType(xact.getActivityID()).mentorWeight();
                double delta = xact.getAdjustedCount() * mentorWeight_;
                sum += delta;
            }		
        }
        return sum;
    }	
}
