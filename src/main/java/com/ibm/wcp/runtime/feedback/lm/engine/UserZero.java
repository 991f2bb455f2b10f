package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRatingIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionTypeSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.share.XactionIdPair;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Wraps the aggregate user whose transaction table holds per item and activity totals summed over
 * all other raters. computeXactionScores fills the two count tables, and updateTypeTable and
 * updateXactionTable empty them after writing.
 */
public class UserZero 
{
  private static final String COPYRIGHT = 
  "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " + 
  "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
  "US Government Users Restricted Rights - Use, duplication or disclosure " + 
  "restricted by GSA ADP Schedule Contract with Example Corp.";
  
   /**
    * An ID of 0 here makes update refuse to run.
    */
   PrefUser user;
 
    // this is for the xaction table
    // we have an XactionIdPair key
    // and a ScorePair as a value
   HashMap xactionCounts_;
    // this is for the per-type adjtotals
    // we have an integer key - type id
    // and a ScorePair as a value
    IntObjectTable activityCounts_;

    boolean shuttingdown_;

    // for now, just have a simple get method and call recompute whenever you want to update user zero...
    public UserZero(PrefDB db, boolean shuttingdown, boolean create) 
    {
	this.user = PrefUser.findUser(db, getUserZeroId(db), create);
	xactionCounts_ = new HashMap();
	activityCounts_ = new IntObjectTable();
	shuttingdown_ = shuttingdown;
    }
   
    /**
     * Shared by every instance built with the two-argument constructor. Its value is copied at
     * construction, so a later change does not reach existing instances.
     */
    static boolean dummyShutdown = false;
    public UserZero(PrefDB db, boolean create) 
    {
	this.user = PrefUser.findUser(db, getUserZeroId(db), create);
	xactionCounts_ = new HashMap();
	activityCounts_ = new IntObjectTable();
	shuttingdown_ = dummyShutdown;
    }
    
    public UserZero(PrefDB db) {
	this(db, false);
    }

    public boolean update(int mentorSet) {
	return update(mentorSet, 0);
    }

    // recomputes the scores and commits user zero; false if a step failed or shutdown was started
    public boolean update(int mentorSet, int sampleSize) 
    {
      if (user.getID() == 0)
      {
        System.err.println("Failed to find/create a user zero");
        return false;
      }
      // The order matters: the scores must be accumulated before either table is written.
      // Short-circuiting means a failed step skips the rest, and the timestamp and commit happen
      // only when all three succeed.
      if (computeXactionScores(mentorSet, sampleSize) 
	  && updateTypeTable(mentorSet)
	  && updateXactionTable(mentorSet))
      {
        user.updateTimeStamp();
        user.commit();
        return true;
      }
      return false;
    }

