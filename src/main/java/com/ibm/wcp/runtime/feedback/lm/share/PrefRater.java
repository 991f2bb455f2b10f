package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefBitVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds, manages, and queries the state of a rater.
 */
public abstract class PrefRater extends PrefDBItem 
{
    /**
     * Describes the various fields that can be dirty.
     */
    final static int
	DIRTY_FIELD_TIME_STAMP = 0,
	DIRTY_FIELD_NUM_RATINGS = 2,
	DIRTY_FIELD_MENTORS = 3,
	DIRTY_FIELD_RATINGS = 5;

    /**
     * Arbitrary data pointers owned by the prediction engine.
     */
    HashMap m_engineData = new HashMap();

    /**
     * The previous number of ratings given by the rater.
     */
    int m_lNumRated;

    /**
     * List of PrefRatingSets.  Allows us to maintain different sets of ratings
     * for the current rater.
     */
    public ArrayList m_pRatingSetList;

    /**
     * List of PrefMentorSets.  Allows us to maintain different sets of mentors
     * for the current rater.
     */
    public ArrayList m_pMentorSetList;

    /**
     * List of PrefTrxSets.  Allows us to maintain different sets of
     * transactions for the current rater.
     */
    public ArrayList m_pTransactionSetList;

    /**
     * Holds one bit per DIRTY_FIELD_* index. Every constructor sizes it to 23 bits.
     */
    PrefBitVector m_dirtyBits;

    /**
     * Once locked, protects against shared access.
     */
    Object m_mutex = new Object();

    /**
     * Retrieve the number of ratings currently modeled for this rater.
     * @return the number of ratings modeled for this user
     */
    public int getNumRatings( int setIndex )
    {
	return m_lNumRated;
    }

    public int getNumRatings() { return getNumRatings(0); }
    
    /**
     * Retrieve the number of ratings in the rating set of this rater.
     * @return the number of ratings in the set
     */
    public int getNumAllRatings( int setIndex )
    {
	int num;
	
	synchronized(m_mutex)
	{
	    initRatingSet(setIndex);
	    num = ((PrefRatingSet)m_pRatingSetList.get(setIndex)).getSize();
	}
	    
	return num;
    }

    public int getNumAllRatings() { return getNumAllRatings(0); }
    
    // ---------------------------------------------------------------------
    // FUNCTION: setNumRatings
    // PURPOSE:  Set the number of ratings.
    // RETURNS:  void
    // ---------------------------------------------------------------------
    public void setNumRatings(int numRated, int setIndex )
    {
	// Only a real change marks the field dirty, so writing the same count again does not flag it
	// for commit.
	if(m_lNumRated != numRated)
	{
	    m_lNumRated = numRated;
	    
	    setFieldDirty( DIRTY_FIELD_NUM_RATINGS );
	}
    }

    public void setNumRatings(int numRated) { setNumRatings(numRated, 0); }

    
    // ---------------------------------------------------------------------
    // FUNCTION: getNumMentors
    // PURPOSE:  Retrieve the number of mentors.
    // RETURNS:  Number of mentors.
    // ---------------------------------------------------------------------
    public int getNumMentors( int setIndex )
    {
	synchronized(m_mutex)
	{
	    // A loaded in-memory set answers from its size. Otherwise the stored count is read from
	    // the database without loading the set, and temporary raters report 0.
	    if (m_pMentorSetList != null && setIndex < m_pMentorSetList.size())
	    {
		if (m_pMentorSetList.get(setIndex) != null && ((PrefMentorSet)m_pMentorSetList.get(setIndex)).isLoaded())
		    return ((PrefMentorSet)m_pMentorSetList.get(setIndex)).getSize();
	    }

	    if (!isTemporary())
		return getNumStoredMentors( setIndex );
	    else
		return 0;
	}
    }
	
    // ---------------------------------------------------------------------
    // FUNCTION: getRatings
    // PURPOSE:  Retrieve all ratings modeled for this rater
    // RETURNS:  a PrefRatingIterator over the rating set
    // ---------------------------------------------------------------------
    public PrefRatingIterator getRatings(int setIndex)
    {
	synchronized(m_mutex)
	{
	    PrefRatingIterator rit;
	    
	    initRatingSet(setIndex);
	    rit = ((PrefRatingSet)m_pRatingSetList.get(setIndex)).getIterator();
	    
	    return rit;
	}
    }

    public PrefRatingIterator getFilteredRatings( int nSet, Properties props ) 
    {
	synchronized( m_mutex )
	{
	    initRatingSet(nSet);
	    PrefRatingIterator it = ((PrefRatingSet)m_pRatingSetList.get(nSet)).getIterator();

	    // The filter receives the rater-wide modeled count from getNumRatings alongside the raw
	    // iterator.
	    return new PrefFilteredRatingListIterator( getDB(), it, props, getNumRatings(nSet) );
	}
    }
    
    // ---------------------------------------------------------------------
    // FUNCTION: isRatingsLoaded
    // PURPOSE:  Are the ratings for the rater in memory?
    // RETURNS:  true iff the ratings are loaded.
    // ---------------------------------------------------------------------
    public boolean isRatingsLoaded( int setIndex )
    {
	synchronized( m_mutex )
	{
	    initRatingSet(setIndex);
	    return ((PrefRatingSet)m_pRatingSetList.get(setIndex)).isLoaded();
	}
    }
    
    // ---------------------------------------------------------------------
    // FUNCTION: getRating
    // PURPOSE:  Retrieve one rating
    // RETURNS:  the rating; null if not found
    // ---------------------------------------------------------------------
    public PrefRating getRating(int itemID, int setIndex)
    { 
	synchronized(m_mutex)
	{
	    initRatingSet(setIndex);
	    PrefIRating rating = ((PrefRatingSet)m_pRatingSetList.get(setIndex)).find(itemID);
	    PrefRating finalRating = null;
	    
	    if (rating != null)
	    {
		// The caller gets a new PrefRating filled from the stored entry, not the set's own object.
		finalRating = new PrefRating();
		rating.makeRating( this, finalRating );
	    }
	    return finalRating;
	}
    }
    
