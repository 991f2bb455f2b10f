package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.PrefBitVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**  The Item class corresponds to a single recommendable object.
 */

public class PrefItem extends PrefDBItem 
{
        static private final String COPYRIGHT     = 
    "Licensed Materials - Property of Acme Ltd., 5724-E76 and 5724-E77, (C) " +
    "Copyright Acme Ltd. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Acme Ltd.";

	int 					m_lYear;

	int 					m_lNumRatings;
	int 					m_lTotalRatings;
	int 					m_lTotalSquareRatings;
	/**
	 * Per-item field cache keyed by the exact field name, guarded by this item's stripe mutex.
	 */
	HashMap         m_customFields = new HashMap();
	PrefCustomID		m_pCustomID;      // memory-only customID

	public PrefGenreSet 	m_pGenreSet;
	PrefBitVector 			m_dirtyBits;
	/**
	 * Engine data keyed by engine name. Engines with the same name share one entry.
	 */
	HashMap         m_engineData = new HashMap();

	/**
	 * The 250 lock objects are shared by all items. Item IDs equal modulo 250 share a lock, e.g. 7
	 * and 257 both use index 7.
	 */
	public final static int MAX_MUTEX = 250;

	static Object[] g_aItemMutex = new Object[MAX_MUTEX];
	static Object   g_fldKeyMutex;

	/**
	 * Shared by every item and guarded by g_fldKeyMutex, not by an item mutex.
	 */
	static HashMap m_customKeyMap;

	static
	{
	    for (int i=0; i<MAX_MUTEX; i++) 
	    {
	        g_aItemMutex[i] = new Object();
	    }
	    g_fldKeyMutex = new Object();

        m_customKeyMap = new HashMap();
	}

	/* ----------------------------------------------------------------
	 * For the index of the item specific array mutex
	 * ---------------------------------------------------------------- */
	public int getMutexIndex(int lItemID)
	{
		// Negative IDs map to the lock of their absolute value: -7 uses index 7.
		return Math.abs(lItemID) % MAX_MUTEX;
	}
	
	/** Gets the name of the object.
	 */

	public String getName() 
	{
		PrefField fldName = new PrefField();
		// "Title" is not a built-in field, so it comes from the cache or else from the database
		// via getField.
		getField("Title", fldName);
		return fldName.toString();
	}
	
	/** Gets the customID of the object.
	 */

	public PrefCustomID getCustomID() 
	{
	    synchronized(g_aItemMutex[getMutexIndex(getID())]) 
	    {
		return m_pCustomID;
	    }
	}

    /** Sets the customID of the object.
     */

        public void setCustomID(PrefCustomID customID) 
        {
	    synchronized(g_aItemMutex[getMutexIndex(getID())]) 
	    {
		m_pCustomID = customID;		
	    }
	}

	/** Sets the name of the object.
	 */

	public void setName(String strTitle) 
	{
		PrefField fldName = new PrefField();
		fldName.setValue(strTitle);

		setField("Title", fldName);
	}
	
	
	/** Gets the release year.
	 */

	public int getYear() 
	{
		return m_lYear;
	}
	
	
	/** Sets the release year.
	 */

	public void setYear(int lYear) 
	{
		if (lYear != m_lYear)
		{
			m_lYear = lYear;
			// Dirty-bit indices used here: 8 year, 9 rating count, 10 rating total, 11 squared
			// total. A bit is set only when the value changes.
			setFieldDirty(8);
		}
	}
	
	
	/** This method returns the average rating.  
	 */

	public int getAverageRating() 
	{
		int val = 0;
	
		if (getNumRatings() != 0)
			val = (int) ((double) getTotalRatings() / getNumRatings() + 0.5);
	
		return val;
	}
	
  
	/** This method sets the rating for a custom field.
	 */

