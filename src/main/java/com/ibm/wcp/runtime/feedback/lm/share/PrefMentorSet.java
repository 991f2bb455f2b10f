package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;
import java.util.Iterator;

/**
 This class is used to keep mentors of each user. Field mentor_id in either 
 database or cache defines who the mentor is, and value defines how well (
 percentage ) the user is interested in what genres this mentor is interested. 
 */
public class PrefMentorSet
{
	private final static String COPYRIGHT ="Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, " +
															"(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. " +
														  "US Government Users Restricted Rights - Use, duplication or disclosure " +
														  "restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * Bit flags combined in m_bFlags.
	 */
	static final int MTR_LOADED  = 1;
	static final int MTR_DIRTY   = 2;
	static final int MTR_DELETED = 4;
	static final int MTR_LOADING = 8;

	int           m_lSetID;
	PrefRater     m_rater;
	ArrayList     m_mentors = new ArrayList();
	long          m_timeStamp;
	int           m_bFlags;

	public PrefMentorSet( PrefRater rater, int lSetID )
	{
		m_lSetID = lSetID;
		m_rater = rater;
		m_bFlags = 0;
	}

	public boolean add( PrefMentor pTmpM )
	{
		// The integer eligibility becomes a float value in the set.
		return add( pTmpM.getMentorUserID(), pTmpM.getValue(), pTmpM.getTimeStamp(), pTmpM.isDirty(), pTmpM
				.isLoaded() );
	}

	public boolean add( int lMentor, float fValue, long lTime, boolean bDirty, boolean bLoaded )
	{
		int i = 0;
		PrefIMentor pTmpM = null;
		boolean bSuccess = true;
		boolean bDirtySet = false;

		// While load() runs, the LOADING flag makes this call a no-op, so adds made during loading
		// do not start a second load.
		ensureLoaded();
		// The set's timestamp is that of the most recent add.
		m_timeStamp = lTime;

		// Mentors are kept sorted by mentor user id.
		if( ( m_mentors.size() != 0 )
				&& ( lMentor <= ( ( PrefIMentor ) m_mentors.get( m_mentors.size() - 1 ) ).getMentorUserID() ) )
		{
			if( lMentor != ( ( PrefIMentor ) m_mentors.get( m_mentors.size() - 1 ) ).getMentorUserID() )
			{
				for( i = 0; i < m_mentors.size(); i++ )
				{
					pTmpM = ( PrefIMentor ) m_mentors.get( i );
					if( lMentor < pTmpM.getMentorUserID() )
					{
						pTmpM = new PrefIMentor( lMentor, fValue, lTime, bDirty, bLoaded );
						m_mentors.add( i, pTmpM );
						bDirtySet = true;
						break;
					}
					else if( lMentor == pTmpM.getMentorUserID() )
					{
						// An existing mentor only gets its value changed. The given time and the
						// dirty and loaded flags are ignored.
						if( pTmpM.getValue() != fValue )
						{
							pTmpM.setValue( fValue );
							bDirtySet = true;
						}
						break;
					}
				}
			}
			else
			{
				pTmpM = ( PrefIMentor ) m_mentors.get( m_mentors.size() - 1 );
				if( pTmpM.getValue() != fValue )
				{
					pTmpM.setValue( fValue );
					bDirtySet = true;
				}
			}
		}
		else
		{
			pTmpM = new PrefIMentor( lMentor, fValue, lTime, bDirty, bLoaded );
			m_mentors.add( pTmpM );
			bDirtySet = true;
		}

		if( bDirtySet )
			setDirty();

		// Always returns true.
		return ( bSuccess );
	}

	public boolean add( int lMentor, float fValue )
	{
		return add( lMentor, fValue, 0, true, false );
	}

	public boolean add( int lMentor, float fValue, long lTime )
	{
		return add( lMentor, fValue, lTime, true, false );
	}

	public boolean add( int lMentor, float fValue, long lTime, boolean bDirty )
	{
		return add( lMentor, fValue, lTime, bDirty, false );
	}

	public boolean load()
	{
		boolean bSuccess = false;
		// Loading may mark the rater dirty, so its earlier state is saved and restored.
		boolean bRaterIsDirty = m_rater.isDirty();

		PrefMentorSetInfo pSets = m_rater.getDB().getMentorSetMgr().getInfo( m_lSetID );

		// Pre-sizing only: the configured count does not limit how many mentors are loaded.
		int iMentors = 50; // default when num_mentors is not configured
		Integer iValue = pSets.getIntAttr( "num_mentors" );
		if( iValue != null )
			iMentors = iValue.intValue();
		m_mentors.ensureCapacity( iMentors );

		bSuccess = m_rater.getDB().loadMentorsForRater( m_rater, m_lSetID );

		if( !bRaterIsDirty )
			m_rater.setClean();

		// Adds made during loading set the dirty flag. Clearing it keeps freshly loaded mentors
		// from being written back.
		setClean();

		return ( bSuccess );
	}

