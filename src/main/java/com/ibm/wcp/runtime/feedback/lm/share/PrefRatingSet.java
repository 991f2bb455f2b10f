package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The PrefRatingSet is a cache of data about user ratings.
 */
public class PrefRatingSet 
{

    /**
     * The PrefRatingSetInfo that contains information about this PrefRatingSet
     */
    PrefRatingSetInfo m_info;

    /**
     * The PrefRater that owns this PrefRatingSet
     */
    PrefRater m_rater;

    /**
     * A vector of the PrefIRatings, sorted by item id
     */
    ArrayList m_ratings = new ArrayList();
  
    /**
     * A vector of the PrefIRatings that have been removed from the set but not yet from the ratings db
     */
    ArrayList m_deletedRatings = new ArrayList();

    /**
     * Number of incremental ratings in this rating set
     */
    short m_suNumUpdated;

    /**
     * Flag bits
     */
    int m_bFlags;

    /**
     * Set once the ratings have been loaded from the db
     */
    static final int RTG_LOADED = 0x0001;

    /**
     * Set when the rating set has changes not yet committed to the db
     */
    static final int RTG_DIRTY = 0x0002;

    /**
     * Flag bit for deleted ratings
     */
    static final int RTG_DELETED = 0x0004;

    /**
     * Set while the ratings are being loaded, so that added ratings are not marked dirty
     */
    static final int RTG_LOADING = 0x0008;

    /**                                                                                                                       
     * The copyright notice.                                                                                           
     */
    private static final String COPYRIGHT ="Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77," +
                                           " (C) Copyright Example Vendor 2001, 2004 - All Rights reserved." +
                                           " US Government Users Restricted Rights - Use, duplication or" +
                                           " disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Constructor
     * @param rater the rater that this set is for
     * @param info the information about this rating set
     */
    public PrefRatingSet(PrefRater rater, PrefRatingSetInfo info) 
    {
        // A new set starts neither loaded nor dirty; its ratings are read lazily by the first call
        // that goes through ensureLoaded.
        m_info = info;
        m_rater = rater;
        m_suNumUpdated = 0;
        m_bFlags = 0;
    }

    /**
     * Calls m_rater.getID method.
     * @return user id
     */
    public int getUserID() 
    {
        return m_rater.getID();
    }

