package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.Comparator;

/**
 * The itemAccumCompareCountDesc class provides a comparison class for comparing elements of the class ItemAccum based on their
 * count values in descending order.
 */
public class itemAccumCompareCountDesc implements Comparator {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";
	/**
	* Creates the itemAccumCompareCountDesc object 
	*/		
	public itemAccumCompareCountDesc() {
	}

	/**
	* Creates the itemAccumCompareCountDesc object 
	* @param cmp another <code>itemAccumCompareCountDesc</code>
	*/	
	public itemAccumCompareCountDesc(itemAccumCompareCountDesc cmp) {
	}

	/**
	* Method compare() that returns true if the count of obj1 > obj2
	* @param obj1 The object to be used for comparison
	* @param obj2 the object to be used for comparison 
	*/
	public boolean compare(Object obj1, Object obj2) {

		// Pairs that are not both ItemAccum give false, so neither object ranks ahead of the
		// other.
		if(obj1 instanceof ItemAccum && obj2 instanceof ItemAccum)		
		{
			// The test is strictly greater, so equal counts give false and keep no preferred
			// order.
			if(((ItemAccum)obj1).getCount() > ((ItemAccum)obj2).getCount())
				return true;
		}
		return false;
	}

}
