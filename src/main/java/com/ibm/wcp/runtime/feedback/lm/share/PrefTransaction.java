/*
 * Represents one user activity record, made of an item id, activity type, timestamp, value and
 * decay-adjusted count, and folds a second record into it with merge using a PrefTransactionType's
 * decay.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTransaction
{
   private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
/**
 * Item id -1 and the current time mark a blank record; value and adjusted count start at zero.
 */
public PrefTransaction()
{
	m_lID = 0;
        m_lItemID = -1;
        m_lType = 0;
        m_lTimeStamp = java.lang.System.currentTimeMillis();
        m_fValue = 0.0f;
        m_fAdjCount = 0.0f;
}
/**
 * The shorter constructors default the adjusted count, and the four-argument form also the value,
 * to 1.0; both are narrowed to float when stored.
 */
public PrefTransaction(int id, int item, int type, long ts, double val)
{
	this(id, item, type, ts, val, 1.0);
}
public PrefTransaction(int id, int item, int type, long ts)
{
	this(id, item, type, ts, 1.0, 1.0);
}
public PrefTransaction(int id, int item, int type, long ts, double val,
		double adjCount)
{
	m_lID= id;
	m_lItemID= item;
	m_lType= type;
	m_lTimeStamp= ts;
	m_fValue= (float) val;
	m_fAdjCount= (float) adjCount;
}
public int getID()
{
	return m_lID;
}
public int getItemID()
{
	return m_lItemID;
}
public int getActivityID()
{
	return m_lType;
}
public int getType()
{
	return m_lType;
}
public double getAdjustedCount()
{
	return m_fAdjCount;
}
public double getValue()
{
	return m_fValue;
}
public long getTimeStamp()
{
	return m_lTimeStamp;
}
public void setID(int id)
{
	m_lID= id;
}
public void setItemID(int id)
{
	m_lItemID= id;
}
public void setType(int type)
{
	m_lType= type;
}
public void setTimestamp(long ts)
{
	m_lTimeStamp= ts;
}
public void setAdjustedCount(double ac)
{
	m_fAdjCount= (float) ac;
}
public void setValue(double val)
{
	m_fValue= (float) val;
}
/**
 * Values add undecayed, while each adjusted count is decayed from its own timestamp before
 * summing; with decay weight 0.5, a count of 2 stamped one day ago plus a fresh 1 gives 2. The
 * timestamp then resets to now, so later decay counts from the merge.
 */
public void merge(PrefTransaction trx, PrefTransactionType trxType)
{
	m_fValue += trx.m_fValue;
	m_fAdjCount =
		(float) (trxType.decayValue(m_fAdjCount, m_lTimeStamp)
			+ trxType.decayValue(trx.getAdjustedCount(), trx.getTimeStamp()));
	m_lTimeStamp= java.lang.System.currentTimeMillis();
}

    int            m_lID;
    int            m_lItemID;
    int            m_lType;
    long           m_lTimeStamp;
    float          m_fValue;
    float          m_fAdjCount;
}
