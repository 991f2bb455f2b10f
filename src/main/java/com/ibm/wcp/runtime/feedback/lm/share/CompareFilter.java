/*
 * Filters items by comparing two value references evaluated for the same item ID, using an
 * operator chosen from its textual symbol. Predictions, transactions and ratings are all reduced
 * to their item ID and checked by acceptItem, whose result the NOT flag inverts.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class CompareFilter extends ParseFilterNode 
{
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + 
  "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " + 
  "US Government Users Restricted Rights - Use, duplication or disclosure " + 
  "restricted by GSA ADP Schedule Contract with Example Corp.";
  
    public static final int compareEqual = 0;
    public static final int compareNotEqual = 1;
    public static final int compareLessThan = 2;	// implemented as arg1 < arg2
    public static final int compareGreaterThan = 3;	// implemented as arg2 < arg1
    public static final int compareLessThanOrEqual = 4;
    public static final int compareGreaterThanOrEqual = 5;
    public static final int compareSetContainment = 6;

	/**
	 * An unknown symbol yields -1, which matches no case in acceptItem, so such a filter accepts
	 * nothing, or everything under NOT.
	 */
	public static int getCompareOperator(String stringType)
	{
		if (stringType.equals("=="))
			return compareEqual;

		else if (stringType.equals("!=") )
			return compareNotEqual;

		else if (stringType.equals("<"))
			return CompareFilter.compareLessThan;

		else if (stringType.equals(">"))
			return CompareFilter.compareGreaterThan;

		else if (stringType.equals("<="))
			return CompareFilter.compareLessThanOrEqual;

		else if (stringType.equals(">="))
			return CompareFilter.compareGreaterThanOrEqual;

		else if (stringType.equalsIgnoreCase("in"))
			return CompareFilter.compareSetContainment;

		// return a default that makes no sense
		return -1;		
	}


	int m_iCompareType;
	ValueRef m_arg1;
	ValueRef m_arg2;

	CompareFilter(int iCompareType, ValueRef arg1, ValueRef arg2, boolean boolNOT)
	{
		super(25, boolNOT);
		m_iCompareType = iCompareType;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}
	
	CompareFilter(int iCompareType, ValueRef arg1, ValueRef arg2)
	{
		this (iCompareType, arg1, arg2, false);
	}	

	public boolean acceptIPrediction(PrefIPrediction xact) {
		return acceptItem(xact.getItemID());
	}

	public boolean acceptTransaction(PrefTransaction xact) {
		return acceptItem(xact.getItemID());
	}
	
	public boolean acceptRating(PrefRating rating) {
		return acceptItem(rating.getItemID());
	}


	public boolean acceptItem(int iResultRow) {
		boolean boolAccept = false;
		PrefField fieldArg1 = new PrefField();
		PrefField fieldArg2 = new PrefField();

		// Each reference writes its value for this row into a fresh PrefField, and the comparisons
		// below are built only from PrefField.lessThan and equals.
		m_arg1.getScalarValue(iResultRow, fieldArg1); 
		m_arg2.getScalarValue(iResultRow, fieldArg2);


		switch (m_iCompareType) {
			case compareEqual :
				boolAccept = fieldArg1.equals(fieldArg2);
				break;
			case compareNotEqual:
				boolAccept = !fieldArg1.equals(fieldArg2);
				break;
			case compareLessThan:
				boolAccept = fieldArg1.lessThan(fieldArg2);
				break;
			// Greater-than is computed by swapping the arguments of lessThan; for example, with
			// arg1 7 and arg2 3 it checks 3 < 7, which is true.
			case compareGreaterThan:
				boolAccept = fieldArg2.lessThan(fieldArg1);
				break;
			case compareLessThanOrEqual:
				boolAccept = fieldArg1.lessThan(fieldArg2) || fieldArg1.equals(fieldArg2);
				break;
			case compareGreaterThanOrEqual:
				//defn is to *not* be less than, so equality duplicates greaterThan side.
				boolAccept = fieldArg2.lessThan(fieldArg1) || fieldArg2.equals(fieldArg1);								
				break;
			// Set containment asks the second reference whether its values for this row include
			// the first argument's value.
			case compareSetContainment:
				boolAccept = m_arg2.contains(iResultRow, fieldArg1);								
				break;
		}
		
		if (m_boolNOT) { return !boolAccept; }
		return boolAccept;
	
	}

}
