package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.PrefIMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;

/**
 * class used for tabulating candidate mentors for the designated user.  The
 * accumulator class collects candidates and at "flush" time dumps the mentors
 * that are currently in the maintained collection to the database.
 *
 */
public class MentorAccumulator {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";

	/**
	* mentor list manager arraylist for maintaining the mentor collection.
	*/
	ArrayList			m_currMentors;
	/**
	* mentor set id handle for mentor processing.
	*/
	int					m_lSetID;
	/**
	* maximum number of mentors to be tracked.
	*/
	int					m_lMaxMentors;
	/**
	* reference to the associated user for candidate tabulation.
	*/
	PrefUser			m_pUser;
	/**
	* flag indicating that the local mentor collection has been changed.
	*/
	boolean				m_boolDirty;

	/**
	 * Creates the MentorAccumulator Object
	 * @param user			Reference to the user being tabulated
	 * @param lMentorSetID	The mentor set id for saving purposes
	 * @param maxMentors	The maximum number of mentors to commit an maintain
	 */
	public MentorAccumulator(PrefUser user, int lMentorSetID, int maxMentors) {
		m_lSetID = lMentorSetID;
		m_lMaxMentors = maxMentors;
		m_pUser = user;
		m_boolDirty = false;

		// create the local mentor collection
		m_currMentors = new ArrayList(m_lMaxMentors);

		// clear the users mentors for this mentor set
		m_pUser.clearMentors(m_lSetID);
	}

	/**
	 * Method that flushes the current mentor collection to the designated datasource.
	 */

	public void flush() {
		// If addMentor never changed the list, nothing is written and the user keeps the cleared
		// mentor set.
		if (m_boolDirty) {
			PrefIMentor mentor;
			for (int i = 0; i < m_currMentors.size(); i++) {
				mentor = (PrefIMentor)m_currMentors.get(i);
				// The cast truncates toward zero, so a value of 3.7 is stored as 3.
				m_pUser.addMentor(mentor.getMentorUserID(), (int)mentor.getValue(), m_lSetID);
			}
		}
	}

	/**
	 * internal method that orders the current mentor collection by ascending mentor
	 * values.
	 */
	public void orderList() {
		// The list is kept ascending so index 0 always holds the lowest value, which addMentor
		// relies on.
		if(m_currMentors.size() == 0) return;

		// sort ascending so the lowest value is first
		Utilities.sort(m_currMentors, new Comparator(){
			public boolean compare(Object arg1, Object arg2){
				return ((PrefIMentor)arg1).getValue() < ((PrefIMentor)arg2).getValue();
				}
		});
	}


	/**
	 * Main (most frequently used) collection method for the MentorAccumulator.
	 * <p>
	 * This method controls the process of keeping track of user mentor candidates.
	 * The internal method ensures the upper maximum value for  mentor collection. Also, this
	 * routine allows the collection mechanism to swap out the lowest valued mentor.
	 * <p>
	 * basic tabulation algorithm is as follows:
	 * 1.	If maximum number is reached and the lowest mentor value is higher than the value being tested, fall out method
	 * 2.  Other wise check the internal collection and if designated user is found:
	 *		a.  And the new value differs, then set new value.
	 *		b. Otherwise leave as is...
	 *     If the user is not found, add it or replace the lowest valued mentor.
	 */
	public void addMentor(PrefUser mentor, float value) {
		// if we are full, replace the lowest mentor
		// only if its value is not greater than this one

		if ((m_currMentors.size() == m_lMaxMentors) && (((PrefIMentor)m_currMentors.get(0)).getValue() > value)) {
			// Do nothing, all tracked mentors are better and the
			// list is full
			;
		} else {
			// A value equal to the lowest is accepted, so ties replace the lowest entry;
			// maxMentors must be at least 1, or get(0) runs on an empty list.
			m_boolDirty = true;

			// get index of mentor
			int i = find(mentor.getID()); // get index of mentor in list
			PrefIMentor iMentor;

			if (i == -1) {
				iMentor = new PrefIMentor(mentor.getID(),value,0,true,false);
				if (m_currMentors.size() < m_lMaxMentors) {
					m_currMentors.add(iMentor);
				} else {
					// Index 0 is the lowest after the last sort, so the weakest mentor is the one
					// replaced.
					m_currMentors.set(0, iMentor);
				}
			} else {
				//
				// if we get the same similarity then don't reorder
				//
				if (((PrefIMentor)m_currMentors.get(i)).getValue() != value) {
					((PrefIMentor)m_currMentors.get(i)).setValue(value);
				} else {
					// An unchanged value keeps the list order, so the sort is skipped.
					return;
				}
			}
			// order against similarity values
			orderList();
		}

	}

	/**
	 * collection search routine returning the index of the mentor with the given user id, or -1.
	 */
	public int find(int userId) {
		// Linear scan by mentor user id; cost grows with the list size, at most maxMentors.
		int size = m_currMentors.size();
		for (int i = 0; i < size; i++) {
			if (((PrefIMentor)m_currMentors.get(i)).getMentorUserID() == userId) {
				return i;
			}
		}
		return -1;
	}

}
