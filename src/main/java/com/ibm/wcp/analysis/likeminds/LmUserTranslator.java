package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;

/**
 * This is a utility class that provides the mechanism to associate a user id being used by a sites portal
 * server to an internal Likeminds specific user id in which "learning" or "analytics" calculations will be
 * based on. An example of this would be to associate a PZN Resource Id to a Likeminds user Id.
 */
public class LmUserTranslator 
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Company, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Company 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, " +
		"duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Company.";

	PrefDB m_pDB;
	PrefField field = new PrefField();

public LmUserTranslator() 
{
	super();
	
	//intialize the DB
	this.m_pDB = PrefDB.getDB();
	
}
/**
 * This method looks up a specific PZN user id to a corresponding Likeminds user id from the
 * Likeminds user data table. This method is setup to look up the user id from a PZN table, you will
 * need to change the code if you want to associate the user id from a different field. 
 * @return int: Likeminds user id
 * @param resourceId java.lang.String PZN user id
 * 
 */
public int mapPZNToLMUser(String resourceId) 
{
	int rc = 0;  //unused default user id
	
	// escape single quotes so the id cannot break out of the SQL literal
	String escapedId = (resourceId == null) ? null : resourceId.replace("'", "''");
	
	if (m_pDB.getField(m_pDB.getDBTableName("user_data"), m_pDB.getDBFieldName("user_id"), m_pDB.getDBFieldName("resource_id") + " = '" + escapedId +"'", field))
	{
		rc = field.getIntValue();
	}

	return rc;
	
}
}
