package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;

import java.util.ArrayList;

/**
 * The PrefRatingSetInfo class contains information about types of ratings that
 * can be stored.
 *
 * A querry on the rating source key will produce a "," deliminated list of the
 * available rating sets
 */
public class PrefRatingSetInfo {
    /**
     * A pointer to the real object that will deal with db level access --
     * generally a PrefDB
     */
    PrefDB m_pDB;

    /**
     * The ID of this rating set in the list of rating sets
     */
    int m_lID;

    /**
     * The name of this rating set
     */
    String m_strName;

    /**
     * A vector of all the attribute column names in the db
     */
    ArrayList m_attributes;

    /**
     * Table for storing data by index
     */
    IntObjectTable m_data;


    /**
     * The copyright notice.
     */
   private static final String COPYRIGHT =
       "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77," +
                                           " (C) Copyright Example Vendor 2001, 2004 - All Rights reserved." +
                                           " US Government Users Restricted Rights - Use, duplication or" +
                                           " disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


    /**
     * Obtain database pointer.
     * @return database pointer
     */
    public PrefDB getDB()
    {
        return m_pDB;
    }
    /**
     * Returns the ID associated with this rating set in the list of all rating sets.
     * @return the ID associated with this rating set.
     */
    public int getID()
    {
        return m_lID;
    }
    /**
     * Returns the name associated with this rating set.
     * @return the name associated with this rating set.
     */
    public String getName()
    {
        return m_strName;
    }

    /**
     * Return the name of one of the rating attribute fields.
     * @param uIndex the index of the field to return; clamped to the last field
     */
     public String getAttrFieldName(int uIndex) {        
         // An index past the end selects the last field. A negative index is not clamped, and with
         // no attributes both cases throw.
         return (String)m_attributes.get((uIndex < m_attributes.size()) ? uIndex : (m_attributes.size() -1));
     }
     /**
      * Returns the number of rating attribute fields contained in the definition of this
      * type of rating set.
      *
      * @return the number of rating attribute fields
      */
     public int getNumAttrFields() {
         return (m_attributes.size());
     }
     /**
      * Indicates whether the specified value means "Unrated".
      * @param sValue the value to check
      * @return true if "Unrated"
      */
     public boolean isUnrated(short sValue) {
         return sValue == getValUnrated();
     }

     /**
      * Configured value
      * @return the value for WON'T RATE
      */
     public short getValWontRate() {
         return m_sValWontRate;
     }

     /**
      * Configured value
      * @return the value for UNRATED
      */
     public short getValUnrated() {
         return m_sValUnrated;
     }

     /**
      * Configured value
      * @return the number of possible rating values
      */
     public short getValNumberRatingValues() {
         return m_sValNumberRatingValues;
     }

     /**
      * Configured value
      * @return the lowest numeric rating value
      */
     public short getValLowestRating() {
         return m_sValLowestRating;
     }

     /**
      * the highest numeric rating value
      * @return the highest numeric rating value
      */
     public short getValHighestRating() {
         // Highest is lowest plus count minus one; the defaults give 0 + 13 - 1 = 12.
         return (short)(getValLowestRating() + getValNumberRatingValues() - 1);
     }

     /**
      * Indicates whether the specified value means a real numeric rating "has been seen".
      * @param sValue the value to check
      * @return true if "numeric"
      */

     public boolean isSeenRated(short sValue) {
         // The range is inclusive. With defaults 0..12, Won't Rate (-1) and Unrated (-2) are not
         // seen ratings.
         return sValue >= getValLowestRating() && sValue <= getValHighestRating();
     }
    
     /**
      * Returns ratings > this value are "best bets"
      * @return the best bet threshold value
      */
     public int getBestBetThresholdValue() {
         return m_sBestBetsThreshold;
     }

     /**
      * Returns ratings < this value are "worst bets"
      * @return the worst bet threshold value
      */
     public int getWorstBetThresholdValue() {
         return m_sWorstBetsThreshold;
     }

     /**
      * Number of possible rating values
      */
     short m_sValNumberRatingValues = 13;

     /**
      * Lowest numeric rating value
      */
     short m_sValLowestRating = 0;

     /**
      * Value meaning WON'T RATE
      */
     short m_sValWontRate = -1;

