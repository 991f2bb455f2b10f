/*
 * Produces item predictions by collaborative filtering. For one rater, it walks the rater's
 * mentors, or a shared mentor pool when the rater has none and the pool is enabled. Each mentor is
 * weighted by a TitanCorrelator, its ratings are rescaled to the rater's mean and spread, and
 * weighted per-item sums are built in PredictionAccumulator objects. The result becomes a
 * PrefPredictionList, with confidences from TitanPrivate.computeConfidence. Per-rater lists are
 * cached as engine data until enough new ratings arrive, and default predictions are cached under
 * m_mutex until sync or reinit clears them. isPredictable repeats the mentor walk but stops as
 * soon as enough items reach the confidence cutoff.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngineInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIPrediction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRatingIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.IntStats;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/** 
 * Titan recommendation engine.
 * 
 */
public class TitanEngine extends PrefEngine
{

    /**
     * Lock guarding m_pDefPredictions and the replacement of m_private in reinit; getMutex exposes
     * it, so outside callers can synchronize on the same object.
     */
    Object m_mutex = new Object(); 
    /**
     * Rating set passed to getRatingsI and getRatingSet; it stays 0 unless
     * engine.titan.ratingSetFamily names a set.
     */
    int m_lRatingSetID = 0; 
    /**
     * Mentor set handed to getMentors; it stays 0 unless engine.titan.mentorGroup is configured.
     */
    int m_lMentorSetID = 0; 
    /**
     * Shared default prediction list; null means not built yet or invalidated.
     * getDefaultPredictions hands out copies, never this object.
     */
    PrefPredictionList m_pDefPredictions = null; 
    /**
     * Helper that supplies rating-set info, the mentor pool, item averages and confidence
     * computation; reinit swaps in a new one.
     */
    TitanPrivate m_private; 
    boolean m_bUseMentorPoolUsers;
    
    public static final boolean USE_RATIO_OF_VARS = true; 
    public static final String Titan_SQL_SELECT = "select $select from $table"; 

    public TitanEngine(String strName, PrefDB pDB )
    {
        // Both set IDs are looked up by configured name; a missing key leaves the ID at 0.
        super(strName,pDB);
        String strVal = null;
        strVal = getStringConfigValue("engine.titan.ratingSetFamily");
        if (strVal != null )
            m_lRatingSetID = getDB().getRatingSetMgr().getInfo(strVal).getID();

        strVal = getStringConfigValue("engine.titan.mentorGroup");
        if (strVal != null)
            m_lMentorSetID = getDB().getMentorSetMgr().getInfo(strVal).getID();
    	// Built only after both set IDs are resolved, since it is given this engine.
    	m_private = new TitanPrivate(this); 
        // strVal is reused here; a missing key or any value other than "true" in any case leaves
        // mentor-pool use off.
        m_bUseMentorPoolUsers = 
            ((strVal = getStringConfigValue("engine.titan.useMentorPoolUsers")) != null) 
            && strVal.equalsIgnoreCase("true");
    }
    /**
     * Drops the cached defaults and rebuilds the helper inside one lock, so a default-list read
     * under the same lock sees both changes or neither; it always returns true.
     */
    public boolean reinit() 
    { 
        synchronized (m_mutex) { 
            destroyDefPredictions(); 
            m_private = new TitanPrivate(this); 
        } 
        return true; 
    }
    public PrefEngineInfo getInfo()
    {
        PrefEngineInfo pInfo;
        // Reports a fixed version of "5" and "0" with a build-label placeholder.
        pInfo = new PrefEngineInfo(getName(), getDescription(), "5", "0", "SUBST_BUILD_LABEL");
        return pInfo;
    }
    public String getMentorSetKey()     { return getStringConfigValue("engine.titan.mentorGroup"); }
    public int getMentorSetID()     { return m_lMentorSetID;}
    public String getRatingSetKey() { return getStringConfigValue("engine.titan.ratingSetFamily"); }
    public int getRatingSetID() { return m_lRatingSetID; }

    public int getRaterSimilarity(PrefRater prater1, PrefRater prater2) 
    {
    	return getRaterSimilarity(prater1, prater2, null);
    }
    
    /**
     * The correlator weight is scaled by 1000 and truncated toward zero: 0.8537 gives 853, -0.25
     * gives -250. pOptions is not consulted.
     */
    public int getRaterSimilarity(PrefRater prater1, PrefRater prater2, Properties pOptions) 
    { 
        return (int) (1000.0 * new TitanCorrelator(this, prater1, prater2).getWeight()); 
    }
    
    public IntList getRaterSimilarities(PrefRater raterA, ArrayList raters) 
    {
    	return getRaterSimilarities(raterA, raters, null); 
    }
    
    /**
     * Returns one similarity per rater in input order, each from a new correlator against raterA;
     * pOptions is not passed on.
     */
    public IntList getRaterSimilarities(PrefRater raterA, ArrayList raters, Properties pOptions)
    {   
        IntList pList = new IntList();

        for ( Iterator ir = raters.iterator() ; ir.hasNext() ; )
        {
        	PrefRater pRater = (PrefRater) ir.next();
            pList.add(getRaterSimilarity(raterA, pRater));
        }
        return pList;
    }
    
    // Returns true if we can make a prediction for the current rater above the specified 
    // confidence and item counts
    public boolean isPredictable(PrefRater pRater, int iconf, int mincntper)
    {
    	// A negative iconf or mincnt in the overloads below means "take the configured value".
    	return isPredictable(pRater, iconf, mincntper, null);
    }
    
    public boolean isPredictable(PrefRater pRater, int iconf)
    {
    	return isPredictable(pRater, iconf, -1, null);
    }
    
    public boolean isPredictable(PrefRater pRater)
    {
    	return isPredictable(pRater, -1, -1, null);
    }
    