    // ---------------------------------------------------------------------
    // FUNCTION: getRatingsInCommon
    // PURPOSE:  get the ratings in common with another rater
    // RETURNS:  a PrefRatingIterator over the common ratings
    // ---------------------------------------------------------------------
    public PrefRatingIterator getRatingsInCommon(PrefRater rater, int setIndex)
    {
	return new PrefCommonRatingsIterator(this, rater, setIndex);
    }
    
    // ---------------------------------------------------------------------
    // FUNCTION: getLastUpdateTime
    // PURPOSE:  Retrieve the last update time of the rater
    // RETURNS:  time of update in Java time format; -1 if unknown
    // ---------------------------------------------------------------------
    @Override
    public long getLastUpdateTime()
    {
	Long value;
	value = getDB().getUserDBTimeStamp(getID());
	// -1 is returned when the database holds no time stamp for this rater.
	if (value != null)
	    return value.longValue();
	return -1;
    }

    public boolean isPredictable(int itemID, int setIndex)
    {
	PrefEngine engine;

	engine = getDB().getEngine();
	if (engine == null)
	    return false;

	return engine.isPredictable(this,itemID, setIndex);
    }
    
    public boolean isPredictable(int itemID)
    {
	return isPredictable(itemID, -1);
    }
    
    public boolean isPredictable()
    {
	return isPredictable(-1, -1);
    }

    public PrefPredictionListIterator getPredictions(boolean dynamic)
    {
	Properties request;
	PrefPredictionList list;

	request = new Properties();
	if (dynamic)
	    request.setProperty("redo_predictions","true");
	list = getDB().getEngine().getPredictions(this, request);
	return new PrefPredictionListIterator(list);
    }

    public PrefPredictionListIterator getPredictions()
    {
	return getPredictions(false);
    }

    public PrefPredictionListIterator getPredictionsForRaterList(ArrayList rl)
    {
	ArrayList rater_list = rl;
	IntList item_list = new IntList();
	PrefPredictionList list;
	Properties request;
        
	// build up the request
	request = new Properties();
	// "prediction" with no direction word sorts ascending in queryRaterPredictions.
	request.setProperty("order", "prediction");
        
	list = queryRaterPredictions(request, rater_list, item_list);
	if (list == null)
	    list = new PrefPredictionList(getDB());
	return new PrefPredictionListIterator(list);
    }
    
    public PrefPredictionListIterator getPredictionsForItemList(IntList il)
    {
	PrefPredictionList list;

	list = getDB().getEngine().getPredictions(this, il);
	
	return new PrefPredictionListIterator(list);
    }

    /**
     * Returns an iterator over the ratings entered by a rater.
     *
     * @return The iterator over the ratings.
     * @see PrefRating */
    public PrefIRatingIterator getRatingsI(int setIndex)
    {
	synchronized(m_mutex)
	{
	    initRatingSet(setIndex);
	    return ((PrefRatingSet)m_pRatingSetList.get(setIndex)).getIteratorI();
	}
    } 

    /**
     * Retrieves information about a single item about a rater.
     *
     * @param nItemId the unique Id of the item
     * @return an object containing properties about the rating
     * @see PrefIRating */
    public PrefIRating getRatingI(int nItemId, int setIndex)
    {
	synchronized(m_mutex)
	{
	    initRatingSet(setIndex);
	    return ((PrefRatingSet)m_pRatingSetList.get(setIndex)).find(nItemId);
	}
    }
    
    /**
     * Gets the similarity between two raters.
     *
     * @param other the other rater to compute similarity with
     * @return the similarity score between the raters; 0 if there is no engine */
    public int getSimilarity(PrefRater other)
    {
	PrefEngine engine;

	engine = getDB().getEngine();
	if (engine == null)
	    return (0);

	return engine.getRaterSimilarity(this, other);
    }
    
    /**
     * Returns an iterator for rater items that still need to be rated.
     *
     * @return the iterator over the items */
    public PrefItemsToRateIterator getItemsToRate(int setIndex)
    {
	return new PrefItemsToRateIterator(this, setIndex);
    }

    public PrefItemsToRateIterator getItemsToRate() { return getItemsToRate(0); }
    
    
    // ---------------------------------------------------------------------
    // FUNCTION: addRating
    // PURPOSE:  Add one rating
    // RETURNS:  true iff okay
    // ---------------------------------------------------------------------
    public boolean addRating(int lID, PrefField rating, int dateOfRating, int setIndex)
    {
	synchronized(m_mutex)
	{
	    boolean ok;
	    
	    initRatingSet(setIndex);
	    
	    PrefRatingSet ratings = (PrefRatingSet)m_pRatingSetList.get(setIndex);
	    
	    // A value that the set info reports as unrated is a request to delete the rating for lID,
	    // not to store it.
	    if (ratings.getInfo().isUnrated(rating.getShortValue()))
		ok = ratings.remove(lID);
	    else
		ok = ratings.add(lID, 0, rating.getFloatValue());
	    
	    ratings.recomputeNumRatings();
	    // The rater's ratings bit is raised only when the set reports itself dirty after the
	    // change.
	    if (ratings.isDirty())
		setFieldDirty( DIRTY_FIELD_RATINGS );
	    
	    return ok;
	}
    }

    public boolean addRating(int lID, PrefField rating, int dateOfRating)
    {
	return addRating(lID, rating, dateOfRating, 0);
    }

    public boolean addRating(int lID, PrefField rating)
    {
	return addRating(lID, rating, 0, 0);
    }

	
	
