/*
 * Forms a chain of count limits: each node accepts elements while its capacity lasts and its
 * optional inner filter approves, and everything else is passed to the next node. Capacities are
 * decremented on each acceptance, so a chain is used up as it filters and its state persists
 * across calls.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

class CountFilter extends ParseFilterNode 
{
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + 
  "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " + 
  "US Government Users Restricted Rights - Use, duplication or disclosure " + 
  "restricted by GSA ADP Schedule Contract with Example Corp.";
  
	int	m_lCapacity;
	ParseFilterNode m_pFilter = null;
	CountFilter m_pNext = null;


	public CountFilter(int lCapacity)
		{ 
		super(1, false);
		m_lCapacity = lCapacity;
		}

	public CountFilter(int lCapacity, ParseFilterNode pFilter)
		{ 
		super(1, false);
		m_pFilter = pFilter;
		m_lCapacity = lCapacity;
		}
		
		
	/**
	 * Recurses down the chain, so it is true while any node still has capacity.
	 */
	public boolean canAcceptMoreElements() {
		if (m_lCapacity > 0) {
			return true;
		}
		
		CountFilter pNextLimit = nextLimit();					
		if (pNextLimit != null) {
			return pNextLimit.canAcceptMoreElements();
		}		

		return false;
	}	

	void setNextLimit(CountFilter pNext) {
		m_pNext = pNext;	
	}
	
	/**
	 * Example with capacities 2 and then 1 and no inner filters: the first two elements are taken
	 * by this node, the third by the next, and the fourth is rejected.
	 */
	public boolean acceptIPrediction(PrefIPrediction xact) {
		if (canAcceptMoreElements()) {			
			if (m_lCapacity > 0) {
				ParseFilterNode pFilter = getFilter();
				// An element the inner filter rejects does not use up this node's capacity but is
				// still offered to the next limit.
				if (pFilter == null || pFilter.accept(xact)) {
					--m_lCapacity;
					return true;
				}
				CountFilter pNextLimit = nextLimit();					
				if (pNextLimit != null) {
					return pNextLimit.accept(xact);
				}			
				return false;
			}
			else {
				CountFilter pNextLimit = nextLimit();					
				if (pNextLimit != null) {
					return pNextLimit.accept(xact);
				}
				return false;
			}		
		}
		return false;
		}

	public boolean acceptTransaction(PrefTransaction xact) {
		if (canAcceptMoreElements()) {			
			if (m_lCapacity > 0) {
				ParseFilterNode pFilter = getFilter();
				if (pFilter == null || pFilter.accept(xact)) {
					--m_lCapacity;
					return true;
				}
				CountFilter pNextLimit = nextLimit();					
				if (pNextLimit != null) {
					return pNextLimit.accept(xact);
				}			
				return false;
			}
			else {
				// No null check is needed here, because with zero capacity canAcceptMoreElements
				// can only have returned true through a non-null next limit.
				return nextLimit().accept(xact);
			}		
		}
		return false;
		}
	
	public boolean acceptRating(PrefRating xact) {
		if (canAcceptMoreElements()) {			
			if (m_lCapacity > 0) {
				ParseFilterNode pFilter = getFilter();
				if (pFilter == null || pFilter.accept(xact)) {
					--m_lCapacity;
					return true;
				}
				CountFilter pNextLimit = nextLimit();					
				if (pNextLimit != null) {
					return pNextLimit.accept(xact);
				}			
				return false;
			}
			else {
				CountFilter pNextLimit = nextLimit();					
				if (pNextLimit != null) {
					return pNextLimit.accept(xact);
				}
				return false;
			}		
		}
		return false;
		}
	
	CountFilter nextLimit() {
		return m_pNext;	
		}
	ParseFilterNode getFilter() {
		return m_pFilter;	
		}	

}