    /**
     * Returns true at once when the rater has cached engine data, without checking hasNewInfo.
     * Otherwise it runs the mentor loop, building per-item accumulators, and periodically counts
     * items whose confidence reaches iconf, succeeding once that count exceeds mincnt.
     */
    public boolean isPredictable(PrefRater pRater, int iconf, int mincnt, Properties pOptions)
    { 
		boolean lPredictable = false; // top level return value
		Iterator imentors = null;
		TitanCorrelator pCorrelator = null; 
		double totalweight = 0.0;

		double sqrtVarRatio;
		
		// check for a cached rater data object having predictions.
		TitanRaterData pCache = (TitanRaterData) getEngineData(pRater); 
		if (null != pCache && pCache.isCached())
		{
	    	return true;
		}

		// Compared against the rater's total rating count, not a mentor count; with the default 2,
		// a rater with one rating is never predictable.
		int lMinMentors = 2; // The minimum number of ratings a rater must have to be considered 'predictable'
	    Integer nMinMentors = getIntConfigValue("engine.titan.predictable.min_ratings_cutoff");
	    if( null != nMinMentors )
	    	lMinMentors = nMinMentors.intValue(); 
	    
	    int lNumRatings = pRater.getNumRatings();

	    if( lNumRatings < lMinMentors )
		{
		    return false;
		}   
		
	    // First, get the threshold for confidence testing -- use global rating set config default
	    // if not specified for this rating set.
			
		if( iconf < 0 )
		{
			// With a negative iconf the first lookup appends that value to the key, so a call with
			// -1 looks for "...confidence_cutoff.-1" before falling back to the plain key.
			Integer iconfCut = getIntConfigValue("engine.titan.predictable.confidence_cutoff." + iconf);
	    	if( null == iconfCut )
	    	{
				iconfCut = getIntConfigValue("engine.titan.predictable.confidence_cutoff");
	    	}
	    	if( null != iconfCut )
	    		iconf = iconfCut.intValue(); 
		}
	    PrefDB pDB = getDB();
		
		// Need to make sure that we are within a legal range.
		if( iconf > pDB.getValHighestConfidence() ) 
			iconf = pDB.getValHighestConfidence();
		if( iconf < pDB.getValLowestConfidence() ) 
			iconf = pDB.getValLowestConfidence();

		// Only a negative mincnt is replaced; after replacement it is at least 1, but an explicit
		// caller value of 0 is kept.
		if( mincnt < 0 )
		{
		    Integer nMinCount = getIntConfigValue("engine.titan.predictable.min_items_cutoff");
		    if( null != nMinCount )
		    	mincnt = nMinCount.intValue(); 
		    if( 0 >= mincnt)
		    	mincnt = 1;
		}

	    // check confidence level whenever hits the loop frequency cutoff
	    int lLoopCheckCutoff = 10;     // check confidence every n mentors
	    Integer nTestCutoffs = getIntConfigValue("engine.titan.predictable.loop_check_cutoff");
	    if( null != nTestCutoffs )
	    	lLoopCheckCutoff = nTestCutoffs.intValue(); 

		// Counts only mentors that contributed positive weight since the last check; it resets
		// after each periodic test.
		int loopcntr = 0;

	    IntObjectTable pLocalPredictions = new IntObjectTable();
		PredictionAccumulator pPred = null;

		PrefMentorList pmpool = null;
		int mentoridx = 0;
		
		// If the rater has no mentors and the pool is off, both sources are null, the loop never
		// runs and the final check sees an empty table, so the result is false.
		imentors = pRater.getMentors(getMentorSetID());
		int thisMentorID = -1; 

	    if( !imentors.hasNext() )
	    {
	    	imentors = null;
			if( useMentorPoolUsers() )    
				pmpool = getPrivate().getMentorPool();
	    }
		
	    // Cap on mentors examined; mentors that cannot be loaded are not counted toward it, but
	    // mentors with zero or negative weight are.
	    int lmaxMentors = 500;
	    nTestCutoffs = getIntConfigValue("db.engine.tune.max_cached_mentors");
	    if( null != nTestCutoffs )
	    	lmaxMentors = nTestCutoffs.intValue(); 
	    
    	int mentorcount = 0;
    	
		while ( !lPredictable && mentorcount < lmaxMentors &&
				( (null != imentors && imentors.hasNext()) ||
				  (null != pmpool && mentoridx < pmpool.size())) )
		{
	    	mentorcount++;
		    
		    if( null != imentors )
			{
			    PrefMentor pMentor = (PrefMentor) imentors.next();
			    thisMentorID = pMentor.getMentorUserID(); 
			}
			else
			{
				thisMentorID = pmpool.get(mentoridx++);
			}
		
		    PrefUser pMentor = PrefUser.findUser( pDB, thisMentorID);
		    if( pMentor == null || !pMentor.isLoaded())
		    {
		    	// Undoes the increment so an unloadable mentor does not use up a slot under
		    	// lmaxMentors.
		    	mentorcount--;
		    	continue;
		    }
	
			pCorrelator = new TitanCorrelator(this, pRater, pMentor);

		    // A correlator with no overlapping items or non-positive weight adds nothing, and it
		    // does not advance loopcntr either.
		    if( pCorrelator.getCount() > 0 )
		    {
		    	double mentorweight = pCorrelator.getWeight();
		    	if( mentorweight > 0 )
		    	{
		    		// Record it's contribution to the improvement of the rater
		    		totalweight += mentorweight;

		    		double mean1 = pCorrelator.getMean1();
		    		double mean2 = pCorrelator.getMean2();
		    		double variance1 = pCorrelator.getVariance1();
		    		double variance2 = pCorrelator.getVariance2();
		    		
		    		// Computed before the variance check below and used only when variance2 is
		    		// positive, so a zero variance2 never scales a rating.
		    		sqrtVarRatio = Math.sqrt(variance1/variance2);
			   		
		    		synchronized(pMentor.getMutex())
		    		{
		    			// Reads the mentor's ratings under the mentor's own lock, so the iteration
		    			// does not interleave with other code locking that mutex.
		    			PrefIRatingIterator ratIter = pMentor.getRatingsI(getRatingSetID());
			    		while( ratIter.hasMoreElements() )
			    		{
			    			// The rating is read before nextElement yields its item ID; every
			    			// rating loop in this class keeps this order.
			    			PrefIRating pMentorRating = ratIter.getRating();
						    int lItemID = ratIter.nextElement();
						    
						    // Ratings that isSeenRated rejects are skipped and never reach an
						    // accumulator.
						    if (!getPrivate().getRatingSetInfo().isSeenRated((short)pMentorRating.getValue()))
						    {
						    	continue;
						    }
						    
						    // The mentor's rating for this item is normalized according to the
							// mean ratings for both and the ratio of variances.
						    double mentorRating = pMentorRating.getValue() - mean2;
						    
						    // The extra check of non-zero variance is based on the assumption that the user's 
						    // mean and variance are based on 'seen' values only.
						    if( pCorrelator.getVariance2() > 0 )
						    	mentorRating *= sqrtVarRatio;
						    // Rescaled rating = (r - mean2) * sqrt(var1/var2) + mean1. With mentor
						    // mean 3, variance 4, rater mean 4, variance 1, a mentor 5 becomes
						    // (5-3)*0.5+4 = 5.
						    mentorRating += mean1;
						    	
						    // Now accumulate...
						    pPred = (PredictionAccumulator)pLocalPredictions.get(lItemID);
						    if( pPred == null)
						    {
						    	pPred = new PredictionAccumulator();
						    	pLocalPredictions.put(lItemID, pPred);
						    }
						    pPred.accum(mentorweight, mentorRating);
			    		}
					}

					// Every now and then, lets check the confidence level.
					if( ++loopcntr > lLoopCheckCutoff && (pLocalPredictions.size() > mincnt ))
						{
							double avgConfidence = 0.0;
							PredictionAccumulator pAccum;
							int begincnt = 0;
	    					Iterator iTest = pLocalPredictions.values();
							while( !lPredictable && iTest.hasNext() )
							{
							    pAccum = (PredictionAccumulator) iTest.next();
							    // Confidence depends on the running totalweight and mentorcount,
							    // so an item's value changes as more mentors are added.
							    avgConfidence = getPrivate().computeConfidence(pAccum, totalweight, mentorcount);
							    if( avgConfidence >= iconf )
							    {
							    	begincnt++;
							    }
							    // Needs mincnt+1 qualifying items: with mincnt 1, two items at or
							    // above iconf make the rater predictable.
							    if( begincnt > mincnt )
							    {
							    	lPredictable = true; 
							    	break;
							    }
							}
							loopcntr = 0;
						}
		    	}
		    }
		}    

		// Repeats the test once after the loop, since the periodic test may not have run on the
		// last mentors examined.
		if( !lPredictable && pLocalPredictions.size() > mincnt )
		{
	    	// One last check...
			double avgConfidence = 0.0;
			PredictionAccumulator pAccum;
			int begincnt = 0;
			Iterator iTest = pLocalPredictions.values();
			while( !lPredictable && iTest.hasNext() )
			{
			    pAccum = (PredictionAccumulator) iTest.next();
			    avgConfidence = getPrivate().computeConfidence(pAccum, totalweight, mentorcount);
			    if( avgConfidence >= iconf )
			    {
			    	begincnt++;
			    }
			    if( begincnt > mincnt )
			    {
			    	lPredictable = true;
			    	break;
			    }
			}
		}
		return lPredictable;
    }
    
