package com.ibm.wcp.runtime.feedback.lm.share;

/**
* PrefItemsToRateIterator class traverse an item set for the items that need to be rated.
*/
public class PrefItemsToRateIterator
{
	private final static String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with Acme Corp.";
			
	PrefRater m_rater;
	PrefItemIDToRateIterator m_pIterator; //  Iterator keeping positions of item to rate;
	int m_lPosition;

	public PrefItemsToRateIterator( PrefRater rater, int lPos )
	{
		m_rater = rater;
		m_pIterator = new PrefItemIDToRateIterator( m_rater.getDB(), lPos );
		m_lPosition = m_pIterator.getPosition();
	}

	public void findNext()
	{}

	public PrefItem nextElement()
	{
		int lItemID = 0;
		PrefItem pItem = null;

		// Skips entries until a loaded item is found or the source runs out. It returns null when
		// nothing qualifies. If the last candidate is not loaded, it returns that unloaded item.
		while( ( ( pItem == null ) || ( !pItem.isLoaded() ) ) && m_pIterator.hasMoreElements() )
		{
			lItemID = m_pIterator.nextElement();
			// Skip items the rater has already rated.
			if( m_rater.getRating( lItemID, 0 ) == null )
				pItem = PrefItem.findItem( m_rater.getDB(), lItemID );
		}

		return pItem;
	}

	public boolean hasMoreElements()
	{
		// True here does not mean nextElement returns an item, since rated or unloaded entries are
		// skipped.
		return m_pIterator.hasMoreElements();
	}

	public int getPosition()
	{
		return m_pIterator.getPosition();
	}
}
