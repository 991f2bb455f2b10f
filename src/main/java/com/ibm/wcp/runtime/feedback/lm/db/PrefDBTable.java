package com.ibm.wcp.runtime.feedback.lm.db;

/**
* This abstract class is used as a general purpose utility class 
* for interfacing with a general and generic DB Table. Limitation,
* at present is that the primary key must be a unique ID.
* 
* This table maintains extra info to speed execution.  However,
* it should be noted that this info is NOT re-read in any intelligent fashion,
* so multiple programs might run into problem by not intelligently
* re-reading this data.
* 
* The following information is maintained:
* <ol>
* <li>m_lMaxID - specifies if there are any entries in the table and what is the highest ID.</li>
* <li>m_lNumIDs - How many active entries are in table.</li>
* </ol>
*/
public abstract class PrefDBTable {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, (C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
    PrefDB m_db;

    int m_lMaxID;
    /**
     * m_lMinID is not set in the constructor and starts at 0. Its first refresh therefore comes
     * from m_timeMinIDCheck being 0, not from the -1 test.
     */
    int m_lMinID;

    // time of the last re-read of the min / max ID
    long m_timeMinIDCheck;
    long m_timeMaxIDCheck;

    long m_lMaxIDIntervalRefresh;  // in milliseconds

    // this number needs to be recalculated every time from scratch
    int m_lNumIDs;
    long m_timeNumIDs;

    long m_lNumIDsInterval; // in milliseconds

    /**
     * Read as milliseconds, so by default a value is re-read once more than 300 ms have passed.
     */
    public static final long DEFAULT_INTERVAL = 300; 

    // init constructors
    
    public PrefDBTable(PrefDB db, long refreshTime, long numTime) {
	// refreshTime governs the min and max IDs, and numTime the ID count, both in milliseconds.
	m_db = db;

	m_lMaxID = -1;
	m_timeMinIDCheck = 0;
	m_timeMaxIDCheck = 0;
	m_lMaxIDIntervalRefresh = refreshTime;

	m_lNumIDs = -1;
	m_timeNumIDs = 0;
	m_lNumIDsInterval = numTime;

    }
 
    public PrefDBTable(PrefDB db, long refreshTime) {
	this(db, refreshTime, DEFAULT_INTERVAL);
    }

    public PrefDBTable(PrefDB db) {
	this(db, DEFAULT_INTERVAL, DEFAULT_INTERVAL);
    }


    public int getMinID() {
	// refresh the ID, if it is taking too long to re-read
	long tCur = System.currentTimeMillis();
	if (m_lMinID == -1 || 
	    tCur > (m_timeMinIDCheck + m_lMaxIDIntervalRefresh)) {
	    // must re-read
	    m_lMinID = getMinStoredID();
	    m_timeMinIDCheck = tCur;  // we may re-calculate this
	}
	return m_lMinID;
    }

    public int getMaxID() {
	// refresh the ID, if it is taking too long to re-read
	long tCur = System.currentTimeMillis();
	// -1 forces a re-read, so a getMaxStoredID result of -1 triggers a query on every call.
	if (m_lMaxID == -1 || 
	    tCur > (m_timeMaxIDCheck + m_lMaxIDIntervalRefresh)) {
	    // must re-read
	    m_lMaxID = getMaxStoredID();
	    m_timeMaxIDCheck = tCur;  // we may re-calculate this
	}
	return m_lMaxID;
    }
	

    public int getNumIDs() {
	long tCur = System.currentTimeMillis();
	// m_timeNumIDs starts at 0, so the first call always queries; m_lNumIDs stays -1 until then.
	if (tCur > (m_timeNumIDs + m_lNumIDsInterval)) {
	    m_lNumIDs = getNumStoredIDs();
	    m_timeNumIDs = tCur;
	}
	return m_lNumIDs;
    }
    
    ////////////////////////////
    // abstract methods  
    ////////////////////////////
    
    public abstract int getNumStoredIDs();
    
    // methods to override depending on semantics of table
    public int getMinStoredID() { return 0; }
    /**
     * These defaults return 0, which the -1 checks above keep as a valid cached value.
     */
    public int getMaxStoredID() { return 0; }


}