	public boolean setCustomField(String fieldName, PrefField value) 
	{
		// The key is fieldName unchanged, so the cache is case-sensitive even though getField
		// matches names without case: "Title" and "title" are separate entries.
		String customKey = getCustomKey(fieldName);
		
		synchronized(g_aItemMutex[getMutexIndex(getID())]) 
		{
			// Stores a new PrefField built from value, not the caller's object. The method always
			// returns true.
			m_customFields.put(customKey, new PrefField(value));
		}
	
		return true;
	}
	
  
	/** This method returns the descriptor for a field in an item table
	 */

	public boolean getFieldDescriptor(String fieldName, PrefFieldDescriptor fld) 
	{
		if (getDB() == null)
			return false;

			
		// item_data is tried first, and fld is filled from whichever table matches first.
		if (getDB().getFieldDescriptor("item_data", fieldName, fld) ||
		    getDB().getFieldDescriptor("item_data_update", fieldName, fld)) 
		{
			return true;
		}
		else
			return false;
	}
	
	
	/** This method returns the type of a field.
	 */

	public int getFieldType(String fieldName) 
	{
		int nType = 0;
		
		// Built-in fields get fixed type codes without a database lookup.
		if (fieldName.equalsIgnoreCase("Item_id") || fieldName.equalsIgnoreCase("Year") || 
		    fieldName.equalsIgnoreCase("Num_rtg") || fieldName.equalsIgnoreCase("Total_rtg") || 
		    fieldName.equalsIgnoreCase("Total_square_rtg")) 
		{
			nType = 4;
		} 
		else if (fieldName.equalsIgnoreCase("Title")) 
		{
			nType = 1;
		} 
		else if (fieldName.equalsIgnoreCase("item.genre")) 
		{
			nType = java.sql.Types.ARRAY;
		}
		else
		{
			// Other names are mapped to their database name and matched without case against
			// item_data descriptors. 0 means no match.
			String strRealName = getDB().getDBFieldName(fieldName);

			ArrayList descList = getDB().getFieldDescriptorList("item_data");

			for (int i = 0; i < descList.size(); i++) 
			{
				if (strRealName.equalsIgnoreCase(((PrefFieldDescriptor) descList.get(i)).getName())) 
				{
					nType = ((PrefFieldDescriptor) descList.get(i)).getType();
					break;
				}
			}
		}
			
		// The fallback also checks item_data_update.
		if (nType == 0) 
		{
			PrefFieldDescriptor fieldDesc = new PrefFieldDescriptor();
			if (getFieldDescriptor(fieldName, fieldDesc)) 
				nType = fieldDesc.getType();
		}
		
		return nType;
	}
	
	
	/** This method loads the value of a field.
	 */

	public boolean getField(String fieldName, PrefField value) 
	{
		boolean fOK = true;

		// A cached entry takes precedence over the built-in fields, even for names like "year".
		if (getCustomField(fieldName, value))
			return true;

		if (fieldName.equalsIgnoreCase("item_id"))
			value.setValue(getID());
		else if (fieldName.equalsIgnoreCase("year"))
			value.setValue(getYear());
		else if (fieldName.equalsIgnoreCase("num_rtg"))
			value.setValue(getNumRatings());
		else if (fieldName.equalsIgnoreCase("total_rtg"))
			value.setValue(getTotalRatings());	
		else if (fieldName.equalsIgnoreCase("total_square_rtg"))
			value.setValue(getTotalSquareRatings());	
		else if (fieldName.equalsIgnoreCase("item.genre") ||
				 fieldName.equalsIgnoreCase("item.category"))
		{
			ArrayList genreList = new ArrayList();
			PrefGenreSetIterator localIter;
			PrefGenre genre;
			PrefField fldTemp;
				
			genreList.ensureCapacity(5);

			for (localIter = getGenres(); localIter.hasMoreElements();) 
			{
				genre = localIter.nextElement();
				fldTemp = new PrefField();
				fldTemp.setValue(genre.getGenreID());
				genreList.add(fldTemp);
			}

			value.setValue(genreList);
		}
		else
		{
			if (isForeignField(fieldName))
			{
			    fOK = getForeignField(fieldName, value);
			}
			else
			{
			    fOK = getDB().getItemDBField(getID(), fieldName, value);
			}
		
			// Only database or foreign fields that loaded successfully are cached. Later calls
			// return the cached value without database access.
			if(fOK)
			{
				// Add the field to our cache...

				setCustomField(fieldName, value);
			}		
		}
		
		return fOK;
	}
	
	
	/** This method loads a list of fields from the db
	 *  @param  strField[]  The names of the fields to load
	 *  @return             Whether or not the fields were loaded
	 */

