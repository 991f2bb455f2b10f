package com.ibm.wcp.runtime.feedback.lm.share;

/** This class is used for predictions from alogorithms with only an item ID.
 */

public class PrefIPrediction
{
	static private final String COPYRIGHT     = 
	"Licensed Materials - Property of Acme Ltd., 5724-E76 and 5724-E77, (C) " +
	"Copyright Acme Ltd. 2001, 2004 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with Acme Ltd.";

	double  m_confidence;

	double  m_fValue;

	int     m_lItemID;


	/** Constructs an empty prediction
	 */

	public PrefIPrediction()
	{
		m_confidence = 0.0;
		m_fValue     = 0.0;
		// Item ID -1 with zero value and confidence marks an empty prediction.
		m_lItemID    = -1;
	}


	/** Constructs a prediction from another with a different value.
	 *  @param  pPred     A prediction.
	 *  @param  dValue    A new value for the prediction.
	 */

	public PrefIPrediction(PrefIPrediction pPred, double dValue)
	{
		// Keeps the item ID and confidence of pPred and replaces only the value. pPred must not be
		// null.
		m_confidence = pPred.getConfidence();
		m_fValue     = dValue;
		m_lItemID    = pPred.getItemID();
	}


	/** Constructs a prediction from a prediction with an arbitrary ID.
	 *  @param  pPred     A prediction.
	 */

	public PrefIPrediction(PrefPrediction pPred)
	{
		m_confidence = pPred.getConfidence();
		m_fValue     = pPred.getValue();
		m_lItemID    = pPred.getItemID();
	}


	/** Constructs a prediction.
	 *  @param  lItemID
	 *  @param  fValue
	 *  @param  fConfidence
	 */

	public PrefIPrediction(int lItemID, double fValue, double fConfidence)
	{
		m_confidence = fConfidence;
		m_fValue     = fValue;
		m_lItemID    = lItemID;
	}


	/** Gets the confidence for this prediction.
	 */

	public double getConfidence()
	{
		return m_confidence;
	}


	/** Returns the predicted value.
	 */

	public int getlValue()
	{
		// The cast truncates toward zero and does not round, so 3.7 gives 3 and -3.7 gives -3.
		return (int) m_fValue;
	}


	/** Returns the predicted value.
	 */

	public double getdValue()
	{
		return m_fValue;
	}


	/** Returns the item ID for the predicted value.
	 */

	public int getItemID()
	{
		return m_lItemID;
	}


	/** Tests to see if this predicted value is the same
	 *  as another value.
	 *  @param  pPred
	 */

	public boolean equals(PrefIPrediction pPred)
	{
		 // All three fields use exact double comparison. A NaN value is never equal, not even to
		 // itself, while 0.0 and -0.0 count as equal.
		 if ( (m_lItemID != pPred.m_lItemID) || (m_fValue != pPred.m_fValue) || (m_confidence != pPred.m_confidence ) )
		 {
		 	return false;
		 }

		 return true;
	}

//
//
//  The following CompareFunctions generate inconsistent comparisons.
//

	public boolean lessThan(PrefIPrediction pPred)
	{
		// Only the value is compared. Two predictions for different items can be valueEquals and
		// still not equals.
		return m_fValue < pPred.getdValue();
	}

	public boolean valueEquals(PrefIPrediction pPred)
	{
		return m_fValue == pPred.getdValue();
	}

}
