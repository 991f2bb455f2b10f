package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.XactionIdPair;

import java.util.Iterator;

/**
 * Scores two sets by normalized mutual information, computed from a joint table of their
 * normalized ratings over all item types.
 */
public class SatAffComparatorEntropy extends SaturnAffinityComparator {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	int m_lScale;

	// Since the number of possible affinity values is so many we will limit this to some max
	public static final int MAX_SCALE = 25;

public SatAffComparatorEntropy(int lScale) {
	super();
	// Caps the scale at MAX_SCALE, so 40 becomes 25. A zero or negative scale is kept as it is,
	// and similarity and prediction then return early.
	this.m_lScale = (lScale < SatAffComparatorEntropy.MAX_SCALE? lScale:SatAffComparatorEntropy.MAX_SCALE);
}
private double log2(double d) {
	return Math.log(d)/Math.log(2.0);
}
/**
 * Computes entropy within AND between the two sets. 
 */
public int similarity(SaturnAffinitySet afSet1, SaturnAffinitySet afSet2){
	double dEntropy1=0;
	double dEntropy2=0;
	double dEntropyJoint=0;
	int lNumItemType=afSet1.getNumItemType();
	int i,j;
	int  l1Spot=0; // number of items seen in either set
	int p1,p2;
	SaturnAffinity aff1tmp;
	SaturnAffinity aff2tmp;
	Iterator it1;
	Iterator it2;
	double pij;

	// if this thing has no rankings then there is no similarity with anyone else
	// Also if our scale is zero we have a problem
	if (lNumItemType == 0 || m_lScale <= 0 ) {
		return 0;
	}

	// Create array of table counts and zero them
	int[][] aCounts = new int[m_lScale][m_lScale];
	for (i=0;i<m_lScale;++i){
		for (j=0;j<m_lScale;++j){
			aCounts[i][j]=0;
		}
	}

	// Our raitings scale must be normailzed to our scale
	double dMaxAffinity1 = afSet1.maxAffinity();
	double dMaxAffinity2 = afSet2.maxAffinity();

	// Both iterators must give items in ascending lessThan order (item ID, then activity ID). The
	// merge below relies on this to pair equal items.
	it1=afSet1.iterator();
	it2=afSet2.iterator();
	
	aff1tmp=null;
	aff2tmp=null;
	if (it1.hasNext()){
		aff1tmp=(SaturnAffinity) it1.next();
	}
	if (it2.hasNext()){
		aff2tmp=(SaturnAffinity) it2.next();
	}

	// Walk both ordered sets together, counting each pair of normalized ratings
	while (aff1tmp!=null || aff2tmp!=null){
		
		// Counts each distinct item once, whether one set or both hold it.
		++l1Spot;

		// if aff1 is null we have already gone through all of afSet1
		if ( aff1tmp == null) {
			// An absent item goes into bin 0, the same bin as a rating that normalizes to 0.
			p1 = 0; // not in afSet1 so zeroed
			p2 = NormalizeAffinity(aff2tmp.itemRating_,dMaxAffinity2,m_lScale);
			++aCounts[p1][p2];
			if (it2.hasNext()){
				aff2tmp=(SaturnAffinity) it2.next();
			}
			else {
				aff2tmp=null;
			}
		}
		// this is assuming we are scaning in the same order
		else if ( aff2tmp == null) {
			p1 = NormalizeAffinity(aff1tmp.itemRating_,dMaxAffinity1,m_lScale);
			p2 = 0; // not in afSet2 so zeroed
			++aCounts[p1][p2];
			if (it1.hasNext()){
				aff1tmp=(SaturnAffinity) it1.next();
			}
			else{
				aff1tmp = null;
			}
		}
		// Both sets have the item
		else if ( aff1tmp.equals(aff2tmp) ) {
			p1 = NormalizeAffinity(aff1tmp.itemRating_,dMaxAffinity1,m_lScale);
			p2 = NormalizeAffinity(aff2tmp.itemRating_,dMaxAffinity2,m_lScale);
			++aCounts[p1][p2];
			if (it1.hasNext()){
				aff1tmp=(SaturnAffinity) it1.next(); // advance one space
			}
			else {
				aff1tmp=null;
			}
			if (it2.hasNext()){
				aff2tmp=(SaturnAffinity) it2.next();
			}
			else{
				aff2tmp=null;
			}
		}
		else if ( aff1tmp.lessThan(aff2tmp) ) {
			p1 = NormalizeAffinity(aff1tmp.itemRating_,dMaxAffinity1,m_lScale);
			p2 = 0;
			++aCounts[p1][p2];
			if (it1.hasNext()){
				aff1tmp=(SaturnAffinity) it1.next(); // iterate to next
			}
			else{
				aff1tmp=null;
			}
		}
		else {
			p1 = 0;
			p2 = NormalizeAffinity(aff2tmp.itemRating_,dMaxAffinity2,m_lScale);
			++aCounts[p1][p2];
			if (it2.hasNext()){
				aff2tmp=(SaturnAffinity) it2.next(); // iterate to next
			}
			else{
				aff2tmp=null;
			}
		}
	}  // done with comparison of items

	// Items rated by neither set count as zero in both.
	aCounts[0][0]+=(lNumItemType-l1Spot); 
	
	// Now lets compute the totals per item position
	int[] aColTot = new int[m_lScale];
	int[] aRowTot = new int[m_lScale];
	// Row totals are the first set's marginal counts and column totals the second's. Because of
	// the padding into [0][0], each adds up to lNumItemType.
	for (i=0;i<m_lScale;++i){
		aRowTot[i]=0;
		for (j=0;j<m_lScale;++j){
			aRowTot[i] += aCounts[i][j];
		}
	}
	for (i=0;i<m_lScale;++i){
		aColTot[i]=0;
		for (j=0;j<m_lScale;++j){
			aColTot[i] += aCounts[j][i];
		}
	}	

	// Compute entropies and joint entropy based on total number tuples
	double total = lNumItemType;
	double pro_i;
	double pro_j;
	
	// The log base cancels in the final ratio, so natural log gives the same score as base 2.
	for (i=0;i<m_lScale;++i){
		if (aRowTot[i] != 0) {
			pro_i = aRowTot[i]/total;
			dEntropy1 -= pro_i*Math.log(pro_i);
		}
	}
	for (i=0;i<m_lScale;++i){
		if (aColTot[i] != 0) {
			pro_j = aColTot[i]/total;
			dEntropy2 -= pro_j*Math.log(pro_j);
		}
	}
	// For identical sets the joint entropy equals each single entropy, so the score is 2H/2H =
	// 100. For independent ratings it is 0.
	for (i=0;i<m_lScale;++i){
		for (j=0;j<m_lScale;++j){
			if (aCounts[i][j] != 0) {
				pij = aCounts[i][j]/total;
				dEntropyJoint -= pij*Math.log(pij);
			}
		}
	}

	// 2(I1+I2-I12)/(I1+I2)
	return (int) ( (100 * (2*(dEntropy1+dEntropy2-dEntropyJoint)/(dEntropy1+dEntropy2))) );	
}
// Expected rating of afId2 given the ratings of the first set; -1 if it can't be predicted
public double  prediction(SaturnAffinitySet afSet1, SaturnAffinitySet afSet2, XactionIdPair afId2,double afSet2Base) {
	// Returns the sum over i of i times the share of second-set bin lActualSpot items whose
	// first-set rating is i. With scale 3 and 2 hits in each of rows 0, 1 and 2, this
	// gives 1*(2/6) + 2*(2/6) = 1.0. The result is on the 0..scale-1 scale.
	double dPredict=0;
	int lNumItemType;
	int  lSpot=0;
	// Stays 0 if afId2 never appears in afSet2.
	int  lActualSpot=0;  // normalized rating of afId2 in afSet2
	int p1,p2;
	int i,j;
	double dCondProb;
	SaturnAffinity aff1tmp;
	SaturnAffinity aff2tmp;
	Iterator it1;
	Iterator it2;
	
	lNumItemType=afSet1.getNumItemType();

	// If this thing has no rankings then there is no similarity with anyone else
	// Also if our scale is zero we have a problem
	if (lNumItemType == 0 || m_lScale <= 0 ) {
		return -1; // can't predict
	}

	// Create array of table counts and zero them
	int[][] aCounts = new int[m_lScale][m_lScale];
	for (i=0;i<m_lScale;++i){
		for (j=0;j<m_lScale;++j){
			aCounts[i][j]=0;
		}
	}

	// Our raitings scale must be normailzed to our scale
	double dMaxAffinity1 = afSet1.maxAffinity();
	double dMaxAffinity2 = afSet2.maxAffinity();

	it1=afSet1.iterator();
	it2=afSet2.iterator();
	
	aff1tmp=null;
	aff2tmp=null;
	if (it1.hasNext()){
		aff1tmp=(SaturnAffinity) it1.next();
	}
	if (it2.hasNext()){
		aff2tmp=(SaturnAffinity) it2.next();
	}

	while (aff1tmp!=null || aff2tmp!=null){
		++lSpot; // spot on scanned list of items
		// Remember the normalized rating of afId2 in afSet2
		// (any activity of the item matches when afId2.activityID_ is -1)
	    if ( aff2tmp !=null &&
			 (afId2.equals(aff2tmp.id_) || (afId2.itemID_  == aff2tmp.id_.itemID_ &&  afId2.activityID_ == -1)) ) {
				// A later match overwrites an earlier one, so with activity -1 the last activity
				// of that item in afSet2 wins.
				lActualSpot = NormalizeAffinity(aff2tmp.itemRating_,dMaxAffinity2,m_lScale);
	 	}//end if

		// if aff1 is null we have already gone through all of afSet1
 		if ( aff1tmp == null) {
			p1 = 0; // not in afSet1 so zeroed
			p2 = NormalizeAffinity(aff2tmp.itemRating_,dMaxAffinity2,m_lScale);
 			++aCounts[p1][p2];
			if (it2.hasNext()){
				aff2tmp=(SaturnAffinity) it2.next();
			}
			else {
				aff2tmp=null;
			}
		}
		// this is assuming we are scaning in the same order
		else if ( aff2tmp == null) {
			p1 = NormalizeAffinity(aff1tmp.itemRating_,dMaxAffinity1,m_lScale);
			p2 = 0;
			++aCounts[p1][p2];
			if (it1.hasNext()){
				aff1tmp=(SaturnAffinity) it1.next();
			}
			else{
				aff1tmp = null;
			}
		}
		else if ( aff1tmp.equals(aff2tmp) ) {
			p1 = NormalizeAffinity(aff1tmp.itemRating_,dMaxAffinity1,m_lScale);
			p2 = NormalizeAffinity(aff2tmp.itemRating_,dMaxAffinity2,m_lScale);
			++aCounts[p1][p2];
			if (it1.hasNext()){
				aff1tmp=(SaturnAffinity) it1.next(); // advance one space
			}
			else {
				aff1tmp=null;
			}
			if (it2.hasNext()){
				aff2tmp=(SaturnAffinity) it2.next();
			}
			else{
				aff2tmp=null;
			}
		}
		else if ( aff1tmp.lessThan(aff2tmp) ) {
			p1 = NormalizeAffinity(aff1tmp.itemRating_,dMaxAffinity1,m_lScale);
			p2 = 0;
			++aCounts[p1][p2];
			if (it1.hasNext()){
				aff1tmp=(SaturnAffinity) it1.next(); // iterate to next
			}
			else{
				aff1tmp=null;
			}
		}
		else {
			p1 = 0;
			p2 = NormalizeAffinity(aff2tmp.itemRating_,dMaxAffinity2,m_lScale);
			++aCounts[p1][p2];
			if (it2.hasNext()){
				aff2tmp=(SaturnAffinity) it2.next(); // iterate to next
			}
			else{
				aff2tmp=null;
			}
		}
	}  // end of while loop

	// Items rated by neither set count as zero in both.
	aCounts[0][0]+=(lNumItemType-lSpot);

	// Now lets compute the totals per item position of factor combos
	int[] aRowTot = new int[m_lScale];
	for (i=0;i<m_lScale;++i){
		aRowTot[i]=0;
		for (j=0;j<m_lScale;++j){
			aRowTot[i] += aCounts[i][j];
		}
	}

	// expected value of preference for the item supplied in afId2
	int lColTot = 0;
	for (i=0;i<m_lScale;++i){
		lColTot += aCounts[i][lActualSpot];
	}

	for ( i = 1; i < m_lScale; ++i ) {
		// Row 0 is skipped because its weight i is zero.
		if ( lColTot != 0) {
			dCondProb = ((double) aCounts[i][lActualSpot]/lColTot);
		}
		else {
			dCondProb = 0;  // no items at this rating
		}
		dPredict +=(( (double) i)*dCondProb);
	}
	
	return dPredict;

}
// Return a value between 0 and scale-1 representing the normalized ranking of that fact
private int NormalizeAffinity(double affinityRank,double affinityScale, int scale){
	int affinitySpot=0;
	// Maps 0..affinityScale onto 0..scale-1 with rounding. Rating 3 of max 6 on scale 5 gives
	// 3/6*4 + 0.5 = 2.5, truncated to 2.
	double shiftedscale = (double) (scale-1);
	// A zero maximum puts every rating in bin 0.
	if (affinityScale != 0){
		affinitySpot = (int)((affinityRank/affinityScale)*shiftedscale + .5);
	}
	return affinitySpot;
}
}
