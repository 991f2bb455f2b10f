package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefEngineData;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;

public class SaturnRaterData extends PrefEngineData
{
	
	
	/**
	 * Predictions are cached for one activity; the affinity set is kept independently of them.
	 */
	PrefPredictionList m_pPredictions;
	int		m_lActivityID;
	SaturnAffinitySet    m_pAffinitySet;


	public SaturnRaterData(PrefPredictionList pList,int lActivity)
	{
		m_lActivityID = lActivity; 

		// hold on to the predictions, if they are there
		if(pList != null)
		{
			// Holds its own PrefPredictionList built from pList, not the caller's instance.
			m_pPredictions = new PrefPredictionList(pList);
		}
		else
		{
			m_pPredictions = null;
		}
	}
	
	public SaturnRaterData(PrefPredictionList pList, int lActivity, SaturnAffinitySet pASes)
	{
		m_lActivityID = lActivity; 
		// The affinity set is stored as given, not copied.
		m_pAffinitySet = pASes;

		// hold on to the predictions, if they are there
		if(pList != null)
		{
			m_pPredictions = new PrefPredictionList(pList);
		}
		else
		{
			m_pPredictions = null;
		}
	}
	
	
	public SaturnRaterData(SaturnAffinitySet pASes)
	{
		// With no predictions, isCached is false for every activity.
		m_lActivityID = -1; 

		m_pPredictions = null;
		m_pAffinitySet = pASes;
	}


	/**
	 * Get the predictions for this rater
	 * @return PrefPredictionList of predictions.  NULL if there are none
	 */
	public PrefPredictionList getPredictions()
	{
		if(m_pPredictions != null)
			return new PrefPredictionList(m_pPredictions);
		return null;
	}

	/**
	 * Check to see if the rater is cached and for what activity
	 * @param lActivity The activity to check for.
	 * @return true if there is data for that activity
	 */
	public boolean isCached(int lActivity)
	{
		// The activity must match exactly. Here -1 is not a wildcard.
		if(m_pPredictions != null && m_lActivityID == lActivity)
			return true;

		return false;
	}
	/**
	 * Get the affinity set for this rater
	 * @return SaturnAffinitySet of affinities.  NULL if there are none
	 */
	public SaturnAffinitySet getAffinitySet()
	{
		return m_pAffinitySet;
	}
	public void setAffinitySet(SaturnAffinitySet as)
	{
		m_pAffinitySet = as;
	}

}
