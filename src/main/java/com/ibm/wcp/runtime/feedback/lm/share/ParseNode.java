package com.ibm.wcp.runtime.feedback.lm.share;

// Combination filter/operator parsetree node
public class ParseNode
{
	private final static String COPYRIGHT =
"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
"US Government Users Restricted Rights - Use, duplication or " +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	ParseNode m_pLeft;
	ParseNode m_pRight;

	// These are the three types of nodes
	public final static int typeScope     = 0;
	public final static int typeOper      = 1;
	public final static int typeFilter    = 2;

	/**
	 * The base node reports typeScope. ParseFilterNode overrides this to report typeFilter.
	 */
	public int getType()
	{
		return typeScope;
	}

	/**
	 * The overload is chosen by the argument's static type. Each one delegates to the protected
	 * check that subclasses override.
	 */
	public boolean accept(PrefIPrediction pPrediction)
	{
		return acceptIPrediction(pPrediction);
	}

	public boolean accept(PrefTransaction pTransaction)
	{
		return acceptTransaction(pTransaction);
	}

	public boolean accept(PrefRating pRating)
	{
		return acceptRating(pRating);
	}

	public ParseNode left()
	{
		return m_pLeft;
	}

	public ParseNode right()
	{
		return m_pRight;
	}

	/**
	 * Each child can be set only once. A second call returns false and keeps the first node. A
	 * null argument leaves the slot empty and still returns true.
	 */
	public boolean addLeft(ParseNode pLeft)
	{
		if (null == m_pLeft)
		{
			m_pLeft = pLeft;
			return true;
		}
		else
		{
			// a left node is already set
			return false;
		}
	}

	public boolean addRight(ParseNode pRight)
	{
		if (null == m_pRight)
		{
			m_pRight = pRight;
			return true;
		}
		else
		{
			// a right node is already set
			return false;
		}
	}

	/**
	 * The base node accepts everything, so a filter that overrides only some checks, such as
	 * ItemsRangeFilter, accepts whatever it does not override.
	 */
	protected boolean acceptIPrediction(PrefIPrediction pPrediction)
	{
		// This gets overridden by the various filter nodes
		return true;
	}

	protected boolean acceptTransaction(PrefTransaction pTransaction)
	{
		// This gets overridden by the various filter nodes
		return true;
	}

	protected boolean acceptRating(PrefRating pRating)
	{
		// This gets overridden by the various filter nodes
		return true;
	}
}
