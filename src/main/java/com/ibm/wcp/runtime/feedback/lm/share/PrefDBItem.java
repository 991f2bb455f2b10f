package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * This class provides access to the database fields for a given
 * entity ( item,user,rating)
 */

public abstract class PrefDBItem {

    private static final String	copyright = "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, " +
                                            "(C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. " +
                                            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
                                            "ADP Schedule Contract with Northwind Systems.";

    //Database row locking state
    static final int DB_ITEM_LOCKED = 0x0001;
    //Indicate if the fields have been loaded from the database
    static final int DB_ITEM_LOADED = 0x0002;
    //Some fields have been changed and need to be updated
    static final int DB_ITEM_DIRTY  = 0x0004;
    //Indicate that the item is retrieved for each request
    static final int DB_ITEM_RELOAD = 0x0010;
    //Indicate that the object should be purged from the cache.
    //You can set this to override the default caching behavior
    //for a prticular resource
    static final int DB_ITEM_PURGE  = 0x0020;
    //Indicate that the object was not read in or written in the database and should not be deleted by the cache.
    static final int DB_ITEM_TEMPORARY = 0x0040;
    //Indicate that the user profile associated with item/user has changed
    //when set the profile is used during prediction instead of using the one
    //cached
    static final int DB_ITEM_PROFILE_UPDATED = 0x0080;