    // ---------------------------------------------------------------------
    // FUNCTION: removeRating
    // PURPOSE:  Remove one rating
    // RETURNS:  true iff okay
    // ---------------------------------------------------------------------
    public boolean removeRating(int lID, int setIndex)
    {
	synchronized(m_mutex)
	{
	    initRatingSet(setIndex);
	    PrefRatingSet ratings = (PrefRatingSet)m_pRatingSetList.get(setIndex);
	    boolean bRes;
	    
	    bRes = ratings.remove(lID);
	    ratings.recomputeNumRatings();
	    
	    if (ratings.isDirty())
		setFieldDirty (DIRTY_FIELD_RATINGS );
	    
	    return bRes;
	}
    }

    public boolean removeRating(int lID){ return removeRating(lID, 0); }
    
    
    // ---------------------------------------------------------------------
    // FUNCTION: remove
    // PURPOSE:  Nothing to remove at this level.
    // RETURNS:  always true
    // ---------------------------------------------------------------------
    @Override
    public boolean remove()
    {
	return true;
    }

    // ---------------------------------------------------------------------
    // FUNCTION: commit
    // PURPOSE:  Commit the rater's sets back to the database if needed.
    // RETURNS:  true iff the rater was committed; false for temporary raters.
    // ---------------------------------------------------------------------
    @Override
    public boolean commit()
    {
	// Temporary raters are never written. The debug message is logged and false is returned
	// without changing any dirty state.
	if (isTemporary())
	{
	    Logger sendLogger = Logger.getLogger("Server");
	    sendLogger.debug( LMStrings.getText( LMStrings.IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER_RATING ));
	    return false;
	}

	boolean bSuccess = true;
	
	synchronized (m_mutex)
	{
	    // Sets are committed in the order ratings, mentors, transactions. A null slot is a set
	    // never initialised and has nothing to write.
	    if (m_pRatingSetList != null)
		for (int nI=0; nI<m_pRatingSetList.size(); nI++)
		    if (m_pRatingSetList.get(nI) != null)
			((PrefRatingSet)m_pRatingSetList.get(nI)).commit();
	    
	    
	    if (bSuccess && m_pMentorSetList != null)
		for (int nI=0; nI<m_pMentorSetList.size(); nI++)
		    if (m_pMentorSetList.get(nI) != null)
			((PrefMentorSet)m_pMentorSetList.get(nI)).commit();
	    
	    if (bSuccess && m_pTransactionSetList != null)
		for (int nI=0; nI<m_pTransactionSetList.size(); nI++)
		    if (m_pTransactionSetList.get(nI) != null)
			((PrefTrxSet)m_pTransactionSetList.get(nI)).commit();
	    
	    // setClean clears both the base dirty flag and every field bit.
	    if (bSuccess)
		setClean();
	}
	return bSuccess;
    }

    public Iterator getMentors( int setIndex )
    {
	synchronized(m_mutex)
	{
	    initMentorSet(setIndex);
	    return ((PrefMentorSet)m_pMentorSetList.get(setIndex)).getIterator();
	}
    }

    public PrefIMentorIterator getMentorsI( int setIndex )
    {
	synchronized(m_mutex)
	{
	    initMentorSet(setIndex);
	    return ((PrefMentorSet)m_pMentorSetList.get(setIndex)).getIteratorI();
	}
    }

    public PrefTransactionSet getTransactions( int setIndex )
    {
	synchronized( m_mutex )
	{
	    initTransactionSet(setIndex);
	    
	    if (!((PrefTrxSet)m_pTransactionSetList.get(setIndex)).isLoaded())
		((PrefTrxSet)m_pTransactionSetList.get(setIndex)).getSize();

	    return (PrefTrxSet)m_pTransactionSetList.get(setIndex);
	}
    }

    public int getNumTransactions( int setIndex )
    {
	synchronized( m_mutex )
	{
	    // This uses the same rule as getNumMentors: a loaded set gives its size, otherwise the
	    // stored count, and 0 for temporary raters.
	    if (m_pTransactionSetList != null && setIndex < m_pTransactionSetList.size())
	    {
		if (m_pTransactionSetList.get(setIndex) != null && ((PrefTrxSet)m_pTransactionSetList.get(setIndex)).isLoaded())
		    return ((PrefTrxSet)m_pTransactionSetList.get(setIndex)).getSize();
	    }

	    if (!isTemporary())
		return getNumStoredTransactions( setIndex );
	    else
		return 0;
	}
    }

    // ---------------------------------------------------------------------
    // FUNCTION: getMentorTypeValue
    // PURPOSE:  Get the char value of the mentor type field of the mentor set.
    // RETURNS:  The character value of the mentor type; 'n' if blank.
    // ---------------------------------------------------------------------
    public char getMentorTypeValue( int setIndex )
    {
	PrefField fld;
	String sMentorType;
       
	// get the value of the field as defined in the database
	sMentorType = getDB().getMentorSetMgr().getInfo(setIndex).getFieldName("mentor_type");
	fld = new PrefField();
	getField( sMentorType, fld );
 
	// Locale.ENGLISH keeps the lower-casing independent of the default locale, so the 'a', 'x' and
	// 'z' checks in canMentor still match. An empty value maps to 'n'.
	sMentorType = fld.getStringValue().toLowerCase(Locale.ENGLISH);
	if (sMentorType.equals(""))
	    return 'n';

	return sMentorType.charAt(0);
    }

    // ---------------------------------------------------------------------
    // FUNCTION: canMentor
    // PURPOSE:  Is the mentor type for the set such that it can mentor?
    // RETURNS:  true iff it can
    // ---------------------------------------------------------------------
    public boolean canMentor( int setIndex )
    {
	char cType = getMentorTypeValue(setIndex);
	// Only types a, x and z are barred. A blank type ('n') and any other letter can mentor.
	if (cType != 'a' &&
	    cType != 'x' &&
	    cType != 'z')
	    return true;

	return false;
    }
    