    // Return a prediction list for the current rater.  Note that this method return
    // all items that can be reasonably predicted -- that is, it DOES NOT return
    // the entire item space.
    public PrefPredictionList getPredictions(PrefRater pRater)
    { 
    	return getPredictions(pRater, (Properties)null);
    }
    
    public PrefPredictionList getPredictions(PrefRater pRater, Properties pOptions)
    {
		Iterator imentors;
		
		// A cached list is returned as is when getCachedPredictions allows it; the rest of the
		// method builds and caches a new one.
		PrefPredictionList local_p = getCachedPredictions(pRater,pOptions);
    	if( null != local_p)
    		return local_p;

		imentors = pRater.getMentors(getMentorSetID());
		PrefDB pDB = getDB();
		
		// this accumulates the weighted predictions each mentor sends.
	    IntObjectTable pLocalPredictions = new IntObjectTable();
	    PredictionAccumulator pPred = null;
		TitanCorrelator pCorrelator = null; 

		double sqrtVarRatio;
		
		double totalweight = 0.0;   
		
		int thisMentorID = -1; 
		int mentoridx = 0;
		    
	    PrefUser pMentor;
	    
		PrefMentorList pmpool = null;
		
	    // Same mentor-source choice as in isPredictable: the rater's own mentors, else the pool if
	    // enabled, else none.
	    if( !imentors.hasNext() )
	    {
	    	imentors = null;
			if( useMentorPoolUsers() )    
				pmpool = getPrivate().getMentorPool();
	    }
		
	    int mentorcount = 0;
	    
	    int lmaxMentors = 500;
	    Integer nTestCutoffs = getIntConfigValue("db.engine.tune.max_cached_mentors");
	    if( null != nTestCutoffs )
		    	lmaxMentors = nTestCutoffs.intValue(); 

	    // Unlike isPredictable there is no early exit; all mentors up to lmaxMentors that can be
	    // loaded are consulted.
	    while ( mentorcount < lmaxMentors &&
				( (null != imentors && imentors.hasNext()) ||
				  (null != pmpool && mentoridx < pmpool.size())) )
		{
		    mentorcount++;
		    
		    if( null != imentors )
			{
			    PrefMentor pMentor1 = (PrefMentor) imentors.next();
			    thisMentorID = pMentor1.getMentorUserID(); 
			}
			else
			{
				thisMentorID = pmpool.get(mentoridx++);
			}
		
		    pMentor = PrefUser.findUser( pDB, thisMentorID);
		    if( pMentor == null || !pMentor.isLoaded())
		    {
		    	mentorcount--;
		    	continue;
		    }

	    	// Find the correlation info for user
	    	pCorrelator = new TitanCorrelator( this, pRater, pMentor); 
	
		    if( pCorrelator.getCount() > 0 )
		    {
		    	// If there are no items that match user, then correlation info is vaccuous
		    	// otherwise, the info reflects those ratings that do match in set/dataset.
			    double mentorweight = pCorrelator.getWeight();
	
			    if( mentorweight > 0 )
			    {		    
			    	// Record it's contribution to the improvement of the rater
			    	totalweight += mentorweight;
			    	
			    	double mean1 = pCorrelator.getMean1();
			    	double mean2 = pCorrelator.getMean2();
			    	double variance1 = pCorrelator.getVariance1();
			    	double variance2 = pCorrelator.getVariance2();
			    	
			    	sqrtVarRatio = Math.sqrt(variance1/variance2);
				   	
					// Now, lets see which of the mentor's ratings matter wrt. the rater.
		    		synchronized(pMentor.getMutex())
		    		{
			    		PrefIRatingIterator ratIter = pMentor.getRatingsI(getRatingSetID());
			    		
			    		while( ratIter.hasMoreElements() )
			    		{
			    			PrefIRating pMentorRating = ratIter.getRating();
						    int lItemID = ratIter.nextElement();
						    
						    if (!getPrivate().getRatingSetInfo().isSeenRated((short)pMentorRating.getValue()))
						    {
						    	continue;
						    }
						    
						    // The mentor's rating for this item is normalized according to the
							// mean ratings for both and the ratio of variances.
						    double mentorRating = pMentorRating.getValue() - mean2;
						    // The extra check of non-zero variance is based on the assumption that the user's 
						    // mean and variance are based on 'seen' values only.
						    if( pCorrelator.getVariance2() > 0 ) 
						    	mentorRating *= sqrtVarRatio; // compute a normalized rating...
						    mentorRating += mean1;	    	
						    
						    // Now accumulate...
							if (!pLocalPredictions.containsKey(lItemID))
							{
								pPred = new PredictionAccumulator();
								pLocalPredictions.put(lItemID, pPred);
							}
						    else
						    {
								pPred = (PredictionAccumulator)pLocalPredictions.get(lItemID);
						    }

						   	pPred.accum(mentorweight, mentorRating);
					    }	
		    		}
				}            
			}
		}

		// Optionally check the archetypes for any prediction.
	    String strItemCfg = getStringConfigValue("db.engine.tune.consult.archetype_for_list");
    	// A missing key counts as "false"; any other value makes TitanPrivate add archetypical
    	// predictions to the same table.
    	if( strItemCfg == null )
    		strItemCfg = "false";
    	if( ! strItemCfg.equalsIgnoreCase("false"))
    		getPrivate().getArchetypicalPredictions(pRater, pLocalPredictions);

	    // The last thing to do is factor in the predicton related to the rater's 
		// average rating.
		strItemCfg = getStringConfigValue("db.engine.tune.disable.avg_user");
		// The rater's own average-based contribution is on unless this key is set to something
		// other than "false".
		if( strItemCfg == null )
			strItemCfg = "false";
		
		if( strItemCfg.equalsIgnoreCase("false") )
		{
			// Single-rater correlator; its weight is added to totalweight and so also lowers or
			// raises every item's computed confidence.
			pCorrelator = new TitanCorrelator(this, pRater);
			
			if( pCorrelator.getCount() > 0 && pCorrelator.getWeight() > 0 )
			{
			    double mentorweight = pCorrelator.getWeight();
			    totalweight += mentorweight;
	
		    	double mean1 = pCorrelator.getMean1();
		    	double mean2 = pCorrelator.getMean2();
		    	double variance1 = pCorrelator.getVariance1();
		    	double variance2 = pCorrelator.getVariance2();
		    	
		    	sqrtVarRatio = Math.sqrt(variance1/variance2);
			   	
				// Only items already in the table get the average-rating contribution; this step
				// never adds new items.
				IntIterator itrPredictions = pLocalPredictions.keys();		
		    	while ( itrPredictions.hasNext() )
		    	{
				    int lItemID = itrPredictions.next();
				    pPred = (PredictionAccumulator)pLocalPredictions.get(lItemID);
				    // The item's average rating is normalized according to the
					// mean ratings for both and the ratio of variances.
				    double mentorRating = getPrivate().getAverageRating(lItemID) - mean2;
				    // The extra check of non-zero variance is based on the assumption that the user's 
				    // mean and variance are based on 'seen' values only.
				    if( pCorrelator.getVariance2() > 0 )
				    	mentorRating *= sqrtVarRatio;
				    mentorRating += mean1;	    	
				    
				    pPred.accum(mentorweight, mentorRating);
				}
			}
		}

		PrefPredictionList pDefPredictions = new PrefPredictionList (pDB); 
		pDefPredictions.reserve(pLocalPredictions.size());

		PrefIPrediction pIPrediction;

		double avgConfidence = 0.0;
		PredictionAccumulator pAccum = null; 
		int itemconf;

		int nTotal = 0;

		int min = getPrivate().getRatingSetInfo().getValLowestRating(); 
		int max = getPrivate().getRatingSetInfo().getValHighestRating(); 
		int converted;
		
		IntIterator itrPredictions = pLocalPredictions.keys();
		
		while( itrPredictions.hasNext())
		{
		    // copy info over to prediction list...
		    int lItemID = itrPredictions.next();
		    pAccum = (PredictionAccumulator)pLocalPredictions.get(lItemID);
		    // Adding 0.5 and truncating rounds half up for positive values: 4.5 gives 5 and 4.49
		    // gives 4. The result is then clamped into the rating set's range, so 6 becomes max.
		    converted = (int)(pAccum.getValue() + 0.5);
		    if( converted < min)
		    {
		    	converted = min;
		    }
		    if( converted > max )
		    {
		    	converted = max;
		    }
		    nTotal++;
		    avgConfidence = getPrivate().computeConfidence(pAccum, totalweight, mentorcount);
		    // Confidence is truncated, not rounded: 72.9 gives 72.
		    itemconf = (int)(avgConfidence);
		    pIPrediction = new PrefIPrediction(lItemID,
		    	converted, itemconf);                    

		    pDefPredictions.add(pIPrediction);
		}

		pDefPredictions.setSortOrder(1);

		// Empty lists are not cached by cachePredictions, so a rater with no predictable items is
		// recomputed on every call.
		cachePredictions(pRater, pDefPredictions);
		
		return pDefPredictions;
    }
    
