package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRatingIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRating;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.tools.sifter.IntStats;
import com.ibm.wcp.runtime.feedback.lm.util.DoubleIterator;
import com.ibm.wcp.runtime.feedback.lm.util.DoubleList;
import com.ibm.wcp.runtime.feedback.lm.util.IntDoubleTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;

import java.util.Iterator;

/**
 * 
 * TitanPrivate class, encapsulating some engine properties.
 */
public class TitanPrivate {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and 5724-E77, " +
		"(C) Copyright Examplesoft 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - " + 
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	// Item cache map - item id -> users average
	IntDoubleTable m_items;

	// Parent engine
	TitanEngine m_pEngine;

	// Archetype user ids
	IntList m_pArcheTypeIDs;

	// Number of iterations of the current archetype user list
	int m_lArcheTypeUseCount;

	// Confidence level table
	DoubleList m_confLevel;

	// The rating set for which this engine was initialized
	// We cache it for easy access to in-place limits
	PrefRatingSetInfo m_rtgSetInfo;

	// Prediction calculation parameters
	double m_predictionk1;
	double m_predictionk2;
	double m_predictionk3;
	double m_predictionk4;
	double m_predictionk5;
	double m_predictionk6;

	/**
	 * 	Constructor
	 */
	public TitanPrivate(TitanEngine pEngine) {
		m_items = new IntDoubleTable();
		m_pEngine = pEngine;
		m_rtgSetInfo = pEngine.getDB().getRatingSetMgr().getInfo(pEngine.getRatingSetID());
		m_lArcheTypeUseCount = 0;
		// init reads configuration through m_pEngine, so the engine must be assigned first.
		init();
	}

	// Default Maximum list use - when an archetypal List 
	// is used this many times then the list is refreshed.
	public static final int DEF_MAX_ARCHETYPE_LIST_REUSE = 100000;