    //State bit field.  This contains the bit fields defined above
    int m_lState;
     //Unique item identifier
    int m_lDBItemID;
    //Database associated with the item
    PrefDB m_pDB;
    //The last time this item was updated
    long m_timeStamp;
    //updated timestamp.
    long m_loadTime;


/**
 * Resets all fields to their initial values.
 */
public void init() {
    // An id of -1 means no identifier has been assigned; all state flags and timestamps are
    // cleared.
    m_lDBItemID = -1;
    m_pDB = null;
    m_lState = 0x00000000;
    m_timeStamp = 0;
    m_loadTime = 0;
}
/**
 * PrefDBItem constructor comment.
 */
public PrefDBItem(PrefDB pDB, int lDBItemID) {
    // init runs first so the id and database passed in are not wiped afterwards.
    init();
    m_lDBItemID = lDBItemID;
    m_pDB = pDB;
}
/**
 * PrefDBItem constructor comment.
 */
public PrefDBItem(PrefDB pDB) {
    init();
    m_pDB = pDB;
}
/**
 * PrefDBItem constructor comment.
 */
public PrefDBItem() {
    init();
}
/**
 * Returns the unique item identifier
 *
 */
public int getID() {
    return m_lDBItemID;
}
/**
 * Returns the database that this item belongs to
 * @return The associated database
 */
public PrefDB getDB() {
    return m_pDB;
}
/**
 * Set the database associated with this object.
 * this is used when copying objects between data bases
 */
public void setDB(PrefDB pDB) {
    m_pDB = pDB;
}
/**
 * Return the last error code for the database item error
 */
public int getLastError() {
    return 0;
}
/**
 * Set the last error code for the database item error; ignored
 */
public void setLastError(int error) {        
}
/**
 * Indicate if a user information associated with an item has been changed
 */
public boolean hasNewProfile() {
    return (m_lState & DB_ITEM_PROFILE_UPDATED) != 0;
}
/**
 * Returns true if the row has been loaded from the database.
 *
 */
public boolean isLoaded() {
    // A temporary object counts as loaded even though it was never read from the database.
    return (m_lState & DB_ITEM_LOADED)!=0 ||
        (m_lState & DB_ITEM_TEMPORARY)!= 0;
}
/**
 * Returns true if the row is being locked in the database.
 *
 */
public boolean isLocked() {
    return (m_lState & DB_ITEM_LOCKED)!=0;
}
/**
 * Returns true if the row is being marked as changed
 *
 */
public boolean isDirty() {
    return (m_lState & DB_ITEM_DIRTY)!=0;
}
/**
 * Returns true if the object is marked as temporary
 *
 */
public boolean isTemporary() {
    return (m_lState & DB_ITEM_TEMPORARY)!=0;
}
/**
 * Returns true if the row should be reloadede from the database
 *
 */
public boolean doReload() {
    return (m_lState & DB_ITEM_RELOAD)!=0;
}
/**
 * Returns true if the object should be removed from the cache
 *
 */
public boolean isPurgeable() {
    return (m_lState & DB_ITEM_PURGE)!=0;
}
/**
 * Sets the identifier of the item
 *
 * @param id  The item identifier
 */
public boolean setID(int id) {
    // Only an actual change marks the row dirty, so setting the same id again causes no pending
    // write.
    if (m_lDBItemID != id) {
        m_lDBItemID = id;
        setDirty();
    }

    return true;
}
/**
 * Marks the object as temporary
 */
public void setTemporary() {
    m_lState |= DB_ITEM_TEMPORARY;
}
/**
 * Marks the row as being changed from the one in the database.
 * NOTE: These changes are pending in memory until commit is called.
 */
public void setDirty() {
    m_lState |= DB_ITEM_DIRTY;
}
/**
 * Marks the row as unchanged from the one in the database.
 */
public void setClean() {
    // Clears the profile-changed flag as well, so hasNewProfile returns false after this call.
    m_lState &= ~(DB_ITEM_DIRTY | DB_ITEM_PROFILE_UPDATED);
}
/**
 * Indicate that the item was loaded from the database
 */
public void setLoaded() {
    m_lState |= DB_ITEM_LOADED;
}
/**
 * Indicate that the item should be flushed from the database and
 * reread from the database
 */
public void setReload() {
    m_lState |= DB_ITEM_RELOAD;
}
/**
 * Indicate that the item should be flushed from the database cache.
 */
public void setPurge() {
    m_lState |= DB_ITEM_PURGE;
}
/**
 * Indicate that the item information has changed (i.e. taste profile if for a user)
 */
public void setProfileChange() {
    m_lState |= DB_ITEM_PROFILE_UPDATED;
}
/**
 * Write a message to the server log
 *
 * @param strMessage    This is the client message request
 *
 */
public boolean logMessage(String strMessage) {
    // Returns false when no database is attached.
    boolean bFound = false;
    PrefDB pDB = getDB();
    if (pDB != null) {
        bFound = pDB.logMessage(strMessage);
    }
    return bFound;
}

/**
 * Save the object attributes if they are changed
 */
public abstract boolean commit();
/**
 * Load the item (i.e. fetch the fields' value
 */
public abstract boolean load();
/**
 * unlock the item (i.e. release the db row)
 */
public abstract boolean unlock();
/**
 * delete the item (i.e. mark the db row as deleted)
 */
public abstract boolean remove();

/**
 * Requires the same database instance and identical state bits, so a dirty copy of a row never
 * equals a clean one.
 */
public boolean equals(PrefDBItem item) {
    return m_lDBItemID == item.m_lDBItemID &&
        m_pDB == item.m_pDB && m_lState == item.m_lState;
}
/**
 * Return the time the db entity was loaded
 */
public long getLoadTime() {
    return m_loadTime;
}
/**
 * Return the time this db entity was updated.
 */
public long getTimeStamp() {
    return m_timeStamp;
}
 /**
 * Return the cacheable timestamp.
 */
public long getLastUpdateTime() {
    // Returns the load time rather than m_timeStamp.
    return this.m_loadTime;
}

/**
 * The order matters: the update time is set first, marking the item dirty if it changed, then
 * copied into the load time, so a call at 1000 ms leaves both fields at 1000.
 */
public void updateTimeStamp() {
    setLastUpdateTime(System.currentTimeMillis());
    m_loadTime = m_timeStamp;
}
public void setLastUpdateTime(long timestamp) {
    // Only a differing timestamp marks the item dirty.
    if (m_timeStamp != timestamp) {
        m_timeStamp = timestamp;
        setDirty();
    }
}
/**
 * Set the loadTime for the object.
 */
public void setLoadTime(long timestamp) {
    m_loadTime = timestamp;
}
/**
 * Returns the data type of the specified field name.
 * @param strFieldName  The specified field name.
 */
public abstract int     getFieldType(String strFieldName);

/**
 * Returns the value of the specified field name.
 * @param strFieldName  The specified field name.
 * @param value  The value of the coercited field (output)
 */
public abstract boolean getField(String strFieldName, PrefField value);
/**
 * Set the value of a database field for a given item
 * @param strFieldName  The specified field name.
 * @param newValue  The new value for the field.
 */
public abstract boolean setField(String strFieldName, PrefField newValue);
}