    public PrefPredictionList getPredictions(ArrayList raters)
    {
        return getPredictions(raters, (Properties)null);
    }
    
    /**
     * Combines single-rater lists for a group; null or unloaded raters are skipped, and each
     * rater's value and confidence for an item go in with weight 1.
     */
    public PrefPredictionList getPredictions(ArrayList pRaterList, Properties optProps)
    { 
		// this accumulates the weighted predictions each mentor sends.
	    IntObjectTable pLocalPredictions = new IntObjectTable();
	    // Shares its keys with pLocalPredictions, because both accumulators for an item are
	    // created together; the lookup by item ID below depends on that.
	    IntObjectTable pLocalConfidences = new IntObjectTable();
	    PredictionAccumulator pPred = null;
	    PredictionAccumulator pConfPred = null;
    	PrefPredictionList local_p;

	    for ( Iterator ir = pRaterList.iterator() ; ir.hasNext() ; )
	    {
	    	PrefRater pRater = (PrefRater) ir.next();
	    	
			if( pRater == null || !pRater.isLoaded())
			{
				continue;
			}
			
	    	local_p = getPredictions(pRater, optProps);
	    	// A null list from getPredictions counts as zero predictions for that rater.
	    	int totalpreds = (local_p != null) ? local_p.getSize() : 0;
	    	for( int idx = 0; idx < totalpreds ; idx++)
	    	{
				PrefIPrediction pLocalPrediction = local_p.get(idx);
			    int lpItemId = pLocalPrediction.getItemID();
			    double ldRating = pLocalPrediction.getdValue();
			    double lfConfidence = pLocalPrediction.getConfidence();
	    	
			    pPred = (PredictionAccumulator)pLocalPredictions.get(lpItemId);
		
			    if( pPred == null)
			    {
			    	pPred = new PredictionAccumulator();
			    	pConfPred = new PredictionAccumulator();
					pPred.accum(1, ldRating);
					pLocalPredictions.put(lpItemId, pPred);
					pConfPred.accum(1, lfConfidence);
					pLocalConfidences.put(lpItemId, pConfPred);
			    }
			    else
			    {
			    	pPred.accum(1, ldRating);
			    	pConfPred = (PredictionAccumulator)pLocalConfidences.get(lpItemId);
					pConfPred.accum(1, lfConfidence);
			    }
	        }
	    }
	    
	    // get the average of all the ratings and average confidence value for each item.
		PrefPredictionList pDefPredictions = new PrefPredictionList (getDB()); 
		pDefPredictions.reserve(pLocalPredictions.size());

		PrefIPrediction pIPrediction;

		IntIterator itrPredictions = pLocalPredictions.keys();
		
		while( itrPredictions.hasNext())
		{
		    // copy info over to prediction list...
		    int lItemID = itrPredictions.next();
		    
		    // average recommendation value
		    pPred = (PredictionAccumulator)pLocalPredictions.get(lItemID);
		    int avgRecommendation = (int) (pPred.getValue() + 0.5);
		    
		    // average confidence value
		    pConfPred = (PredictionAccumulator)pLocalConfidences.get(lItemID);
		    // The confidence is rounded half up to a whole number before being stored as a float,
		    // so 70.5 becomes 71.0.
		    double avgConfidence = (int) (pConfPred.getValue() + 0.5);
		    
		    // set up new PrefIPrediction object
		    pIPrediction = new PrefIPrediction(lItemID, avgRecommendation, 
		    								(float)avgConfidence);                    
		    pDefPredictions.add(pIPrediction);
		}

		pDefPredictions.setSortOrder(1);
		return pDefPredictions;
    }
    	
