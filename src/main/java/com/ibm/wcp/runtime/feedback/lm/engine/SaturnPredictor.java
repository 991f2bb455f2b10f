package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIPrediction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.share.XactionIdPair;
import com.ibm.wcp.runtime.feedback.lm.util.DoubleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * We rate items by taking a weighted sum of the ratings of
 * neighbors (mentors) to the rater. 
 * <p>
 * Valid configuration parameters: 
 * <p>
 *   max_cached_mentors = 500
 *   confidenceVarExp = -0.5
 *   confidenceMentorShift = 1.0
 * </p>
 */
public class SaturnPredictor
{

  /**
   * Max number of mentors that will be used in prediction.
   */
  int maxMentors_; 
  
  /**
   * Minimum value of similarity.
   */
  double minSimilarity_;
   
  /**
   * Tuning for the private computeConfidence(double, double): mentors^varExp_ * ln(maxMentors +
   * mentorShift_) * confScale_. A config key overrides each default.
   */
  double varExp_, mentorShift_, confScale_;

  /**
   * Confidence thresholds.
   */
  DoubleList confidenceCutoffs_;

  PrefEngine engine_;
  int xactionFamily_;
  int mentorGroup_;
  
  /**
   * These totals and predMap_ carry over between calls, and no method here resets them. One
   * instance therefore accumulates results across every getPredictions call made on it.
   */
  int mentorCount_;
  double totalWeight_;
  double maxWeight_;

  /**
   * Double.MIN_VALUE is the smallest positive double, not the most negative. Used as the default
   * minimum similarity, it rejects mentors whose similarity is zero or negative.
   */
  public static final double SAT_SMALL_SIM = Double.MIN_VALUE; 
  
  /**
   * Maps XactionIdPair to PredictionAccumulator. Entries merge only when the XactionIdPair keys
   * compare equal.
   */
  HashMap predMap_;

  /**
   * Create a predictor for the given transaction family and mentor group.
   * @param engine
   * @param xactionFamily
   * @param mentorGroup
   * @param minSimilarity mentors with a similarity below this are ignored
   */
  public SaturnPredictor( PrefEngine engine, int xactionFamily, 
                          int mentorGroup, double minSimilarity )
  {
    engine_ = engine;
    xactionFamily_ = xactionFamily;
    mentorGroup_ = mentorGroup;
    minSimilarity_ = minSimilarity;
    maxMentors_ = 500;
    mentorCount_ = 0;
    totalWeight_ = 0;
    maxWeight_ = 0;
    varExp_ = -.5;
    mentorShift_ = 1.0;
    confScale_ = 2.0;
    predMap_ = new HashMap();

    Integer intval;
    Double dblval;
    // A missing key leaves the default set above.
    intval = engine.getIntConfigValue("engine.saturn.tune.max_cached_mentors");
    if (intval != null) 
      maxMentors_ = intval.intValue();
    dblval = engine.getDoubleConfigValue("engine.saturn.tune.confidenceVarExp");
    if (dblval != null) 
      varExp_ = dblval.doubleValue();
    dblval = engine.getDoubleConfigValue("engine.saturn.tune.confidenceMentorShift");
    if (dblval != null) 
      mentorShift_ = dblval.doubleValue();
   dblval = engine.getDoubleConfigValue("engine.saturn.tune.confidenceScale");
    if (dblval != null) 
      confScale_ = dblval.doubleValue();

    //Now get the confidence buckets from the saturn properties
    Object obj = engine_.getStringConfigValue("engine.saturn.confidence.thresholds");
    if (obj != null)
    {
      // The thresholds are comma-separated doubles. Double.parseDouble throws
      // NumberFormatException on any token that is not a number.
      StringTokenizer st = new StringTokenizer((String) obj, ",");
      int i = 0;
      confidenceCutoffs_ = new DoubleList();
      while (st.hasMoreTokens())
      {
        String token = st.nextToken();
        double cutoff = Double.parseDouble(token);
        confidenceCutoffs_.add(cutoff);
      }
    }
    else
    {
      //If we do not have any confidence cutoffs coming in then we are going to build our own set
      //based on the number of mentors and number of confidence levels that are defined in the
      //database.
      // These defaults are cleared before the computed cutoffs are added.
      confidenceCutoffs_ = new DoubleList();
      confidenceCutoffs_.add(20.0);
      confidenceCutoffs_.add(50.0);
      confidenceCutoffs_.add(75.0);
      PrefDB db = engine_.getDB();
      PrefMentorSetInfo info = db.getMentorSetMgr().getInfo(mentorGroup_);
      int maxMentors = 50;

      //First look to see if there is a configuration value kept on the mentor set
      Integer intAttr = info.getIntAttr("max_mentors");
      if (intAttr == null)
      {
        //if nothing is found that way, try getting it from the properties
        intval = db.getIntConfigValue("sifter.all.tune.num_mentors");
        if (intval == null)
          intval = db.getIntConfigValue("db.engine.tune.num_mentors");
      }
      else
      {
        //If it is found, set it
        intval = intAttr;
      }

      //Now if we pulled something out of the config file use it!  If not, use the default
      if (intval != null)
        maxMentors = intval.intValue();
      int numLevels = engine_.getDB().getValNumberConfidenceLevels();
      // At least two confidence levels are always built.
      if (numLevels < 2)
      {
        numLevels = 2;
      }
      // Example: 50 mentors and 4 levels give a step of 1250, so the cutoffs are 1250, 2500, 3750
      // and 5000. The last cutoff always equals maxMentors * 100.
      double stepSize = ((double) maxMentors * 100) / (double) numLevels;
      double cutoff = stepSize;
      confidenceCutoffs_.clear();
      for (int i = 0; i < numLevels; i++)
      {
        double tempValue = cutoff;
        confidenceCutoffs_.add(tempValue);
        cutoff = cutoff + stepSize;
      }
    }
  }

