/*
 * Holds one user's rating of one item, keyed by user, item and rating-set IDs. The value is either
 * a single PrefField or an ARRAY PrefField with one entry per rating attribute. Attribute lookups,
 * the unrated marker and the seen-rated and unrated tests ask the database's rating set manager
 * for the info of m_lSetID, so the set ID should be set before relying on them. Without a database
 * they fall back to fixed results. Saving and removing are not done here: commit and remove return
 * false.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;

/**
 * An object representing a user's rating of an item. The value
 * is either a single field or an array of fields, one per
 * rating attribute.
 */
public class PrefRating extends PrefDBItem {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Rating set whose info decides attribute indexes and unrated values; init leaves it 0.
     */
    int m_lSetID;
    PrefField m_value;
    int m_lItemID;
    int m_lUserID;

    /**
     * Each constructor that is not given a value starts it at short -2, the same value
     * getValUnrated returns when there is no database.
     */
    public PrefRating() {
        init();
        m_value = new PrefField();
        m_value.setValue((short) -2);
    }

    public PrefRating(PrefDB db) {
        super(db);
        init();
        m_value = new PrefField();
        m_value.setValue((short) -2);
    }

    /**
     * init runs after super, so its defaults stand except for the user ID copied from the rater
     * here.
     */
    public PrefRating(PrefRater rater) {
        super(rater.getDB());
        init();
        m_lUserID = rater.getID();
        m_value = new PrefField();
        m_value.setValue((short) -2);
    }

    public PrefRating(PrefRater rater, int _lItemID) {
        super(rater.getDB());
        init();
        m_lItemID = _lItemID;
        m_lUserID = rater.getID();
        m_value = new PrefField();
        m_value.setValue((short) -2);
    }

    /**
     * Keeps the caller's PrefField object itself, so later changes to that object show in this
     * rating.
     */
    public PrefRating(PrefRater rater, int _lItemID, PrefField _value) {
        super(rater.getDB());
        init();
        m_lItemID = _lItemID;
        m_lUserID = rater.getID();
        m_value = _value;
    }
    
    /**
     * Returns one of the rating values (where each rating
     * delivers one value per RatingAttribute)
     */
    public PrefField getValue(int nAttributeNum) {
        // For a three-entry ARRAY value, index 2 returns the third entry, while index 3 or more
        // falls back to the whole array field instead of failing.
        if (m_value.getType() == java.sql.Types.ARRAY) {
            ArrayList<PrefField> vals = m_value.getArrayValue();
            if (nAttributeNum < vals.size())
                return (vals.get(nAttributeNum));
            else
                return m_value;
        } else
            return m_value;
    }

    public PrefField getValue() {
        return getValue(0);
    }

	/**
	 * Maps the name to a field index through the rating set's info, then reads it as getValue(int)
	 * does. Without a database the name is ignored and the whole value is returned.
	 */
	public PrefField getValue(String szAttributeName) {
		if (getDB() != null) {
            return getValue( getDB().getRatingSetMgr().getInfo(m_lSetID).getAttrFieldIndex(szAttributeName));
		} else {
            return m_value;
        }
	}

    public void setValue(PrefField _value) {
        m_value = _value;
    }

    public int getSetID() {
        return m_lSetID;
    }

    public int getItemID() {
        return m_lItemID;
    }

    public void setItemID(int _lItemID) {
        m_lItemID = _lItemID;
    }

    public int getUserID() {
        return m_lUserID;
    }

    public void setSetID(int _lSetID) {
        m_lSetID = _lSetID;
    }


    public void setUserID(int _lUserID) {
        m_lUserID = _lUserID;
    }

    /**
     * Returns the number of RatingAttributes associated with this
     * rating (i.e. the number of values of the rating feedback).
     */
    public int getNumAttrs() {
        if (getDB() != null) {
            // Without a database the count is 0, even if m_value holds an array.
            return getDB().getRatingSetMgr().getInfo(m_lSetID).getNumAttrFields();
        } else {
            return 0;
        }
    }

