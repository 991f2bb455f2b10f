/*
 * Holds the descriptive strings for an engine (name, description, technology, company, type and
 * locale) by passing them to PrefInfo.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

public class PrefEngineInfo extends PrefInfo  
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-E76 and " +
                "5724-E77, (C) Copyright Northwind Corp. 2001, 2004 - All Rights reserved. US " +
                "Government Users Restricted Rights - Use, duplication or disclosure restricted " +
                "by GSA ADP Schedule Contract with Northwind Corp.";
    public PrefEngineInfo() {}
    
    /**
     * Delegates to the six-argument constructor with an empty locale.
     */
    public PrefEngineInfo( String name, String description, String technology, String company, String type) {
    	this( name, description, technology, company, type, "");
    }
    
    /**
     * Hands all six values unchanged to the PrefInfo constructor.
     */
    public PrefEngineInfo( String name, String description, String technology, 
    					   String company, String type, String locale) {
    	super( name, description, technology, company, type, locale);
    }
}
