/*
 * Holds an item's name, year and numeric ID, set by the constructor and read through getters.
 * There are no setters, but the fields have package access, so code in this package can still
 * change them directly.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Very simple item object. Holds a name, year, and id.
 */

public class PrefMiniItem
{

        private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, "
                                        + "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - "
                                        + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    public PrefMiniItem(String strName, short iYear, int lID)
    {
        m_strName = strName;
        m_iYear   = iYear;
        m_lID     = lID;
    }
    
    // Public methods
    
    public String   getName() { return m_strName; }
    public short    getYear() { return m_iYear; }
    public int      getID()   { return m_lID; }
    
    // Members
    
    String    m_strName;
    /**
     * Stored as a short, so the year is limited to -32768..32767.
     */
    short    m_iYear;
    int m_lID;
}
