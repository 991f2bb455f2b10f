package com.ibm.wcp.runtime.feedback.lm.tools;

/**
 * class to hold a mentor candidate.
 */
public class MentorCandidate 
{
    private final static String COPYRIGHT =
	"Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
	"(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Lower coverage orders first. Ties go to the lower id.
     */
    double  absCvg_;		// absolute coverage calculated for the mentor candidate.
    int	    mentorId_;		// id of the mentor candidate.

    /**
     * MentorCandidate holds a (coverage,mentor id) pair.
     *
     */
    public MentorCandidate( double absCvg, int mentorId )
    {
	absCvg_ = absCvg;
	mentorId_ = mentorId;
    }

    /**
     * return information telling whether we have a 'better' MentorCandidate.
     *
     */
    public boolean lessThan( MentorCandidate mc )
    {
	// if our absolute coverage is less, then we're 'better'.
	if ( absCvg_ < mc.absCvg_ )
	    return true;

	// otherwise, if our absolute coverage is equal, the lower
	// id wins. this is just for breaking ties.
	if ( absCvg_ == mc.absCvg_ &&
	    mentorId_ < mc.mentorId_ )
	    return true;

	// we're not smaller.
	return false;
    }

    /**
     * return whether two mentor candidates are equal.
     */
    public boolean equals( MentorCandidate mc )
    {
	// Equality uses only the id, while lessThan uses coverage first. This overloads equals(Object)
	// rather than overriding it.
	return mentorId_ == mc.mentorId_;
    }
};
