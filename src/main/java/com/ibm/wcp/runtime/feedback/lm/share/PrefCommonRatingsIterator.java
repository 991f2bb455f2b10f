package com.ibm.wcp.runtime.feedback.lm.share;

/** This class is a special iterator which will enumerate the common items
 * from two raters' ratings for a particular rating set.  The items are returned
 * via the iterator in increasing order by itemID.
 * If the ratings sets for the two users are disjoint then False will be returned
 * from the hasMoreElements method.
 */
public class PrefCommonRatingsIterator implements PrefRatingIterator {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	PrefRatingIterator m_pIterator1, m_pIterator2;
	// Iterator over ratings for the two users in the same sort order
	PrefRating m_pRating1, m_pRating2;
	// Current contents of each iterator
	PrefRating m_nextMatch;
	// Next rating common to both users.
	void findNextMatch() {
		// Seek through the iterators until both pointers point
		// at ratings with the same itemID
		while (m_pRating1 != null && m_pRating2 != null) {
			// Merge step over two rating streams, which must both be in ascending item ID order.
			// The side with the lower ID advances until the IDs meet or either stream ends.
			int m1 = m_pRating1.getItemID();
			int m2 = m_pRating2.getItemID();

			// Skip ratings that are not seen-rated.

			if (!m_pRating1.isSeenRated()) {
				// A rating that is not seen-rated is dropped on its own side before any ID
				// comparison, so it can never match.
				m_pRating1 = m_pIterator1.nextElement();
				continue;
			} else if (!m_pRating2.isSeenRated()) {
				m_pRating2 = m_pIterator2.nextElement();
				continue;
			}

			if (m1 == m2) {
				// Found the next match.
				m_nextMatch = m_pRating1;
				m_pRating1 = m_pIterator1.nextElement();
				m_pRating2 = m_pIterator2.nextElement();
				return;
			} else if (m1 < m2) {
				// Advance rating1 iterator	
				m_pRating1 = m_pIterator1.nextElement();
			} else if (m1 > m2) {
				// Advance rating2 iterator	
				m_pRating2 = m_pIterator2.nextElement();
			}
		}
		// Exceeded the end so we don't have any more matches
		m_nextMatch = null;
	}

	/** Construct a new common ratings iterator for the two raters specified
	 * and the indicated set ID.
	 */
	public PrefCommonRatingsIterator(PrefRater rater1, PrefRater rater2, int lRatingSetID) {
		// Init the iterators and ratings pointers to the first
		// ratings for each user.  Returns immediately if either
		// user does not have ratings for this set.

		m_pIterator1 = rater1.getRatings(lRatingSetID);
		m_pIterator2 = rater2.getRatings(lRatingSetID);
		// If either rater has no ratings for the set, m_nextMatch stays null and hasMoreElements
		// is false from the start.
		if (m_pIterator1 == null || m_pIterator2 == null)
			return;

		m_pRating1 = m_pIterator1.nextElement();
		m_pRating2 = m_pIterator2.nextElement();

		// Find the next matching element

		findNextMatch();
	}

	/** Advance this iterator.  Returns the current rating 
	 * @see PrefRatingIterator#nextElement()
	 */
	public PrefRating nextElement() {
		// The iterator looks one match ahead: it returns the match found earlier and finds the
		// following one before returning. When exhausted it returns null.
		PrefRating rating = m_nextMatch;

		findNextMatch();
		return rating;
	}

	/** Determine if this iterator contains any more elements. 
	 * @see PrefRatingIterator#hasMoreElements()
	 */
	public boolean hasMoreElements() {
		return (m_nextMatch == null ? false : true);
	}
}
