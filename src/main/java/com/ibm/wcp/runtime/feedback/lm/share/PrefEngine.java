package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.engine.HeliosEngine;
import com.ibm.wcp.runtime.feedback.lm.engine.SaturnEngine;
import com.ibm.wcp.runtime.feedback.lm.engine.TitanEngine;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.PrefConfig;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Base for prediction engines. It holds the engine name, its database and a per-engine
 * configuration that is checked before the database-wide one. Subclasses must accept null
 * Properties, because every convenience overload passes null.
 */
public abstract class PrefEngine {
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind, 5724-E76 and " +
                "5724-E77, (C) Copyright Northwind Corp. 2001, 2004 - All Rights reserved. US " +
                "Government Users Restricted Rights - Use, duplication or disclosure restricted " +
                "by GSA ADP Schedule Contract with Northwind Corp.";
    
    /**
     * Only the presence of this key in the prediction properties matters. Any value, even "false"
     * or an empty one, forces the results to be rebuilt.
     */
    static final String strRedo = "redo_predictions";     // Recreate the results set, do not return cached results

    /**
     * Returns null when the type is null or is not one of the three names. Only the preference
     * type matches regardless of case; the other two must match exactly.
     */
    public static PrefEngine createPrefEngine(String type, String engine, PrefDB db) {
        if( type == null)
            return null;                         // No predictor type configured.
        if( type.equalsIgnoreCase("preference_engine_type") )
            return new TitanEngine( engine, db);
        else if( type.equals("clickstream_engine_type") )
            return new SaturnEngine( engine, db);
        else if( type.equals("item_affinity_engine_type") )
            return new HeliosEngine( engine, db);
        else
            return null;                         // Invalid predictor type.
    }

    /**
     * The database must not be null, because it is read right away to build the configuration.
     */
    public PrefEngine( String engine, PrefDB db) {
    	m_pDB = db;
    	m_strName = engine;
    	// The "<name>.config" value, when present, seeds the configuration; otherwise it starts
    	// empty.
    	String value = m_pDB.getStringConfigValue( m_strName + ".config");
    	if( value != null)
    		m_pConfig = new PrefConfig( value);
    	else
    		m_pConfig = new PrefConfig();
    	// Every database key under "<name>." is then added with that prefix removed. For engine
    	// "rec1", key "rec1.threshold" is stored as "threshold". A listed "rec1.config" would also
    	// be added, as "config".
    	Iterator iterator = m_pDB.getConfigKeys(m_strName + ".");
    	while( iterator != null && iterator.hasNext()) {
    		String key = (String)iterator.next();
    		value = m_pDB.getStringConfigValue( key);
    		// The +1 skips the dot: for "rec1" (length 4) the key is taken from index 5.
    		key = key.substring(m_strName.length() + 1, key.length());
    		m_pConfig.addKeyValue( key, value);
    	}
    }

    /**
     * Reinitialize the engine.  Called when the backing table has been changed externally.
     *
     * @return true if successful, false if failure
     */
    public abstract boolean reinit();

    /**
     * Flush any updates into the database.  This is normally called periodically
     * to ensure that all changes have been flushed to the database allowing 
     * other parties to generate predictions.
     * 
     * @return true if successful, false if failure
     */
    public boolean sync()                   { return true; }
    
    /**
     * Return a pointer to the current database
     */
    public PrefDB getDB()                   { return m_pDB; }
    
    /**
     * Get the name of the engine.
     */
    public String getName()                 { return m_strName; }
    
    /**
     * Get the description of the engine.
     */
    public String getDescription()          { 
    	// Lookup order is "engine.name.<name>", then "<type>.description" with the type read from
    	// "<name>.type", then a fixed text. For engine "rec1" of type clickstream_engine_type, the
    	// second key is "clickstream_engine_type.description".
    	String description = getStringConfigValue("engine.name." + getName());
    	if( description == null) {
    		String type = getStringConfigValue(getName() + ".type");
    		// A missing type makes the second lookup key ".description".
    		if( type == null) type = "";
    		description = getStringConfigValue(type + ".description");
    		if( description == null) description = "LikeMinds Recommendation Engine";
    	} 
    	return description;
    }

    /**
     * Get the information for the engine.
     * 
     * @return the engine information
     */
    public abstract PrefEngineInfo getInfo();
    
    /**
     * Get the mentor set key supported by this engine,
     * empty if it does not contain mentors. 
     * 
     * @return the name of the mentor set supported by the
     *          engine
     */
    public String getMentorSetKey()               { return ""; }
    
    /**
     * Get the id for the mentor set supported by this
     * engine, only supported for some back-end. 
     * 
     * @return the id of the mentor set supported by the
     *          engine
     */
    public int getMentorSetID()                   { return -1; }
    