    /**
     * Add/Replace/Update a rating to this set for this item.  The rating is cached in memory,
     * not stored permanently.  A new rating with the Unrated value is not added.
     * @param itemID
     * @param timeCreated ignored
     * @param fRatingValue
     * @param bDirty indicates if this rating has been dirtied by an operation
     * @param bLoaded indicates if this rating was loaded from the database or not
     */
    public boolean add(int itemID, int timeCreated, float fRatingValue, boolean bDirty, boolean bLoaded) 
    {
        boolean bAdded;

        // Loading first puts the db rows into m_ratings, so the merge below sees existing items.
        // While load is running RTG_LOADING is set, so this call returns at once and an add made
        // during loading never starts a second load.
        ensureLoaded();

        // determine if will need to remove any deleted ratings for that item
        PrefIRating rating = null;
        // An item that was removed and is now added again comes off the deleted list, so commit
        // won't delete its row. Keeping its loaded flag makes commit update that row rather than
        // insert a second one.
        if (m_deletedRatings.size() > 0) 
        {
            for (int i = 0; i < m_deletedRatings.size(); i++)
            {
                rating = (PrefIRating)m_deletedRatings.get(i);
                if (itemID == rating.getItemID()) 
                {
                    // use prior loaded flag value
                    bLoaded = rating.isLoaded();
                    // dirty the new rating, since the commit should determine if result is insert or update
                    bDirty = true;
                    // no longer deleted
                    m_deletedRatings.remove(i);
                    break;
                }
            }
        }
  
        bAdded = false;
  
        // just add it to end if
        // - first rating to be added; this is so that later I can do a binary search for items
        int lastIndex;
        boolean bNoItemsInVector;  // indicates that there are no items in our vector
        // m_ratings is kept in ascending item id order, and the binary searches in find and
        // findPos depend on it. An empty list, or an id above the last one, is simply appended.
        if (m_ratings.size() == 0) 
        {
            bNoItemsInVector = true;
            lastIndex = 0;
        } 
        else 
        {
            bNoItemsInVector = false;
            lastIndex = m_ratings.size() - 1;
            // - current last item in vector has item id less than parm
            rating = (PrefIRating)m_ratings.get(lastIndex);
        }
  
        if (bNoItemsInVector || (itemID > rating.getItemID())) 
        {
            // Only a new item with the Unrated value is dropped; an existing rating can still be
            // set to Unrated by the branches below. The short Unrated value widens to float
            // exactly, so the comparison is exact.
            if (fRatingValue == m_info.getValUnrated()) 
            {
                // no need to add it, it's unrated and doesn't exist in ratings set
            } 
            else 
            {
                // add item to our vector of ratings
                m_ratings.add(new PrefIRating(itemID, fRatingValue, bDirty, bLoaded));
                bAdded = true;
            }
        } 
        else 
        {
            // Same id as the last entry: its value is replaced in place and nothing is inserted.
            if (itemID == rating.getItemID()) 
            {
                if (fRatingValue == rating.getValue()) 
                {
                    // value unchanged, nothing to do
                } 
                else 
                {
                    // just set the new value for the rating in the vector since ratings aren't compound and the new rating will replace whatever was there
                    rating.setValue(fRatingValue);
                    // Value changes made while loading are not marked dirty, so loading alone
                    // never causes writes. The set dirty flag and update count set below are
                    // cleared again by load.
                    if (!isLoading()) 
                        rating.setDirty();
                    bAdded = true;
                }
            } 
            else 
            {
                // Here itemID is below the last entry's id, so the scan always stops before the
                // end, at the first entry whose id is not less than itemID. Inserting at that
                // index keeps the order; e.g. with ids 3, 7, 9, itemID 5 goes in at index 1.
                for (int i = 0; i < m_ratings.size(); i++) 
                {
                    rating = (PrefIRating)m_ratings.get(i);
                    if (itemID > rating.getItemID()) 
                    {
                    // keep going
                    } 
                    else 
                    {
                        if (itemID == rating.getItemID()) 
                        {
                            if (fRatingValue == rating.getValue()) 
                            {
                                // value unchanged, nothing to do
                            } 
                            else 
                            {
                                // just set the new value for the rating in the vector since ratings aren't compound and the new rating will replace whatever was there
                                rating.setValue(fRatingValue);
                                if (!isLoading()) 
                                    rating.setDirty();
                                bAdded = true;
                            }
                        } 
                        else 
                        {
                            // found index where item is a new rating to be inserted, unless it is unrated
                            if (fRatingValue != m_info.getValUnrated()) 
                            {
                                m_ratings.add(i, new PrefIRating(itemID, fRatingValue, bDirty, bLoaded));
                                bAdded = true;
                            }
                        }
                        break; 
                    } // else itemID <= rating.getItemID()
                } // for i loop
            } // else different item id
        } // else itemID <= rating.getItemID()
  
        // Only a new or changed rating dirties the set and counts as an update. An unchanged value
        // or a dropped Unrated one leaves both untouched.
        if (bAdded) 
        {
            setDirty();
            incUpdated();
        }
  
        // Always returns true, whether or not anything changed.
        return true;
    }

    /**
     * Add/Replace/Update a rating to this set for this item. The rating is cached in memory, not stored permanently.
     * @param itemID
     * @param timeCreated
     * @param fRatingValue
     * @param bDirty indicates if this rating has been dirtied by an operation
     */
    public boolean add(int itemID, int timeCreated, float fRatingValue, boolean bDirty) 
    {
        return add(itemID, timeCreated, fRatingValue, bDirty, false /*not loaded*/);
    }

    /**
     * Add/Replace/Update a rating to this set for this item. The rating is cached in memory, not stored permanently.
     * @param itemID
     * @param timeCreated
     * @param fRatingValue
     */
    public boolean add(int itemID, int timeCreated, float fRatingValue) 
    {
        // Ratings from this overload are dirty and not loaded, so commit inserts them as new rows.
        return add(itemID, timeCreated, fRatingValue, true /*assume dirty*/, false /*not loaded*/);
    }

    /**
     * Loads all ratings in this rating set from the database for the rater
     * @return success of operation
     */
    public boolean load() 
    {
        // Read initially
        boolean bDirty = m_rater.isDirty();
        // Sizes the list once for the expected count, so it does not regrow while rows are added.
        m_ratings.ensureCapacity(m_rater.getNumRatings());
        boolean bOk = m_rater.getDB().loadRatingsForRater(m_rater, m_info.getID());
        // Loading may dirty the rater. Its clean state is restored only if it was clean
        // beforehand, so pending rater changes are kept.
        if (!bDirty)  // ensure rater still clean, the new ratings were all marked loaded, not dirty
            m_rater.setClean();
        // This runs inside ensureLoaded's RTG_LOADING window. There, the ensureLoaded inside
        // recomputeNumRatings returns at once instead of loading again.
        if (bOk)
            recomputeNumRatings();  /// need to compute since loading from db
        // Ratings added during loading set the dirty flag and the update count through add. Both
        // are reset here because nothing differs from the db yet.
        setClean();
        m_suNumUpdated = 0;

        return bOk;
    }

