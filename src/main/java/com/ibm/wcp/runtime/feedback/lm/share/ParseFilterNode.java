/*
 * Base class for the filter leaves of a query tree. It stores a filter code and the NOT flag that
 * subclasses use to invert their match, and reports itself as ParseNode.typeFilter so that tree
 * walkers can tell filters apart from scope and operator nodes.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

// A filter node in a query tree
public class ParseFilterNode extends ParseNode
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";	

	boolean m_boolNOT;
    /**
     * Each subclass sets this code through the constructor; nothing in this class reads it.
     */
    int     m_iFilter;

	public ParseFilterNode(int iFilter, boolean NOT)
	{
		m_iFilter = iFilter;
		m_boolNOT = NOT;
	}

	public int  getType()
	{
		return typeFilter;
	}

	// typeFilters are as follows
	public final static int typeRating      =  0;
	public final static int typePrediction  =  1;
	public final static int typeConfidence  =  2;
	public final static int typeGenre       =  3;
	public final static int typeItems       =  4;
	public final static int typeSQL         =  5;
}