    /**
     * Get the transaction family key supported by this engine,
     * empty if it does not contain transactions
     * 
     * @return the name of the transaction family supported by the
     *          engine
     */
    public String getTransactionFamilyKey()         { return ""; }
    
    /**
     * Get the id for the transaction family supported by this engine. 
     * 
     * @return the id for the transaction family supported by this engine
     */
    public int getTransactionFamilyID()             {return -1;}
    
    /**
     * Get the rating set key supported by this engine,
     * empty if it does not contain ratings
     * 
     * @return the name of the rating set supported by the
     *          engine
     */
    public String getRatingSetKey()               { return ""; }
    
    /**
     * Get the id of the rating set supported by this engine, only
     * supported by some back-ends 
     * 
     * @return the id of the rating set supported by the
     *          engine
     */
    public int getRatingSetID()                   { return -1; }
    
    /**
     * Get the mathematical similarity between two raters
     * @param member1  the first mentor
     * @param member2  the second mentor
     * @param predictions list of optional prediction parameters
     *
     * @return similarity int value
     */
    public int getRaterSimilarity(PrefRater member1, PrefRater member2,
                                    Properties predictions)                 {
    	// The pair form delegates to the list form. Subclasses must return at least one value for
    	// a one-element list.
    	ArrayList list = new ArrayList();
    	list.add( member2);
        return getRaterSimilarities(member1, list, predictions).get(0);
    }

    /**
     * Get the mathematical similarity between two members
     * @param member1  the first mentor
     * @param member2  the second mentor
     *
     * @return similarity int value
     */
    public int getRaterSimilarity(PrefRater member1, PrefRater member2)     {
        return getRaterSimilarity(member1, member2, null);
    }
    
    /**
     * Get the mathematical similarity between a member and a list of member
     * @param member    the matching member
     * @param members   the list of members to match
     * @param predictions list of optional prediction parameters
     *
     * @return similarity IntList integer values (See PrefMetrics)
     */
    public abstract IntList getRaterSimilarities(PrefRater member, 
                                               ArrayList members, Properties predictions);

    /**
     * Get the mathematical similarity between a member and a list of members
     * @param member  the matching member
     * @param members  the list of members to match
     *
     * @return similarity IntList integer values (see PrefMetrics)
     */
    public IntList getRaterSimilarities(PrefRater member, ArrayList members)      { 
        return getRaterSimilarities(member, members, null);
    }

    /**
     * Test if a member is predictable. A member is considered predictable if they
     * are like some other user in the system to some known degree.  Each engine may
     * define "how like" differently.
     *
     * @param member     the member to predict
     * @param metric     the similarity metric, default if -1
     * @param max        the maximum similarity metric, no checking if -1
     * @param predictions list of optional prediction parameters
     *
     * @return true if member is predictable, false otherwise
     */
    public abstract boolean isPredictable(PrefRater member, int metric, int max, 
                                    Properties predictions);
    
    /**
     * Test if a member is predictable. A member is considered predictable if they
     * are like some other user in the system to some known degree.  Each engine may
     * define "how like" differently.
     *
     * @param member     the member to predict
     *
     * @return true if member is predictable, false otherwise
     */
    public boolean isPredictable(PrefRater member)         { 
        // -1 for both metric and max selects the default metric and turns off the maximum check.
        return isPredictable(member, -1, -1, null);
    }
    
    /**
     * Test if a member is predictable. A member is considered predictable if they
     * are like some other user in the system to some known degree.  Each engine may
     * define "how like" differently.
     *
     * @param member     the member to predict
     * @param metric     the matching metric to use in the determination
     *
     * @return true if member is predictable, false otherwise
     */
    public boolean isPredictable(PrefRater member, int metric)    { 
        return isPredictable(member, metric, -1, null);
    }

    /**
     * Test if a member is predictable. A member is considered predictable if they
     * are like some other user in the system to some known degree.  Each engine may
     * define "how like" differently.
     *
     * @param member     the member to predict
     * @param metric     the matching metric to use in the determination
     * @param max        the maximum similarity metric, default if -1
     *
     * @return true if member is predictable, false otherwise
     */
    public boolean isPredictable(PrefRater member, int metric, int max) { 
        return isPredictable(member, metric, max, null);
    }
    
    /**
     * Find the recommended items for a particular member
     * Uses the default metrics and the members defined in member
     * collection when no data is found for the member.
     * 
     * @param member  performing prediction
     * @param predictions list of optional prediction parameters
     * 
     * @return the list of predictions for the recipient
     */
    public abstract PrefPredictionList getPredictions(PrefRater member, Properties predictions);
    