	public boolean isLoaded()
	{
		return ( ( m_bFlags & MTR_LOADED ) != 0 );
	}

	public boolean isLoading()
	{
		return ( ( m_bFlags & MTR_LOADING ) != 0 );
	}

	public void setLoaded()
	{
		m_bFlags |= MTR_LOADED;
	}

	/**
	 This method removes mentor with specified ID.
	 <P>@param lMentor The mentor id to be removed
	 <P>@return True
	 */
	public boolean remove( int lMentor )
	{
		int lMentorPos = -1;
		ensureLoaded();

		lMentorPos = findPos( lMentor );

		if( lMentorPos != -1 )
		{
			m_mentors.remove( lMentorPos );
			setDirty();
		}

		// Returns true even when the mentor is absent.
		return ( true );
	}

	/**
	 This method clears whole mentor set.
	 <P>@return True
	 */
	public boolean clear()
	{
		ensureLoaded();
		m_mentors.clear();
		// The set is marked dirty even if it was already empty.
		setDirty();

		return ( true );
	}

	/**
	 This method creates a mentor set iterator for this mentor set.
	 <P>@see PrefMentorSetIterator
	 <P>@return An iterator for iterating through this mentor set for users
	 */
	public Iterator getIterator()
	{
		ensureLoaded();
		return new PrefMentorSetIterator( m_rater, m_mentors );
	}

	/**
	 This method creates a mentor set iterator for iterating through deleted mentor list.
	 Deleted mentors are not tracked, so the iterator is always empty.
	 <P>@see PrefMentorSetIterator
	 <P>@return An iterator for iterating through this mentor set for deleted users
	 */
	public Iterator getDeletedIterator()
	{
		ArrayList pTmpMentors = null;

		ensureLoaded();
		pTmpMentors = new ArrayList();

		return new PrefMentorSetIterator( m_rater, pTmpMentors );
	}

	/**
	 This method saves the mentor set to database if it is dirty.
	 <P>@see PrefMentorSet#add
	 <P>@return True if successfully.
	 */
	public boolean commit()
	{
		PrefRowSet pRows = null;
		PrefRow pRow = null;
		PrefField pField = null;
		PrefIMentor pFC = null;
		long lTime;
		boolean bSuccess = true;

		if( isDirty() )
		{
			// Commit replaces rather than merges: all of this rater's rows for the set are
			// deleted, then every current mentor is inserted again.
			bSuccess = m_rater.getDB().removeMentor( m_rater, m_lSetID );

			pRows = new PrefRowSet();
			lTime = System.currentTimeMillis();
			pRows.reserve( m_mentors.size() );

			for( Iterator iIter = m_mentors.iterator(); iIter.hasNext(); )
			{
				pFC = ( PrefIMentor ) iIter.next();

				int index = 0;
				// Asking for the row at the current size appends a new row.
				pRow = pRows.getRow( pRows.getSize() );
				// Each row holds four fields in this order: rater ID, mentor ID, value, time. All
				// rows share one timestamp.
				pRow.reserve( 4 );

				pField = new PrefField();
				pField.setValue( m_rater.getID() );
				pRow.setField( index++, pField );

				pField = new PrefField();
				pField.setValue( pFC.getMentorUserID() );
				pRow.setField( index++, pField );

				pField = new PrefField();
				pField.setValue( pFC.getValue() );
				pRow.setField( index++, pField );

				pField = new PrefField();
				pField.setValue( lTime );
				pRow.setField( index++, pField );
			}

			// An empty set only deletes, so bSuccess reflects the removal.
			if( bSuccess && pRows.getSize() != 0 )
				bSuccess = m_rater.getDB().addMentor( pRows, m_lSetID );

			if( bSuccess )
				setClean();
		}

		return bSuccess;
	}

	public int getSize()
	{
		if( false == ensureLoaded() )
			return -1;

		return m_mentors.size();
	}

