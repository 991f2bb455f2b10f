package com.ibm.wcp.analysis.recommender;

public class LmUser implements RecommenderUser
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Company, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Company 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, " +
		"duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	String _userId = "";

public LmUser(String userId) 
{
	super();
	_userId = userId;
}
/**
 * This method returns the id associated to this user.
 * @return java.lang.String
 */
public String getUserId() {
	return _userId;
}
/**
 * This method returns True or False if the passed object is the same
 * as itself. Typically this means this will contain the same userid that is passed in.
 * This method is used to insure that there are no duplicate entries in a vector.
 */
@Override
public boolean equals(Object usr) {

	if (usr instanceof RecommenderUser)
	{
		return (((RecommenderUser)usr).getUserId().equals(this.getUserId()));
	}
	else
	{
		return(false);
	}
	

}
}
