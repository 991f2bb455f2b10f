package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Super class to be subclassed by users and items.
 * @see MentorVector
 */
public abstract class Mentor
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/** user for which these ratings were made. */
	PrefUser m_pMentor;

	/** score */
	double m_coverage;

	/** table id */
	int m_tableId;

	/**
	 * Coverage starts at 0.0 and changes only through setCoverage. MentorVector reads it for its
	 * statistics and threshold.
	 */
	public Mentor(PrefUser pMentor, int tableId)
	{
		m_pMentor = pMentor;
		m_coverage = 0.0;
		m_tableId = tableId;
	}

	public PrefUser getMentor()
	{
		return m_pMentor;
	}

	public abstract void tally();

	public abstract int getNumContributed();

	public double getCoverage()
	{
		return m_coverage;
	}

	public abstract int getNumItems();

	public void setCoverage(double coverage)
	{
		m_coverage = coverage;
	}

	public abstract void add();
	public abstract void remove();
}
