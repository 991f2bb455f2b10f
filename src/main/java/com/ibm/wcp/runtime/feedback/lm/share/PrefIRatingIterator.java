package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;

/** Iterates through all the ratings of a rater.
 */

public class PrefIRatingIterator
{
        static private final String COPYRIGHT     = 
    "Licensed Materials - Property of Acme Ltd., 5724-E76 and 5724-E77, (C) " +
    "Copyright Acme Ltd. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Acme Ltd.";

	/**
	 * Raw list shared with the caller and not copied. Every element must be a PrefIRating or the
	 * casts below throw ClassCastException.
	 */
	ArrayList   m_vec;
	int index = 0;



	/** Constructs an iterator from a list.
	 *  @param  vec   A list of PrefIRating objects.
	 */


	public PrefIRatingIterator(ArrayList vec)
	{
		m_vec = vec;
	}


	/** Advances to the next rating.
	 *  @return  The item ID of the current rating, or -1 at the end.
	 */

	public int nextElement()
	{
		if (index >= m_vec.size()) {
		    return -1;
		}
		// Advances past the rating it reports. With [A, B], the first call returns A's ID, and
		// getRating then returns B, not A.
		return ((PrefIRating)m_vec.get(index++)).getItemID();
	}

	/** Gets the rating at the current position.
	 *  @return  The rating, or an empty rating at the end.
	 */

	public PrefIRating getRating()
	{
		if (index >= m_vec.size()) {
		    // Never null. A new empty rating (ID -1) is returned on each call past the end.
		    return new PrefIRating();
		}
		return (PrefIRating)m_vec.get(index);
	}
	
	/** Tests whether ratings remain.
	 *  @return  true if there are more ratings.
	 */

	public boolean hasMoreElements()
	{
	    return index < m_vec.size();
	}
	
}