    /**
     * Falls back to 200 when the key is absent. A non-numeric value throws NumberFormatException.
     */
    private int getDefaultPredCount() {
	String predictionCountString = user.getDB().getStringConfigValue("engine.saturn.default_predictions.list_size");
	
	if (predictionCountString == null) {
	    return 200;
	}

	return Integer.parseInt(predictionCountString);
    }
    // now we have some utility methods to find/create our guy
    private int getUserZeroId(PrefDB db) {
	int id = db.getUserZeroId();
  	if (id != -1)
        {
          return id;
        }

  	// call single entry search
	String mentorField = db.getMentorSetMgr().getInfo(0).getFieldName("mentor_type");
	String searchClause = mentorField + " = 'z' or  " +
	                      mentorField + " = 'Z'" ;
	String colName[] = {"user_id", ""};
	PrefRowSet result = new PrefRowSet();

	if (!db.getFields("user_data", searchClause, colName, 1, result))
	{
	  Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_USERZERO_SEARCH_FAILED));
	  return -1;
	}

	if (result.getSize() == 0)
        {
	  return createUserZero(db);
	}
	else if (result.getSize() > 1)
        {
	  Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_USERZERO_EXTRA_USER_ZERO));
        }
	// return first row's value
	id = result.getRow(0).getField(0).getIntValue();
	
	db.setUserZeroId(id);

	return id;
    }

    /**
     * The mentor field is set and the ID cached only after the commit succeeds. A failed commit
     * returns -1 and caches nothing.
     */
    private int createUserZero(PrefDB db) {
	PrefUser u = PrefUser.findUser(db, "userZero");  // this gets created automagically, we hope
	int mentorNumber = 0; // this defaults to always Mentor0
	PrefField mentorValue = new PrefField('z');
	String mentorField = db.getMentorSetMgr().getInfo(mentorNumber).getFieldName("mentor_type");

	// now, do a hard commit
	if (u.commit())
        {
          u.setField(mentorField, mentorValue);
          int id = u.getID();
          db.setUserZeroId(id);
          return id;
        }
        else
        {
          return -1;
        }
    }

    public PrefUser getUser() {
	return user;
    }

    public int getID() {
	return user.getID();
    }

    public Object getMutex() {
	return user.getMutex();
    }

    public int getNumAllRatings(int mentorSet) {
	return user.getNumAllRatings(mentorSet);
    }

    public PrefIRatingIterator getRatingsI(int mentorSet) {
	return user.getRatingsI(mentorSet);
    }

    /**
     * Adds each transaction's adjusted count and value into per-activity totals and per-pair
     * totals, skipping user zero itself. The totals add onto existing entries, so running this
     * twice without the table updates counts everything twice. A sampleSize of zero or less means
     * no cap.
     */
    public boolean computeXactionScores(int mentorSet, int sampleSize) 
    {
	int uzid = user.getID();
	if (sampleSize <= 0) 
        {
	    sampleSize = Integer.MAX_VALUE;
	}

	ScorePair temp = new ScorePair();

	Iterator raters = user.getDB().getRaters(); // this is a way to get all real users. don't forget to filter uz

	// The cap counts transactions across all raters, not per rater. For example, a cap of 3 over
	// raters with 2 and 5 transactions takes 2 from the first and 1 from the second.
	while (raters.hasNext() && sampleSize > 0) 
        {
	    PrefRater curRater = (PrefRater)raters.next();

	    if (curRater.getID() == uzid) 
            {
		continue;
	    }

	    // get the mentor set based on the index
	    Iterator xactions = curRater.getTransactions(mentorSet).getIterator();

	    while (xactions.hasNext() && sampleSize > 0) 
            {
		PrefTransaction curX = (PrefTransaction)xactions.next();

		// now we have all we need - get running pairid totals
     
		temp.adjCount_ += curX.getAdjustedCount();
		temp.count_ += curX.getValue();

		int curActivity = curX.getActivityID();

		ScorePair activityC = (ScorePair)activityCounts_.get(curActivity);
		if (activityC == null) 
                {
		    activityC = new ScorePair();
		    activityCounts_.put(curActivity, activityC);
		}
		activityC.adjCount_ += curX.getAdjustedCount();
		activityC.count_ += curX.getValue();
		XactionIdPair pair = new XactionIdPair(curX);

		// now, get our score node
		ScorePair pairC = (ScorePair)xactionCounts_.get(pair);
		if (pairC == null) 
                {
		    pairC = new ScorePair();
		    xactionCounts_.put(pair, pairC);
		}
		pairC.adjCount_ += curX.getAdjustedCount();
		pairC.count_ += curX.getValue();

		// Checked after the current transaction is counted, so both loops stop with partial totals
		// and the method returns false.
		if (shuttingdown_) 
                {
		    break;
		}
		--sampleSize;
	    }

	    if (shuttingdown_) 
            {
		break;
	    }
	}
	return !shuttingdown_;
    }

    /**
     * Keeps only the top-ranked pairs per activity, then replaces user zero's transaction set with
     * them and commits. A shutdown before the erase leaves the stored table untouched.
     */
    private boolean updateXactionTable(int mentorSet) 
    {
	long timeStamp = System.currentTimeMillis();
	// for each pair, generate a prefxaction and insert it into the topn queues
	
        XactionPriorityQueue.setSize(getDefaultPredCount());

	IntObjectTable queues = new IntObjectTable();

	// for each activity, insert the appropriate XaqtionActivityScorePairs into a topn queue
	for (Iterator it = xactionCounts_.keySet().iterator(); it.hasNext() && !shuttingdown_;) 
        {
	    XactionIdPair pair = (XactionIdPair) it.next();
	    ScorePair pairC = (ScorePair)xactionCounts_.get(pair);
	    if (pairC == null) 
            {
		pairC = new ScorePair();
		xactionCounts_.put(pair, pairC);
	    }

	    int curActivity = pair.activityID_;
	    int itemID = pair.itemID_;
	    // Every rebuilt row gets transaction ID 0 and the same timestamp.
	    PrefTransaction curX = new PrefTransaction(0, itemID, curActivity, timeStamp, pairC.count_, pairC.adjCount_);
	    XactionPriorityQueue topQueue = (XactionPriorityQueue) queues.get(curActivity);
	    // for each activity, see if there's  a queue yet?
	    if (topQueue == null) 
            {
		topQueue = new XactionPriorityQueue();
		queues.put(curActivity, topQueue);
	    }

	    topQueue.qinsert(curX);
	}

	if (shuttingdown_) 
        {
	    return false;
	}

	// Cleared only once the queues are built. An early return on shutdown keeps the totals, so the
	// next compute adds onto them.
	xactionCounts_.clear();
	// this is where we actually do the UPDATE
	PrefTransactionSet xactionTable = user.getTransactions(mentorSet);
	xactionTable.erase();

	//  now, we have all of the queues
	for (Iterator topQ = queues.values(); topQ.hasNext(); ) 
        {
	    Iterator xActItr = ((XactionPriorityQueue) topQ.next()).iterator();

	    while (xActItr.hasNext() && !shuttingdown_) 
            {
		PrefTransaction xNext = (PrefTransaction)xActItr.next();
		// for each elem in the current queue, insert
		xactionTable.add(xNext);
	    }
	}

	if (shuttingdown_) 
        {
	    return false;
	}

	// now that we're all done, commit the update
	return !shuttingdown_ && xactionTable.commit();
    }

    /**
     * Writes per-activity totals into the type table and clears them. Always returns true.
     */
    private boolean updateTypeTable(int mentorSet) 
    {
	PrefTransactionSet xactionTable = user.getTransactions(mentorSet);
	PrefTransactionTypeSet typeTable = xactionTable.getTransactionTypes();

	for (IntIterator tit = activityCounts_.keys(); tit.hasNext();) 
        {
	    int id = tit.next();
	    ScorePair counts = (ScorePair)activityCounts_.get(id);
	    typeTable.setData(id, "type_adj_total", new PrefField(counts.adjCount_));
	    typeTable.setData(id, "type_total", new PrefField(counts.count_));
	}
	activityCounts_.clear();
	return true;
    }
}
