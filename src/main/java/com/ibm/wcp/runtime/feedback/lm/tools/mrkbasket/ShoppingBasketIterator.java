/*
 * Loads one shopper's purchase rows and hands them out as a single basket of integer item ids. The
 * constructor runs MarketBasket.getBasketSQL for the shopper, fetches every row at once, and reads
 * an optional delimiter for composite item keys; nextElement converts each row with getItemID.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

public class ShoppingBasketIterator extends IntList 
{
    private static final String COPYRIGHT = 
      "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
      "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
      "by GSA ADP Schedule Contract with Example Corp.";
 
	private MarketBasket m_pMB;	
	/**
	 * Baskets left to hand out: 1 when the shopper has any rows, else 0, so all of a shopper's
	 * rows form one basket.
	 */
	private int m_lBaskets;
	private PrefRowSet m_data = new PrefRowSet();
   /**
    * Joins the parts of a composite item key; defaults to - unless the custom item map delimiter
    * is set to a non-empty value.
    */
   private String m_strDelimiter;	
   	
	ShoppingBasketIterator( MarketBasket market, PrefField shopper ) {
		m_pMB = market;
		m_lBaskets = 0;
		m_strDelimiter = "-";
		
		// -100: fetch all rows into m_data
		m_pMB.getDB().getFields( market.getBasketSQL( shopper ), m_data, -100 );
		m_lBaskets = m_data.getSize() != 0 ? 1 : 0;
		String strDelimiter = m_pMB.getDB().getStringConfigValue( "db.applic.custom.item.map.Delimiter" );
		if ( strDelimiter != null && strDelimiter.length() > 0 ) {
			m_strDelimiter = strDelimiter;
		}
	}
	
	public boolean hasMoreElements() {
		return m_lBaskets > 0;
	}
	
	/**
	 * Uses up the one basket and returns an id for every fetched row in query order, duplicates
	 * included.
	 */
	public IntList nextElement() {		

		m_lBaskets--;

		IntList currentBasket = new IntList();
		currentBasket.ensureCapacity( m_data.getSize() );

		for ( int i = 0; i < m_data.getSize(); i++ ) {
			currentBasket.add( getItemID( m_data.getRow( i ) ) );
        }
 	    return currentBasket;
	}

	/**
	 * For custom product ids, joins the row's column values with the delimiter, so A12 and red
	 * give A12-red, and maps that key to an item id, passing only the delimiter's first character.
	 * Otherwise it reads the first column as an int.
	 */
	public int getItemID( PrefRow row ) 
	{
		if ( m_pMB.isCustomProductID() ) 
		{
			String primaryKey = "";
		
			for ( int i = 0; i < row.getSize(); i++ ) 
			{
				PrefField field = row.getField(i);

				if ( i != 0 ) 
				{
					primaryKey += m_strDelimiter;
				}

				primaryKey += field;
			}
			return (m_pMB.getDB().getLPSItemID( primaryKey, m_strDelimiter.charAt(0), false ) ); 
		}
		else 
		{
			return row.getField(0).getIntValue();
		}
	}
}
