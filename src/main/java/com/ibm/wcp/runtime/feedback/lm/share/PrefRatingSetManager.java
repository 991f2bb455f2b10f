package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

import java.util.ArrayList;

/**
 * <P>A central Class for storing all the available RatingSets to be used by the subsystem</P>
 */
public class PrefRatingSetManager 
{

    /**
     * A list of the PrefRatingSetInfo objects of this manager.*/
    ArrayList m_ratingSets;

    /**                                                                                                                       
     * The copyright notice.                                                                                           
     */
   private static final String COPYRIGHT =
       "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77," +
                                           " (C) Copyright Example Vendor 2001, 2004 - All Rights reserved." +
                                           " US Government Users Restricted Rights - Use, duplication or" +
                                           " disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Initializes the object based on the database that contains the definitions of the
     * rating sets.
     * @param pDB the db to read the configuration from
     * @return true if at least one rating set was defined
     */
    public boolean init(PrefDB pDB) {
    
        m_ratingSets = new ArrayList();

        // A comma separated list of set names, or "user_rating" when not configured.
        String strRatingSets = pDB.getStringConfigValue("db.applic.rating.source");
    
        if (strRatingSets == null) strRatingSets = "user_rating"; ///default is user_rating    
    
        int nPosition;

        while (!strRatingSets.equals("")) {
            PrefRatingSetInfo pNewInfo;
            pNewInfo = new PrefRatingSetInfo();
            // The info is added before init so that size() - 1 is its own index. IDs therefore
            // equal list positions, e.g. "a, b" gives a = 0 and b = 1.
            m_ratingSets.add(pNewInfo);
      
            String strRatingSet = "";
            nPosition = strRatingSets.indexOf(',');
            if (nPosition != -1) {
                strRatingSet = strRatingSets.substring(0, nPosition);
                strRatingSets = strRatingSets.substring(nPosition + 1, strRatingSets.length());
            } else {
                strRatingSet = strRatingSets;
                strRatingSets = "";
            }
            // Names are trimmed, but an empty piece, as in "a,,b", still creates a set with an
            // empty name.
            strRatingSet = strRatingSet.trim();
            pNewInfo.init(pDB, m_ratingSets.size() - 1, strRatingSet);
        }
    
        // Only a configured empty string yields no sets and a false result.
        return !(m_ratingSets.size() == 0);
    }
    
    /**
     * Obtain number of sets.
     * @return number of sets
     */
    public int getNumSets() {
        return m_ratingSets.size();
    }

    /**
     * Gets the info associated with the specified PrefRatingSet type.  By default return that
     * of the first source
     * @param strName the name of the type of PrefRatingSetInfo to obtain
     * @return the PrefRatingSetInfo which may be the default one
     */
    public PrefRatingSetInfo getInfo(String strName) {    
        for (int i = 0; i < m_ratingSets.size(); i++)
        {
            PrefRatingSetInfo info = (PrefRatingSetInfo)m_ratingSets.get(i);
            // Matching ignores case. An unknown name returns the first set; a null name or an
            // empty list throws.
            if (strName.equalsIgnoreCase(info.getName()))
                return info;
        }
        //return the default
        return (PrefRatingSetInfo)m_ratingSets.get(0);
    }

    /**
     * Gets the info associated with the specified PrefRatingSet. An index past the end
     * selects the last one.
     * @param nIndex the index value (0..n-1) of the type of PrefRatingSetInfo to obtain
     * @return the PrefRatingSetInfo which may be the last one
     */
    public PrefRatingSetInfo getInfo(int nIndex) {
        // An index past the end selects the last set; a negative index is not clamped.
        return (PrefRatingSetInfo)m_ratingSets.get((nIndex < m_ratingSets.size()) ? nIndex : (m_ratingSets.size() -1));
    }

    /**
     * Gets whether the specified PrefRatingSet exists or not.
     * @param strName the name of the type of PrefRatingSetInfo to obtain
     * @return true if it was valid
     */
    public boolean isValid(String strName) {
        // Unlike getInfo, an unknown name gives false instead of falling back to the first set.
        if (strName == null || strName.equals("")) return false;
    
        for (int i = 0; i < m_ratingSets.size(); i++) {
            if (strName.equalsIgnoreCase(((PrefRatingSetInfo)m_ratingSets.get(i)).getName()))
                return true;
        }
        return false;
    }

}
