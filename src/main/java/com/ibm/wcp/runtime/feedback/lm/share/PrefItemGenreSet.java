package com.ibm.wcp.runtime.feedback.lm.share;

/**
* PrefItemGenreSet class stores the set of genres of an item.
*/
public class PrefItemGenreSet extends PrefGenreSet
{
	private final static String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Acme Corp. 2001, 2004 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with Acme Corp.";

	PrefItem m_rItem;

	/**
	 * The item must already be bound to a database, because the base set takes its database from
	 * the item.
	 */
	public PrefItemGenreSet( PrefItem rItem )
	{
		super( rItem.getDB() );
		m_rItem = rItem;
	}

	/** 
	 @see com.ibm.wcp.runtime.feedback.lm.share.PrefGenreSet#commit
	 */
	public boolean commit()
	{
		boolean bSuccess = true;
		// A clean set writes nothing and reports success.
		if( isDirty() )
		{
			for( PrefGenreSetIterator pGenres = getGenres(); pGenres
					.hasMoreElements(); )
			{
				// Each genre's row is removed before it is added, so an existing row is replaced
				// rather than duplicated. Any failed add makes bSuccess false.
				PrefGenre pGenre = pGenres.nextElement();
				m_db.removeItemGenre( m_rItem.getID(), pGenre );
				bSuccess = m_db.addItemGenre( m_rItem.getID(), pGenre ) && bSuccess;
			}
			if( bSuccess )
				setClean();
		}
		return ( bSuccess );
	}

	/** 
	 @see com.ibm.wcp.runtime.feedback.lm.share.PrefGenreSet#load
	 */
	public boolean load()
	{
		// Whatever the load result, the set is marked clean afterwards.
		boolean bSuccess = false;
		bSuccess = m_rItem.getDB().loadGenresForItem( m_rItem );
		setClean();
		return ( bSuccess );
	}
}
