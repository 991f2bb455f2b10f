package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;
import java.util.Iterator;

/**
* This internal class is used to pre-fetch item IDs for PrefItemsToRateIterator.
*/
public class PrefItemIDToRateIterator
{
	private final static String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with Acme Corp.";
			
	PrefDB m_pDB;
	ArrayList m_list; // List of item IDs to rate
	/**
	 * Pre-fetches to-rate item IDs in batches from the database, resuming from a position and
	 * wrapping to the start at most once, up to that position, so each visit is handed out once.
	 */
	Iterator m_iterator; // Iterator keeping positions of item to rate;
	int m_lPosition; // Current position
	int m_lLooped; // > 0 if already looped
	int m_lStart; // Position the iteration started from

	public PrefItemIDToRateIterator( PrefDB db, int lPos )
	{
		m_pDB = db;
		m_list = null;
		m_iterator = null;
		m_lPosition = lPos;
		m_lLooped = 0;
		m_lStart = lPos;
		// The first batch is fetched at construction, starting from lPos.
		findNext();
	}

	public void findNext()
	{
		if( m_list != null )
		{
			m_iterator = null;
			m_list = null;
		}
		m_list = m_pDB.getItemIDsToRate( m_lPosition );

		// An empty batch wraps to position 0 once only, when the iteration did not start there.
		// After the wrap, visits from the start position on were handed out already.
		if( ( m_lLooped < 1 ) && ( m_list.size() <= 0 ) && ( m_lStart > 0 ) )
		{
			m_lPosition = 0;
			m_list = m_pDB.getItemIDsToRate( m_lPosition );
			m_lLooped++;
		}
		while( ( m_lLooped > 0 ) && ( m_list.size() > 0 )
				&& ( ( ( PrefItemVisit ) m_list.get( m_list.size() - 1 ) ).getIndex() >= m_lStart ) )
			m_list.remove( m_list.size() - 1 );

		if( m_list != null )
			m_iterator = m_list.iterator();
		else
			m_iterator = null;
	}

	public int nextElement()
	{
		// When the current batch is used up, the next one is fetched from m_lPosition.
		if( ( m_iterator != null ) && ( !m_iterator.hasNext() ) )
			findNext();

		if( m_iterator != null )
		{
			PrefItemVisit pITV = ( PrefItemVisit ) m_iterator.next();
			// The position moves one past the visit's index, so the next batch starts after the
			// last item handed out.
			m_lPosition = ( pITV.getIndex() + 1 );
			return pITV.getItemID();
		}
		else
			return 0;
	}

	public boolean hasMoreElements()
	{
		// When a batch runs out, this refills it, so a query can run even though nothing is
		// consumed.
		if( ( m_iterator != null ) && ( !m_iterator.hasNext() ) )
			findNext();

		if( m_iterator != null )
			return m_iterator.hasNext();
		else
			return false;
	}

	public int getPosition()
	{
		return m_lPosition;
	}
}
