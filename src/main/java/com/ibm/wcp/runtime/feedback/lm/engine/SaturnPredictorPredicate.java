package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;

import java.util.Iterator;

/**
 * Runs the same mentor accumulation but stops early once enough items reach the confidence cutoff.
 */
public class SaturnPredictorPredicate 
extends SaturnPredictor
{
  /**
   * Number of iterations between check for predictability.  
   */
  int loopCheckPeriod_;
  
  public SaturnPredictorPredicate
  (PrefEngine engine, int xactionFamily, int mentorGroup, double minSimilarity)
  {
    super(engine,xactionFamily,mentorGroup,minSimilarity);
    // get values from engine config
    Integer intval = 
      engine_.getIntConfigValue("engine.saturn.tune.predictable.loop_check_cutoff");
    if (intval != null)
      loopCheckPeriod_ = intval.intValue();
    else
      loopCheckPeriod_ = 10;
    
  }

  public SaturnPredictorPredicate
  ( PrefEngine engine, int xactionFamily, int mentorGroup )
  {
    this(engine,xactionFamily,mentorGroup,Double.MIN_VALUE);
  }

/**
 * test for predictability of a given rater
 * @param rater
 * @param activity_id
 * @param confidence_cutoff negative to use the configured cutoff
 * @param num_items negative to use the configured item count
 * @return
 */
  public boolean isPredictable(PrefRater rater,  int activity_id, int confidence_cutoff, int num_items)
  {
    //First see if we have enough transactions - if not, return right away
    int num_xactions = rater.getNumTransactions(xactionFamily_);
    int minXactions = 1;
    Integer intval = engine_.getIntConfigValue("engine.saturn.tune.predictable.min_xactions_cutoff");
    if (intval != null) 
      minXactions = intval.intValue();      
    // With the default minimum of 1, a rater with no transactions is never predictable.
    if (num_xactions < minXactions) return false;
    
   if (confidence_cutoff < 0) {
    // The negative value becomes part of the key. For example, -2 reads
    // "engine.saturn.tune.predictable.confidence_cutoff.-2" and falls back to the plain key. If
    // neither key is set, the cutoff stays negative.
    intval = engine_.getIntConfigValue(
      "engine.saturn.tune.predictable.confidence_cutoff" + "."
      + Integer.toString(confidence_cutoff));
    if (intval == null)
      intval = engine_.getIntConfigValue(
        "engine.saturn.tune.predictable.confidence_cutoff");
    if (intval != null) 
      confidence_cutoff = intval.intValue();
   }
    
    engine_.getDB();
    
    if( num_items < 0)
    {
      intval = engine_.getIntConfigValue("engine.saturn.tune.predictable.min_items_cutoff");
      if (intval != null)
        num_items = intval.intValue();      
      // The floor of 1 applies only to a negative argument. An explicit 0 is passed through.
      if (1 > num_items) num_items = 1;
    }
    boolean isPred = false;
    Iterator miter = rater.getMentors(mentorGroup_);
    if (miter.hasNext()) {
      isPred = isPredictableFromMentors( rater, activity_id, miter, confidence_cutoff, num_items);
    }
    // rater has no mentors-- try pool users if group
    // is a mentor group.
    else if (((SaturnEngine)engine_).useMentorPoolUsers()) {
      PrefMentorList topNMentors = 
        engine_.getDB().getMentorSetMgr().getTopNMentors(mentorGroup_);
      isPred = isPredictableFromRaters
        (rater, activity_id, topNMentors, confidence_cutoff, num_items);
    }
    
    return isPred;
  }
  
  private boolean isPredictableFromMentors
    (PrefRater rater, int activity_id, 
      Iterator miter, int confidence_cutoff, int num_items)
    {
      // With a period of 10, the first check runs after the 11th counted mentor. The cutoff moves
      // up only after a failed check. While there are too few items, every further mentor is
      // checked.
      int cutoff_val = loopCheckPeriod_;
      while (mentorCount_ < maxMentors_ && miter.hasNext())
      {
        PrefMentor mentor = (PrefMentor) miter.next();
        int muid = mentor.getMentorUserID();
        PrefUser mentor_user = PrefUser.findUser(engine_.getDB(), muid);
        if (mentor_user != null && mentor_user.isLoaded())
        {
          mentorCount_++;
          
          // compute prediction values for the mentor
          computePredictions(rater, mentor_user, activity_id);
          
          // if we get to the cutoff point, see if the 
          // number of predictions passes.
          // if so return true
          if (mentorCount_ > cutoff_val)
          {
            // Strictly more distinct items than num_items are needed before scanning confidences.
            if (predMap_.size() > num_items)
            {
              // if the predictions pass the threshold, return true
              if (this.checkPredictability(confidence_cutoff, num_items))
                return true;
              else 
                cutoff_val += loopCheckPeriod_; // else increment the cutoff
            }
        
          }
        }
      }
      // if we've run out of mentors,
      // see if we're predictable -- if so, this will be true
      return this.checkPredictability(confidence_cutoff, num_items);
    }

    /**
    * Check predictability using mentors or user pool.
    * @param rater
    * @param activity_id
    * @param mentors list of mentor uids
    * @param confidence_cutoff
    * @param num_items
    * @return
    */
    private boolean isPredictableFromRaters
      (PrefRater rater, int activity_id, 
       PrefMentorList mentors, 
       int confidence_cutoff, int num_items)  
    {
      // Same early-stop rule as isPredictableFromMentors, applied to a list of uids.
      int cutoff_val = loopCheckPeriod_;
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
            
            // compute prediction values
            computePredictions(rater, mentor_user, activity_id);
            
            // if we get to the cutoff point, see if the 
            // number of predictions passes.
            // if so return true
            if (mentorCount_ > cutoff_val)
            {
              if (predMap_.size() > num_items)
              {
                // if the predictions pass the threshold, return true
                if (this.checkPredictability(confidence_cutoff, num_items))
                  return true;
                else 
                  cutoff_val += loopCheckPeriod_; // else increment the cutoff
              }
          
            }
          }
        }
      }
      // if we've run out of mentors,
      // see if we're predictable -- if so, this will be true
      return this.checkPredictability(confidence_cutoff, num_items);
  }
    
  /**
   * Check whether enough accumulated predictions reach the confidence cutoff.
   * @param confidence_cutoff
   * @param num_items
   * @return
   */
  public boolean checkPredictability(int confidence_cutoff, int num_items)
  {
    // Confidences use the current totalWeight_. Adding mentors lowers each item's share, so a
    // check that failed earlier is not guaranteed to pass later.
    PredictionAccumulator accum;
    
    for (Iterator niter = predMap_.values().iterator(); niter.hasNext(); )
    {
      accum = (PredictionAccumulator) niter.next();
      double confidence_value = computeConfidence(accum);
    
    if (confidence_value >= (double)confidence_cutoff)
    {
      // num_items is a local copy. Returns true as soon as that many items reach the cutoff.
      num_items--;
  
        if (num_items <= 0)
          return true;
    }
      }
    return false;
  }
  

}