    // ---------------------------------------------------------------------
    // FUNCTION: addMentor
    // PURPOSE:  Add one mentor.
    // RETURNS:  true iff okay
    // ---------------------------------------------------------------------
    public boolean addMentor(int lID, int mentorType, int setIndex)
    {
	synchronized(m_mutex)
	{
	    initMentorSet(setIndex);
	    boolean bRes = ((PrefMentorSet)m_pMentorSetList.get(setIndex)).add(lID, mentorType);
	    if (bRes)
		setFieldDirty(DIRTY_FIELD_MENTORS);
	    
	    return bRes;
	}
    }

    // ---------------------------------------------------------------------
    // FUNCTION: removeMentor
    // PURPOSE:  Remove one mentor.
    // RETURNS:  true iff okay; false if something was not removed.
    // ---------------------------------------------------------------------
    public boolean removeMentor(int lID, int setIndex)
    {
	synchronized(m_mutex)
	{
	    boolean bRes = false;
	    initMentorSet(setIndex);
	    
	    if (((PrefMentorSet)m_pMentorSetList.get(setIndex)).remove(lID))
	    {
		setFieldDirty(DIRTY_FIELD_MENTORS);
		bRes = true;
	    }
	    
	    return bRes;
	}
    }
    
    // ---------------------------------------------------------------------
    // FUNCTION: clearMentors
    // PURPOSE:  Remove all mentors of the set.
    // RETURNS:  True on success.
    // ---------------------------------------------------------------------
    public boolean clearMentors( int setIndex )
    {
	synchronized(m_mutex)
	{
	    boolean bRes = false;
	    initMentorSet(setIndex);

	    if (((PrefMentorSet)m_pMentorSetList.get(setIndex)).clear())
	    {
		setFieldDirty(DIRTY_FIELD_MENTORS);
		bRes = true;
	    }

	    return bRes;
	}
    }

    /**
     * Sets the time when the rater was last modified and marks the
     * time stamp dirty if it changed.
     *
     * @param l the time to set */
    @Override
    public void setLastUpdateTime(long l)
    {
	// As with the rating count, an unchanged time stamp leaves the dirty bits alone.
	if (getTimeStamp() != l)
	{
	    super.setLastUpdateTime(l);
	    
	    setFieldDirty(DIRTY_FIELD_TIME_STAMP);
	}
    }
    
    /**
     * Exposes the lock so callers can hold it across several calls on this rater.
     */
    public Object getMutex()
    {
	return m_mutex;
    }

    public PrefRatingSet getRatingSet( int nIdx )
    {
	synchronized( m_mutex )
	{
	    initRatingSet(nIdx);
	    return (PrefRatingSet)m_pRatingSetList.get(nIdx);
	}
    }
    
    /**
     * Constructor for database types.
     *
     * @param newDB the database in which the rater is created
     * @param newId the unique Id of the rater object */
    public PrefRater(PrefDB newDB, int newId) 
    {
	super(newDB, newId);
	m_dirtyBits = new PrefBitVector(23);
	init();
    }
    
    public PrefRater(PrefDB newDB) 
    {
	super(newDB);
	m_dirtyBits = new PrefBitVector(23);
	init();
    }
    
    /** 
     * Class constructor.  Initalizes all variables in the object. */
    public PrefRater() 
    {
	m_dirtyBits = new PrefBitVector(23);
	init();
    }
    
    /** 
     * Returns the opaque data point that is used by the prediction engine.
     *
     * @param engine the prediction calculation engine
     * @return the opaque data object used by the engine */
    public PrefEngineData getEngineData(PrefEngine engine)
    {
	synchronized(m_mutex)
	{
	    return (PrefEngineData)m_engineData.get(engine.getName());
	}
    }

    /**
     * Sets an opaque pointer to a prediction engine data object.
     * The engine data is used as a small cache for intemediate
     * calculations used in prediction engines.
     *
     * @param engine the prediction engine that owns the data
     * @param data the engine data object */
    public void setEngineData(PrefEngine engine, PrefEngineData data)
    {
	synchronized(m_mutex)
	{
	    // A null engine clears the data of every engine. Entries are keyed by engine name, so two
	    // engines with the same name share one slot.
	    if (engine == null)
		m_engineData.clear();
	    else
		m_engineData.put(engine.getName(), data);
	}
    }
    
    /**
     * Indicates that one of the fields in the rater has been modified.
     *
     * @param n the field that has been modified */
    public void setFieldDirty(int n)
    {
	// Both the object-level dirty flag and the field bit are set, and setClean clears both. n must
	// fit in the 23-bit vector created by the constructors.
	super.setDirty();
	m_dirtyBits.set(n);
    }

    /** 
     * Returns whether a field in the object has been
     * modified and must be written back.
     *
     * @param n the field to query
     * @return true if the field is modified */
    public boolean isFieldDirty(int n)
    {
	return m_dirtyBits.get(n);
    }

    /**
     * Returns whether any field in the object is dirty
     * and must be written back to the database.
     *
     * @return true if any field is dirty */
    public boolean isAnyFieldDirty()
    {
	return m_dirtyBits.isAnySet();
    }

    public boolean isMentorSetDirty( int setIndex )
    {
	synchronized(m_mutex)
	{
	    if (m_pMentorSetList != null && setIndex < m_pMentorSetList.size())
	    {
		if (m_pMentorSetList.get(setIndex) != null)
		    return ((PrefMentorSet)m_pMentorSetList.get(setIndex)).isDirty();
	    }

	    return false;
	}
    }
    
    public boolean isRatingSetDirty( int setIndex )
    {
	synchronized(m_mutex)
	{
	    if (m_pRatingSetList != null && setIndex < m_pRatingSetList.size())
	    {
		if (m_pRatingSetList.get(setIndex) != null)
		    return ((PrefRatingSet)m_pRatingSetList.get(setIndex)).isDirty();
	    }

	    return false;
	}
    }