    public PrefPredictionList getPredictions (PrefRater pRater, IntList itemList)
    {
    	return getPredictions(pRater, itemList, null);
    }
    
    /**
     * Returns one entry per requested item, in request order; the rater's full list is built or
     * taken from the cache once, before the loop.
     */
    public PrefPredictionList getPredictions (PrefRater pRater, IntList itemList, Properties pOptions)
    {
		PrefPredictionList pDefPredictions = new PrefPredictionList(getDB()); 
		
		PrefIPrediction pIPrediction;

	    IntIterator it = itemList.iterator();
	    PrefPredictionList pRaterPredictions = getPredictions(pRater, pOptions);
	    while( it.hasNext() )
	    {
	        int nItem = it.next();
	        pIPrediction = getItemPrediction(pRater, nItem, pRaterPredictions);
	        // A returned prediction whose ID differs from the requested item is replaced by the
	        // database's unknown recommendation and confidence.
	        if( pIPrediction.getItemID() == nItem )
	        {
	        	pDefPredictions.add(pIPrediction);
	        }
	        else
	        {
	        	pDefPredictions.add(new PrefIPrediction(nItem, getDB().getValUnknownRecommendation(),
	        			getDB().getValUnknownConfidence()));
	        }
	    }

	    return pDefPredictions;
    }
    