	public boolean getFields(String strField[], int cField, PrefRow fields) 
	{
		boolean fOK = true;
		
		// Output slots are filled by position 0 to cField-1. A failure on one field does not
		// change the result, which is always true.
		fields.reserve(cField);

		// getField takes this same mutex again. Java monitors are reentrant, so the nested lock
		// does not block.
		synchronized(g_aItemMutex[getMutexIndex(getID())]) 
		{
			for (int i = 0; i < cField; i++)
				getField(strField[i], fields.getField(i));
		}
		return fOK;
	}
	
	/** Sets the value of a field.
	 */

	public boolean setField(String fieldName, PrefField value) 
	{
		boolean fOK = true;

		if (fieldName.equalsIgnoreCase("item_id")) 
		{
			// The lock index comes from getID(), so after an ID change this item uses a different
			// mutex.
			setID(value.getIntValue());
		}
		else if (fieldName.equalsIgnoreCase("year")) 
		{
			setYear(value.getIntValue());
		}
		else if (fieldName.equalsIgnoreCase("num_rtg"))
			setNumRatings(value.getIntValue());
		else if (fieldName.equalsIgnoreCase("total_rtg"))
			setTotalRatings(value.getIntValue());
		else if (fieldName.equalsIgnoreCase("total_square_rtg"))
			setTotalSquareRatings(value.getIntValue());
		else if (fieldName.equalsIgnoreCase("item.genre")) 
		{
			ArrayList genreList = value.getArrayValue();

			// A null list leaves the genres unchanged. Otherwise all current genres are removed
			// and the list is added.
			if (genreList != null)
			{
	  		PrefGenreSetIterator localIter;
	  		PrefGenre genre;

				for (localIter = getGenres(); localIter.hasMoreElements();) 
				{
					genre = localIter.nextElement();

					fOK = removeGenre(genre.getGenreID());
				}

				for (int i=0; i < genreList.size(); i++)
    				{
					PrefField fldTemp; 
				 	fldTemp=(PrefField) genreList.get(i);
					fOK = addGenre(fldTemp.getIntValue());
				}
			}
	  	}
		else
		{
    			// Every other field is always written to the database. The cache is refreshed only
    			// for names already cached.
    			fOK = getDB().setItemDBField(getID(), fieldName, value);

    			// If this field is currently cached then we will update
    			// the cached value... We always update the field on the
    			// database so if the field isn't currently cached (i.e.
    			// was accessed via getItemDBField() by some engine) then
    			// we don't add it to our custom set....

    			if(fOK && isFieldCached(fieldName))
				setCustomField(fieldName, value);
		}
		return fOK;
	}
	
	
	/** Adds a genre to the set.
	 */

	public boolean addGenre(int nGenreID) 
	{
		synchronized (g_aItemMutex[getMutexIndex(getID())]) 
		{
			m_pGenreSet.add(nGenreID);
		}

		return true;
	}
	
	
	/** Removes a genre from the set.
	 */

	public boolean removeGenre(int nGenreID) 
	{
		synchronized (g_aItemMutex[getMutexIndex(getID())]) 
		{
			m_pGenreSet.remove(nGenreID);
		}

		return true;
	}

	
	/** Tests if the genre set has a given genre.
	 */

