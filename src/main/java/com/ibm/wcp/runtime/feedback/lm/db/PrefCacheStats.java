package com.ibm.wcp.runtime.feedback.lm.db;

public class PrefCacheStats {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, (C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
	// These 2 must grow to a bigger type
    int m_lTotalReads;
    int m_lReadHits;

    // If size is gonna grow to billions of elements, change to bigger type
    int m_lPeakSize;
    int m_lCurrentSize;

    int m_lItemSize;  // used to keep byte usage
    double m_dReadHitRate;


    public PrefCacheStats(int tr, int rh, int ps, int cs, int is) {
	m_lTotalReads = tr;
	m_lReadHits = rh;
	m_lPeakSize = ps;
	m_lCurrentSize = cs;
	m_lItemSize = is;
	// With no reads, the rate is set to 0 instead of dividing by zero. The rate is computed only
	// here; readHit and readMiss do not update it.
	if (m_lTotalReads == 0)
	    m_dReadHitRate = 0.0;
	else
	    m_dReadHitRate = (double)m_lReadHits / (double)m_lTotalReads;	
    }

    public double getReadRate() {
	return m_dReadHitRate;
    }

    public int getTotalReads() {
	return m_lTotalReads;
    }

    public int getReadHits() {
	return m_lReadHits;
    }

    public int getPeakSize() {
	return m_lPeakSize; 
    }

    public int getCurrentSize() {
	return m_lCurrentSize;
    }

    public int getItemSize() {
	return m_lItemSize;
    }

    public void readMiss() {
	m_lTotalReads++;
    }

    public void readHit() {
	// Every hit also counts as a read, so hits never exceed total reads.
	m_lTotalReads++;
	m_lReadHits++;
    }

    // when we remove an element, we don't change return values
    public void addElement() {
	m_lCurrentSize++;
	// The peak only rises; removeElement lowers the current size but leaves the peak as it is.
	if (m_lCurrentSize > m_lPeakSize)
	    m_lPeakSize = m_lCurrentSize;
    }

    public void removeElement() {
	m_lCurrentSize--;
    }

    public void setItemSize(int size) {
	m_lItemSize = size;
    }
}
