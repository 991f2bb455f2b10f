package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;
import java.util.Iterator;

/**
 PrefMentorSetIterator class is setup to traverse the mentor set.
 */
public class PrefMentorSetIterator implements Iterator
{
	private final static String COPYRIGHT ="Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, " +
																"(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. " +
															  "US Government Users Restricted Rights - Use, duplication or disclosure " +
															  "restricted by GSA ADP Schedule Contract with Acme Corp.";
															  
	PrefRater  m_rater;
	Iterator   m_iterator;

	/**
	 Create a mentor set iterator for iterating through the set.
	 */
	public PrefMentorSetIterator( PrefRater pRater, ArrayList mentors )
	{
		m_rater = pRater;
		// Walks the set's live list, so changing the set during iteration affects this iterator.
		m_iterator = mentors.iterator();
	}

	/**
	 Return the next element of the current mentor set, or null if there is none.
	 */
	public Object next()
	{
		Object pObject = null;

		if( m_iterator.hasNext() == false )
			return null;

		PrefIMentor pIFC = ( PrefIMentor ) m_iterator.next();

		// Each call builds a new PrefMentor, so changing it does not change the set. The float
		// value is truncated to int; 72.9 becomes 72.
		PrefMentor pFC = new PrefMentor( m_rater, pIFC.getMentorUserID(), ( int ) pIFC.getValue() );
		pFC.setLastUpdateTime( pIFC.getTimeStamp() );

		if( pIFC.isLoaded() )
			pFC.setLoaded();

		// The copy starts clean, whatever the setters above changed.
		pFC.setClean();
		pObject = pFC;

		return pObject;
	}

	/**
	 This method tests whether or not any more elements are available.
	 <P>@return True if more elements are available
	 */
	public boolean hasNext()
	{
		return m_iterator.hasNext();
	}

	public void remove()
	{}

}