	public boolean hasGenre(int nGenreID) 
	{
		boolean f;

		synchronized (g_aItemMutex[getMutexIndex(getID())]) 
		{
			f = m_pGenreSet.contains(nGenreID);
		}

		return f;
	}

	
	/** Tests to see whether an item belongs to any of the given genres.
	 *  @param  pSet     The item genre set to match
	 *  @return true     If there is a match
	 */

	public boolean hasGenre(PrefGenreSet pSet) 
	{
		boolean f;

		synchronized (g_aItemMutex[getMutexIndex(getID())]) 
		{
			f = m_pGenreSet.intersects(pSet);
		}

 		return f;
	}

	
	/** Iterates over the genres
	 *  @return	A genre iterator.
	 */

	public PrefGenreSetIterator getGenres() 
	{
		PrefGenreSetIterator localIter;

		synchronized (g_aItemMutex[getMutexIndex(getID())]) 
		{
			localIter = m_pGenreSet.getGenres();
		}

		return localIter;
	}

	
	/** This method returns a list of users who have rated this item.
	 *  @param  ratingCount		The number of ratings to retrieve.
	 *  @param  minRating		The lowest rating to consider.
	 *  @param  maxRating		The highest rating to consider.
	 */

	public IntIterator getRaters(int ratingCount, int minRating, int maxRating) 
	{
		IntList pRaters = new IntList();

		getDB().getRatersForItemID(getID(), pRaters, minRating, maxRating);

	
		return pRaters.iterator();
	}

	
	/** This method returns a list of the ratings for this item.
	 *  @param  lFlags Flags
	 */

	public Iterator getRatings(int lFlags)
	{
		ArrayList ratingList = new ArrayList();
		    	
		getDB().getRatingsForItemID(getID(), ratingList, lFlags);
		
		return ratingList.iterator();
	}
	

	/** This method returns a list of all ratings for this item.
	 */

	public Iterator getRatings()
	{
		return getRatings(0);
	}
	
		
	/** Gets the last time the database was updated.
	 */

	public long getLastUpdateTime() 
	{
    	Long lastUpdateTime = getDB().getItemDBTimeStamp(getID());

    	if(lastUpdateTime == null) {
            // -1 when the database has no timestamp for this item.
            return -1L;
        } else {
            return lastUpdateTime.longValue();
        }
	}
	

	/** This method writes the Item information out to the database.
	 */

	public boolean commit() 
	{
		boolean fOK = true;
		PrefDB pDB = getDB();
		
		synchronized(g_aItemMutex[getMutexIndex(getID())]) 
		{
			// The genre set is committed first. The item row is written only if that succeeds and
			// a database exists, and it is marked clean only after a successful update.
			fOK = m_pGenreSet.commit();

			if (pDB != null && fOK) 
			{
				fOK = pDB.updateItem(this);

				if (fOK)
					setClean();
			}
		}
			
		return fOK;
	}
	
	
	/** Gets the number of ratings for this item.
	 */

	public int getNumRatings() 
	{
		return m_lNumRatings;
	}
	
	
	/** This function returns the mean of the ratings for this item.
	 */

	public double getMean() 
	{
		double mean = 0;
		
		// 0 when there are no ratings.
		if (getNumRatings() != 0)
			mean = (double) getTotalRatings() / getNumRatings();

		return mean;
	}
	
	
	/** This function returns the standard deviation of the ratings for this item.
	 */

	public double getStandardDeviation() 
	{
		double stdDev = 0;
		double yyMean;
		double yMean;

		if (getNumRatings() != 0) 
		{
			yyMean = (double) getTotalSquareRatings() / getNumRatings();
			yMean = (double) getTotalRatings() / getNumRatings();
		
			// Population variance as E[y²] - E[y]². abs keeps a small negative rounding error out
			// of sqrt. Ratings 2 and 4 give 20/2 - 3² = 1, so the deviation is 1.
			stdDev = Math.sqrt(Math.abs(yyMean-yMean*yMean));
		}

		return stdDev;
	}
	
	
	/** This method sets the number of ratings for an item.
	 */

