package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.Locale;

public abstract class PrefTransactionFilter
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    PrefDB         m_pDB;
    String         m_strName;
    /**
	 * Static method to create the desired transaction filter.
	 * @param className java.lang.String The name of the filter class to load.
	 * @param filterName java.lang.String The name the caller wants to associate with the filter instance.
	 * @param db PrefDB The database to pass to the filter's "initialize"
	 * method.
	 */
	static public PrefTransactionFilter createFilter(String className, String filterName, PrefDB db)
	{
	  // Any class name containing "libLMFilter", in any case and anywhere in the string, maps to
	  // DefTrxFilter without reflection. This check runs first, so it wins over
	  // "libECommerceFilter".
	  if (className.toLowerCase(Locale.ENGLISH).indexOf((new String("libLMFilter").toLowerCase(Locale.ENGLISH))) != -1)	
	  {
		return new DefTrxFilter(filterName, db);  // bypass dynamic loading for default filter!			    
	  }
   
   	   if (className.toLowerCase(Locale.ENGLISH).indexOf((new String("libECommerceFilter").toLowerCase(Locale.ENGLISH))) != -1)	
	   {
		return new ECommerceFilter(filterName, db);  // bypass dynamic loading for ECommerce filter!			    
	   }
    
		// Other names are loaded through their no-argument constructor and then initialized. If
		// loading or instantiation throws, null is returned. If only initialize throws, the
		// created instance is still returned.
		PrefTransactionFilter filter = null;
		try {
			filter = (PrefTransactionFilter) Class.forName(className).newInstance();
			filter.initialize(filterName, db);			
		} catch (Exception x) {
			x.printStackTrace();			
		}
		return filter;		

	}
    /**
     * initialize runs from this constructor, so a subclass override of it runs before the
     * subclass's own field initializers.
     */
    public PrefTransactionFilter(String name, PrefDB db)
    {
	  initialize(name, db);
    }
    public PrefTransactionFilter()
    {
    }
    public abstract boolean reinit();
    public void initialize(String name, PrefDB db)
    {
	m_pDB= db;
	m_strName= name;
    }
    public PrefDB getDB()
    {
	return m_pDB;
    }
    public String getName()
    {
	return m_strName;
    }
    public abstract PrefFilterInfo getInfo();
    public abstract boolean processTransaction(java.util.Properties options, int xactionSetID,
	    PrefRater writerPtr, PrefTransaction trx);
    public abstract boolean processRating(java.util.Properties options, int xactionSetID,
	    PrefRater writerPtr, PrefRating rating);

}