	/**
	 * Binary search over the sorted list. Returns the index, or -1 if absent. This method does not
	 * load the set, so callers must load it first.
	 */
	public int findPos( int lMentor )
	{
		int lMentorPos;
		PrefIMentor pTmpM = null;
		int iBottom, iTop, iProbe;

		lMentorPos = -1;

		iBottom = 0;
		if( m_mentors.size() > 0 )
			iTop = m_mentors.size() - 1;
		else
			return lMentorPos;

		while( iBottom <= iTop )
		{
			iProbe = ( iBottom + iTop ) / 2;
			pTmpM = ( PrefIMentor ) m_mentors.get( iProbe );
			if( lMentor < pTmpM.getMentorUserID() )
				iTop = iProbe - 1;
			else if( lMentor <= pTmpM.getMentorUserID() )
			{
				lMentorPos = iProbe;
				break;
			}
			else
				iBottom = iProbe + 1;
		}
		return lMentorPos;
	}

	public PrefIMentor find( int lMentorID )
	{
		int lMentorPos = -1;
		PrefIMentor pTmpM = null;
		int iBottom, iTop, iProbe;

		// Same search as findPos, but this one loads first. Returns null when the ID is absent or
		// the set is empty.
		ensureLoaded();
		iBottom = 0;
		if( m_mentors.size() > 0 )
			iTop = m_mentors.size() - 1;
		else
			return pTmpM;

		while( iBottom <= iTop )
		{
			iProbe = ( iBottom + iTop ) / 2;
			pTmpM = ( PrefIMentor ) m_mentors.get( iProbe );
			if( lMentorID < pTmpM.getMentorUserID() )
				iTop = iProbe - 1;
			else if( lMentorID <= pTmpM.getMentorUserID() )
			{
				lMentorPos = iProbe;
				break;
			}
			else
				iBottom = iProbe + 1;
		}

		if( lMentorPos == -1 )
			pTmpM = null;

		return pTmpM;
	}

	/**
	 This method creates an internal mentor set iterator for this mentor set. 
	 Be sure not call this iterator and external mentor set iterator at the same time 
	 as they share the same data structure.
	 <P>@see PrefIMentorIterator
	 <P>@return An internal mentor set iterator which iterates over all mentors in the set
	 */
	public PrefIMentorIterator getIteratorI()
	{
		ensureLoaded();
		return new PrefIMentorIterator( m_mentors );
	}

	/**
	 This method compares this mentor set with another one.
	 They are equal only when their id's and values are equal.
	 <P>@see PrefMentor#PrefMentor
	 <P>@param tItems The mentor set to be compare.
	 <P>@return True if the two mentor sets are the same.
	 */
	public boolean equals( PrefMentorSet tItems )
	{
		Iterator pIter1 = null, pIter2 = null;
		Object pFC1, pFC2;
		boolean bSame = true;

		ensureLoaded();
		tItems.ensureLoaded();

		// Sizes are compared first. A set that fails to load reports -1 here.
		if( getSize() != tItems.getSize() )
			return ( false );

		if( this == tItems )
			return ( true );

		for( pIter1 = m_mentors.iterator(), pIter2 = tItems.m_mentors.iterator(); pIter1.hasNext()
				&& pIter2.hasNext(); )
		{
			pFC1 = pIter1.next();
			pFC2 = pIter2.next();

			if( !pFC1.equals( pFC2 ) )
			{
				bSame = false;
				break;
			}
		}

		if( bSame )
		{
			if( pIter1.hasNext() || pIter2.hasNext() )
				bSame = false;
		}

		return bSame;
	}

	/**
	 Function to test if the set is marked as dirty.
	 <P>@see PrefMentorSet#setDirty
	 <P>@return True if this set is dirty.
	 */
	public boolean isDirty()
	{
		return ( ( m_bFlags & MTR_DIRTY ) != 0 );
	}

	private void setDirty()
	{
		m_bFlags |= MTR_DIRTY;
	}

	private void setClean()
	{
		m_bFlags &= ~MTR_DIRTY;
	}

	private boolean ensureLoaded()
	{
		// A set that is already loaded, or loading, is skipped.
		if( ( m_bFlags & MTR_LOADED ) == 0 && ( m_bFlags & MTR_LOADING ) == 0 )
		{
			m_bFlags |= MTR_LOADING;
			if( !load() )
			{
				// On failure only LOADING is cleared and LOADED stays off, so the next call tries
				// to load again.
				m_bFlags &= ~MTR_LOADING;
				return false;
			}

			setLoaded();
			m_bFlags &= ~MTR_LOADING;
		}
		return true;
	}
}
