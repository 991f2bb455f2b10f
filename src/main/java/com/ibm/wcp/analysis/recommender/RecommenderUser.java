/*
 * Recommender maps each user by the string id this interface returns.
 */
package com.ibm.wcp.analysis.recommender;

public interface RecommenderUser
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";
	
	/**
	 * A user mapped to an id of 0 or below gets no transactions added.
	 */
	public String getUserId();
}