  public SaturnPredictor( PrefEngine engine, int xactionFamily, int mentorGroup)
  {
    this(engine,xactionFamily,mentorGroup,Double.MIN_VALUE);
  }

  /** 
   * Get predictions for a given rater.
   * @param rater Object for which predictions are desired.
   * @param activity_id Activity within prediction to be made.
   * @return List of predictions.
   */
  public PrefPredictionList getPredictions( PrefRater rater, int activity_id)
  {
    // Special case: zero transactions => empty prediction list
    if (rater.getTransactions(xactionFamily_).getNumTransactions() == 0)
    {
      PrefPredictionList empty = new PrefPredictionList(engine_.getDB());
      return empty;
    }
    // Pool users are tried only when the rater has no mentors at all. Mentors that exist but
    // cannot be loaded do not trigger the fallback. engine_ must be a SaturnEngine, or the cast
    // throws.
    Iterator miter = rater.getMentors(mentorGroup_);
    // First try to get predictions from the rater's mentors
    if (miter.hasNext()) 
    {
      computePredictionsFromMentors(rater, miter, activity_id);
    }
    //  Then try the mentor pool users
    else if (((SaturnEngine)engine_).useMentorPoolUsers()) {
      PrefMentorList topNMentors = 
        engine_.getDB().getMentorSetMgr().getTopNMentors(mentorGroup_);
      computePredictionsFromRaters(rater, topNMentors, activity_id );
    }
    // Built from the whole of predMap_, including anything accumulated by earlier calls.
    return predMap2PredList();
  }
    
  /**
   * Get predictions for a list of raters.
   * @param raters
   * @param activity_id
   * @return
   */
  public PrefPredictionList getPredictions( ArrayList raters, int activity_id)
  {
    // All raters feed one shared map and one mentorCount_. The maxMentors_ cap covers the raters
    // together, so later raters may add nothing. This version has no zero-transaction check.
    for (Iterator iter = raters.iterator(); iter.hasNext();)
    {
      PrefRater rater = (PrefRater) iter.next();
      Iterator miter = rater.getMentors(mentorGroup_);
      if (miter.hasNext()) {
        computePredictionsFromMentors(rater, miter, activity_id);
      } 
      else if (((SaturnEngine)engine_).useMentorPoolUsers()) {
        PrefMentorList topNMentors = 
          engine_.getDB().getMentorSetMgr().getTopNMentors(mentorGroup_);
        computePredictionsFromRaters(rater, topNMentors, activity_id );
      }
      
    }
    return predMap2PredList();
  }
  
  /**
   * Compute predictions from mentors.
   * @param rater user for whom predictions are being made.
   * @param miter Mentor iterator
   * @param activity_id activity within prediction
   */
  private void computePredictionsFromMentors(
    PrefRater rater, Iterator miter, int activity_id)
    
  {
    // Only mentors that are found and loaded count toward maxMentors_.
    while (mentorCount_ <  maxMentors_ && miter.hasNext())
    {
      PrefMentor mentor = (PrefMentor) miter.next();
      int muid = mentor.getMentorUserID();
      PrefUser mentor_user = PrefUser.findUser(engine_.getDB(), muid);
      if (mentor_user != null && mentor_user.isLoaded())
      {
        mentorCount_++;
        
        computePredictions(rater, mentor_user, activity_id);
      }
    }
  }
  
