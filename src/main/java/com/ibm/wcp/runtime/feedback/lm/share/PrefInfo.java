package com.ibm.wcp.runtime.feedback.lm.share;

/** Holds descriptive and version information.
 */

public class PrefInfo
{
        static private final String COPYRIGHT     = 
    "Licensed Materials - Property of Acme Ltd., 5724-E76 and 5724-E77, (C) " +
    "Copyright Acme Ltd. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Acme Ltd.";

	String m_strName;
	String m_strDescription;
	/**
	 * Field comments are examples for a version "2.1.3".
	 */
	String m_strMajorVersion;			// release number ( 2.1.3 --- 2 )
	String m_strMinorVersion;			// minor number ( 2.1.3 -- 1 )
	String m_strBuildLabel;				// Build Number ( 2.1.3 -- 3 )
	String m_strVersion;					// full version string; defaults to
										// release.minorNo Build BuildNumber

	public PrefInfo()
	{
	}

	public PrefInfo(String name, String description, String majorVersion, String minorVersion, String buildLabel, String version)
	{
		m_strName = name;
		m_strDescription = description;
		m_strMajorVersion = majorVersion;
		m_strMinorVersion = minorVersion;
		m_strBuildLabel = buildLabel;
		// A null or empty version is composed from the parts: "2", "1", "3" gives "2.1 Build 3". A
		// null part appears as "null".
		if (version != null && !version.equals(""))
		   m_strVersion = version;
		else
		   m_strVersion = m_strMajorVersion + "." + m_strMinorVersion + " Build " + m_strBuildLabel;
	}

	// m_strName will be one of data source name, data source ID or algorithm name
	public String getName()
	{
		return m_strName;
	}

	/**
	 * This getter and the ones below are package-private. Only getName is public.
	 */
	String getDescription()
	{
		return m_strDescription;
	}

	String getMajorVersion()
	{
		return m_strMajorVersion;
	}

	String getMinorVersion()
	{
		return m_strMinorVersion;
	}

	String getBuildLabel()
	{
		return m_strBuildLabel;
	}

	String getVersion()
	{
		return m_strVersion;
	}
}
