package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.IntBoolTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

/**
 * The basketAccumulator class is a runnable class which implement the routine that generate item affinities 
 * from received ShoppingBaskets.  This accumulator will iterate through the shoppingBasket items setting up the 
 * accumulators for each item to its other purchased items.
 */

public class basketAccumulator implements Runnable {

	/**
	 * Each class carries this constant; nothing in these files reads it.
	 */
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";
		
	/**
	* stores the reference to the MarketBasket engine used to manager shared objects.
	*/
	private MarketBasket 			m_pMB;

    /**
	* The iterator used to extract shopping basket objects from the MarketBasket ShoppingBasket cache
	* for processing.
	*/	
	private ShoppingBasketIterator 	m_pBaskets;
		
	/**
	* numeric identifier for this accumulator object.
	*/	
	int 					id = 0;

	/**
	* static variable that counts the number of instances of this object have been created.
	* This value is also used as the ID value for the instances.
	*/	
	static int 						accumulatorCount = 0;
	
	/**
	* Creates a basketAccumulator object 
	* @param MB MarketBasket engine instance
	* @param baskets Basket iterator...
	*/		
	public basketAccumulator(MarketBasket MB, ShoppingBasketIterator baskets) {
		m_pMB = MB;
		m_pBaskets = baskets;
		// The id is the static count at construction, so instances are numbered 0, 1, 2 in
		// creation order.
		id = accumulatorCount++;
	}

   /**
	* Main accumulator routine that iterates through the received shopping baskets and updates
	* the internal item accumulator data sctructures.
	*/	

	public void run() {
		IntList pSB = null;

		while(m_pBaskets.hasMoreElements()) {
			// A fresh table per basket means an item listed twice in one basket still reaches
			// incrementBasket only once.
			IntBoolTable tbl = new IntBoolTable();
			pSB = m_pBaskets.nextElement();
			
			int size = pSB.size();
			// The purchase total adds the full basket size, so repeated items count every time
			// they appear.
			m_pMB.accumTotalPurchase(size);
			
			long timeEnd = 0;
			
			for(int cnt = 0; pSB != null && cnt < size; cnt++) {
				tbl.put(pSB.get(cnt), true);
				if(cnt % 500 == 0) {
					timeEnd = System.currentTimeMillis();
				}
				for(int i = 0; i < size; i++) {
					// Every item is paired with every item, itself included, so a 3-item basket
					// makes 9 accum calls.
					m_pMB.accum(pSB.get(cnt), pSB.get(i));	
				}
			}
			for (IntIterator it = tbl.keys(); it.hasNext(); ) {
				m_pMB.incrementBasket(it.next());

			}
		}
	}
}