     /**
      * Value meaning UNRATED
      */
     short m_sValUnrated = -2;

     /**
      * Best bets threshold
      */
     int m_sBestBetsThreshold = 6;

     /**
      * Worst bets threshold
      */
     int m_sWorstBetsThreshold = 5;
    
     /** 
     * Error ID value.
     */
     public static final int ERROR_ID = -1;

    /**
      * Initializes the PrefRatingSetInfo so that it refers to the correct rating
      * set in the database, reading its settings from the configuration.
      *
      * @param pDB a pointer to the actual PrefDB object to communicate with the
      * database
      * @param lID the ID of this rating set
      * @param strName the name of this rating set
      * @return true
      */
      public boolean init(PrefDB pDB, int lID, String strName) {
    
        m_pDB = pDB;
        m_lID = lID;
        m_strName = strName;
        
        m_attributes = new ArrayList();
        m_data = new IntObjectTable();
    
        // first initialize the rating characteristics (constant between rating sets)

        Short dbFetch;

        // General settings come first, each falling back to its default when not configured.
        dbFetch = pDB.getShortConfigValue("db.applic.param.WontRate");
        if (dbFetch == null) m_sValWontRate = -1;
        else m_sValWontRate = dbFetch.shortValue();
    
        dbFetch = pDB.getShortConfigValue("db.applic.param.Unrated");
        if (dbFetch == null) m_sValUnrated = -2;
        else m_sValUnrated = dbFetch.shortValue();
  
        dbFetch = pDB.getShortConfigValue("db.applic.param.LowestRating");
        if (dbFetch == null) m_sValLowestRating = 0;
        else m_sValLowestRating = dbFetch.shortValue();

        dbFetch = pDB.getShortConfigValue("db.applic.param.NumberRatingValues");
        if (dbFetch == null) m_sValNumberRatingValues = 13;
        else m_sValNumberRatingValues = dbFetch.shortValue();
  
        dbFetch = pDB.getShortConfigValue("db.applic.param.BestBets.Threshold");
        // Missing thresholds derive from the general number of values just read: 13 gives 13 / 2 =
        // 6 for best bets and 6 - 1 = 5 for worst bets. A per-set NumberRatingValues read later
        // does not change them.
        if (dbFetch == null) m_sBestBetsThreshold = m_sValNumberRatingValues / 2;
        else m_sBestBetsThreshold = dbFetch.shortValue();

        dbFetch = pDB.getShortConfigValue("db.applic.param.WorstBets.Threshold");
        if (dbFetch == null) m_sWorstBetsThreshold = m_sValNumberRatingValues / 2 - 1;
        else m_sWorstBetsThreshold = dbFetch.shortValue();
  
        // Attribute column names come from "<set name>.value" as a comma separated list, or
        // "rating" when that is not configured.
        String strAttributes = pDB.getStringConfigValue(m_strName + ".value");

        if (strAttributes == null) strAttributes = "rating"; ///default is "rating"
    
        int nPosition;

        // Pieces are trimmed and kept in order. "a, b" gives "a" and "b"; "a,,b" keeps an empty
        // middle name; a trailing comma adds nothing; an empty value gives no attributes at all.
        while (!strAttributes.equals("")) {
            String strAttName = "";
            nPosition = strAttributes.indexOf(',');
            if (nPosition != -1) {
                strAttName = strAttributes.substring(0, nPosition);
                strAttributes = strAttributes.substring(nPosition + 1, strAttributes.length());
            } else {
                strAttName = strAttributes;
                strAttributes = "";
            }
            strAttName = strAttName.trim();
            m_attributes.add(strAttName);
        }

        // rating-set specific values override the general ones, if any
        dbFetch = pDB.getShortConfigValue(m_strName + ".WontRate");
        if (dbFetch != null) m_sValWontRate = dbFetch.shortValue();

        dbFetch = pDB.getShortConfigValue(m_strName + ".Unrated");
        if (dbFetch != null) m_sValUnrated = dbFetch.shortValue();

        dbFetch = pDB.getShortConfigValue(m_strName + ".LowestRating");
        if (dbFetch != null) m_sValLowestRating = dbFetch.shortValue();

        dbFetch = pDB.getShortConfigValue(m_strName + ".NumberRatingValues");
        if (dbFetch != null) m_sValNumberRatingValues = dbFetch.shortValue();

        // The thresholds are read here as Integer, while the general settings read them as Short.
        Integer intFetch = pDB.getIntConfigValue(m_strName + ".BestBets.Threshold");
        if (intFetch != null) m_sBestBetsThreshold = intFetch.intValue();

        intFetch = pDB.getIntConfigValue(m_strName + ".WorstBets.Threshold");
        if (intFetch != null) m_sWorstBetsThreshold = intFetch.intValue();
    
        // Always returns true.
        return true;
    }