    public PrefPredictionList getPredictions (ArrayList pRaterList, IntList pItemList)
    {
    	return getPredictions(pRaterList, pItemList, null);
    }

    /**
     * Group values come from the combined group list. The first rater in the list alone supplies
     * the context for items missing from it, so an empty list, or a first rater that is null or
     * not loaded, gives an empty result.
     */
    public PrefPredictionList getPredictions (ArrayList pRaterList, IntList pItemList, Properties pOptions)
    {
		PrefPredictionList pDefPredictions = new PrefPredictionList(getDB()); 
		
	    IntIterator it = pItemList.iterator();
	    PrefPredictionList pGroupPredictions = getPredictions(pRaterList, pOptions);
		PrefRater pRater = pRaterList.isEmpty() ? null : (PrefRater) pRaterList.iterator().next();

	    while( pRater != null && pRater.isLoaded() && it.hasNext() ) 
	    {
			pDefPredictions.add(getItemPrediction(pRater, it.next(), pGroupPredictions));
	    }

	    return pDefPredictions;
    }
    
    
    public PrefPredictionList getDefaultPredictions()
    {
        return getDefaultPredictions((Properties)null);
    }

    /**
     * Reads the cache under the lock and builds outside it, so two callers can build at once; the
     * later store wins. Callers always get a copy, so changes to it never touch the cache.
     */
    public PrefPredictionList getDefaultPredictions(Properties pOptions)     
    {
        synchronized(getMutex())
        { 
            if( m_pDefPredictions != null )
                return new PrefPredictionList(m_pDefPredictions); 
        } 

        PrefPredictionList pDefPredictions = buildDefPredictions();

        synchronized (getMutex()) 
        { 
            // A null build result, when no source is configured, is stored as null, so each call
            // repeats the cheap build and returns an empty list.
            m_pDefPredictions = pDefPredictions; 

            if( m_pDefPredictions != null )
                return new PrefPredictionList(m_pDefPredictions); 
            else    
                return new PrefPredictionList(getDB()); 
        } 
    }
    
    public PrefPredictionList getDefaultPredictions (IntList itemList)
    {
    	return getDefaultPredictions(itemList, null); 
    }

    /**
     * For each item, a matching default prediction is used; otherwise the item's average rating is
     * returned with the lowest database confidence.
     */
    public PrefPredictionList getDefaultPredictions (IntList itemList, Properties pOptions)
    {
		PrefPredictionList pPredictions = new PrefPredictionList(getDB());
		IntIterator iIterator;
	    iIterator = itemList.iterator();
	
	    int nItem;
		
	    PrefIPrediction pInfo=null;
	    PrefPredictionList pDefaults=null;

		pDefaults = getDefaultPredictions(pOptions);

		int iconf = getDB().getValLowestConfidence();

	    while( iIterator.hasNext() )
	    {
	        nItem = iIterator.next();

	        if (pDefaults != null)
	            pInfo = pDefaults.find(nItem);

            if (pInfo != null && pInfo.getItemID() == nItem)
            { 
                pPredictions.add(pInfo);
            }
            else
            {
                pPredictions.add(new PrefIPrediction(nItem, getPrivate().getAverageRating(nItem), iconf));
            }
	    }
	    return pPredictions;
    }
    
    /**
     * Invalidates the default list and tells the current helper to sync its cache; it always
     * returns true.
     */
    public boolean sync()
    {
        destroyDefPredictions();
        m_private.syncCache();
        return true;
    }
    
    public Object getMutex() {return m_mutex; } 
    
    /**
     * Rater predictions count as stale once the rating set's update count reaches the bound
     * (default 60). At 59 updates the cached list is still used; at 60 it is rebuilt.
     */
    public boolean hasNewInfo(PrefRater pRater)
    { 
    	Double nrUpdatesMin = null; 
    	double dUpdateThresh = 60.0; 
		nrUpdatesMin = getDoubleConfigValue("engine.titan.recomputation_bound"); 
		if( null != nrUpdatesMin )
			dUpdateThresh = nrUpdatesMin.doubleValue(); 

		return pRater.getRatingSet(getRatingSetID()).getNumUpdated() >= dUpdateThresh; 
    }
    
    /**
     * Resets the update counter; cachePredictions calls it so the threshold counts again from zero
     * after each new cached list.
     */
    public void clearNewInfo(PrefRater pRater)
    { 
    	pRater.getRatingSet(getRatingSetID()).clearNumUpdated(); 
    }
    
