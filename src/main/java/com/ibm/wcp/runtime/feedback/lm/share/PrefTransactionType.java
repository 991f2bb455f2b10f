/*
 * Holds one transaction type's name, id, decay weight, mentor weight and rollup flag, and applies
 * the decay weight to age a value by whole days.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTransactionType
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
public PrefTransactionType()
{
	strName_ = ""; //$NON-NLS-1$
	code_ = -1;
	decayWeight_ = 0;
	mentorWeight_ = 0;
	rollup_ = false;
}
public PrefTransactionType(String name, int id, double weight, double mentorWeight,
	short rollup)
{
	strName_ = name;
	code_ = id;
	decayWeight_ = weight;
	mentorWeight_ = mentorWeight;
	// Any nonzero rollup value counts as true.
	rollup_ = (rollup != 0);
}
public int getID()
{
	return code_;
}
public String getName()
{
	return strName_;
}
public double decayValue(double val, long timestamp)
{
	// A weight of 1.0 means no decay, so the clock is not read.
	if (decayWeight_ == 1.0)
		return val;

	long now = java.lang.System.currentTimeMillis();
	// Whole days by integer division, so anything under 24 hours old keeps its full value; with
	// weight 0.9, a value of 10 that is two days old becomes 8.1.
	long days = (now - timestamp) / (1000 * 60 * 60 * 24);
	if (days == 0)
		return val;

	double decay = Math.pow(decayWeight_, days);
	if (Double.isNaN(decay))
		decay = 0.0;
	return val * decay;
}
public double decayWeight()
{
	return decayWeight_;
}
public double mentorWeight()
{
	return mentorWeight_;
}
public boolean rollup()
{
	return rollup_;
}

	/**
	 * rollup check constant
	 */
	public final static int ROLLUP= 0x00000001;

	// member variables
	String strName_;
	int code_;
	double decayWeight_;
	double mentorWeight_;
	boolean rollup_;
}