    /**
     * Return the name of the table to store ratings in.
     * @return  the string name
     */
    public String getTableName() {
        // The default name is returned as is; only a configured name goes through getDBTableName.
        String strName = m_pDB.getStringConfigValue(m_strName + ".table");

        if (strName == null) return "user_rating"; // get the default
        else return m_pDB.getDBTableName(strName);
    }

    /**
     * Return the string representing the PrefIRatingTranslator to use to convert
     * between PrefIRating object and a PrefRowSet.
     * @return  the string name of the translator, "defTranslator" by default
     *
     */
    public String getTranslator() {
        String strTranslator = m_pDB.getStringConfigValue(m_strName + ".translator");
        
        if (strTranslator == null) return "defTranslator";
        else return strTranslator;
    }

    /**
     * Returns the string representing the PrefRatingFilter to use to filter a rating
     * @return  the string name of the filter, "defFilter" by default
     */
    public String getFilters() {
        String strFilter = m_pDB.getStringConfigValue(m_strName + ".filter");

        if (strFilter == null) return "defFilter";
        else return strFilter;
    }

    /**
     * Retrieves the proper database name of a field for queries. This takes into account
     * mappings for that field if there is a translation that should be preformed.
     * @param strField the inside name
     * @return  the string name used inside the database
     */
    public String getFieldName(String strField) {
        // A set attribute keyed by the field's name renames it; otherwise the name is used
        // unchanged. Either way getDBFieldName gives the final name.
        String strMangled = getStringAttr(strField);
        if (strMangled == null) 
            strMangled = strField;

        return m_pDB.getDBFieldName(strMangled);
    }

    /**
     * return the string value of an attribute of this rating set
     * @param strKey the key name within this rating set of the obtained attribute
     * @return the string representation of the attribute
     */
    public String getStringAttr(String strKey) {
        // Keys take the form "<set name>.<key>", e.g. "user_rating.sift_pri".
        return m_pDB.getStringConfigValue(m_strName + "." + strKey);
    }

    /**
     * return the integer value of an attribute of this rating set
     * @param strKey the key value within this rating set to be obtained
     * @return the integer representation of the attribute
     */
    public Integer getIntAttr(String strKey) {
        return m_pDB.getIntConfigValue(m_strName + "." + strKey);
    }

    /**
     * return the double value of an attribute of this rating set
     * @param  strKey the key value within this rating set to be obtained
     * @return the double representation of the attribute
     */
    public Double getDoubleAttr(String strKey) {
        return m_pDB.getDoubleConfigValue(m_strName + "." + strKey);
    }

    /**
     * Return the data with a certain index.
     * @param lIndex the data index
     * @return the data
     */
    public String getData(int lIndex) {
        return (String)m_data.get(lIndex);
    }

    /**
     * Store the data with a certain index.
     * @param lIndex the data index
     * @param strData the stored value
     * @return true
     */
    public boolean setData(int lIndex, String strData) {
        m_data.put(lIndex, strData);
        return true;
    }

    /**
     * Returns whether this rating set type has an array of rating attributes or just
     * a single one.
     * @return true if this has more than one
     */
    public boolean hasMultipleAttrs() {
        return m_attributes.size() > 1;
    }

    /**
     * Gets the index of an attribute field
     * @param strName the name of the key value to find
     * @return the index representing that key, 0 if not found
     */
    public int getAttrFieldIndex(String strName) {
        // Matching ignores case. A missing name returns 0, the same as the first attribute, so
        // callers cannot tell the two apart.
        for (int i = 0; i < m_attributes.size(); i++) {
            if (strName.equalsIgnoreCase((String)m_attributes.get(i)))
                return i;
        }
        return 0;
    }
 }
