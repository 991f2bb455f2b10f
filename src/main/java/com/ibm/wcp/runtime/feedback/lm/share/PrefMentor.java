package com.ibm.wcp.runtime.feedback.lm.share;

/**
 PrefMentor represents the mentor that a user appoints. It has two fields. One is the user 
 ID of the mentor, the other is the eligibility usually represented as a percentage.  
 <P>It is derived from PrefDBItem which can be accessed from database.
 It is used internally by PrefRater. User should not use
 this class directly.
 */
public class PrefMentor extends PrefDBItem
{
	private final static String COPYRIGHT ="Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, " +
															"(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. " +
														  "US Government Users Restricted Rights - Use, duplication or disclosure " +
														  "restricted by GSA ADP Schedule Contract with Acme Corp.";

	int                    m_lUserID;
	int                    m_lMentorID;
	int                    m_iValue;

	public PrefMentor()
	{
		// Sentinel IDs of -1 with no rater. No database is passed to the base class.
		m_lUserID = -1;
		m_lMentorID = -1;
		m_iValue = 0;
	}

	/** Mentor is linked with a user and the mentor id is specified. 
	 The value is the eligibility for which a percentage may be used.
	 <P>@param pRater The rater that this mentor is linked to.
	 <P>@param lMentor The mentor id.
	 <P>@param lValue Eligibility.
	 */
	public PrefMentor( PrefRater pRater, int lMentor, int lValue )
	{
		// The user ID is copied from the rater at construction and does not follow later changes
		// to the rater.
		super( pRater.getDB() );
		m_lMentorID = lMentor;
		m_iValue = lValue;
		m_lUserID = pRater.getID();
	}

	/** 
	 @return Mentor ID
	 */
	public int getMentorUserID()
	{
		return ( m_lMentorID );
	}

	/** 
	 @return Eligibility 
	 */
	public int getValue()
	{
		return ( m_iValue );
	}

	/** 
	 Set the eligibility of the mentor.
	 <P>@param iValue Eligibility
	 */
	public void setValue( int iValue )
	{
		// Only a real change marks the mentor dirty. Setting the same value leaves it clean.
		if( m_iValue != iValue )
		{
			m_iValue = iValue;
			setDirty();
		}
	}

	/** 
	 @return User ID
	 */
	public int getUserID()
	{
		return ( m_lUserID );
	}

	/**
	 Sets the user id and marks the mentor dirty if it changed.
	 <P>@see PrefDBItem#setDirty
	 <P>@param lUserID The user id to be set.
	 <P>@return True
	 */
	public boolean setUserID( int lUserID )
	{
		if( m_lUserID != lUserID )
		{
			m_lUserID = lUserID;
			setDirty();
		}
		// Always returns true, changed or not.
		return ( true );
	}

	/**
	 Sets the mentor id and marks the mentor dirty if it changed.
	 <P>@param lMentorID The mentor id to be set.
	 <P>@see PrefDBItem#setDirty
	 <P>@return True
	 */
	public boolean setMentorUserID( int lMentorID )
	{
		if( m_lMentorID != lMentorID )
		{
			m_lMentorID = lMentorID;
			setDirty();
		}
		return ( true );
	}

	/// @see PrefDBItem#getFieldType
	public int getFieldType( String strField )
	{
		return 1111;
	}

	/// not implemented. @see PrefDBItem#getField
	public boolean getField( String strField, PrefField pField )
	{
		return false;
	}

	/// not implemented. PrefRater is responsible to save changes
	public boolean setField( String strField, PrefField pField )
	{
		return false;
	}

	/// not implemented. PrefRater is responsible to save changes
	public boolean commit()
	{
		// Saving is done by PrefRater through PrefMentorSet.commit, not per mentor.
		return false;
	}

	/// not implemented. @see PrefDBItem#load
	public boolean load()
	{
		return false;
	}

	/// not implemented. @see PrefDBItem#unlock
	public boolean unlock()
	{
		return false;
	}

	/// not implemented. PrefRater is responsible to remove changes.
	public boolean remove()
	{
		return false;
	}

	/**
	 Compare this mentor with another mentor. They are equal only when their id's and values are equal.
	 <P>@see PrefMentor#PrefMentor
	 <P>@param iFC The mentor to be compare.
	 <P>@return True if the two mentors are the same.
	 */
	public boolean equals( PrefMentor iFC )
	{
		if( this == iFC )
			return true;

		// The base-class state must also match, besides the user, mentor and value. This overloads
		// equals(PrefMentor), not equals(Object).
		return ( super.equals( iFC ) && ( getUserID() == iFC.getUserID() ) &&
				( getMentorUserID() == iFC.getMentorUserID() ) && ( getValue() == iFC.getValue() ) );
	}
}