    /**
     * Determine if rating set is loaded
     * @return true if rating set is loaded
     */
    public boolean isLoaded()
    {
        return (m_bFlags & RTG_LOADED) != 0;
    }

    /**
     * Determine if currently being loaded
     * @return true if rating set is being loaded
     */
    public boolean isLoading()
    {
        return (m_bFlags & RTG_LOADING) != 0;
    }

    /**
     * The rating source has been loaded completely
     */
    public void setLoaded()
    {
        m_bFlags |= RTG_LOADED;
    }

    /**
     * Removes an item from the set; ratings already in the db are kept for deletion on commit
     * @param itemID
     */
    public boolean remove(int itemID)
    {
        ensureLoaded();  // to prevent two vectors for deletions being out of sync, just make it always work based on loaded ratings
  
        int index = findPos(itemID);
        PrefIRating rating = null;
        if (index != -1) 
        {
            rating = (PrefIRating)m_ratings.get(index);
            m_ratings.remove(index);
        }
  
        // A rating that was never written to the db (not loaded) is just dropped. Removing an
        // unknown id does nothing and still returns true.
        if (rating != null && rating.isLoaded()) 
        { // only need to take note if DB row already exists
            // take note of the deleted rating
            m_deletedRatings.add(rating);
            setDirty();
        }

        return true;
    }

    /**
     * Return an iterator for this set 
     * @return the iterator
     */
    public PrefRatingIterator getIterator() 
    {
        ensureLoaded();  // breaker: to be thread-safe in calling enumerator, must be loaded and unchanged
        // The iterator shares m_ratings itself, not a copy, so adds and removes made while
        // iterating show up in it.
        return new PrefRatingSetIterator(m_rater, m_ratings);
    }

    /**
     * Return an iterator for the deleted set in this set
     * @return a vector enumerator iterator
     */
    public PrefRatingIterator getDeletedIterator() 
    {
        ensureLoaded();  // breaker: to be thread-safe in calling enumerator, must be loaded and unchanged
        return new PrefRatingSetIterator(m_rater, m_deletedRatings);
    }

    /**
     * Get the PrefRatingSetInfo that is associated with this object
     * @return the PrefRatingSetInfo
     */
    public PrefRatingSetInfo getInfo() 
    {
        return m_info;
    }

    /**
     * Commit any change to the set to the permanent (db) storage
     */
    public boolean commit() 
    {
        return localCommit();
    }

    /**
     * Obtain size of set
     * @return size of set, or -1 if ensureLoaded fails
     */
    public int getSize()
    {
        // Returns -1 rather than 0 when loading fails, so callers can tell a failed load from an
        // empty set.
        if (false == ensureLoaded())
            return -1;
        return m_ratings.size();
    }

    /**
     * Obtain rating for item by ID
     * @param itemID for item whose rating to retrieve
     * @return PrefIRating for specified itemID, if it has rating, null otherwise
     */ 
    public PrefIRating find(int itemID)
    {
        ensureLoaded(); // breaker: to be thread-safe in calling find, must be loaded and unchanged

        if (m_ratings.size() <= 0)
            return null;

        // Binary search for rating
        int lower = 0, upper = m_ratings.size() - 1;

        while (lower <= upper)
        {
            // Relies on the ascending item id order that add keeps.
            final int index = (lower + upper) / 2;
            final PrefIRating probe = (PrefIRating)m_ratings.get(index);
            if (itemID < probe.getItemID())
                upper = index - 1;
            else if (itemID > probe.getItemID())
                lower = index + 1;
            else
                return probe;
        }
        // No matching rating found
        return null;
    }

    /**
     * Return an iterator for this set that can re-enumerate
     * @return iterator
     */
    public PrefIRatingIterator getIteratorI()
    {
        ensureLoaded();  // breaker: to be thread-safe in calling enumerator, must be loaded and unchanged
        return new PrefIRatingIterator(m_ratings);
    }

    /**
     * Obtain percentage of ratings updated (from 0.0 to 100.0)
     * @return percentage of ratings updated
     */
    public float getNumUpdated()
    {
        // Value changes count as updates too. Example: 3 updates over 12 ratings gives 3 / 12 *
        // 100 = 25.0. An empty set gives 0 instead of dividing by zero.
        if (m_ratings.size() > 0)
            return (float) (1.0 * m_suNumUpdated / m_ratings.size()) * 100.0F;
        else
            return 0;
    }