	/**
	 *  Init method
	 */
	public void init() {
		m_confLevel = new DoubleList();

		// Get the predictor function parameters
		Double dK = m_pEngine.getDoubleConfigValue("db.engine.tune.prediction.k1");
		m_predictionk1 = (dK != null ? dK.doubleValue() : 0.5);
		dK = m_pEngine.getDoubleConfigValue("db.engine.tune.prediction.k2");
		m_predictionk2 = (dK != null ? dK.doubleValue() : 0.5);
		dK = m_pEngine.getDoubleConfigValue("db.engine.tune.prediction.k3");
		m_predictionk3 = (dK != null ? dK.doubleValue() : 0.5);
		dK = m_pEngine.getDoubleConfigValue("db.engine.tune.prediction.k4");
		m_predictionk4 = (dK != null ? dK.doubleValue() : 0.0);
		dK = m_pEngine.getDoubleConfigValue("db.engine.tune.prediction.k5");
		m_predictionk5 = (dK != null ? dK.doubleValue() : 1.0);
		dK = m_pEngine.getDoubleConfigValue("db.engine.tune.prediction.k6");
		m_predictionk6 = (dK != null ? dK.doubleValue() : 0.5);

		// Initialize the Confidence Cut-off list	
		// First, try to load it from Configuration files
		String sConfLevelTableName = m_pEngine.getStringConfigValue("db.engine.tune.confidence_threshold.table.name");

		boolean bLoaded = false;
		if (sConfLevelTableName != null) {
			PrefRowSet rsRatings = new PrefRowSet();
			String fix[] = {"conf_level", "conf_cutoff_value", ""};
			int iCol = 0;		
			int iNumCols = iCol + 2;

			// The table is ordered by conf_level so the cutoffs are added in the ascending order
			// that computeConfidence relies on.
			if (m_pEngine.getDB().getFields(sConfLevelTableName, "order by conf_level", fix, iNumCols, rsRatings, -1)) {
				int iRow = 0;
				int iConfLevelPos = iCol + 0;
				int iConfCutoffValPos = iCol + 1;
				for (iRow = 0; iRow < rsRatings.getSize(); iRow++) {
					int iCurConfLevel = rsRatings.getRow(iRow).getField(iConfLevelPos).getIntValue();
					double dCurConfCutoffVal = rsRatings.getRow(iRow).getField(iConfCutoffValPos).getDoubleValue();
					m_confLevel.add(dCurConfCutoffVal);
				}
				bLoaded = (m_confLevel.size() > 0);
			}	
		}
			
		if (!bLoaded) {
			// Get the confidence thresholds from configuration
			// Can be continous or discrete
			String sKey = "db.engine.tune.confidence.threshold.";
			Iterator iConfCutoff = m_pEngine.getConfigKeys(sKey);
			String sNumbers = "0123456789";
			while (iConfCutoff != null && iConfCutoff.hasNext()) {
				String sCurKey = (String)iConfCutoff.next();
				int iIdx = sCurKey.indexOf(sKey);
				if (iIdx != -1) {
					Double dVal = m_pEngine.getDoubleConfigValue(sCurKey);
					if (dVal != null) {
						String sIdx = sCurKey.substring(iIdx + sKey.length(), sCurKey.length());
						// Only keys whose suffix starts with a digit count as discrete table
						// entries.
						if (sNumbers.indexOf(sIdx.charAt(0)) >= 0) {
							// If the character following is a numbre, 
							// then this is a discrete table.
							m_confLevel.add(dVal.doubleValue());
						}
					}	
				}
			}
			bLoaded = (m_confLevel.size() > 0);
		}	
	
		if (!bLoaded) {
			// If not found in configuration, 
			// get it from database default values
			int iNumConfLevels = m_pEngine.getDB().getValNumberConfidenceLevels();
			// Four levels need three cutoffs, which give lowest, +1, +2 and +3.
			if (iNumConfLevels == 4) {
				m_confLevel.add(0.0250);
				m_confLevel.add(0.0600);
				m_confLevel.add(0.1200);
			} else {
				// spread the confidence levels evenly in 
				// confidence range [0,1]
				for (int iLevel = 1; iLevel < iNumConfLevels; iLevel++) {
					// N levels need N-1 cutoffs. For 5 levels they are 0.2, 0.4, 0.6, 0.8. With 1
					// or fewer levels the list stays empty and every confidence is the lowest
					// level.
					m_confLevel.add((double)iLevel/(double)iNumConfLevels);
				}
			}
		}
	}
	/**
	 *  get the cached users average for an item.
	 *  If not cached (and hence not yet loaded),
	 *  load it, and then cache it.
	 */
	public int getAverageRating(int nItemID) {
		int iRes = 0;
		synchronized(m_pEngine.getMutex()) {
			if (m_items.containsKey(nItemID)) {
				// The average is cached and returned as an int, so any fraction is dropped.
				iRes = (int)m_items.get(nItemID);
			} else {
				// loadItemAvg takes the same mutex again, which Java allows because monitors are
				// reentrant. An item that is not found is not cached, returns 0, and is looked up
				// again on the next call.
				iRes = loadItemAvg(nItemID);
			}
		}
		return iRes;
	}
	/**
	 *  Load the users' average for an item,
	 *  cache it and then return it.
	 */
	public int loadItemAvg(int nItemID) { 
		int iRes = 0;
		PrefItem pItem = PrefItem.findItem(m_pEngine.getDB(), nItemID);
		if (pItem != null && pItem.isLoaded()) {
			iRes = pItem.getAverageRating();
			synchronized (m_pEngine.getMutex()) {
				m_items.put(nItemID, iRes);
			}
		}
		return iRes;
	}
	/**
	 *  loadArchetypeUsers - Load the archetypal group
	 */
	public void loadArchetypeUsers() {

		// Create a list of Users
		PrefDB pDB = m_pEngine.getDB();
		PrefRowSet rsRows = new PrefRowSet();
		String fix[] = {"user_id", ""};
		String sQuery = pDB.getDBFieldName("mentor_type") + " = 'A' or  " +
			pDB.getDBFieldName("mentor_type") + " = 'a'";
		
		IntList pList = new IntList();
		// If the query fails, the list is empty rather than null, so it is not reloaded until the
		// reuse limit is reached.
		if (m_pEngine.getDB().getFields("user_data", sQuery, fix, 1, rsRows)) {
			int iRow = 0;
			int iCol = 0;
			for (iRow = 0; iRow < rsRows.getSize(); iRow++) {
				int iUserID = rsRows.getRow(iRow).getField(iCol).getIntValue();
				pList.add(iUserID);
			}
		}
		m_pArcheTypeIDs = pList;
	}
	/**
	 *  get the archetype user ids, reloading the list
	 *  once it has been used the configured number of times.
	 */
	public IntList getArchetypeUserIDs() {
		IntList pRes;
		int limit = DEF_MAX_ARCHETYPE_LIST_REUSE;
		Integer i = m_pEngine.getIntConfigValue("db.engine.tune.max_archetype_list_use");
		if (i != null) {
			limit = i.intValue();
		}
		synchronized(m_pEngine.getMutex()) {
			if ( (m_pArcheTypeIDs == null) ||
		 		 (m_lArcheTypeUseCount == 0) ||
		 		 (m_lArcheTypeUseCount == limit) ) {
				loadArchetypeUsers();
				m_lArcheTypeUseCount = 0;
			}
			++m_lArcheTypeUseCount;
			// This is the shared list object itself. A reload replaces the field with a new list
			// rather than changing it, so lists already handed out stay as they were.
			pRes = m_pArcheTypeIDs;
		}
		return pRes;
	}
	/**
	 *  computeConfidence - Compute the prediction confidence
	 */
	public double computeConfidence(PredictionAccumulator pAccum, double dAvailWeight, int iTotalPredictions)
	{
		return computeConfidence(pAccum.get2ndMoment(), pAccum.getWeight(), 
			dAvailWeight, pAccum.getCount(), iTotalPredictions);
	}

