/*
 * Keeps a rater's prediction list as engine data for later reuse. The constructor and the getter
 * each build a new PrefPredictionList from the list they are given or hold, so the object a caller
 * passes in or gets back is never the stored field itself.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefEngineData;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;

/**
 * 
 * TitanRaterData class, encapsulating a rater's stored data.
 */
public class TitanRaterData extends PrefEngineData {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and 5724-E77, " +
		"(C) Copyright Examplesoft 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - " + 
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	// Cached predictions
	PrefPredictionList m_pPredictions;

	/**
	 * 	Constructor from prediction list
	 */
	public TitanRaterData(PrefPredictionList pPredictions) { 
		// The argument is passed to the PrefPredictionList constructor, so the stored object is a
		// different instance from the caller's list.
		m_pPredictions = new PrefPredictionList(pPredictions); 
	}
	/**
	 * 	get cached predictions
	 */
	public PrefPredictionList getPredictions() { 
		// Each call returns a fresh PrefPredictionList built from the stored one, not the field
		// itself.
		return new PrefPredictionList(m_pPredictions); 
	}
	/**
	 * 	is it cached
	 */
	public boolean isCached() { 
		return m_pPredictions != null; 
	}
}