    /**
     * Find the recommended items for a particular member
     * Uses the default metrics and the members defined in member
     * collection when no data is found for the member.
     * 
     * @param member  performing prediction
     *
     * @return the list of predictions for the recipient
     */
    public PrefPredictionList getPredictions(PrefRater member)           {
        // The cast selects the Properties overload; a bare null would be ambiguous against the
        // IntList overload.
        return getPredictions(member, (Properties)null);
    }

    /**
     * Find the recommended items for a list of raters.
     * Uses the default metrics and the members defined in member
     * collection when no data is found for the member.
     * 
     * @param members   the array of members performing prediction
     * @param predictions list of optional prediction parameters
     * 
     * @return the list of predictions for the recipient
     */
    public abstract PrefPredictionList getPredictions(ArrayList members, Properties predictions);
    
    /**
     * Find the recommended items for a particular member
     * Uses the default metrics and the members defined in member
     * collection when no data is found for the member.
     * 
     * @param members  the array of members performing prediction
     *
     * @return the list of predictions for the recipient
     */
    public PrefPredictionList getPredictions(ArrayList members)           {
        // The cast avoids ambiguity with the IntList overload.
        return getPredictions(members, (Properties)null);
    }

    /**
     * Find the recommended items for a particular member.  Uses
     * the specified <i>metrics</i> and the members defined in <i>member</i>
     * collection when no data is found for the <i>member</i>.
     * 
     * @param member  performing prediction
     * @param metrics The ordered list of metrics used to find predictions
     * @param predictions list of optional prediction parameters
     *
     * @return the list of predictions for the recipient
     */
    public abstract PrefPredictionList getPredictions(PrefRater member, 
                                         IntList metrics, Properties predictions);
    
    /**
     * Find the recommended items for a particular member.  Uses
     * the specified <i>metrics</i> and the members defined in <i>member</i>
     * collection when no data is found for the <i>member</i>.
     * 
     * @param member  performing prediction
     * @param metrics The ordered list of metrics used to find predictions
     *
     * @return the list of predictions for the recipient
     */
    public PrefPredictionList getPredictions(PrefRater member, 
                                         IntList metrics)                {
        return getPredictions(member, metrics, null);
    }

    /**
     * Find the recommended items for raters.  Uses the specified <i>metrics</i>
     * and the members defined in <i>member</i> collection when no data is found for the 
     * <i>member</i>.
     * 
     * @param members   the array of members performing prediction
     * @param metrics   the ordered list of metrics used to find predictions
     * @param predictions list of optional prediction parameters
     * 
     * @return the list of predictions for the recipients
     */
    public abstract PrefPredictionList getPredictions(ArrayList members, 
    										IntList metrics, Properties predictions);
    
    /**
     * Find the recommended items for raters.  Uses the specified <i>metrics</i>
     * and the members defined in <i>member</i> collection when no data is found for the 
     * <i>member</i>.
     * 
     * @param members   the array of members performing prediction
     * @param metrics   the ordered list of metrics used to find predictions
     * 
     * @return the list of predictions for the recipients
     */
    public PrefPredictionList getPredictions(ArrayList members, 
    										IntList metrics)                {
        return getPredictions(members, metrics, null);
    }

    /**
     * Has the information for the rater changed in some way since the
     * last prediction operation performed.
     * 
     * @param rater     the member to check for changes
     * 
     * @return true   Yes, there has been some change
     *         false  No, things are the same since last time
     */
    public boolean hasNewInfo(PrefRater rater)                   { return false; }
    
    /**
     * Clear the change flag of the rater so hasNewInfo returns false.
     * 
     * @param rater     the member to have changes cleared
     */
    public void clearNewInfo(PrefRater rater)               {}
 
    /**
     * Are we to regenerate predictions for this rater.  True when the
     * redo_predictions property is set.
     * 
     * @param rater the member to test
     * @param predictions list of optional prediction parameters
     * 
     * @return true to redo predictions, false otherwise
     */
    public boolean redoPredictions(PrefRater rater, Properties predictions) {
    	// Null properties never request a redo.
    	if( predictions != null)
    		return (predictions.getProperty(strRedo) != null);
    	return false;
    }

    // Get predictions if NO OTHER data exist for the member.  Not implemented here, but
    // other engines can override to return predictions based on non-personal info 
    // such as pop charts. 
    
    /**
     * Find the default predictions.
     * 
     * @param predictions list of optional prediction parameters
     * 
     * @return the list of predictions for the recipient
     */
    public abstract PrefPredictionList getDefaultPredictions(Properties predictions);
    
    /**
     * Find the default predictions.
     * 
     * @return the list of predictions for the recipient
     */
    public PrefPredictionList getDefaultPredictions()           {
        // The cast selects the Properties overload over the IntList one.
        return getDefaultPredictions((Properties)null);
    }