    /**
     * Clear the update count
     */
    public void clearNumUpdated()
    {
        m_suNumUpdated = 0;
    }

    /**
     * Return an iterator for the deleted set in this set that can re-enumerate
     * @return iterator
     */
    public PrefIRatingIterator getDeletedIteratorI()
    {
        ensureLoaded();  // breaker: to be thread-safe in calling enumerator, must be loaded and unchanged
        return new PrefIRatingIterator(m_deletedRatings);
    }


    /**
     * Compare this rating set to another one for equality
     * @return true if they are the same
     */
    public boolean equals(PrefRatingSet other)
    {
        // This takes a PrefRatingSet, so it overloads rather than overrides Object.equals; code
        // comparing through Object never calls it.
        ensureLoaded();  // breaker: to be thread-safe in calling enumerator, must be loaded and unchanged
        other.ensureLoaded();  // breaker: to be thread-safe in calling enumerator, must be loaded and unchanged

        if (getSize() != other.getSize())
            return false;

        if (this == other)
            return true;

        // Both lists are in item id order, so entries are compared pairwise by position using
        // PrefIRating.equals.
        Iterator iThis = m_ratings.iterator();
        Iterator iOther = other.m_ratings.iterator();

        for (; iThis.hasNext() && iOther.hasNext();)
        {
            Object ratingThis = iThis.next();
            Object ratingOther = iOther.next();
            if (!ratingThis.equals(ratingOther))
                return false;
        }

        // If one finished and the other not, we are unequal
        return !iThis.hasNext() && !iOther.hasNext();
    }

    /**
     * determine whether the Ratings are dirty
     * @return true if the rating set is dirty
     */
    public boolean isDirty()
    {
        return (m_bFlags & RTG_DIRTY) != 0;
    }

    /**
     * Recalculate the number ratings from rating set cached in memory
     */
    public void recomputeNumRatings()
    {
        ensureLoaded();  // breaker: to be thread-safe in calling enumerator, must be loaded and unchanged

        int iNumRatings = 0;

        Iterator iThis = m_ratings.iterator();

        while (iThis.hasNext())
        {
            // The value is cast to short, dropping any fraction, and counted only if it lies in
            // lowest..highest. With defaults that is 0..12, so Unrated (-2) and Won't Rate (-1)
            // are not counted.
            if (m_info.isSeenRated ((short)((PrefIRating)iThis.next()).getValue())) 
                iNumRatings++;
        }
        // passes on to rater the count
        m_rater.setNumRatings(iNumRatings);
    }

    static final int PrefRatingSet_ERROR = -1;

    /**
     * Return the index of an item in the set, or -1 for not found
     * @param  itemID int
     * @return the index of the item, PrefRatingSet_ERROR if the item is not found
     */
    private int findPos(int itemID)
    {
        if (m_ratings.size() <= 0)
            return PrefRatingSet_ERROR;

        // Binary search for rating
        int lower = 0, upper = m_ratings.size() - 1;

        while (lower <= upper)
        {
            final int index = (lower + upper) / 2;
            if (itemID < ((PrefIRating)m_ratings.get(index)).getItemID())
                upper = index - 1;
            else if (itemID > ((PrefIRating)m_ratings.get(index)).getItemID())
                lower = index + 1;
            else
                return index;
        }
        // No matching rating found
        return PrefRatingSet_ERROR;
    }

    /**
     * Mark rating set dirty
     */
    private void setDirty()
    {
        m_bFlags |= RTG_DIRTY;
    }

    /**
     * Mark rating set clean
     */
    private void setClean()
    {
        m_bFlags &= ~RTG_DIRTY;
    }

    /**
     * Ensure the rating set is loaded
     * @return true if rating set is loaded, false if load() fails
     */
    private boolean ensureLoaded()
    {
        // Only load if neither loaded nor currently loading.
        if ((m_bFlags & (RTG_LOADED | RTG_LOADING)) == 0)
        {
            // Indicate currently loading ratings;
            // this avoids recursive loading AND
            // keeps loaded ratings from being marked dirty
            m_bFlags |= RTG_LOADING;

            // On failure RTG_LOADING is cleared and RTG_LOADED stays unset, so the next call tries
            // to load again.
            if (false == load())
            {
                m_bFlags &= ~RTG_LOADING;
                return false;
            }

            // Loaded is set before loading is cleared, so no later call starts a second load.
            setLoaded();

            m_bFlags &= ~RTG_LOADING;
        }
        return true;
    }