    /**
     * Writes one diagnostic line per loaded mentor, including mentors with zero or negative
     * weight, up to the same mentor cap used for predictions.
     */
    public void printStats(PrefRater pRater, PrintStream pps)
    { 
		Iterator imentors = null;
		TitanCorrelator pCorrelator = null; 

		imentors = pRater.getMentors(getMentorSetID());
		PrefDB pDB = getDB();
		
		PrefMentorList pmpool = null;
		    
	    // Here the pool is used only when the rater has no mentors and the pool is enabled; if
	    // only the first holds, imentors stays set and the loop ends at once.
	    if( !imentors.hasNext() && useMentorPoolUsers())    
	    {
	    	imentors = null;
			pmpool = getPrivate().getMentorPool();
	    }
		
	    int lmaxMentors = 500;
	    int mentoridx = 0;
	    int mentorcntr = 0;

	    Integer nTestCutoffs = getIntConfigValue("db.engine.tune.max_cached_mentors");
	    if( null != nTestCutoffs )
		    lmaxMentors = nTestCutoffs.intValue(); 

	    pps.println("Mentor ID  Count Count1   Count2   Mean1 Mean2 Var1  Var2  Covariance  Correlation Weight");
	    while (mentorcntr < lmaxMentors &&
				( (null != imentors && imentors.hasNext()) ||
				  (null != pmpool && mentoridx < pmpool.size())) )
		{
		    mentorcntr++;
		    
		    int thisMentorID = -1;
		    if( null != imentors )
			{
			    PrefMentor pMentor1 = (PrefMentor) imentors.next();
			    thisMentorID = pMentor1.getMentorUserID(); 
			}
			else
			{
				thisMentorID = pmpool.get(mentoridx++);
			}
		
		    PrefUser pMentor = PrefUser.findUser( pDB, thisMentorID);

		    if( pMentor == null || !pMentor.isLoaded())
		    {
		    	mentorcntr--;
		    	continue;
		    }
	
		    pCorrelator = new TitanCorrelator( this, pRater, pMentor);    
		    
		    pps.println(pMentor.getID() + " " + pCorrelator.getCount() + " " + pCorrelator.getCount1() + "   " + pCorrelator.getCount2() + " " +
		    	pCorrelator.getMean1() + " " + pCorrelator.getMean2() + " " + pCorrelator.getVariance1() + "   " + pCorrelator.getVariance2() + " " +
		    	pCorrelator.getCovariance() + "  " + pCorrelator.getCorrelation() + " " + pCorrelator.getWeight());		    
		}
    }
    
    public int getEngineType()
    { 
        return 0; 
    }
    
    public boolean useMentorPoolUsers() { return m_bUseMentorPoolUsers; }

    TitanPrivate getPrivate()
    {
        return m_private;
    }
    
    void setPrivate(TitanPrivate pPrivate)
    {
        m_private = pPrivate;
    }
    
    /**
     * No configured source gives null. "UserZero", in any case, builds from that user's ratings,
     * and any other value is taken as a field spec for loadDefPredictions.
     */
    private PrefPredictionList buildDefPredictions()
    { 
		String strDefprcd = getStringConfigValue("engine.titan.default_predictions.source");
		if( strDefprcd == null ) 
		{
		    // if not set in config, skip it
		    return null;
		}
    
		if ( strDefprcd.equalsIgnoreCase("UserZero") )
		{
	    	return buildUserZeroPredictions();
		}   
		else
		{
		    // load defaults from a table field
		    return loadDefPredictions(strDefprcd);
		}
    }
    