	/**
	 *  computeConfidence - Compute the prediction confidence
	 */
	public double computeConfidence(double d2ndMoment, double dWeight,
			double dAvailWeight, int iNumPredictions, int iTotalPredictions)
	{
		double dWeightRatio = dWeight / dAvailWeight;
		double dBegin = 0.0;
		PrefDB pDB = m_pEngine.getDB();
		if (iNumPredictions > 1) {
			dBegin = Math.pow(d2ndMoment, m_predictionk2);
		} else {
			// A single prediction has no spread, so half the rating range is used instead. For
			// ratings 1..5 this is 2.0.
			dBegin = (((double)m_rtgSetInfo.getValHighestRating() - (double)m_rtgSetInfo.getValLowestRating())/2);
		}
		// A wider spread lowers the score exponentially, and a smaller share of the available
		// weight lowers it further.
		double dAdjust = Math.exp(-m_predictionk5 * dBegin) * Math.pow(dWeightRatio, m_predictionk3);
		if (m_predictionk4 != 0.0) {
			dAdjust = dAdjust + m_predictionk4 * Math.pow(((double)iNumPredictions/(double)iTotalPredictions), m_predictionk6);
		}
		int nHighestConfidence = pDB.getValHighestConfidence();
		int nLowestConfidence = pDB.getValLowestConfidence();
		DoubleIterator pIter = m_confLevel.iterator();
		// The confidence is the lowest level plus the number of leading cutoffs that dAdjust
		// reaches, capped at the highest level. The scan stops at the first cutoff not reached, so
		// the list must be in ascending order. With cutoffs 0.025, 0.06, 0.12 and dAdjust 0.07,
		// the result is lowest + 2.
		while(pIter.hasNext() && (dAdjust >= pIter.next())) {
			nLowestConfidence++;
		}
		return nLowestConfidence < nHighestConfidence ? nLowestConfidence : nHighestConfidence;
	}
	/**
	 *  getWeightSharedPower - Get k1 cached constants
	 */
	public double getWeightSharedPower() {
		return m_predictionk1;
	}
	/**
	 *  getAvgPrediction - Get the Avg Prediction for the given rater & item
	 */
	public IntStats getAveragePrediction(PrefRater pRater, int nItemID)
	{
		IntStats pRes = new IntStats();

		PrefIRatingIterator pUserRatingsI;
		PrefIRating pUserRating;
		PrefDB pDB = m_pEngine.getDB();

		// Get the rater's rating mean & variance
		int nCount = 0;
		double dSum1 = 0.0;
		double dSum1Squared = 0.0;
		double dSum2 = 0.0;
		double dSum2Squared = 0.0;
		// The rating iterator is read only while holding the rater's mutex.
		synchronized(pRater.getMutex()) {
			// Get the User Ratings iterator
			pUserRatingsI = pRater.getRatingsI(m_pEngine.getRatingSetID());

			while (pUserRatingsI.hasMoreElements()) {
				// The current rating is read before nextElement advances the iterator.
				pUserRating = pUserRatingsI.getRating();
				int nCurItemID = pUserRatingsI.nextElement();
				if (m_rtgSetInfo.isSeenRated((short)pUserRating.getValue())) {
					double dPrevVal = (double)pUserRating.getValue();
					double dMeanYAvgVal = getAverageRating(nCurItemID);
					dSum1 += dPrevVal;
					dSum1Squared += (dPrevVal * dPrevVal);
					dSum2 += dMeanYAvgVal;
					dSum2Squared += dMeanYAvgVal * dMeanYAvgVal;
					nCount += 1;
				}
			} 
		}
		if (nCount != 0) {
			dSum1 /= (double)nCount;
			// This turns the sum of squares into the population variance, E[x²] − mean².
			dSum1Squared = (dSum1Squared / (double)nCount) - (dSum1 * dSum1);
			dSum2 /= (double)nCount;
			dSum2Squared = (dSum2Squared / (double)nCount) - (dSum2 * dSum2);
		}
		double dStdev = Math.sqrt(dSum1Squared);
		double dAvgStdev = Math.sqrt(dSum2Squared);
		
		// Get the item's rating mean & variance
		// and compute the predicted rating	
		int nPrediction = 0;
		int nPredConf = 0;
		PrefItem pItem = PrefItem.findItem(pDB, nItemID);
		if (pItem != null && pItem.isLoaded()) {
			double dMean = pItem.getMean();
			double dItemStdev = Math.sqrt((double)pItem.getTotalSquareRatings() / pItem.getNumRatings() -(dMean * dMean));

			double dPred = dSum2;
			if (dSum2Squared > 0.0) {
				dPred = ((dMean - dSum2) * dStdev / dAvgStdev) + dSum1;
			}
			// Adding 0.5 before the int cast rounds to the nearest value for non-negative
			// predictions, for example 3.5 becomes 4. The result is then clamped to the rating
			// range.
			nPrediction = (int)(dPred + 0.5);
			if (nPrediction < m_rtgSetInfo.getValLowestRating()) {
				nPrediction = m_rtgSetInfo.getValLowestRating();
			}
			if (nPrediction > m_rtgSetInfo.getValHighestRating()) {
				nPrediction = m_rtgSetInfo.getValHighestRating();
			}
			
			// A wide spread of the item's ratings gives the lowest confidence.
			nPredConf = 
				pDB.getValLowestConfidence() + 
				(dItemStdev > 1.25 ? 0 : 1);

		} else {
			// A value of 0 for both the prediction and the confidence marks an item that could not
			// be loaded.
			nPrediction = 0;
			nPredConf = 0;
		}

		pRes.v1 = nPrediction;
		pRes.v2 = nPredConf;
		return pRes;
	}
	/**
	 *  getArchetypic- Get the Archetypal Prediction for the given rater & item
	 */
	public IntStats getArchetypicalPrediction(PrefRater pRater, int nItemID)
	{
		IntStats pRes = new IntStats();
		IntList pArchUserIDs = getArchetypeUserIDs();
		PrefDB pDB = pRater.getDB();

		// Create the accumulator
		PredictionAccumulator pAccum = new PredictionAccumulator();

		// While there are more user ids
		int nTotalRtgs = pRater.getNumRatings();
		// Get the prediction, and correlation coefficient
		//  for each correlated user v2.  
		double dMaxWeight = 0.0;
		double dAvailWeight = 0.0;
		double dPrevVal = 0.0;
		for(int idx = 0; pArchUserIDs != null && idx < pArchUserIDs.size(); idx++) {
			PrefUser pArchUser = PrefUser.findUser(pDB, pArchUserIDs.get(idx));
			if (pArchUser != null && pArchUser.isLoaded()) {
				PrefRating pArchRating = pArchUser.getRating(nItemID, m_pEngine.getRatingSetID());
				if (pArchRating != null) {
					TitanCorrelator pCor = new TitanCorrelator(m_pEngine, pRater, pArchUser);
					int nCorCount = pCor.getCount();
					if (nCorCount > 0) {
						double dCorCoef = pCor.getWeight();
						if (dMaxWeight < dCorCoef)
							dMaxWeight = dCorCoef;
						if (dCorCoef > 0.0) {
							// The available weight counts every positively correlated archetype,
							// even one whose rating is skipped below. Because of this, the weight
							// ratio passed to computeConfidence can be below 1.
							dAvailWeight += dCorCoef;
							double dGamma = pCor.getVariance1() / pCor.getVariance2();
							double dStdGamma = Math.sqrt(dGamma);
							if (m_rtgSetInfo.isSeenRated(pArchRating.getValue().getShortValue())) {
								// The archetype's rating is taken relative to its own mean, scaled
								// by the ratio of standard deviations, and moved to the rater's
								// mean.
								double dArchNormVal = pArchRating.getValue().getDoubleValue() - pCor.getMean2();
								if (pCor.getVariance2() > 0.0) {
									dArchNormVal *= dStdGamma;
								}
								dArchNormVal += pCor.getMean1();
								if (dArchNormVal < m_rtgSetInfo.getValLowestRating()) {
									dArchNormVal = m_rtgSetInfo.getValLowestRating();
								}
								if (dArchNormVal > m_rtgSetInfo.getValHighestRating()) {
									dArchNormVal = m_rtgSetInfo.getValHighestRating();
								}

								// Add to accumulator
								pAccum.accum(dCorCoef, dArchNormVal);
							}
						}
					}	
				}	
			}
		}
		// The rater's pure average is added as one more prediction only when at least one
		// archetype contributed.
		if (pAccum.getCount() != 0) {			
			// Also, in this case, we need to treat
			// the "pure" average as another archetypal prediction.
			TitanCorrelator pCor = new TitanCorrelator(m_pEngine, pRater);
			int nCorCount = pCor.getCount();
			if (nCorCount > 0) {
				double dCorCoef = pCor.getWeight();
				if (dMaxWeight < dCorCoef)
					dMaxWeight = dCorCoef;
				double dGamma = pCor.getVariance1() / pCor.getVariance2();
				double dStdGamma = Math.sqrt(dGamma);
				if (dCorCoef > 0.0) {
					// The int cast drops fractions before the scaling, and each later step
					// truncates again.
					int nArchNormVal = (int) (getAverageRating(nItemID) - pCor.getMean2());
					if (pCor.getVariance2() > 0.0) {
						nArchNormVal *= dStdGamma;
					}
					nArchNormVal += pCor.getMean1();
					if (nArchNormVal < m_rtgSetInfo.getValLowestRating()) {
						nArchNormVal = m_rtgSetInfo.getValLowestRating();
					}
					if (nArchNormVal > m_rtgSetInfo.getValHighestRating()) {
						nArchNormVal = m_rtgSetInfo.getValHighestRating();
					}
		
					// Add to accumulator
					pAccum.accum(dCorCoef, nArchNormVal);
				}
			}

			// Get weighted average, use integer representation
			int nPred = (int)(pAccum.getValue() + 0.5);

			// Get prediction confidence
			int nPredConf = 
				(int) computeConfidence(pAccum, dAvailWeight, nTotalRtgs); 		

			pRes.v1 = nPred;
			pRes.v2 = nPredConf;

		} else { 
			// No Archetypal predictions,
			// get the average!
			pRes = getAveragePrediction(pRater, nItemID);
		}
		return pRes;
	}
	/**
	 *  getArchetypicalPredictions: compute Archetypal predictions for a table
	 *    of output items, that are passed in as parameter.
	 *  The table is of the form item_id=>prediction_accumulator
	 *  returns true if prediction list is not-empty.
	 */
	public boolean getArchetypicalPredictions(PrefRater pRater, IntObjectTable pItemsTable)
	{
		boolean bRes = false;
		IntList pArchUserIDs = getArchetypeUserIDs();
		PrefDB pDB = pRater.getDB();

		// Per-item prediction accumulators
		IntObjectTable pAccumsTable = new IntObjectTable();

		// Get the prediction, and correlation coefficient
		//  for each correlated user v2.  
		for(int idx = 0; pArchUserIDs != null && idx < pArchUserIDs.size(); idx++) {
			PrefUser pArchUser = PrefUser.findUser(pDB, pArchUserIDs.get(idx));
			if (pArchUser != null && pArchUser.isLoaded()) {
				TitanCorrelator pCor = new TitanCorrelator(m_pEngine, pRater, pArchUser);
				int nCorCount = pCor.getCount();
				if (nCorCount > 0) {
					double dCorCoef = pCor.getWeight();
					if (dCorCoef > 0.0) {
						double dGamma = pCor.getVariance1() / pCor.getVariance2();
						double dStdGamma = Math.sqrt(dGamma);
						PrefIRating pArchRating;
						synchronized(pArchUser.getMutex()) {
							// Get the User Ratings iterator
							PrefIRatingIterator pArchRatingsI;
							pArchRatingsI = pArchUser.getRatingsI(m_pEngine.getRatingSetID());

							// For each rating
							while (pArchRatingsI.hasMoreElements()) {
								pArchRating = pArchRatingsI.getRating();
								int nCurItemID = pArchRatingsI.nextElement();
								// Items already in the caller's table are skipped, so existing
								// predictions are never replaced.
								if (!pItemsTable.containsKey(nCurItemID)) {
									if (m_rtgSetInfo.isSeenRated((short)pArchRating.getValue())) {
										double dArchNormVal = pArchRating.getValue() - pCor.getMean2();
										if (pCor.getVariance2() > 0.0) {
											dArchNormVal *= dStdGamma;
										}
										dArchNormVal += pCor.getMean1();

										// Start an accumulator for a new item,
										// otherwise add to the existing one
										if (pAccumsTable.containsKey(nCurItemID)) {
											((PredictionAccumulator) pAccumsTable.get(nCurItemID))
												.accum(dCorCoef, dArchNormVal);
										} else {
											PredictionAccumulator p = new PredictionAccumulator();
											p.accum(dCorCoef, dArchNormVal);
											pAccumsTable.put(nCurItemID, p);
										}
									}
								}
							} 
						}
					}	
				}	
			}
		}

		// Now, go over the local archetypical prediction list
		// and add the predictions to the main list.
		IntIterator iAccums = pAccumsTable.keys();
		int nCurItemID;
		while (iAccums.hasNext()) {
			nCurItemID = iAccums.next();
			// Merging happens only after all archetypes have been processed, so the skip check
			// above sees only the caller's original items. These values are not clamped to the
			// rating range.
			pItemsTable.put(nCurItemID, pAccumsTable.get(nCurItemID));
		}

		// The result is true if any predictions were retrieved
		bRes = pAccumsTable.size() > 0;

		return bRes;
	}
	/**
	 *  getMentorPool.
	 */
	public PrefMentorList getMentorPool() { 

		// Get the top mentors list from the 
		// mentor set table
		return m_pEngine.getDB().getMentorSetMgr().getTopNMentors(m_pEngine.getMentorSetID());
	}
	/**
	 *  getRatingSetInfo.
	 */
	public PrefRatingSetInfo getRatingSetInfo() {
		return m_rtgSetInfo;
	}
	/**
	 *  clearCache.
	 */
	public boolean clearCache() {
		synchronized (m_pEngine.getMutex()) {
			m_items.clear();
			// A null list forces a reload on the next getArchetypeUserIDs call. The use count is
			// left unchanged.
			m_pArcheTypeIDs = null;
		}
		return true;
	}
	/**
	 *  syncCache sync's the cache with data source
	 */
	public boolean syncCache() {
		clearCache();
		synchronized (m_pEngine.getMutex()) {
			// Because the count is left at 0, the next getArchetypeUserIDs call loads the list
			// again.
			m_lArcheTypeUseCount = 0;
			loadArchetypeUsers();
		}
		return true;
	}

}
