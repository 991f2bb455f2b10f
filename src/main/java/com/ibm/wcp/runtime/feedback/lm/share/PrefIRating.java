package com.ibm.wcp.runtime.feedback.lm.share;

/** This class is used for efficient updates to items' ratings
 *  based on new ratings.  Its use in the update query engine allows a rating
 *  to be stored separately from the item so that both the loaded value and
 *  the updated values may be read simultaneously.  It also allows ratings to
 *  be sorted by Item ID rather than User ID, which greatly improves
 *  performance of memory data sources.
 */

public class PrefIRating
{
        static private final String COPYRIGHT     = 
    "Licensed Materials - Property of Acme Ltd., 5724-E76 and 5724-E77, (C) " +
    "Copyright Acme Ltd. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Acme Ltd.";

	/**
	 * Each flag has its own bit in m_bFlags, so a rating can be both loaded and dirty.
	 */
	public final static int  RTG_LOADED = 0x00000001;
	public final static int  RTG_DIRTY  = 0x00000002;

	int		m_lItemID;
	float 	m_value;
	int 	m_bFlags;


	/** Constructs an empty rating.
	 */

	public PrefIRating()
	{
		m_lItemID = -1;
		// Item ID -1 and value -2.0 mark an empty rating. PrefIRatingIterator returns one of these
		// past the end.
		m_value   = (float)-2.0;
		m_bFlags  = 0;
	}


	/** Constructs a new rating
	 *  @param  lItemID     The Item ID.
	 *  @param  fValue      The Value.
	 *  @param  bIsDirty    True if the value has been changed. Defaults to false.
	 *  @param  bIsLoaded   True if the value has been loaded from the database.
	 *                      Defaults to false.  */

	public PrefIRating(int lItemID, float fValue, boolean bIsDirty, boolean bIsLoaded)
	{
		m_lItemID = lItemID;
		m_value   = fValue;
		// Flags start at zero because setDirty only ORs bits in.
		m_bFlags  = 0;
		if (bIsDirty)
		{
			setDirty();
		}
		// setLoaded handles both true and false, so bIsLoaded needs no test here.
		setLoaded(bIsLoaded);
	}


	/** Constructs a new rating
	 *  @param  lItemID     The Item ID.
	 *  @param  fValue      The Value.
	 *  @param  bIsDirty    True if the value has been changed. Defaults to false.
	 */

	public PrefIRating(int lItemID, float fValue, boolean bIsDirty)
	{
		this(lItemID, fValue, bIsDirty, false);  // Defaults to not loaded.
	}


	/** Constructs a clean rating
	 *  @param  lItemID     The Item ID.
	 *  @param  fValue      The Value.
	 */

	public PrefIRating(int lItemID, float fValue)
	{
		this(lItemID, fValue, false, false);  // Defaults to not loaded.
	}



	/** Gets the value of the object's Item ID field.
	 */

	public int getItemID()
	{
		return m_lItemID;
	}

	/** Gets the value of the object's value field.
	 */

	public float getValue()
	{
		return m_value;
	}


	/** Determines whether the rating has been changed.
	 */

	public boolean isDirty()
	{
		return (m_bFlags & RTG_DIRTY) != 0;
	}


	/** Determines whether the rating has been loaded from the
	 *  database.
	 */

	public boolean isLoaded()
	{
		return (m_bFlags & RTG_LOADED) != 0;
	}


	/** Set the value to be dirty (i.e. some aspect of it has
	 *  been changed).
	 */

	public void setDirty()
	{
		m_bFlags |= RTG_DIRTY;
	}


	/** Set the value to be clean (i.e. has not been changed
	 *  by the user).
	 */

	public void setClean()
	{
		// Clears only the dirty bit and leaves the loaded bit as it is.
		m_bFlags &= ~RTG_DIRTY;
	}


	/** Set the value to be loaded from the database.
	 */

	public void setLoaded(boolean bIsLoaded)
	{
		if (bIsLoaded)
		{
			m_bFlags |= RTG_LOADED;
		}
		else
		{
			m_bFlags &= ~RTG_LOADED;
		}
	}

	/** Set the value of the object's value field.
	 */

	public void setValue(float fValue)
	{
		m_value = fValue;
	}


	/** Fills a rating using this object's values.
	 *  @param  pRater    The rater
	 *  @param  pRating   The rating to fill
	 */

	public void makeRating(PrefRater pRater, PrefRating pRating)
	{
		PrefField			rtg;

		pRating.setDB(pRater.getDB());
		// The set ID is always 0. The user ID comes from the rater, not from this object.
		pRating.setSetID(0);
		pRating.setUserID(pRater.getID());
		rtg = new PrefField();
		rtg.setValue(getValue());
		pRating.setValue(rtg);
		pRating.setItemID(getItemID());
		// The loaded state is carried over only when set. An existing loaded flag on pRating is
		// never cleared here.
		if (isLoaded())
		{
			pRating.setLoaded();
		}
		// Called after all the setters, so the filled rating ends clean whatever this object's
		// dirty bit says.
		pRating.setClean();
	}


//
//
//  The following CompareFunctions generate inconsistent comparisons.
//

    /** Tests to see if this rating is the same as another rating.
     *  @param  r   The value to compare with
     */

    public boolean equals(PrefIRating r)
    {
         // The item ID is not compared, so ratings of different items with the same value and
         // flags are equal. Values use exact float comparison.
         if ( (m_value != r.m_value) || (isDirty() != r.isDirty()) || (isLoaded() != r.isLoaded()))
             return false;

         return true;
    }

    /** Tests to see if this rating is less than another rating
     *  @param  r   The value to compare with
     *	@return true if this is smaller
     */

    public boolean lessThan(PrefIRating r)
    {
        // Only the value is compared. The flags and item ID play no part.
        return m_value < r.getValue();
    }



}