    /**
     * Force the rating set out to the database (appropriately updates or inserts ratings)
     */
    private boolean localCommit()
    {
        boolean bOk = true;
  
        // only do anything for a ratingset if it is dirty
        if (isDirty()) 
        {

            // flush sets of removed ratings (only for those that have already been persisted to db)
            if ( m_deletedRatings.size() > 0) 
            {
                // Every entry is cleared from the deleted list, but only loaded ones have a db row
                // to remove.
                for (Iterator iRemove = m_deletedRatings.iterator(); iRemove.hasNext(); ) 
                {
                    PrefIRating rating = (PrefIRating)iRemove.next();
                    int itemID = rating.getItemID();
                    if (rating.isLoaded())
                        m_rater.getDB().removeRating(m_rater,itemID,m_info.getID());
                }
                m_deletedRatings.clear();
            }

            // only write ratings that are Dirty
            Iterator iter = m_ratings.iterator();

            // Dirty loaded ratings become update rows and dirty unloaded ones insert rows; clean
            // ratings are skipped.
            PrefRowSet insertRS = new PrefRowSet();
            PrefRowSet updateRS = new PrefRowSet();

            // One millisecond timestamp is shared by every row written in this commit.
            long timeCurrent = System.currentTimeMillis();

            // for each pref rating in our vector, collect rows to insert or update, and mark as no longer dirty
            while (iter.hasNext()) 
            {
                PrefIRating rating = (PrefIRating)iter.next();
                if (rating.isDirty()) 
                {  // only update in memory-based ratings marked dirty
                    PrefRow row;
            
                    if (rating.isLoaded()) 
                    {  // only update instead of insert, if the rating is loaded
                        row = updateRS.getRow(updateRS.getSize());
                        row.reserve(4);

                        // update row fields: time, value, user id, item id
                        int lFieldIndex = 0;
                        PrefField field = new PrefField();
                        field.setValue(timeCurrent);
                        row.setField(lFieldIndex++, field);
                        field = new PrefField();
                        // The float value is truncated to int when written, e.g. 4.7 is stored as
                        // 4.
                        field.setValue((int)rating.getValue());
                        row.setField(lFieldIndex++, field);
                        field = new PrefField();
                        field.setValue(m_rater.getID());
                        row.setField(lFieldIndex++, field);
                        field = new PrefField();
                        field.setValue(rating.getItemID());
                        row.setField(lFieldIndex++, field);
                        rating.setClean();
                    } 
                    else 
                    {  // just insert it instead of update since it wasn't loaded
                        row = insertRS.getRow(insertRS.getSize());
                        row.reserve(4);

                        // insert row fields: user id, item id, value, time
                        int lFieldIndex = 0;
                        PrefField field = new PrefField();
                        field.setValue(m_rater.getID());
                        row.setField(lFieldIndex++, field);
                        field = new PrefField();
                        field.setValue(rating.getItemID());
                        row.setField(lFieldIndex++, field);
                        field = new PrefField();
                        field.setValue((int)rating.getValue());
                        row.setField(lFieldIndex++, field);
                        field = new PrefField();
                        field.setValue(timeCurrent);
                        row.setField(lFieldIndex++, field);
                        // after the insert the rating exists in the db
                        rating.setLoaded(true);
                        rating.setClean();
                    }
                }
            }

            // only do any DB operations if there are ratings that are insert or update
            if (insertRS.getSize() != 0)
                bOk = m_rater.getDB().addRating(insertRS, m_info.getID());

            if (updateRS.getSize() != 0)
                bOk = m_rater.getDB().updateRating(updateRS, m_info.getID()) && bOk;

            // raise the priority for the Sifting process if ratings were inserted or updated
            String strSiftAttr = m_info.getStringAttr("sift_pri");
            // Priority rises only when rows were written, "sift_pri" is configured and the rater
            // has that field. Example: 2 inserts and 1 update over 12 ratings adds 3 / 12 * 100 =
            // 25 to the current value. m_ratings cannot be empty here because the rows came from
            // it.
            if (updateRS.getSize() != 0 || insertRS.getSize() != 0) 
            {
                if (strSiftAttr != null)
                {
                    PrefField field = new PrefField();
                    if (m_rater.getField(strSiftAttr, field)) 
                    {
                        m_rater.getDB().updateSiftPriority(m_rater.getID(), strSiftAttr, field.getIntValue() + (int)(1.0 * (insertRS.getSize() + updateRS.getSize()) / m_ratings.size() * 100.0));
                    }
                }
            }
            // mark RatingSet as clean
            setClean();
        }
        return bOk;
    }

    /**
     * Called by add to increment m_suNumUpdated
     */
    private void incUpdated()
    {
        m_suNumUpdated++;
    }

}
