/*
 * A query-tree filter node that accepts a prediction, transaction or rating when PrefItem.hasGenre
 * reports a match between the record's item and the genre set built up through add. The NOT flag
 * inverts that match. Items that cannot be found or are not loaded are rejected even when NOT is
 * set.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

// Filter by Genre
public class GenreFilter extends ParseFilterNode
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";	

	PrefGenreSet m_genre;
	/**
	 * The database is kept because each accept call resolves the item ID to a PrefItem at call
	 * time.
	 */
	PrefDB m_db;

	public GenreFilter(PrefDB db, boolean NOT)
	{
		super(19, NOT);
		m_genre = new PrefGenreSet(db);
		m_db = db;
	}

	public void add(int genreID)
	{
		m_genre.add(genreID);
	}

	public boolean acceptIPrediction(PrefIPrediction pFPrediction)
	{
		PrefItem pItem = PrefItem.findItem(m_db, pFPrediction.getItemID());
		if (pItem != null && pItem.isLoaded())
		{
			boolean bMatch = pItem.hasGenre(m_genre);

			return (m_boolNOT ? !bMatch : bMatch);
		}

		// Reached when the item is missing or not loaded; the NOT flag is not applied on this
		// path.
		return false;
	}

	public boolean acceptTransaction(PrefTransaction pTransaction)
	{
		PrefItem pItem = PrefItem.findItem(m_db, pTransaction.getItemID());
		if (pItem != null && pItem.isLoaded())
		{
			boolean bMatch = pItem.hasGenre(m_genre);

			return (m_boolNOT ? !bMatch : bMatch);
		}

		return false;
	}

	public boolean acceptRating(PrefRating pRating)
	{
		PrefItem pItem = PrefItem.findItem(m_db, pRating.getItemID());
		if (pItem != null && pItem.isLoaded())
		{
			boolean bMatch = pItem.hasGenre(m_genre);

			return (m_boolNOT ? !bMatch : bMatch);
		}

		return false;
	}
}
