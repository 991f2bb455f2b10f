package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * PrefIMentor - interchange mentor, used to pass values to and from the server.
 */
public class PrefIMentor {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The ID of the mentor for this relationship
     */
    int m_lMentorID;

    /**
     * Normalized value of the mentor
     */
    float m_fValue;

    /**
     * Constructor
     */
    public PrefIMentor() {
        // -1 means no mentor; PrefIMentorIterator returns this default when it runs past the end.
        m_lMentorID = -1;
        m_fValue = 0.0f;
    }

    /**
     * Constructor accepting values
     * 
     * @param l_mentorID   The ID of the mentor for this relationship
     * @param f_value      The mentor normalized value (min-max of the scale)
     * @param l_timeStamp  The time stamp, in milliseconds since Jan 1, 1970, at which the record was last updated
     * @param b_dirty      The current dirty state of this data
     * @param b_loaded     The current loaded state of this data
     */
    public PrefIMentor(int l_mentorID, float f_value, long l_timeStamp, boolean b_dirty, boolean b_loaded) {
        // The timestamp, dirty and loaded arguments are not stored; the getters below return fixed
        // values.
        m_lMentorID = l_mentorID;
        m_fValue = f_value;
    }

    /**
     * Constructor accepting values
     * 
     * @param l_mentorID  The ID of the mentor for this relationship
     * @param f_value     The mentor normalized value (min-max of the scale)
     * @param l_timeStamp The time stamp, in milliseconds since Jan 1, 1970, at which the record was last updated
     * @param b_dirty     The current dirty state of this data
     */
    public PrefIMentor(int l_mentorID, float f_value, long l_timeStamp, boolean b_dirty) {
        this(l_mentorID, f_value, l_timeStamp, b_dirty, false);
    }

    /**
     * Constructor accepting values
     * 
     * @param l_mentorID The ID of the mentor for this relationship
     * @param f_value  The mentor normalized value (min-max of the scale)
     * @param l_timeStamp The time stamp, in milliseconds since Jan 1, 1970, at which the record was last updated
     */
    public PrefIMentor(int l_mentorID, float f_value, long l_timeStamp) {
        this(l_mentorID, f_value, l_timeStamp, false, false);
    }

    /**
     * Constructor accepting a Mentor object
     * 
     * @param m The mentor value object
     */
    PrefIMentor(PrefMentor m) {
        m_lMentorID = m.getMentorUserID();
        m_fValue = m.getValue();
    }

    /**
     * Get the ID of the mentor for this relationship
     * 
     * @return int - the ID of the mentor
     */
    public int getMentorUserID() {
        return m_lMentorID;
    }

    /**
     * Get the normalized value for this mentor
     * 
     * @return float - the normalized value
     */
    public float getValue() {
        return m_fValue;
    }

    /**
     * Get the time stamp on this object
     * 
     * @return long - the value of the timestamp
     */
    public long getTimeStamp() {
        // Always 0.
        return 0;
    }

    /**
     * Get the status of the dirty flag
     * 
     * @return boolean - true if the object is dirty
     */
    public boolean isDirty() {
        // Always false.
        return false;
    }

    /**
     * Get the status of the loaded flag
     * 
     * @return boolean - true if the object is loaded
     */
    public boolean isLoaded() {
        // Always true, so makeMentor always marks the mentor loaded.
        return true;
    }

    /**
     * Set the normalized value
     * 
     * @param f_value - the normalized value
     */
    public void setValue(float f_value) {
        m_fValue = f_value;
    }

    /**
     * Set the timestamp
     * 
     * @param l_value The timestamp value
     */
    public void setTimestamp(long l_value) {
    }

    /**
     * Fills the given mentor with this data, using the rater as reference
     * 
     * @param prefRater The rater owning the mentor relationship
     * @param prefMentor The mentor data to be persisted
     */
    public void makeMentor(PrefRater prefRater, PrefMentor prefMentor) {
        prefMentor.setDB(prefRater.getDB());
        prefMentor.setUserID(prefRater.getID());
        // The cast truncates toward zero: 3.7 becomes 3 and -0.5 becomes 0.
        prefMentor.setValue((int) getValue());
        prefMentor.setMentorUserID(getMentorUserID());
        // The update time is the moment of this call, not a stored timestamp.
        prefMentor.setLastUpdateTime(System.currentTimeMillis());

        if (isLoaded() == true) {
            prefMentor.setLoaded();
        }

        // Runs after all setters, so the mentor ends up clean whatever they did to its flag.
        prefMentor.setClean();
    }

    /**
     * Convenience equality test
     * 
     * @param rhs
     * @return
     */
    public boolean equals(PrefIMentor rhs) {

        // Exact float comparison: values that differ only by rounding are unequal. A null rhs
        // throws.
        if ((m_fValue == rhs.m_fValue) && (m_lMentorID == rhs.m_lMentorID)) {
            return true;
        }

        return false;
    }

    /**
     * Convenience less-than comparison of the values
     * 
     * @param rhs
     * @return
     */
    public boolean lessThan(PrefIMentor rhs) {
        // Compares values only; mentor IDs are ignored.
        if (m_fValue < rhs.getValue()) {
            return true;
        }

        return false;
    }
}
