/*
 * Orders PrefRow objects by the field in one fixed column, returning true only when the first
 * row's field is strictly less than the second's.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.util.Comparator;

public class CompareRow implements Comparator 
{
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + 
  "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " + 
  "US Government Users Restricted Rights - Use, duplication or disclosure " + 
  "restricted by GSA ADP Schedule Contract with Example Corp.";
  
		int column;

		public CompareRow(int column) {
			this.column = column;
		}

		public boolean compare(Object o1, Object o2) {
			return ((PrefRow)o1).getField(column).lessThan(((PrefRow)o2).getField(column));
		}
}