    private PrefPredictionList buildUserZeroPredictions()
    { 
		PrefDB pDB = getDB();
		UserZero pUserZero = new UserZero(pDB); 
			
		// A UserZero whose ID is -1 is treated as missing: an error is logged and an empty list is
		// returned.
		if( (pUserZero == null) || (pUserZero.getID() == -1) )
		{
		    Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_TITANENGINE_NO_USER_ZERO));
		    return new PrefPredictionList(getDB());
		}
		
		int iNewConf = getDB().getValLowestConfidence();
		
		// UserZero's ratings are delivered as a prediction list.
		// A default UserZero may not exist, in which case an empty list will be returned.
		PrefPredictionList pPreds = new PrefPredictionList(getDB());
		// Ratings below this threshold are left out; the configured Threshold value overrides the
		// rating set's best-bet value.
		double userZeroThreshold = getPrivate().getRatingSetInfo().getBestBetThresholdValue();
			
		Double nUZMin = getDoubleConfigValue("engine.titan.default_predictions.Threshold"); 
		if( null != nUZMin )
		    userZeroThreshold = nUZMin.doubleValue(); 
			
		synchronized (pUserZero.getMutex())
		{
		    PrefIRatingIterator ratIt = pUserZero.getRatingsI(getRatingSetID());

		    // pre-allocate space for all of UserZero's ratings
		    pPreds.reserve(pUserZero.getNumAllRatings(getRatingSetID()));

		    float rating; 
		    while( ratIt.hasMoreElements() )
		    {
		    	PrefIRating ratingWrapper = ratIt.getRating();
			    int lItemId = ratIt.nextElement(); 
			    
			    rating = ratingWrapper.getValue();
			    // A rating must both reach the threshold and pass isSeenRated; each kept rating
			    // becomes a prediction with the lowest database confidence.
			    if( rating >= userZeroThreshold && getPrivate().getRatingSetInfo().isSeenRated((short)rating)) 
			    {
			    	pPreds.add(
						new PrefIPrediction(lItemId, rating, iNewConf));
			    }
		    }

		    // sort list by recommended ratings
		    pPreds.sort(1);
		}
		
		return pPreds;
    }

    private PrefPredictionList loadDefPredictions(String strScoreField)
    { 
		PrefDB pDB = getDB();
		String strValue;
		// Cap on rows read; the default of 2000 is also the base for a percentage setting.
		int nItems = 2000;

		// load predicion for defaults from the DB.  strScoreField might be appended with <table>.<fieldname>
		// or ONLY the fieldname.  If appended with <table>, the value of the field must conform to a 
		// semantic the engine understands -- otherwise, data such as user names might be presented
		// instead of scores.
		//

		String strDefprcd = getDB().getDBTableName("item_data");      
	    // strScoreField is either "table.field" or a bare field name. For "t.f" the table comes from
	    // getDBTableName("t") and the field from getDBFieldName("f"). A bare name is used as
	    // given, against the item_data table.
	    if( strScoreField.indexOf('.') != -1 )
    	{
	    	strDefprcd = getDB().getDBTableName(strScoreField.substring(0,strScoreField.indexOf('.')));      
	    	strScoreField = getDB().getDBFieldName(strScoreField.substring(strScoreField.indexOf('.')+1,strScoreField.length()));
    	}
    
    	// "25%" gives 2000*25/100 = 500 rows and "300" gives 300. A value that is not a number
    	// makes parseInt throw NumberFormatException.
    	if( null != (strValue = getStringConfigValue("engine.titan.default_predictions.list_size")) )
		    if( strValue.lastIndexOf('%') != -1 )
    		nItems = (nItems * Integer.parseInt(strValue.substring(0,strValue.indexOf('%')) )) / 100;
		    else
    		nItems = Integer.parseInt(strValue);
			    
		double userZeroThreshold = getPrivate().getRatingSetInfo().getBestBetThresholdValue();
			
		Double nUZMin = getDoubleConfigValue("engine.titan.default_predictions.Threshold"); 
		if( null != nUZMin )
		    userZeroThreshold = nUZMin.doubleValue(); 
    
    	// Confidence is ignored here
    	String strQry = "select " + getDB().getDBFieldName("item_id") + ", " + strScoreField + " from" +
				    " " + strDefprcd +
				    " where " + strScoreField + " >= " + userZeroThreshold;

	    PrefPredictionList pPreds = new PrefPredictionList (pDB); 
	    pPreds.reserve(nItems); 

		int iNewConf = getDB().getValLowestConfidence();

    	// Get the legal level for range scalings...
		int min = getPrivate().getRatingSetInfo().getValLowestRating(); 
		int max = getPrivate().getRatingSetInfo().getValHighestRating(); 

		int lItemID;
		double rating;

		PrefGetFieldsIterator pFetchIt = pDB.getFields( strQry, -2000);
		if( null != pFetchIt )
		{   
			PrefField pResult1 = new PrefField();
			PrefField pResult2 = new PrefField();

		    // Reading stops at nItems predictions or when rows run out; each score is clamped into
		    // the rating set's range, and all predictions get the lowest database confidence.
		    while ( pPreds.getSize() < nItems && pFetchIt.hasMoreRows() )
		    {
				pFetchIt.getField(0,pResult1); 
				pFetchIt.getField(1,pResult2);
			    
				rating = pResult2.getDoubleValue();
				if( rating < min )
				{
					rating = min;
				}
				if( rating > max )
				{
					rating = max;
				}
			    
				lItemID = pResult1.getIntValue();
				pPreds.add(new PrefIPrediction(lItemID, rating, (float)iNewConf));                
		    } 
		}

		// sort list by recommended ratings
		pPreds.sort(1);
		return pPreds;
    }

    /**
     * Clearing under the lock keeps this in step with the reads and stores in
     * getDefaultPredictions.
     */
    private void destroyDefPredictions() 
    { 
        synchronized(getMutex())
        { 
            m_pDefPredictions = null; 
        } 
    }
    
    // If a prediction is not found, be as useful as possible and return the item ID
    // with an archetypical or average prediction for the item.

    private PrefIPrediction getItemPrediction( PrefRater pRater, int lItemID, PrefPredictionList pItemPredictions)
    {
    	PrefIPrediction searchVal;
		IntStats pStats = null;

		searchVal = null;
		
		if( null != pItemPredictions ) {
			
		    // A found prediction whose ID differs from the request counts as a miss; a null list
		    // skips the lookup and null is returned.
		    searchVal = pItemPredictions.find(lItemID);
		    
		    // Uh oh, didn't find it.  Lets at least make a reasonable guess based on the properties
		    // of the items to date.
		    if( searchVal.getItemID() != lItemID)
		    {		
				// A missing key or "false" selects getArchetypicalPrediction; any other value
				// selects getAveragePrediction. The stats' v1 and v2 become the value and
				// confidence.
				String strItemCfg = getStringConfigValue("db.engine.tune.consult.archetype_for_list");
				if( strItemCfg == null )
					strItemCfg = "false";
				if(strItemCfg.equalsIgnoreCase("false"))
					pStats = getPrivate().getArchetypicalPrediction(pRater, lItemID);
				else
					pStats = getPrivate().getAveragePrediction(pRater, lItemID);
			    searchVal = new PrefIPrediction(lItemID, pStats.v1, pStats.v2);
		    }
		}
		
		return searchVal;
    }

    /**
     * Returns the cached list only if redoPredictions is false, hasNewInfo is false and the
     * rater's engine data holds a cached list; otherwise null.
     */
    private PrefPredictionList getCachedPredictions(PrefRater pRater, Properties pOptions)
    {

		if( !redoPredictions(pRater, pOptions))
		{
	    	TitanRaterData engine_data = null;
	    	
	    	// Runs under the rater's mutex, the same lock cachePredictions takes, so the staleness
	    	// check and the read see one consistent state.
	    	synchronized(pRater.getMutex())
	    	{
				if (!hasNewInfo(pRater))
				{
					engine_data = (TitanRaterData)getEngineData(pRater);
		    	if( engine_data != null && engine_data.isCached())
			    	{
			    	return engine_data. getPredictions();
				    } 
			    }
		    	return null;
    		} // Leaving mutex now...
		} else {
		return null;
	    }
    }

	// Cache a previously predicted list
    private boolean cachePredictions(PrefRater pRater, PrefPredictionList pPredictions)
    {
    	// Stores the list and resets the update counter together under the rater's lock; it
    	// returns false and caches nothing for a null or empty list.
    	if( null != pPredictions && 0 != pPredictions.getSize() )
    	{
			synchronized(pRater.getMutex())
			{
				setEngineData(pRater, new TitanRaterData(pPredictions));
				clearNewInfo(pRater);
			}
			return true;
		} else {
			return false;
	    }
    }
    

}
