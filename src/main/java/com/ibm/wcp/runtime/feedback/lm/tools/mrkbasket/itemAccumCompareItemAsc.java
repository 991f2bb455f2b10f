package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.Comparator;

/**
 * The itemAccumCompareItemAsc class provides a comparison class for comparing elements of the class ItemAccum based on their
 * item id values in ascending order.
 */
public class itemAccumCompareItemAsc implements Comparator {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";
	/**
	* Creates the itemAccumCompareItemAsc object 
	*/	
	public itemAccumCompareItemAsc() {
	}

	/**
	* Method compare() that returns true if the item id of obj1 > obj2
	* @param obj1 The object to be used for comparison
	* @param obj2 the object to be used for comparison 
	*/
	public boolean compare(Object obj1, Object obj2) {

		// Returns true only when obj1's item id is strictly greater than obj2's.
		if(obj1 instanceof ItemAccum && obj2 instanceof ItemAccum)	
			if(((ItemAccum)obj1).getItemID() > ((ItemAccum)obj2).getItemID())
				return true;

			// This return belongs to neither if; it covers mixed types and ids that are equal or
			// smaller.
			return false;
	}

}
