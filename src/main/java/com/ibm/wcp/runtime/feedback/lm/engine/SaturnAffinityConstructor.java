package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;

/**
 * This abstract class is an interface definition which all affinity constructors must obey.
 * An affinity constructor takes a PrefRater object and returns a value for
 * its activity over the given range of transactions.
 */

public abstract class SaturnAffinityConstructor {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    
    public SaturnAffinityConstructor() {
        super();
    }
    public abstract double compute(PrefRater user, int firstXactionId, int lastXactionId, int iStyle);

    public double compute(PrefRater user, int firstXactionId, int lastXactionId) {
        // Callers that give no style get style 1; the constructors here ignore the style.
        return compute(user,firstXactionId,lastXactionId,1);
    }
}
