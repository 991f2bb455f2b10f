/*
 * Pairs an item ID with the index of its visit record; PrefItemIDToRateIterator reads batches of
 * these to hand out item IDs and to track where to resume.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

/**
* This class contains item visit records. It is used to generate to-rate item list.
*/
public class PrefItemVisit
{
	private final static String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with Acme Corp.";
			
	int m_lItemID;
	/**
	 * The to-rate iterator sets its next position to this index plus one and, once it has wrapped
	 * to 0, trims visits whose index is at or past its start position.
	 */
	int m_lIndex;

	public PrefItemVisit( int lItemID, int lIndex )
	{
		m_lItemID = lItemID;
		m_lIndex = lIndex;
	}

	public PrefItemVisit()
	{
		m_lItemID = 0;
		m_lIndex = 0;
	}

	public int getItemID()
	{
		return m_lItemID;
	}

	public int getIndex()
	{
		return m_lIndex;
	}

	public void setItemID( int lID )
	{
		m_lItemID = lID;
	}

	public boolean equals( PrefItemVisit pITV )
	{
		return ( ( m_lItemID == pITV.m_lItemID ) && ( m_lIndex == pITV.m_lIndex ) );
	}
}