    /**
     * Find the default predictions.
     * 
     * @param metrics   the metrics to use in stat calculation (see engine documentation)
     * @param predictions list of optional prediction parameters
     * 
     * @return the list of predictions for the recipient
     */
    public abstract PrefPredictionList getDefaultPredictions(
                                         IntList metrics, Properties predictions);
    
    /**
     * Find the default predictions.
     * 
     * @param metrics   the metrics to use in stat calculation (see engine documentation)
     * 
     * @return the list of predictions for the recipient
     */
    public PrefPredictionList getDefaultPredictions(IntList metrics)    {
        return getDefaultPredictions(metrics, null);
    }
    
    /**
     * Engine-specific values win. The database-wide value is used only when the engine
     * configuration has no entry for the key. Keys are given without the "<name>." prefix that the
     * constructor stripped.
     */
    public String getStringConfigValue( String key) {
    	String value = m_pConfig.getStringValue(key);
    	if( value == null)
    		return getDB().getStringConfigValue( key);
    	else
    		return value;
    }
    
    public Integer getIntConfigValue( String key) {
    	Integer value = m_pConfig.getIntValue(key);
    	if( value == null)
    		return getDB().getIntConfigValue( key);
    	else
    		return value;
    }
    
    public Long getLongConfigValue( String key) {
    	Long value = m_pConfig.getLongValue(key);
    	if( value == null)
    		return getDB().getLongConfigValue( key);
    	else
    		return value;
    }
    
    public Double getDoubleConfigValue( String key) {
    	Double value = m_pConfig.getDoubleValue(key);
    	if( value == null)
    		return getDB().getDoubleConfigValue( key);
    	else
    		return value;
    }
    
    /**
     * Engine keys come first, then database keys, and a key present in both appears twice. The
     * result is a copied list, so later configuration changes do not affect it. Unlike the
     * constructor, this does not tolerate a null iterator from either source.
     */
    Iterator getConfigKeys() {
    	ArrayList iterators = new ArrayList();
    	Iterator iterator1 = m_pConfig.getKeys();
    	Iterator iterator2 = getDB().getConfigKeys();
    	while( iterator1.hasNext()) 
    		iterators.add(iterator1.next());
    	while( iterator2.hasNext()) 
    		iterators.add(iterator2.next());
    	return iterators.iterator();
    }
    
    /**
     * Same merge as above, restricted to keys starting with prefix.
     */
    public Iterator getConfigKeys( String prefix) {
    	ArrayList iterators = new ArrayList();
    	Iterator iterator1 = m_pConfig.getKeys(prefix);
    	Iterator iterator2 = getDB().getConfigKeys(prefix);
    	while( iterator1.hasNext()) 
    		iterators.add(iterator1.next());
    	while( iterator2.hasNext()) 
    		iterators.add(iterator2.next());    	
    	return iterators.iterator();
    }
    
    /**
     * Display key statistics for a rater. This method is for
     * use during debugging and testing.
     * 
     * @param rater
     * @param os
     */
    public void printStats(PrefRater rater, PrintStream os) {}
    
    /**
     * Get the type of prediction engine
     * 
     * @return the type of prediction engine
     */
    public int getEngineType()                                      { return -1; }
    
    /**
     * Get the engine specific data associated with the member.
     * 
     * @param member    Obtain prediction information about this member
     * 
     * @return the opaque data
     */
    public PrefEngineData getEngineData(PrefRater member)    {
        // The data is stored on the rater or item, not on the engine; the engine passes itself
        // with each request.
        return member.getEngineData(this);
    }
    
    /**
     * Get the engine specific data associated with the item.
     * 
     * @param item    Obtain prediction information about this Item
     * 
     * @return the opaque data
     */
    public PrefEngineData getEngineData(PrefItem item)          {
        return item.getEngineData(this);
    }
    
    /**
     * Set the engine specific data associated with the member.
     * 
     * @param member    Set prediction information for this member
     * @param data      Set this opaque data with the member prediction
     */
    public void setEngineData(PrefRater member, PrefEngineData data){
        member.setEngineData(this, data);
    }
    
    /**
     * Set the engine specific data associated with the item.
     * 
     * @param item    Set prediction information for this Item
     * @param data      Set this opaque data with the item prediction
     */
    public void setEngineData(PrefItem item, PrefEngineData data){
        item.setEngineData(this, data);
    }

	private String getDBTableName(String table) 
	{
		return getDB().getDBTableName(table);
	}
	
	private String getDBFieldName( String field)
	{
		return getDB().getDBFieldName(field);
	}
	
	PrefDB m_pDB;
	PrefConfig m_pConfig;
	String m_strName;
}