    public boolean isTransactionSetDirty( int setIndex )
    {
	synchronized( m_mutex )
	{
	    if (m_pTransactionSetList != null && setIndex < m_pTransactionSetList.size())
	    {
		if (m_pTransactionSetList.get(setIndex) != null)
		    return ((PrefTrxSet)m_pTransactionSetList.get(setIndex)).isDirty();
	    }

	    return false;
	}
    }

    
    /**
     * Should be called when a dirty field is written back to the database.
     * This function clears the entire dirty vector for the object.
     */
    @Override
    public void setClean()
    {
	super.setClean();
	m_dirtyBits.clearAll();
    }
    
    /**
     * Nothing to load at this level; always succeeds.
     */
    @Override
    public boolean load()
    {
	return true;
    }
    
    /**
     * Nothing to unlock at this level; always succeeds.
     */
    @Override
    public boolean unlock()
    {
	return true;
    }


    public PrefPredictionListIterator getBestBets()
    {
	// build up the raters/items to predict
	ArrayList rater_list = new ArrayList();
	IntList item_list = new IntList();
	PrefPredictionList list;
	Properties request;
	
	// build up the request
	request = new Properties();
	request.setProperty("order", "bestbet");
	
	Short value;
	// 13 is used when the database has no NumberRatingValues setting.
	short numVal = 13;
	
	// get the number of rating values for determining scaling
	value = getDB().getShortConfigValue("db.applic.param.NumberRatingValues");
	if (value != null)
	    numVal = (short)value;
	
	// set the best bets threshold in the request
	short threshold_bb;
	// Without a configured threshold, the default is half the rating count, truncated: 13 values
	// give 6.
	value = getDB().getShortConfigValue("db.applic.param.BestBets.Threshold");
	if (value != null)
	    threshold_bb = (short)value;
	else
	    threshold_bb = (short)((float)numVal/2.0);
	
	request.setProperty( "threshold_bb", "" + threshold_bb);
	
	// check and see if they set a cutoff (default 50%)
	double dVal;
	Double value2 = getDB().getDoubleConfigValue("db.applic.param.BestBets.list_cutoff");
	if (value2 != null)
	    dVal = (double)value2;
	else
	    dVal = 50.0;
	
	// The cutoff is a percentage clamped to 0..100 before it is sent in a form such as "50.0%".
	if (dVal > 100.0)
	    dVal = 100.0;
	if (dVal < 0.0)
	    dVal = 0.0;
	
	request.setProperty("cache", Double.toString(dVal) + "%");
	
	// Both lists are empty, so for a loaded rater the engine is asked for all of this rater's
	// predictions.
	list = queryRaterPredictions(request, rater_list, item_list);
	if (list == null)
	    list = new PrefPredictionList(getDB());
	return new PrefPredictionListIterator(list);
    }
    
    public PrefPredictionListIterator getWorstBets()
    {
	ArrayList rater_list = new ArrayList();
	IntList item_list = new IntList();
	PrefPredictionList list;

	short numVal = 13;
	Short value0 = getDB().getShortConfigValue("db.applic.param.NumberRatingValues");
	if (value0 != null)
	    numVal = (short)value0;
	
	short threshold_wb;
	// Without a configured threshold, the default is half the rating count minus one, truncated:
	// 13 values give (short)5.5 = 5.
	Short value = getDB().getShortConfigValue("db.applic.param.WorstBets.Threshold");
	if (value != null)
	    threshold_wb = (short)value;
	else
	    threshold_wb = (short)((float)numVal / 2.0 - 1);

	// build up the request
	Properties request = new Properties();
	request.setProperty("order", "worstbet");
	request.setProperty("threshold_wb", Short.toString(threshold_wb));

	// check and see if they set a cutoff (default 50%)
	double dVal;
	// Worst bets read the same list_cutoff key as best bets and keep the complementary share: a
	// cutoff of 30 keeps 70%.
	Double value2 = getDB().getDoubleConfigValue("db.applic.param.BestBets.list_cutoff");
	if (value2 != null)
	    dVal = (double)value2;
	else
	    dVal = 50.0;
	
	if (dVal > 100.0)
	    dVal = 100.0;
	if (dVal < 0.0)
	    dVal = 0.0;
	
	dVal = 100.0-dVal;
	
	request.setProperty("cache", Double.toString(dVal) + "%");
	
	list = queryRaterPredictions(request, rater_list, item_list);
	if (list == null)
	    list = new PrefPredictionList(getDB());
	return new PrefPredictionListIterator(list);
    }