    /**
     * Returns a PrefField representation of the value used for
     * representing "unrated".
     */
    public PrefField getValUnrated() {
        return getValUnrated(0);
    }

    /**
     * nAttributeNum is not read; every attribute gets the set's single unrated value.
     */
    public PrefField getValUnrated(int nAttributeNum) {
        PrefField retVal = new PrefField();
        if (getDB() != null) 
            retVal.setValue(getDB().getRatingSetMgr().getInfo(m_lSetID).getValUnrated());
        else
            retVal.setValue((short) -2);
        return retVal;
    }

    public boolean isSeenRated() {
        return isSeenRated(0);
    }

	/**
     * Returns whether the attribute specified by nAttributeNum counts as seen-rated.
     */
    public boolean isSeenRated(int nAttributeNum) {
        if (getDB() != null) {
            if (m_value.getType() == java.sql.Types.ARRAY) {
                ArrayList<PrefField> vals = m_value.getArrayValue();
                // nAttributeNum must be below the array size here, since ArrayList.get throws for
                // a larger index rather than falling back as getValue(int) does.
                return getDB().getRatingSetMgr().getInfo(m_lSetID).isSeenRated((vals.get(nAttributeNum)).getShortValue());
            } else
                return getDB().getRatingSetMgr().getInfo(m_lSetID).isSeenRated(m_value.getShortValue());
        } else
           return false;
	}

    public boolean isUnrated() {
        return isUnrated(0);
    }
    /**
     * Returns whether the attribute specified by nAttributeNum
     * is unrated.
     */
    public boolean isUnrated(int nAttributeNum) {
        if (getDB() != null) {
            if (m_value.getType() == java.sql.Types.ARRAY) {
                ArrayList<PrefField> vals = m_value.getArrayValue();
                return getDB().getRatingSetMgr().getInfo(m_lSetID).isUnrated((vals.get(nAttributeNum)).getShortValue());
            } else
                return getDB().getRatingSetMgr().getInfo(m_lSetID).isUnrated(m_value.getShortValue());
        } else
            return false;
    }

    // PrefField stuff.
    @Override
    public int getFieldType(String _szFieldName) {
        // 1111 is java.sql.Types.OTHER; the named-field accessors below support no field names and
        // report false.
        return 1111;
    }

    @Override
    public boolean getField(String _szFieldName, PrefField _field) {
        return false;
    }

    @Override
    public boolean setField(String _szFieldName, PrefField _field) {
        return false;
    }

    @Override
    public boolean commit() {
        // Nothing is written: with a database an error message is logged, and false is returned in
        // every case.
        if (getDB() != null)
            Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_RATING_USE_PREFUSER_TO_ADD));
        return false;
    }

    @Override
    public boolean load() {
        return false;
    }

    @Override
    public boolean unlock() {
        return false;
    }

    @Override
    public boolean remove() {
        if (getDB() != null)
            Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_RATING_USE_PREFUSER_TO_REMOVE));
        return false;
    }

    public void print() {
    }

    // PrefDBItem stuff.
    @Override
    public void init() {
        // Item starts at -1, user and set at 0; the constructors then overwrite only the fields
        // they are given.
        m_lItemID = -1;
        m_lUserID = 0;
        m_lSetID = 0;
	}

    /**
     * Returns true if two PrefRating objects are equal in value.
     */
    public boolean equals(PrefRating matchRating) {
        // Check for identity.
        if (this == matchRating)
            return true;

        // This overloads rather than overrides Object.equals, so equals(Object) calls and
        // hash-based collections do not use it. After the parent check, user and item IDs must
        // match, and so must the values from getValue(), which for an array is only the
        // attribute-0 entry.
        if (!super.equals(matchRating))
            return false;

        // Check for equivalent IDs.
        if (getUserID() != matchRating.getUserID() ||
                getItemID() != matchRating.getItemID())
            return false;

        // Check for equivalent values.
        if (!getValue().equals(matchRating.getValue()))
            return false;

        return true;
    }

 
}
