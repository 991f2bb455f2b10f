/*
 * Holds one prediction: item ID, user ID, predicted value, confidence, and the PrefDB it relates
 * to. Constructors fill it from a PrefRating, from a PrefRater plus explicit values, or from raw
 * values, and any field they don't set keeps a sentinel default. Setters allow later changes to
 * every field except the DB.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * Holds the data of a single prediction.
 */

public class PrefPrediction
{

        private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, "
                                        + "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - "
                                        + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    // Public methods
    
    public PrefPrediction()
    {
        // Sentinel defaults: item ID -1, user ID 0, value -2.0, confidence -1.
        m_lItemID = -1;
        m_lUserID = 0;
        m_fValue = -2.0;
        m_confidence = -1;
        m_pDB = null;
    }

    public PrefPrediction(PrefDB db)
    {
        m_lItemID = -1;
        m_lUserID = 0;
        m_fValue = -2.0;
        m_confidence = -1;
        // Same sentinels as the no-argument constructor, but getDB returns the given db.
        m_pDB = db;
    }

    public PrefPrediction(PrefRating rating, double confidence)
    {
        m_lItemID = rating.getItemID();
        m_lUserID = rating.getUserID();
        // The rating's value object is converted with getFloatValue; user ID and DB are also taken
        // from the rating.
        m_fValue = rating.getValue().getFloatValue();
        m_confidence = confidence;
        m_pDB = rating.getDB();
    }

    public PrefPrediction(PrefRater rater, int lItemID, double fValue, double confidence)
    {
        m_lItemID = lItemID;
        // The user ID and DB both come from the rater.
        m_lUserID = rater.getID();
        m_fValue = fValue;
        m_confidence = confidence;
        m_pDB = rater.getDB();
    }

    public PrefPrediction(PrefDB db, int lItemID, double fValue, double confidence)
    {
        m_lItemID = lItemID;
        // No rater is given, so the user ID stays at its default of 0.
        m_lUserID = 0;
        m_fValue = fValue;
        m_confidence = confidence;
        m_pDB = db;
    }

    public PrefDB getDB()                   { return m_pDB; }

    public double getValue()                   { return m_fValue; }
    public void setValue(double fValue)        { m_fValue = fValue; }

    public int getItemID()                     { return m_lItemID; }
    public void setItemID(int lItemID)         { m_lItemID = lItemID; }

    public int getUserID()                     { return m_lUserID; }
    public void setUserID(int lUserID)         { m_lUserID = lUserID; }

    public double getConfidence()                 { return m_confidence; }
    public void setConfidence(double confidence)        { m_confidence = confidence; }

    // Members
    
    int m_lItemID;
    int m_lUserID;
    double m_fValue;
    double m_confidence;
    PrefDB m_pDB;
}
