/*
 * Adds no fields or behavior to PrefInfo and only forwards constructor arguments to it, with the
 * five-argument form passing an empty string as the init sequence.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefTranslatorInfo extends PrefInfo
{
   private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	public PrefTranslatorInfo()
	{
		super();
	}
	public PrefTranslatorInfo(String classID, String progID, String server, String desc, String data, String initSequence)
	{
		super(classID, progID, server, desc, data, initSequence);
	}
	public PrefTranslatorInfo(String classID, String progID, String server, String desc, String data)
	{
		this(classID, progID, server, desc, data, "");
	}
}
