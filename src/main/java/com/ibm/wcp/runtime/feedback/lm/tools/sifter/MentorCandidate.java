package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

/**
 * Public holder class for a mentor candidate and its coverage value.
 * 
 */
public class MentorCandidate {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";
		
	double	absCvg_;
	int	mentorId_;

	/**
	 * Constructor for the candidate stuff.
	 * @param absCvg    The coverage value
	 * @param mentorId  The user_ID candidate
	 */
	public MentorCandidate(double absCvg, int mentorId) {
		absCvg_ = absCvg;
		mentorId_ = mentorId;
	}

	/**
	 * Orders candidates by coverage value and then by mentor id.
	 * @param rhs    The candidate to compare with
	 */
	public boolean lessThan(MentorCandidate rhs) {
		// Orders by coverage, then by mentor id; the test is strict, so equal candidates are not
		// less than each other.
		return ((absCvg_ < rhs.absCvg_) ||
			((absCvg_ == rhs.absCvg_) && (mentorId_ < rhs.mentorId_)));
	}

	/**
	 * Method to compare candidate objects by mentor id
	 * @param rhs    The candidate to compare with
	 */
	public boolean equals(MentorCandidate rhs) {
		// This overloads equals rather than overriding Object.equals, so collections still compare
		// candidates by identity.
		return (mentorId_ == rhs.mentorId_);
	}
}