    public PrefPredictionListIterator getBestBetsForRaterList(ArrayList rl)
    {
	ArrayList rater_list = rl;
	IntList item_list = new IntList();
	PrefPredictionList list;
	
	// build up the request
	Properties request = new Properties();
	request.setProperty("order", "bestbet");
        
	// No cache or threshold is set, so the full ordered list is returned.
	list = queryRaterPredictions(request, rater_list, item_list);
	if (list == null)
	    list = new PrefPredictionList(getDB());
	return new PrefPredictionListIterator(list);
    }

    
    public PrefPredictionList queryRaterPredictions(Properties request, ArrayList rater_list,
						    IntList item_list)
    {
	PrefPredictionList list_pl;
	PrefPredictionList list_real;
	PrefEngine engine;
	int i, value;
	String sVal, sOrder;
	boolean bAscending;
	
	sVal = request.getProperty("engine");
	engine = null;
	if (sVal != null)
	{
	    engine = getDB().getEngine(sVal);
	    if (null == engine)
		return new PrefPredictionList(getDB());
	}
	if (engine == null)
	    engine = getDB().getEngine();
	
	// if no engine then punt
	if (null == engine)
	    return new PrefPredictionList(getDB());
	
	list_pl = null;
	list_real = null;
	
	if (isLoaded())
	{
	    // rater list not empty - include this rater and go for it
	    if (rater_list.size() != 0)
	    {
		// The caller's list is borrowed. This rater is put at index 0 for the engine call and
		// removed afterwards, so rater_list holds its original content again on return.
		rater_list.add( 0, this);
		if (item_list.size() != 0)
		    list_real = engine.getPredictions(rater_list, item_list, request);
		else
		    list_real = engine.getPredictions(rater_list, request);
		rater_list.remove( this);
	    }
	    // predict only the listed items
	    else if (item_list.size() != 0)
	    {   
		list_real = engine.getPredictions(this, item_list, request);
	    }
	    // get all predictions - return them all up to cache/filter
	    else
	    {   
		list_pl = engine.getPredictions(this, request);
		// An empty engine result counts as no result, so defaults may still be fetched below.
		if (list_pl != null && list_pl.getSize() == 0)
		    list_pl = null;
	    }
	}
	
	// see if we should get defaults; not overridden to not get them
	if (null == list_pl && null == list_real)
	{    
	    sVal = request.getProperty("default_predictions");
	    // Defaults are always fetched for an unloaded rater. For a loaded rater they are fetched
	    // unless default_predictions holds something other than "true".
	    if ( !isLoaded() || sVal == null || sVal.equalsIgnoreCase("true") )
	    {
		if (item_list.size() != 0)
		    list_real = engine.getDefaultPredictions(item_list, request);
		else
		{
		    list_pl = engine.getDefaultPredictions(request);
		    if (null == list_pl || list_pl.getSize() == 0)
		    {
			// An empty default list becomes an empty list_real, which skips the copy step below.
			list_real = new PrefPredictionList(getDB());
			list_pl = null;
		    }
		}
	    }
	}
	
	// dynamic property
	sOrder = request.getProperty("order");
	bAscending = true;   
	if (sOrder == null)
	{    
	    sOrder = "bestbet";
	    
	}
	else
	{    
	    // The order value is a keyword optionally followed by a direction, for example "prediction
	    // descending". Any second word other than "ascending" (case ignored) selects descending,
	    // and with no second word the order is ascending. The value must hold at least one
	    // non-space token, or nextToken throws NoSuchElementException.
	    StringTokenizer st = new StringTokenizer(sOrder, " ");
	    sOrder = st.nextToken();
	    if (st.hasMoreTokens())
		bAscending = st.nextToken().equalsIgnoreCase("ascending");
	}
	
	if (null == list_real)
	{    
	    if (list_pl != null)
		value = list_pl.getSize();
	    else
		value = 0;
	    
	    list_real = new PrefPredictionList(getDB());
	    
	    // Entries held in list_pl are copied into a fresh list, so the ordering and resizing below
	    // act on a new container, not the engine's list.
	    list_real.reserve( value );
	    for (i=0; i<value; i++)
		list_real.add( list_pl.get(i));
	}
	
	// now order it for output
	if (sOrder.equalsIgnoreCase("bestbet"))
	    list_real.orderByGoodness(engine.getEngineType() == 2);
	else if (sOrder.equalsIgnoreCase("confidence"))
	    list_real.orderByConfidence(bAscending);
	else if (sOrder.equalsIgnoreCase("item"))
	    list_real.orderByItemID(bAscending);
	else if (sOrder.equalsIgnoreCase("prediction"))
	    list_real.orderByPrediction(bAscending);
	else if (sOrder.equalsIgnoreCase("worstbet"))
	    list_real.orderByBadness();

	// cache dynamic property
	double dSize = 100.0;
	boolean bPercent = true;
	sVal = request.getProperty("cache");
	if (sVal != null)
	{    
	    PrefQueryScanner PrefScanner = new PrefQueryScanner( sVal );
	    dSize = PrefScanner.scanSize(sVal);
	    bPercent = PrefScanner.getBoolPercent();
	}
	
	// Example: 7 entries with a "50%" cache give (int)3.5 = 3. An absolute size of 10 on 7 entries
	// gives 7. A result of 0 means no trimming.
	if (bPercent)
	    i = (int)(list_real.getSize()*dSize/100.0);
	else
	    i = list_real.getSize() < (int)dSize ? list_real.getSize() : (int)dSize;
	
	// modify the cache request for implicit values for best bets & worst bets
	String bb_str;
	String wb_str;

	bb_str = request.getProperty("threshold_bb");
	wb_str = request.getProperty("threshold_wb");

	// Thresholds are screened only when a cut exists. A value that does not parse as an int is
	// discarded here, so the parseInt calls below cannot throw.
	if (i != 0)
	{
	    if (bb_str != null)
	    {
		try
		{
		    Integer.parseInt(bb_str);
		}
		catch(NumberFormatException e)
		{
		    bb_str = null;
		}
	    }
	    if (wb_str != null)
	    {
		try
		{
		    Integer.parseInt(wb_str);
		}
		catch(NumberFormatException e)
		{
		    wb_str = null;
		}
	    }
	}
	
	// threshold_bb takes precedence. threshold_wb is used only when threshold_bb is absent or was
	// dropped as non-numeric. The cut index i is then moved so the kept part ends where the values
	// cross the threshold. Example: lValues 9,8,7,7,6,5,4 with a 50% cache give i = 3. With
	// threshold 6, entry 3 (7) qualifies, so the scan starts at entry 4. Entry 4 (6) raises i to
	// 4, entry 5 (5) stops the scan, and four entries stay.
	if (i != 0 && bb_str != null)
	{    
	    int threshhold = Integer.parseInt(bb_str);
	    
	    // the threshold is above the cut
	    if (i < list_real.getSize() && list_real.get(i).getlValue() >= threshhold)
		for (int j = i+1; j < list_real.getSize(); j++)
		{   
		    if (list_real.get(j).getlValue() < threshhold)
			break;
		    i++;
		}
	    else // the threshhold is the cut down
		for (int j = i-1; j >= 0; --j)
		{   
		    // This is the shrink case. With threshold 8 and i = 3, entry 3 (7) is below it. Entry
		    // 2 (7) drops i to 2 and entry 1 (8) stops the scan, so 9 and 8 remain. If every
		    // earlier entry is below the threshold, i reaches 0 and the list is not trimmed at
		    // all.
		    if (list_real.get(j).getlValue() >= threshhold)
			break;
		    i--;
		}
	    
	}
	else if (i != 0 && wb_str != null)
	{
	    // This mirrors the best-bets adjustment with the comparisons reversed: values at or below
	    // threshold_wb count as qualifying.
	    int threshhold = Integer.parseInt(wb_str);
	    
	    // threshold is before the cut
	    if (i < list_real.getSize() && list_real.get(i).getlValue() <= threshhold)
		for (int j = i+1; j < list_real.getSize(); j++)
		{   
		    if (list_real.get(j).getlValue() > threshhold)
			break;
		    i++;
		}
	    else
		for (int j = i-1; j >= 0; --j)
		{   
		    if (list_real.get(j).getlValue() <= threshhold)
			break;
		    i--;
		}
	    
	}
	
	// resize the list
	if (i != 0 && isLoaded() && list_real.getSize() > i)
	    list_real.resize(i);
	
	return list_real;
    }
    
    
    // ---------------------------------------------------------------------
    // FUNCTION: init
    // PURPOSE:  Initialize the counters and set lists to default values.
    // RETURNS:  void
    // ---------------------------------------------------------------------
    @Override
    public void init()
    {
	// All set lists start null and are built lazily by the initXxxSet methods on first access.
	m_lNumRated = 0;
	m_pMentorSetList = null;
	m_pRatingSetList = null;
	m_pTransactionSetList = null;
    }

