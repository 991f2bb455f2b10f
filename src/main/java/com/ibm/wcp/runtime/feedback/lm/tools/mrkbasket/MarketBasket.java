/*
 * Computes item-pair affinity from purchase rows and writes the strongest partners of each item to
 * an output table. init must succeed first, because doInit resolves the shopper and product
 * columns, the insert statement and the tuning settings from configuration. run then calls
 * runAccumulator. It streams distinct shoppers through ShopperIterator, builds one
 * ShoppingBasketIterator per shopper and queues a basketAccumulator job for each on a thread pool.
 * accum, incrementBasket and accumTotalPurchase update m_itemBasket and the totals under one lock,
 * so concurrent jobs can call them. After the tally sets support and confidence on each pair,
 * dumpToDB writes per-item results and printStats logs them.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefFieldDescriptor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.AsyncThreadPool;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class MarketBasket {

  private static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Corp.";
    
	/**
	 * Grouping codes returned by getBasketGroupingType, chosen from the basket_id.group_by
	 * setting.
	 */
	public final int TIME = 0;
	public final int DBID = 1;
	public final int NO_GROUPING = 2;
	public final int MAX_MUTEX = 10;
	private PrefDB m_pDB;
	private Properties m_prop;
	private ArrayList m_shopperIDDesc = new ArrayList();
	private ArrayList m_productIDDesc = new ArrayList();
	/**
	 * Maps a first item id to the ItemBasket holding counts of the items seen with it; accum and
	 * incrementBasket change it under m_mutex, while the tally and the write read it without
	 * locking.
	 */
	IntObjectTable m_itemBasket = new IntObjectTable();
	/**
	 * Partner cap per item, bounding both the rows updateDB writes and the partners printStats
	 * logs; default 10, overridable by store.topn.
	 */
	private int m_lTopN;
	private int m_lNumAccumThreads;
	private int m_lBaskets;
	private int m_lTotalPurchase;
	/**
	 * Bounds on pair support, the share of all baskets holding both items; a negative maximum
	 * turns off the upper bound.
	 */
	private double m_dMinSupport;
	private double m_dMaxSupport;
	private Object m_aMutex = new Object();
	/**
	 * Guards the purchase and basket totals and every change to m_itemBasket.
	 */
	private Object m_mutex = new Object();
	/**
	 * Parameterized insert built by doInit, with six placeholders in the same column order that
	 * updateDB fills each row.
	 */
	private String m_strMBAInsert;
	private String m_strMBATable;
	private String m_strMBAID;
	
	public MarketBasket( String strDBLink, PrefDB pDB, Properties prop ) {
		m_strMBAID = new String( strDBLink );
		m_prop = prop;
		m_pDB = pDB;
		m_lNumAccumThreads = 0;
		m_lTopN = 10;
		m_lTotalPurchase = 0;
		m_dMinSupport = 0.02;
		m_dMaxSupport = -1.0;
		m_lBaskets = 0;
	}

	public String getInstanceID() {
		return m_strMBAID;
	}

	// a single lock is shared by all items
	private Object getMutex( int itemID ) {
		return m_aMutex;
	}

	/**
	 * Returns false only when there is exactly one product column and its name matches the
	 * database name of item_id, ignoring case. Any other layout, including several columns, counts
	 * as custom, so item ids are looked up through the delimited key mapping.
	 */
	public boolean isCustomProductID() {
		if ( m_productIDDesc.size() == 1 && 	
			 (( PrefFieldDescriptor )m_productIDDesc.get(0)).getName().equalsIgnoreCase( m_pDB.getDBFieldName("item_id") ) ) {
			return false;
		}
		else {
			return true;
		}
	}

	public int getBasketGroupingType() {
		// An unset group_by value is null, which equalsIgnoreCase rejects, so it yields
		// NO_GROUPING.
		String strBasketByWhat = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.basket_id.group_by" );						

		if ( "time".equalsIgnoreCase( strBasketByWhat ) ) {
			return TIME; 
		}			
		else if ( "dbid".equalsIgnoreCase( strBasketByWhat ) ) {
			return DBID;	
		}								
		else {
			return NO_GROUPING;
		}
	}
	
	public int getMaxItemRelationShips() {
		return m_lTopN;
	}
	
	public ShopperIterator getShoppers() {
		return new ShopperIterator( this );
	}
	
	public ShoppingBasketIterator getBaskets( PrefField shopper ) {
		return new ShoppingBasketIterator( this, shopper );
	}
	
	public boolean isShopperExcluded( PrefField field ) {
		return false;
	}
	
	public boolean isProductExcluded( int itemID ) {
		return false;
	}
	
	/**
	 * Builds a query selecting every product column from the input table for one shopper, with one
	 * equality per shopper column joined by and; for example select item_id from T where
	 * user_id='u1' and <constraint>.
	 */
	public String getBasketSQL( PrefField shopper ) {
		String q = "select ";
		String table = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.input.table" );						
		PrefField tfield;
		
		for( int i = 0; i < m_productIDDesc.size(); i++ ) {
			if ( i != 0 ) {
				q += ", ";
			}
			q += (( PrefFieldDescriptor )m_productIDDesc.get(i)).getName();
		}

		q += " from " + getDB().getDBTableName( table ) + " where ";				

		ArrayList sArray = new ArrayList();		

		for( int i = 0; i < m_shopperIDDesc.size(); i++ ) {
			// 2003: list-typed shopper field
			if (shopper.getType()==java.sql.Types.ARRAY) {
				    sArray.add(shopper);
					tfield = (PrefField)sArray.get(i);
				}
				else {
					tfield = shopper;
				}
												
			if ( i != 0 ) {
				q += " and ";
			}
			q += (( PrefFieldDescriptor )m_shopperIDDesc.get(i)).getName() + "=";
			// 1: string column, value is quoted
			if ((( PrefFieldDescriptor )m_shopperIDDesc.get(i)).getType() == 1) {
				q += quoteSQLString( String.valueOf( tfield ) );
			}
			else {
				q += tfield.toString();
			}
		}

		// The optional product constraint is appended verbatim after the shopper conditions.
		String strProductConstraint = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.product_id.constraint" );	
				
		if ( strProductConstraint != null  ) {
			q += " and " + strProductConstraint;
		}

		return q;
	}
		
	/**
	 * Wraps a value in single quotes and doubles each embedded quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String quoteSQLString( String value ) {
		StringBuffer buf = new StringBuffer( value.length() + 2 );
		buf.append( '\'' );
		for ( int i = 0; i < value.length(); i++ ) {
			char c = value.charAt( i );
			if ( c == '\'' ) {
				buf.append( '\'' );
			}
			buf.append( c );
		}
		buf.append( '\'' );
		return buf.toString();
	}

	public ArrayList getShopperIDDesc() {
		return m_shopperIDDesc;
	}

	/**
	 * Reports the shared shutdown flag; the accumulate, write and stats loops all check it so they
	 * can stop early.
	 */
	public boolean isStopped() {
		return lpsIAA.shuttingdown;
	}
	
    /**
     * Any non-empty verbose property turns logging on, so even the value false enables it.
     */
    public boolean isVerbose() {
    	boolean value = true;
    	String str = m_prop.getProperty( "verbose" );
    	
    	if ( str == null || str.equals( "" ) ) {
    		value = false;
    	}
    	return value;
    }
    
	public int getTotalBaskets() {
		return m_lBaskets;
	}

	public int getTotalPurchase() {
		return m_lTotalPurchase;
	}

	/**
	 * Only a nonzero value counts as one more basket, so baskets that contribute nothing leave the
	 * basket total unchanged. With verbose on, progress is logged at every 50th basket: 50, 100
	 * and so on.
	 */
	public void accumTotalPurchase( int value ) {
		synchronized( m_mutex ) {
			m_lTotalPurchase += value;
			if ( value != 0 ) {
				m_lBaskets++;
				int r = m_lBaskets % 50; 
				if ( isVerbose() && r == 0 ) {
					Logger.getLogger( "MarketBasket" ).debug( ". " + m_lBaskets + "\n" );
				}
 			}
		}
	}
	
	public void runAccumulator() {
		ShopperIterator shopperIter;
		ShoppingBasketIterator basketIter;
		basketAccumulator basketAccum;
		AsyncThreadPool threadPool = new AsyncThreadPool();
	
		shopperIter = getShoppers();	
		// Stops queueing work once the shutdown flag is set; each shopper's basket iterator
		// becomes one basketAccumulator job.
		while ( shopperIter != null && shopperIter.hasMoreElements() && !isStopped() ) {
			PrefField bID = shopperIter.nextElement();
			basketIter = getBaskets( bID );
			if ( basketIter != null ) {
				basketAccum = new basketAccumulator( this, basketIter );	
				threadPool.addWork( basketAccum );
			}
		}
		
		threadPool.destroy();

		// The tally starts only after the pool is destroyed; a shutdown request skips it entirely
		// and leaves every pair's support and confidence unset.
		if ( isStopped() ) {
			return;
		}

		if ( isVerbose() ) {
			Logger.getLogger( "MarketBasket" ).debug( "\nTallying baskets ...." );
		}
		
		int tc = 0, tc1 = 0, count = 0;
		IntIterator itemKeys = m_itemBasket.keys();
		int size;
		int item_id;
		double support, psupport, totalB;
				
		tc = 0;
		while ( itemKeys.hasNext() ) {
			item_id = itemKeys.next();
			ItemBasket basket = ( ItemBasket )m_itemBasket.get( item_id );
			size = basket.getSize();
			// support is the share of all baskets holding this item; psupport below is the share
			// holding both this item and the partner.
			support = ( ( double )basket.getTotalBaskets() ) / getTotalBaskets();
			for ( int i = 0; i < size; i++ ) {
				ItemAccum accum = basket.getAccum( i );
				psupport = ( ( double ) accum.getCount() ) / getTotalBaskets();
				ItemBasket bTemp = ( ItemBasket )m_itemBasket.get( accum.getItemID() );
				// If the partner has no basket entry of its own, its basket count falls back to 1.
				totalB = 1.0;
				if ( bTemp != null ) {
					totalB = bTemp.getTotalBaskets();
				}
				// Only pairs inside the support range get a confidence and a support. Confidence
				// divides pair support by the product of both items' supports. With 100 baskets,
				// 20 for the item, 10 for the partner and 5 for the pair, support is 0.2, psupport
				// is 0.05, and confidence is 0.05 / (0.2 * 0.1) = 2.5.
				if ( psupport >= m_dMinSupport && ( m_dMaxSupport < 0.0  ||  psupport <= m_dMaxSupport ) ) {
					accum.setConfidence( ( float )( psupport / ( support * ( totalB / getTotalBaskets()) ) ) );
					accum.setSupport( ( float )psupport );
				}
			}
		}
		if ( isVerbose() ) {
			Logger.getLogger( "MarketBasket" ).debug( "done.\n" );
		}						
	}

	/**
	 * Runs one basketWriter per item on the calling thread, one item at a time, and sums each
	 * item's total purchases for the closing log line; a shutdown stops before the next item.
	 */
	public void dumpToDB() {
		IntIterator itemKeys = m_itemBasket.keys();
		int item_id;
		int tot_basket = 0;
		int tc = 0;

		tc = 0;
		while ( itemKeys.hasNext() && !isStopped() ) {
			item_id = itemKeys.next();
			ItemBasket currentIB = ( ItemBasket ) m_itemBasket.get( item_id );
			tot_basket += currentIB.getTotalPurchase();
			basketWriter writer = new basketWriter( this, item_id );
			writer.run();
		}
		if ( isVerbose() ) 
		{
			Logger.getLogger( "MarketBasket" ).debug( "NumItems : " + m_itemBasket.size() + " , Total observed " + tot_basket );
		}
	}

	/**
	 * Records that item_id2 was seen with item_id1, creating item_id1's ItemBasket on first sight.
	 * The single lock makes the check and the put atomic across accumulator threads. Returns true
	 * in every case.
	 */
	public boolean accum( int item_id1, int item_id2 ) {
		synchronized( m_mutex ) {
			if ( !m_itemBasket.containsKey( item_id1 ) ) {
				ItemBasket currentIB = new ItemBasket( item_id1 );
				currentIB.accum( item_id2 );
				m_itemBasket.put( item_id1, currentIB );
			}
			else {
				ItemBasket currentIB = ( ItemBasket )m_itemBasket.get( item_id1 );
				currentIB.accum( item_id2 );
			}
		}
		return true;
	}

	/**
	 * Bumps the basket count only for items already in the table; unknown ids are ignored. Returns
	 * true in every case.
	 */
	public boolean incrementBasket( int item_id1 ) {
		synchronized( m_mutex ) {
			if ( m_itemBasket.containsKey( item_id1 ) ) {
				ItemBasket currentIB = ( ItemBasket )m_itemBasket.get( item_id1 );
				currentIB.incrementBasket();
			}
		}
		return true;
	}
	

	/**
	 * On failure it logs the finish time and returns false, so the caller should not go on to run.
	 */
	public boolean init() {
		boolean ret = doInit();
		if ( ret ) {
			return true;
		}
		else {
			Logger.getLogger( "MarketBasket" ).debug( "Accumulator finished at " + new Date() );
			return false;
		}
	}
	
	/**
	 * Resolves configuration in a fixed order and returns false at the first missing setting or
	 * unknown column, logging which one. getBasketSQL, ShopperIterator and isCustomProductID read
	 * the column lists filled here, so this must run before them.
	 */
	private boolean doInit() {
		if ( isVerbose() ) {
			Logger.getLogger( "MarketBasket" ).debug( "Processing affinity set  : " + m_strMBAID + "\n" );
		}

		String strInputTable = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.input.table" );						
		String strShopper = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.basket_id.type" );	

		if ( strInputTable == null ) {
			Logger.getLogger( "MarketBasket" ).error( getInstanceID() + ".item_affinity.input.table not specified " );
			return false;
		}
		
		if ( strShopper == null ) {
			Logger.getLogger( "MarketBasket" ).error( getInstanceID() + ".item_affinity.basket_id not specified " );
			return false;
		}
		
		// A basket_id.type of lps uses the user_id column, custom uses the application's custom
		// user map field, and any other value takes its columns from basket_id.field.
		String strValue;
		if (strShopper.equalsIgnoreCase( "lps" )) {
			strValue = "user_id";
		}
		else if (strShopper.equalsIgnoreCase( "custom" )) {
			strValue = m_pDB.getStringConfigValue( "db.applic.custom.user.map.field" );
			if ( strValue == null ) {
				Logger.getLogger( "MarketBasket" ).error( "db.applic.custom.user.map.field not specified " );
				return false;
			}
		}
		else {
			strValue = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.basket_id.field" );	
			if ( strValue == null ) {
				Logger.getLogger( "MarketBasket" ).error( "item_affinity.basket_id.field not specified " );
				return false;
			}
		}
								
		// The column setting may list several comma-separated names. Each name is trimmed and
		// checked against the input table, and its descriptor is appended in the listed order.
		StringTokenizer st = new StringTokenizer( strValue, "," );

		while ( st.hasMoreTokens() ) {
			String value = st.nextToken().trim();
			PrefFieldDescriptor desc = new PrefFieldDescriptor();					
			if ( !m_pDB.getFieldDescriptor( strInputTable, value, desc ) ) {
				Logger.getLogger( "MarketBasket" ).error( "Invalid column " + value + " in table " + getDB().getDBTableName( strInputTable ) );
				return false;
			}
			m_shopperIDDesc.add( desc );
		}
		
		strShopper = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.product_id.type" );	

		if ( strShopper == null ) {
			Logger.getLogger( "MarketBasket" ).error( "item_affinity.product_id.type not specified " );
			return false;
		}

		if ( strShopper.equalsIgnoreCase( "lps" ) ) {
			strValue = "item_id";
		}
		else if ( strShopper.equalsIgnoreCase( "custom" ) ) {
			strValue = m_pDB.getStringConfigValue( "db.applic.custom.item.map.field" );		
			// If the custom item map field is unset, the type value itself becomes the column name
			// instead of the call failing.
			if ( strValue == null ) {
				strValue = strShopper;
			}
		}
		else {
			strValue = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.product_id.field" );	
			if ( strValue == null ) {
				Logger.getLogger( "MarketBasket" ).error( "item_affinity.product_id.field not specified " );
				return false;
			}
		}
								
		st = new StringTokenizer( strValue, "," );

		while ( st.hasMoreTokens() ) {
			String value = st.nextToken().trim();
			PrefFieldDescriptor desc = new PrefFieldDescriptor();					
			if ( !m_pDB.getFieldDescriptor( strInputTable, value, desc ) ) {
				Logger.getLogger( "MarketBasket" ).error( "Invalid column " + value + " in table " + getDB().getDBTableName( strInputTable ) );
				return false;
			}
			m_productIDDesc.add( desc );
		}

		m_strMBATable = m_pDB.getStringConfigValue( getInstanceID() + ".item_affinity.output.table" );	
						
		if ( m_strMBATable == null ) {
			Logger.getLogger( "MarketBasket" ).error( getInstanceID() + ".item_affinity.output.table not specified " );
			return false;
		}
		
		// Template whose $insert, $fields and $values markers are replaced below; the field names
		// and placeholders must stay in the same six-column order.
		String insert = " insert into $insert ( $fields ) values ( $values ) ";
		String fields = "";
		String values = "";

		fields = PrefUtil.str_comma_cat( 
			getDB().getDBFieldName( "item_id_1" ), getDB().getDBFieldName( "item_id_2" ) );
		fields = PrefUtil.str_comma_cat( 
			fields, getDB().getDBFieldName( "shared_count" ) );
		fields = PrefUtil.str_comma_cat( 
			fields, getDB().getDBFieldName( "prediction" ) );
		fields = PrefUtil.str_comma_cat( 
			fields, getDB().getDBFieldName( "confidence" ) );
		fields = PrefUtil.str_comma_cat( 
			fields, getDB().getDBFieldName( "time_stamp" ) );
			
		values = getDB().getDataSource().getPlaceHolder( 1, "item_id_1" );					
		values += " ," + getDB().getDataSource().getPlaceHolder( 2, "item_id_2" );	
		values += " ," + getDB().getDataSource().getPlaceHolder( 3, "shared_count" );	
		values += " ," + getDB().getDataSource().getPlaceHolder( 4, "prediction" );	
		values += " ," + getDB().getDataSource().getPlaceHolder( 5, "confidence" );	
		values += " ," + getDB().getDataSource().getPlaceHolder( 6, "time_stamp" );	

		insert = PrefUtil.str_subst( insert, "$insert", getDB().getDBTableName( m_strMBATable ) );
		insert = PrefUtil.str_subst( insert, "$fields", fields );
		insert = PrefUtil.str_subst( insert, "$values", values );
		
		m_strMBAInsert = insert;	

		Integer    intValue = new Integer( 0 );			
		Double     dValue = new Double( 0.0 );

		// Optional tuning settings; each one left unset keeps the constructor default.
		intValue = m_pDB.getIntConfigValue( getInstanceID() + ".item_affinity.store.topn" );
		if ( intValue != null  ) {
			m_lTopN = intValue.intValue();
		}
		
		intValue = m_pDB.getIntConfigValue( getInstanceID() + ".item_affinity.num_threads" );	
		if ( intValue != null  ) {
			m_lNumAccumThreads = intValue.intValue();
		}

		dValue = m_pDB.getDoubleConfigValue( getInstanceID() + ".item_affinity.min_support" );	
		if ( dValue != null  ) {
			m_dMinSupport = dValue.doubleValue();
		}

		dValue = m_pDB.getDoubleConfigValue( getInstanceID() + ".item_affinity.max_support" );	
		if ( dValue != null  ) {
			m_dMaxSupport = dValue.doubleValue();
		}
		
		return true;
	}
		
	/**
	 * Accumulates, then writes, then prints, logging each phase's elapsed milliseconds divided by
	 * 1000 as seconds.
	 */
	public void run() {
		long lStart, lEnd;
		
		if ( isVerbose() ) {				
			Logger.getLogger( "MarketBasket" ).debug( "Start accumulator for " + m_strMBAID + ".\n" );
		}
 
		lStart = System.currentTimeMillis();
		runAccumulator();
		lEnd = System.currentTimeMillis();

		if ( isVerbose() ) {			
			Logger.getLogger( "MarketBasket" ).debug( "Total time to accumulate(" + m_strMBAID + ") : " + ( float )( lEnd - lStart ) / 1000 + " seconds.\n" );
			Logger.getLogger( "MarketBasket" ).debug( "Start DB write for " + m_strMBAID + ".\n" );
		}
		
		lStart = System.currentTimeMillis();
		dumpToDB();
		lEnd = System.currentTimeMillis();
		if ( isVerbose() ) {
			Logger.getLogger( "MarketBasket" ).debug( "Total DB write time(" + m_strMBAID + ") : " + ( float )( lEnd - lStart ) / 1000 + " seconds.\n" );
		}

		printStats();

		Logger.getLogger( "MarketBasket" ).debug( "Accumulator finished at " + new Date() );
	}
	
	public PrefDB getDB() { return m_pDB; } 
	
	/**
	 * Logs each item's basket and purchase totals, then up to m_lTopN partners with their shared
	 * counts. Nothing is printed when the table holds exactly one item.
	 */
	public void printStats() {								
		if ( isVerbose() && !isStopped() ) {	
			Logger.getLogger( "MarketBasket" ).debug( "\nItemID(Total Baskets, Total Observed) --->ItemID(Shared Count),...\n" );
			int tc = 0, pp;
			IntIterator itemKeys = m_itemBasket.keys();
			int item_id;
			while ( itemKeys.hasNext() && m_itemBasket.size() != 1  && !isStopped() ) {
				item_id = itemKeys.next();
				ItemBasket basket = ( ItemBasket )m_itemBasket.get( item_id );
							
				Logger.getLogger( "MarketBasket" ).debug( basket.getItemID() + "(B=" + basket.getTotalBaskets() + ",T=" + basket.getTotalPurchase() + ") --->" );
  				pp = 0;
  				if (basket.getSize()>m_lTopN)     
  					pp = m_lTopN;
  				else
  					pp = basket.getSize();	
				for ( int i = 0; i < pp; i++ ) {
  				Logger.getLogger( "MarketBasket" ).debug( basket.getAccum( i ).getItemID() + "(" + basket.getAccum( i ).getCount() + ")" );
				}
				Logger.getLogger( "MarketBasket" ).debug( "" );
			}
		}
	}
	
	/**
	 * Replaces the output rows for one item. Its existing rows are deleted first, even when the
	 * item has no basket, and new rows go in through the prepared insert.
	 */
	public void updateDB( int item_id ) {
		String query = getDB().getDBFieldName( "item_id_1" )  + "=" + item_id;
		
		getDB().deleteRow( query , m_strMBATable );
			
		ItemBasket basket = ( ItemBasket )m_itemBasket.get( item_id );			
		if ( basket  == null ) {
			return;
		}
		
		// Sorting by confidence before trimming keeps the m_lTopN highest-confidence partners.
		basket.sortByConfidence();

		if ( basket.getSize() > m_lTopN ) {
			basket.resize( m_lTopN );
		}
		
		PrefRowSet data = new PrefRowSet();
		data.reserve( basket.getSize() );
		int tc = 0;
		
		for ( int i = 0; i < basket.getSize(); i++ ) {
			ItemAccum accum = basket.getAccum( i );
				
			// Only pairs with positive support are written; tc counts them and is the index of the
			// next row.
			if ( accum.getSupport() > 0 )
			{
				PrefRow row = data.getRow( tc );
				row.add( new PrefField( item_id ) );
				row.add( new PrefField( accum.getItemID() ) );	
				row.add( new PrefField( accum.getCount() ) );
				double support = accum.getSupport();
				// The prediction is pair support divided by this item's support; with 100 baskets,
				// 20 holding the item and 5 holding the pair, it is 0.05 / 0.2 = 0.25.
				double totalB = ( ( double )basket.getTotalBaskets() ) / getTotalBaskets();
				row.add( new PrefField( ( float )( support / totalB ) ) );
				row.add( new PrefField( accum.getConfidence() ) );				
				// The timestamp is in seconds since the epoch.
				row.add( new PrefField( System.currentTimeMillis() / 1000 ) );
				tc++;
			}
		}

		// summary row pairing the item with itself, holding its basket count
		if ( tc != 0 )
		{
			// The summary row goes at index tc, right after the pair rows. Rows are written only
			// when at least one pair qualified; otherwise the item has no rows left after the
			// delete.
			PrefRow row = data.getRow( tc );	
			row.add( new PrefField( item_id ) ); // id1
			row.add( new PrefField( item_id ) ); // id2
			row.add( new PrefField( basket.getTotalBaskets() ) );
			row.add( new PrefField( 0.0f ) ); // prediction
			row.add( new PrefField( 1.0f ) ); // confidence
			row.add( new PrefField( System.currentTimeMillis() / 1000 ) );
					
			getDB().updateFields( m_strMBAInsert, data );
		}	
	}
}