	public void setNumRatings(int lVal) 
	{
		if (lVal != m_lNumRatings)
		{
			m_lNumRatings = lVal;
			setFieldDirty(9);
		}
	}
	
	
	/** This method gets the total of all ratings for this item.
	 */

	public int getTotalRatings() 
	{
		return m_lTotalRatings;
	}
	
	
	/** This method sets the total of all ratings for this item.
	 */

	public void setTotalRatings(int lTotalRtg) 
	{
		if (lTotalRtg != m_lTotalRatings)
		{
			m_lTotalRatings = lTotalRtg;
			setFieldDirty(10);
		}

		return;
	}
	
	
	/** This method gets the total sum of squares for all ratings.
	 */

	public int getTotalSquareRatings() 
	{
		return m_lTotalSquareRatings;
	}
  
	
	/** This method sets the total sum of squares for all ratings.
	 */

	public void setTotalSquareRatings(int lTotalSquareRtg) 
	{
		if (lTotalSquareRtg!= m_lTotalSquareRatings)
		{
			m_lTotalSquareRatings = lTotalSquareRtg;
			setFieldDirty(11);
		}
	}
	

	// ***********************************************************************
	//
	//  Methods from DBObject that are not applicable for item.
	//
	// ***********************************************************************

	
	/** This method does nothing & always returns true
	 */

	public boolean load() 
	{
		// Always true. The database work happens in the constructors and commit.
		return true;
	}
	
	
	/** This method does nothing & always returns true
	 */

	public boolean unlock() 
	{
		return true;
	}
	
	
	// ***********************************************************************
	//
	//  Static member fuctions.
	//
	// ***********************************************************************

	
	/** Finds/creates an item with the given ID
	 * @param pDB DB to find item
	 * @param lItemID an item_ID to find
	 * @return The item if sucessful.
	 */

	public static PrefItem findItem(PrefDB pDB, int lItemID) 
	{
		// Looked-up items are not cached by default.
		return findItem(pDB, lItemID, false);    // won't cache item
	}
			
	
	/** Finds/creates an item with the given ID
	 * @param pDB DB to find item
	 * @param lItemID an item_ID to find
	 * @param fCache Whether to cache the item.
	 * @return The item if sucessful.
	 */

	public static PrefItem findItem(PrefDB pDB, int lItemID, boolean fCache) 
	{
		return (PrefItem) (pDB.getItemCache().find(lItemID, fCache));
	}
	
	
	/** Finds/creates an item with the given name.
	 */

	public static PrefItem  findItem(PrefDB pDB, String szItemName)  
	{
		return findItem(pDB, szItemName, false);	// won't cache item.
	}

	
	/** Finds/creates an item with the given name.
	 */

	public static PrefItem  findItem(PrefDB pDB, String szItemName, boolean fCache) 
	{
		return (PrefItem) (pDB.getItemCache().find(szItemName, fCache));
	}

	
	/** Construct a new item belonging to a specific database.
	 */

	public PrefItem(PrefDB pDB)
	{
		super(pDB);
  		
		// 23 bits covers the field indices 8 to 11. The vector is created before init and before
		// any database load.
		m_dirtyBits = new PrefBitVector(23);
	
		init();
	}
	
	
	/** Constructs a new item with the given name.
	 */

	public PrefItem(PrefDB pDB, String szTitle) 
	{
		super(pDB); 
		// Used to create a new item

		m_dirtyBits = new PrefBitVector(23);

		init();

		// Only name the item if it does not already exist
		if (!pDB.getItemByNameOrID(szTitle, -1, this))
				setName(szTitle);
	}


