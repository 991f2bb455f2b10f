package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;

/**
 * Associates a resource id of the site with the item id kept in the item data table.
 */
public class LmItemTranslator 
{
	PrefDB m_pDB;
	PrefField field = new PrefField();

public LmItemTranslator() 
{
	super();
	
	//intialize the DB
	this.m_pDB = PrefDB.getDB();
	
}
/**
 * Looks up the item id of a resource id in the item data table.
 * @return int: item id, 0 when not found
 * @param resourceId java.lang.String resource id
 */
public int mapPZNToLMItem(String resourceId) 
{
	int rc = 0;  //unused default item id
	
	// escape single quotes so the id cannot break out of the SQL literal
	String escapedId = (resourceId == null) ? null : resourceId.replace("'", "''");
	
	if (m_pDB.getField(m_pDB.getDBTableName("item_data"), m_pDB.getDBFieldName("item_id"), m_pDB.getDBFieldName("resource_id") + " = '" + escapedId +"'", field))
	{
		rc = field.getIntValue();
	}

	return rc;
	
}
/**
 * Looks up the item id of a resource id within its resource collection.
 * @return int: item id, 0 when not found
 */
public int mapPZNToLMItem(String resourceId, String collectionName) 
{
	return m_pDB.mapPZNToLMItem(resourceId, collectionName);
}
}