  /**
   * Compute predictions from a supplied list of raters.
   * This may be the original mentor list, or 
   * mentor pool users.
   * @param rater
   * @param mentors list of mentor uids
   * @param activity_id
   */
  private void computePredictionsFromRaters
  (PrefRater rater, PrefMentorList mentors, int activity_id)  
  {
    // A null list yields no predictions.
    if (mentors != null)
    {
      int i = 0;
      while (mentorCount_ < maxMentors_ && i < mentors.size())
      {
        int muid = mentors.get(i++);
        PrefUser mentor_user = PrefUser.findUser(engine_.getDB(), muid);
        if (mentor_user != null && mentor_user.isLoaded())
        {
          mentorCount_++;
          
          computePredictions(rater, mentor_user, activity_id);
        }
      }
    }
  }
  
  public void computePredictions
  (PrefRater rater, PrefUser mentor_user, int activity_id)
  {
    SaturnAffinitySet rater_as = new SaturnAffinitySet();
    SaturnAffinitySet mentor_as = new SaturnAffinitySet();
    double similarity = ((SaturnEngine)engine_).getRaterSimilarity(rater,rater_as,mentor_user,mentor_as);

	// The caller has already counted this mentor. A rejected mentor still uses up part of the
	// maxMentors_ cap but adds no weight.
	if(similarity < minSimilarity_) 
	  return;
    // maxWeight_ starts at 0, so only a positive similarity raises it.
    if (similarity > maxWeight_) maxWeight_ = similarity;  
    totalWeight_ += similarity;
    // Add predictions for all items in this transaction type and activity_id
	synchronized (mentor_user.getMutex())
	{
	  // The mentor's mutex is held for the whole iteration over its transactions.
	  for (Iterator ii = mentor_user.getTransactions(xactionFamily_).getIterator(-1, activity_id); ii.hasNext(); )
	  {
		PrefTransaction transaction = (PrefTransaction) ii.next();
		// An activity_id of -1 accepts every activity. Keys then carry -1, so each item gets one
		// entry for all its activities.
		if (transaction.getActivityID() != activity_id && activity_id != -1)
		  continue;
  
		int itemID = transaction.getItemID();
		XactionIdPair xid = new XactionIdPair(itemID, activity_id);
		double rating = transaction.getValue();
		// A similarity of zero keeps the raw rating. This is only reachable when minSimilarity_ is
		// at most 0.
		if (similarity != 0)
		  rating = ((SaturnEngine)engine_).getPredictionValue(rater_as, mentor_as, xid, rating);
		PredictionAccumulator accum = 
		  (PredictionAccumulator) predMap_.get(xid);
		if (accum == null)
		{
		  accum = new PredictionAccumulator();
		  predMap_.put(xid, accum);
		}
		accum.accum(similarity, rating);
	  }
	}
  }

  /**
   * Compute the confidence for the predictions of this particular
   * item.  The confidence is the item's share of the total mentor
   * weight, scaled to the highest confidence value.
   * @param accum
   * @return
   */
  public double computeConfidence(PredictionAccumulator accum)
  {
    // The item's share of all accepted weight, scaled to the highest level. Example: weight 3 of
    // total 6 with highest level 100 gives 50.
    double fraction = accum.getWeight()/totalWeight_;
    double confidence = engine_.getDB().getValHighestConfidence();
    confidence = confidence * fraction;
    return confidence;
  }

  /**
   * Example: 4 mentors, maxMentors 9, shift 1, scale 2 gives 0.5 * ln 10 * 2, about 4.6.
   */
  private double computeConfidence(double numberOfMentors, double maxMentors)
  {
    double conf = Math.pow(numberOfMentors, varExp_);
    conf *= Math.log(maxMentors + mentorShift_);
    conf *= confScale_;

    return conf;
  }
  
  private void getArchetypicalPredictions()
  {
    ;
  }
  
  /**
   * Convert map accumulating the predictions into a list of predictions.
   * @return
   */
  private PrefPredictionList predMap2PredList()
  {
    PrefDB db = engine_.getDB();
    PrefPredictionList predList = new PrefPredictionList(db);
    predList.reserve(predMap_.size());
  
    for (Iterator niter = predMap_.keySet().iterator(); 
         niter.hasNext(); )
    {
      XactionIdPair xidp = (XactionIdPair) niter.next();
      PredictionAccumulator paccum = (PredictionAccumulator) predMap_.get(xidp);
      
      double predValue = paccum.getValue();
      double confValue = computeConfidence(paccum);

      PrefIPrediction pred = 
      new PrefIPrediction(xidp.itemID_, predValue, confValue);
      predList.add(pred);
    }
    return predList;
  }

  
}