	/** Constructs an item from a database.
	 */

	public PrefItem(PrefDB pDB, int lItemID) 
	{
		super(pDB, lItemID); 
		//  Used to load the item

		m_dirtyBits = new PrefBitVector(23);

		String localTitle = null;
		init();

		// Loads by ID after init, so the loaded values overwrite the init defaults.
		pDB.getItemByNameOrID(localTitle, lItemID, this);
	}
	

	/** Gets the engine data for this item.
	 */

	public PrefEngineData getEngineData(PrefEngine pEng) 
	{
		PrefEngineData pData;

	    synchronized(g_aItemMutex[getMutexIndex(getID())]) 
	    {
      		// null when this engine has stored nothing.
      		pData = (PrefEngineData) m_engineData.get(pEng.getName());
  		}

  		return pData;
	}
	
	
	/** Sets the engine data for this item.
	 */

	void setEngineData(PrefEngine pEng, PrefEngineData pData) 
	{
	    synchronized (g_aItemMutex[getMutexIndex(getID())]) 
	    {
    			// If the parameter is null, we remove all engine
    			// data for this item otherwise we add the data to
    			// our vector...

      		if(pEng == null)
        			m_engineData.clear();
      		else
        			m_engineData.put(pEng.getName(), pData);
    	}
	}
	

	/** This method sets a flag indicating that a field has changed.  
	 */

	public void setFieldDirty(int fieldUpdated) 
	{
		// Marks the whole object dirty and also records which field changed.
		super.setDirty();
		m_dirtyBits.set(fieldUpdated);
	}
	
	
	/** Tests if a field is dirty
	 */

	public boolean isFieldDirty(int field) 
	{
		return m_dirtyBits.get(field);
	}
	
	
	 
	/** Tests whether any fields are dirty
	 */

	public boolean isAnyFieldDirty() 
	{
		return m_dirtyBits.isAnySet();
	}
	
	
	/** Set the object to how it was loaded
	 */

	public void setClean() 
	{
		super.setClean();
		m_dirtyBits.clearAll();
	}
	
	
	/** Removing an item from a db is not currently supported.
	 */

	public boolean remove() 
	{
		// Always false.
		return false;
	}
	
	
	/** common initialization used by constructors
	 */

	public void init() 
	{
		m_lYear = 0;       
		m_lNumRatings = 0;
		m_lTotalRatings = 0;
		m_lTotalSquareRatings = 0;
		m_pCustomID = null;
     
    	// A new genre set is created, so calling init again discards the current genres.
    	m_pGenreSet = new PrefItemGenreSet(this);  
	}
	
	
	//  ---------------------------------------------------
	// User needs to hold read lock on item.
	// @return true if SUCCESS
	// ---------------------------------------------------

