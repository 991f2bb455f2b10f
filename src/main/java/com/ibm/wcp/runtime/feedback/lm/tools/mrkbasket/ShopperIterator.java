/*
 * Streams the distinct shopper keys from the configured input table, one key per call, for
 * runAccumulator to turn into baskets. The constructor builds a select distinct over the shopper
 * columns resolved by doInit, adds the optional basket_id constraint as a where clause, and opens
 * a row iterator. nextElement reads rows under a lock and returns one field per shopper.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.db.LocalGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;

import java.util.ArrayList;

public class ShopperIterator {
    private static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Corp.";
 
	private MarketBasket m_pMB;
	private LocalGetFieldsIterator m_pIter;
	/**
	 * Serializes row reads from the database iterator.
	 */
	private Object m_mutex = new Object();
	
	ShopperIterator( MarketBasket market ) {
		m_pMB = market;
		PrefDB db = m_pMB.getDB();

		String strTable = db.getStringConfigValue( m_pMB.getInstanceID() + ".item_affinity.input.table" );						
		String query = "";	

		query = "select distinct ";
		ArrayList shopperIDDesc = m_pMB.getShopperIDDesc();
		for( int i = 0; i < shopperIDDesc.size(); i++ ) {
			if ( i != 0 ) {
				query += ", ";
			}				
			 String temp	= ( (PrefFieldDescriptor) shopperIDDesc.get( i ) ).getName();				
			 query += temp;
		}
		
		query += " from " + db.getDBTableName( strTable );
		
		strTable = db.getStringConfigValue( m_pMB.getInstanceID() + ".item_affinity.basket_id.constraint" );				
		
		// With a constraint the query reads, for example, select distinct user_id from T where
		// <constraint>.
		if ( strTable != null  ) {
			query += " where " + strTable;
		}

		// -2000: fetch rows through an iterator
		m_pIter = ( LocalGetFieldsIterator ) m_pMB.getDB().getFields( query, -2000 );
	}

	/**
	 * False when the query produced no iterator or when its rows are used up.
	 */
	public boolean hasMoreElements() {
		return m_pIter != null && m_pIter.hasMoreRows();
	}
													
	/**
	 * Returns an empty PrefField when no row is left. A single-column key comes back as that
	 * column's field, and a multi-column key as one field wrapping the list of column values.
	 */
	public PrefField nextElement() 
	{
		PrefRow row = new PrefRow();
		
		synchronized( m_mutex) 
		{	
			if ( m_pIter == null || !m_pIter.getRow( row ) ) 
				return new PrefField();
		}	
			
		if ( row.getSize() == 1 ) 
			return row.getField(0);
			
		ArrayList array = new ArrayList();
		for ( int i = 0; i < row.getSize(); i++ ) 
			array.add( row.getField( i ) );
		return new PrefField( array );
	}
}
