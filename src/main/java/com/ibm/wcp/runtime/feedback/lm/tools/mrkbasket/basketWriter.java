package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

/**
 * The basketWriter class is a runnable thread that writes out the requested ITEM_AFFINITY 
 * mental of a specified item id.  
 */
public class basketWriter implements Runnable {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";

	/**
	* stores the reference to the MarketBasket engine used to manager shared objects.
	*/
	private MarketBasket 			m_pMB;
	
   /**
	* the item id that is to have it mentals written to the repository
	*/	
	private int 						m_iItemID;
		
	/**
	* Creates the basketWriter object with specified MarketBasket instance and item id.
	* @param MB MarketBasket engine instance
	* @param itemID The item id for this object
	*/	
	public basketWriter(MarketBasket MB, int itemID) {
		m_pMB = MB;
		m_iItemID = itemID;
	}

   /**
	* Main routine to the basketWriter instance that calls the MarketBasket.updateDB()routine for the item id that the 
	* object is tasked with persisting to the repository.
	*/	
	public void run(){
		// Each writer persists exactly one item id, so one writer is made per item that is to be
		// written.
		m_pMB.updateDB(m_iItemID);
	}

}
