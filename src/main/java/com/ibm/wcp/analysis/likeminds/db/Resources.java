/*
 * A static initializer loads five resource bundles once: SQL, general, help, labels and hosts.
 * Four public getters look up keys through getString, which logs a missing key and returns null
 * instead of throwing. getHosts collects host entries from the hosts bundle and falls back to the
 * general bundle's Hostname and Portnumber.
 */
package com.ibm.wcp.analysis.likeminds.db;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This utility class retrieves resources used by the LikeMinds Administration Interface
 */
public class Resources 
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Company, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Company 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, " +
		"duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Company.";

		private static ResourceBundle m_SQLResources = null;
		private static ResourceBundle m_helpResources = null;
		private static ResourceBundle m_labelResources = null;
		private static ResourceBundle m_appResources = null;
		private static ResourceBundle m_hostResources = null;
	
		/**
		 * If any bundle is missing, getBundle throws at class load, the class fails to initialize,
		 * and every later use of Resources fails.
		 */
		static 
		{
			m_SQLResources = ResourceBundle.getBundle("LMAdminSQL");
			m_appResources = ResourceBundle.getBundle("LMAdminGeneral");
			m_helpResources = ResourceBundle.getBundle("LMAdminHelp");
			m_labelResources = ResourceBundle.getBundle("LMAdminLabels");
			m_hostResources = ResourceBundle.getBundle("lmhosts");
		}

/**
 * Get a string from ResourceBundle.
 * @param pBundle   The ResourceBundle instance
 * @param pKey      resource key
 */
private static String getString(ResourceBundle pBundle, String pKey) 
{
	String value = null;
	// A missing key yields null, so callers of the public getters must handle null.
	try {
		value = pBundle.getString(pKey);
	} catch (MissingResourceException e) {
		logError("Resources lookup failure: key=" + pKey+
			", message="+e.getMessage());
	}
	
	return value;
}
/**
 * getSQLString.
 * @param pKey java.lang.String
 */
public static String getSQLString(String pKey) 
{
	return getString(m_SQLResources, pKey);
}
/**
 * getLabelString.
 * @param pKey java.lang.String
 */
public static String getLabelString(String pKey) 
{
	return getString(m_labelResources, pKey);
}
/**
 * getHelpString.
 * @param pKey java.lang.String
 */
public static String getHelpString(String pKey) 
{
	return getString(m_helpResources, pKey);
}

/**
 * getAppString.
 * @param pKey java.lang.String
 */
public static String getAppString(String pKey) 
{
	return getString(m_appResources, pKey);
}

/**
 * @return Hashtable
 */
public static Hashtable getHosts() 
{
	String host, port;
	Hashtable hashTable = new Hashtable();
	String key, value;

	Enumeration e = m_hostResources.getKeys();
	while (e.hasMoreElements())
	{
		key = (String) e.nextElement();
		value = m_hostResources.getString(key);
		// Only values with a comma after the first character, in host,port form, are kept:
		// "srv,9080" is kept, while ",9080" and "srv" are skipped.
		if (value.indexOf(",") > 0)
		{
			hashTable.put(key, value);
		}
	}
		
	// The fallback relies on Hostname and Portnumber existing, because trim on a null lookup
	// throws NullPointerException.
	if (hashTable.isEmpty() == true)
	{
		host = getAppString("Hostname").trim();
		port = getAppString("Portnumber").trim();
		hashTable.put("host1:", host + "," + port);
	}
	
	return hashTable;
}
/**
 * Logs messages to System.out.
 * @param pMessage java.lang.String
 */
private static void logError(String pMessage) 
{
	System.out.println("LMAdminServlet ERROR: " + pMessage);
}
}