    // ---------------------------------------------------------------------
    // FUNCTION: getNumStoredRatings
    // PURPOSE:  Return the number of ratings in the database for the current rater.
    //           This will return -1 for temporary raters or if the count is unknown.
    // RETURNS:  The number of ratings or -1
    // ---------------------------------------------------------------------
    private int getNumStoredRatings()
    {
	Integer n;
	
	// -1 covers both temporary raters and unknown counts, so a caller cannot tell the two apart.
	if (isTemporary())
	    return -1;
	n =  getDB().getNumStoredRatings(this);
	if (n != null)
	    return n.intValue();
	return -1;
    }

    // ---------------------------------------------------------------------
    // FUNCTION: getNumStoredMentors
    // PURPOSE:  Return the number of mentors in the database for the current rater
    //           and mentor set.  This will return 0 for temporary raters or if the
    //           count is unknown.
    // RETURNS:  The number of mentors or 0
    // ---------------------------------------------------------------------
    private int getNumStoredMentors( int setIndex )
    {
	// if we are a temp rater, don't access the database
	if (!isTemporary())
	{    
	    Integer result = getDB().getNumStoredMentors(this, setIndex);
	    if (result != null)
		return result.intValue();
	}
	return 0;
    }

    // ---------------------------------------------------------------------
    // FUNCTION: getNumStoredTransactions
    // PURPOSE:  Return the number of transactions in the database for the current rater.
    //           This will return 0 if the count is unknown.
    // RETURNS:  The number of transactions or 0
    // ---------------------------------------------------------------------
    private int getNumStoredTransactions( int nIdx )
    {
	// This queries the database even for a temporary rater. getNumTransactions checks isTemporary
	// before calling it.
	Integer n = getDB().getNumStoredTransactions(this, nIdx);
	if (n != null)
	    return n.intValue();
	return 0;
    }


    //
    //
    // The following are special accessor functions to call upon internally.
    // This does not load into memory any elements not already here.
    //
    //
    private void initMentorSet( int nIdx )
    {
	// The list is sized once to the manager's set count and filled with nulls, so get(nIdx) and
	// set(nIdx) work. nIdx must be below that count, or IndexOutOfBoundsException is thrown.
	if (m_pMentorSetList == null)
	{
	    int nNumMentorSets = getDB().getMentorSetMgr().getNumSets();
	    m_pMentorSetList = new ArrayList();
	    m_pMentorSetList.ensureCapacity( nNumMentorSets );
	    for (int nI=0; nI<nNumMentorSets; nI++)
		m_pMentorSetList.add( nI, null );
	}
	
	if (m_pMentorSetList.get(nIdx) == null)
	{
	    m_pMentorSetList.set(nIdx,new PrefMentorSet(this, nIdx));
	    // A temporary rater has nothing stored, so its new set is marked loaded straight away.
	    if (isTemporary())
		((PrefMentorSet)m_pMentorSetList.get(nIdx)).setLoaded();
	}
    }
    
    private void initRatingSet( int nIdx )
    {
	if (m_pRatingSetList == null)
	{
	    int nNumRSets = getDB().getRatingSetMgr().getNumSets();
	    m_pRatingSetList = new ArrayList();
	    m_pRatingSetList.ensureCapacity( nNumRSets );
	    for (int nI=0; nI<nNumRSets; nI++)
		m_pRatingSetList.add(nI,null);
	}
	
	if (m_pRatingSetList.get(nIdx) == null)
	{
	    m_pRatingSetList.set(nIdx,new PrefRatingSet(this, getDB().getRatingSetMgr().getInfo(nIdx)));
	    // A temporary rater's rating set is marked loaded on creation, as with mentor sets.
	    if (isTemporary())
		((PrefRatingSet)m_pRatingSetList.get(nIdx)).setLoaded();
	}
    }

    public void initTransactionSet( int nIdx )
    {
	if (m_pTransactionSetList == null)
	{
	    int nNumTrxSets = getDB().getTransactionSetMgr().getNumSets();
	    m_pTransactionSetList = new ArrayList();
	    m_pTransactionSetList.ensureCapacity( nNumTrxSets );
	    for (int nI=0; nI<nNumTrxSets; nI++)
		m_pTransactionSetList.add(nI,null);
	}

	if (m_pTransactionSetList.get(nIdx) == null)
	{
	    m_pTransactionSetList.set(nIdx,new PrefTrxSet(this, nIdx));
	    // A temporary rater's transaction set is marked loaded on creation, as with mentor sets.
	    if (isTemporary())
		((PrefTrxSet)m_pTransactionSetList.get(nIdx)).setLoaded();
	}
    }

