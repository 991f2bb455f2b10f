package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Parse tree node that marks a scope.
 */
public class ParseScopeNode extends ParseNode {

	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, "
			+ "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	/**
	 * Create a new scope node.
	 */
	public ParseScopeNode() {}

	/**
	 * Return the type of this ParseNode.  Will always
	 * be 0.
	 */
	public int getType() {
		// Fixed type code for scope nodes, distinct from the 1 returned by ParseOpNode.
		return 0;
	}

}