	public boolean getForeignField(String fieldName,PrefField value) 
	{
		boolean result = true;
	
		if ((fieldName.equalsIgnoreCase("item.genre")) ||
		    (fieldName.equalsIgnoreCase("item.category"))) 
		{	
    			ArrayList list = new ArrayList();
    			list.ensureCapacity(5);  

    			PrefGenreSetIterator localIter;
    			PrefGenre genre;
    			PrefField fldTemp;

    			for (localIter = getGenres(); localIter.hasMoreElements();) 
    			{
				genre = localIter.nextElement();
    				fldTemp = new PrefField();
    				fldTemp.setValue(genre.getGenreID());
       				list.add(fldTemp);
    			}
    			value.setValue(list);
  		} 
		else 
		{
			PrefRowSet pRowSet = new PrefRowSet();

			// Requires a '.': the table is the text before the first '.' and the field is the text
			// after it, so "artist.last_name" gives "artist" and "last_name".
			String strTableName = fieldName.substring(0, fieldName.indexOf('.'));
			strTableName = getDB().getDBTableName(strTableName);

			String strFieldName = fieldName.substring(fieldName.indexOf('.') + 1, fieldName.length());  
			strFieldName = getDB().getDBFieldName(strFieldName);


			boolean fIsITable = strTableName.equalsIgnoreCase(getDB().getDBTableName("item_data"));

			// The condition is built as text from the numeric item ID.
			String strCondition = getDB().getDBFieldName("item_id") + " = " + getID();

			boolean fIsAnArray = false;
			int nNumRequested = 0;
			int nCurrPos;

			// A trailing "[n]" requests n values; "[0]" requests all of them
			if ((nCurrPos = strFieldName.lastIndexOf('[')) != -1) 
			{
				String strTemp = strFieldName.substring(nCurrPos + 1, strFieldName.endsWith("]") ? strFieldName.length() - 1 : strFieldName.length());
				strFieldName = strFieldName.substring(0, nCurrPos);
				try 
				{
					nNumRequested = Integer.parseInt(strTemp);
				}
				catch (NumberFormatException e) 
				{
					nNumRequested = 1;
				}

				if (nNumRequested == 0) 
					nNumRequested = -1;

				// Any '[' marks an array request, whatever the count parses to.
				fIsAnArray = true;
			}
			else
				nNumRequested = 1;

			String[] strDBField = {strFieldName};

			result = getDB().getFields(strTableName,
						   strCondition, strDBField, 1,
						   pRowSet, nNumRequested);

			if (result) 
			{
    				// A list is built only for an array from a table other than item_data.
    				// Otherwise only the first row's first field is used.
    				if ((!fIsITable && fIsAnArray) || pRowSet.getSize() == 0) 
    				{

				 	if (pRowSet.getSize() != 0) 
				 	{
						ArrayList list = new ArrayList();
	
						for (int i = 0; i < pRowSet.getSize(); i++)
						{
							PrefField fTemp = new PrefField();
							fTemp.setValue(pRowSet.getRow(i).getField(0));
							list.add(fTemp);
						}
						value.setValue(list);
					} 
					else
							value.setValue("");   // error (empty list)
				} 
				else  // not an array from a foreign table, so only the first row is used.
					value.setValue(pRowSet.getRow(0).getField(0));
  			}
		}

		return result;
	}

	  
	/** Tests if the field is cached on the item...
	 */

	public boolean isFieldCached(String fieldName) 
	{
    		// Fetch the field cache...

		synchronized(g_aItemMutex[getMutexIndex(getID())]) 
		{
            		PrefField cachedField = (PrefField)m_customFields.get(fieldName);
			
            		if(cachedField != null)
			{
               			return true;
			}
		}

		return false;
	 }

	  
	/** Gets the fieldkey for custom field access...
	 */

	public String getCustomKey(String fieldName) 
	{
		synchronized(g_fldKeyMutex) 
		{
		    // The shared map only records names seen so far. The stored value is never read here.
		    if(m_customKeyMap.get(fieldName) == null) 
		    {
			PrefField value = new PrefField();
			value.setValue((long)1);  // dummy value
			m_customKeyMap.put(fieldName, value );
		    }
		}
		return fieldName;
	}
  
	  
	/** Gets the field from the cache.
	 */

	public boolean getCustomField(String fieldName, PrefField value)
	{
		PrefField cachedField = null;

		synchronized(g_aItemMutex[getMutexIndex(getID())]) 
		{
			cachedField = (PrefField)m_customFields.get(fieldName);
			if(cachedField != null) 
			{
				// Copies into the caller's value rather than returning the cached object.
				value.setValue(cachedField);
				return true;
			}
		}

    		return false;
	 }
	  
	
	/** This method indicates whether or not fld is a combined field
	 * (e.g. artist.last_name)
	 */

	 public boolean isForeignField(String fld) 
	{
		// Any '.' counts, including "item.genre", which getField handles before calling this.
		if (fld.indexOf('.') != -1)
			return true;
		else
			return false;
	}
	
}