    /**
     * This follows the same flow as queryRaterPredictions, except that threshold strings are not
     * screened before parsing.
     */
    public PrefPredictionList queryPredictionsList(Properties request, ArrayList rater_list, IntList item_list)
    {
	PrefPredictionList list_pl = null;
	PrefPredictionList list_real = null;
	PrefEngine engine;
	int i, value;
	String sVal, sOrder;
	boolean bAscending;
	
	sVal = request.getProperty("engine");
	engine = null;
	if (sVal != null)
	{
	    engine = getDB().getEngine(sVal);
	    if (null == engine)
		return new PrefPredictionList(getDB());
	}
	if (engine == null)
	    engine = getDB().getEngine();
	
	// if no engine then punt
	if ( null == engine)
	    return new PrefPredictionList(getDB());
	
	if (isLoaded())
	{
	    // rater list not empty - include this rater and go for it
	    if (rater_list.size() != 0)
	    {
		rater_list.add( 0, this);
		if (item_list.size() != 0)
		    list_real = engine.getPredictions(rater_list, item_list, request);
		else
		    list_real = engine.getPredictions(rater_list, request);
		rater_list.remove(this);
	    }
	    else if (item_list.size() != 0) // predict only the listed items
	    {
		list_real = engine.getPredictions(this, item_list, request);
	    }
	    else // get all predictions - return them all up to cache/filter
	    {
		list_pl = engine.getPredictions(this, request);
		if (list_pl != null && list_pl.getSize() == 0) 
		    list_pl = null;
	    }
	}
	
	// see if we should get defaults; not overridden to not get them
	if (null == list_pl && null == list_real)
	{    
	    sVal = request.getProperty("default_predictions");
	    if ( !isLoaded() || sVal == null || sVal.equalsIgnoreCase("true") )
	    {
		if (item_list.size() != 0)
		    list_real = engine.getDefaultPredictions(item_list, request);
		else
		{
		    list_pl = engine.getDefaultPredictions(request);
		    if (null == list_pl || list_pl.getSize() == 0)
		    {
			list_real = new PrefPredictionList(getDB());
			list_pl = null;
		    }
		}
	    }
	}
	
	// dynamic property
	sOrder = request.getProperty("order");
	bAscending = true;   
	if (sOrder == null)
	{    
	    sOrder = "bestbet";
	}
	else
	{    
	    StringTokenizer st = new StringTokenizer(sOrder, " ");
	    sOrder = st.nextToken();
	    if (st.hasMoreTokens())
		bAscending = st.nextToken().equalsIgnoreCase("ascending");
	}
	
	if (null == list_real)
	{    
	    if (list_pl != null)
		value = list_pl.getSize();
	    else
		value = 0;
	    
	    list_real = new PrefPredictionList(getDB());
	    
	    list_real.reserve(value);
	    for (i=0; i<value; i++)
		list_real.add(list_pl.get(i));
	}
	// now order it for output
	if (sOrder.equalsIgnoreCase("bestbet"))
	    list_real.orderByGoodness(engine.getEngineType() == 2 );
	else if (sOrder.equalsIgnoreCase("confidence"))
	    list_real.orderByConfidence(bAscending);
	else if (sOrder.equalsIgnoreCase("item"))
	    list_real.orderByItemID(bAscending);
	else if (sOrder.equalsIgnoreCase("prediction"))
	    list_real.orderByPrediction(bAscending);
	else if (sOrder.equalsIgnoreCase("worstbet"))
	    list_real.orderByBadness();
	
	// cache dynamic property
	value = list_real.getSize();
	double dSize = 100.0;
	boolean bPercent = true;
	sVal = request.getProperty("cache");
	if (sVal != null)
	{    
	    PrefQueryScanner PrefScanner = new PrefQueryScanner(sVal);
	    dSize = PrefScanner.scanSize(sVal);
	    bPercent = PrefScanner.getBoolPercent();
	}

	if (bPercent)
	    i = (int)(list_real.getSize()*dSize/100.0);
	else
	    i = list_real.getSize() < (int)dSize ? list_real.getSize() : (int)dSize;
   
	// modify the cache request for implicit values for best bets & worst bets
	int threshhold_bb = 0;
	String bb_str = request.getProperty("threshold_bb");
	// threshold_bb is parsed whenever present, even when no cut is made. A non-integer value
	// throws NumberFormatException out of this method. threshold_wb is parsed the same way when
	// that branch is reached.
	if (bb_str != null)
	    threshhold_bb = Integer.parseInt(bb_str);
	
	if (i != 0 && bb_str != null)
	{    
	    // the threshold is above the cut
	    if (i < list_real.getSize() && list_real.get(i).getlValue() >= threshhold_bb)
		for (int j = i+1; j < list_real.getSize(); j++)
		{   
		    if ( list_real.get(j).getlValue() < threshhold_bb)
			break;
		    i++;
		}
	    else // the threshhold is the cut down
		for (int j = i-1; j >= 0; --j)
		{   
		    if ( list_real.get(j).getlValue() >= threshhold_bb)
			break;
		    i--;
		}
	    
	}
	else if (i != 0 && request.getProperty("threshold_wb") != null)
	{
	    int threshhold = Integer.parseInt(request.getProperty("threshold_wb"));
	    
	    // threshold is before the cut
	    if (i < list_real.getSize() && list_real.get(i).getlValue() <= threshhold)
		for (int j = i+1; j < list_real.getSize(); j++)
		{   
		    if ( list_real.get(j).getlValue() > threshhold)
			break;
		    i++;
		}
	    else
		for (int j = i-1; j >= 0; --j)
		{   
		    if ( list_real.get(j).getlValue() <= threshhold)
			break;
		    i--;
		}
	    
	}
	
	// resize the list
	if (i != 0 && isLoaded() && list_real.getSize() > i)
	    list_real.resize(i);
	
	return list_real;
    }

}
