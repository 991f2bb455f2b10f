package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

/**
 * class used for holding mentor count statistic information.
 */
public class MentorCount {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";

	/**
	* Object variable for tracking the ID of this MentorCount
	*/
	int				m_mentorID;
	/**
	* Object variable for tracking the count of this MentorCount
	*/
	int				m_count;
	/**
	* Object variable for tracking if the state of this MentorCount has been changed or not.
	*/
	boolean			m_boolUpdated;

	/**
	 * Default constructor
	 */
	public MentorCount() {
		// The default object has id 0 and count 0, and is marked not updated.
		m_mentorID = 0;
		m_count = 0;
		m_boolUpdated = false;
	}

	/**
	 * Creates a MentorCount object with the given user ID and count.
	 * @param lUserID	The userID tag
	 * @param lCount	The count value
	 */
	public MentorCount(int lUserID, int lCount) {
		m_mentorID = lUserID;
		m_count = lCount;
		// A new count starts as not updated even when given a nonzero count.
		m_boolUpdated = false;
	}

	/**
	 * Increments the MentorCount count by 1.
	 */
	public void incrementCount() {
		// Incrementing does not set the updated flag; callers must call setUpdated themselves.
		m_count++;
	}

	/**
	 * Return the current instance count.
	 */
	public int getCount() {
		return(m_count);
	}

	/**
	 * Sets the count for this MentorCount.
	 * @param lCount	the new count value
	 */
	public void setCount(int lCount) {
		// Setting the count also leaves the updated flag unchanged.
		m_count = lCount;
	}

	/**
	 * Return the current instance ID.
	 */
	public int getID() {
		return(m_mentorID);
	}

	/**
	 * Return whether current instance has been changed.
	 */
	public boolean isUpdated() {
		return(m_boolUpdated);
	}

	/**
	 * Sets the updated flag for this MentorCount.
	 * @param boolUpdated 	Flag indicating whether the MentorCount has been updated or not.
	 */
	public void setUpdated(boolean boolUpdated) {
		m_boolUpdated = boolUpdated;
	}

	/**
	 * Method indicating that MentorCount has been updated.
	 */
	public void setUpdated() {
		m_boolUpdated = true;
	}


}
