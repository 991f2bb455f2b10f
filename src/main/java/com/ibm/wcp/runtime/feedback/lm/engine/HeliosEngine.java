/*
 * Recommends items by expanding seed items into their precomputed affinity pairs, read from a
 * database table. The seed items are the ones a rater made transactions on, the ones it rated, or
 * an explicit list of IDs. For each seed, updatePredMap gets the item's pair list (from the
 * per-item engine-data cache, or from the SQL built in init) and merges it into one table keyed by
 * target item. A target item keeps the prediction of the first pair that reached it, and its
 * confidence is raised to the highest seen. predMapToList then turns each confidence into one of
 * the database's discrete confidence levels. The Properties choose the transaction set, rating set
 * and activity; a missing or unknown name makes that source contribute nothing.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngineInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIPrediction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRatingIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefItem;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionTypeSet;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.IntObjectTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * item-affinity engine
 *
 */
public class HeliosEngine extends PrefEngine
{
  /** create item-affinity engine
   *
   *
   */
  public HeliosEngine(String strEngineName, PrefDB db)
  {
    super(strEngineName, db);
    // init reads configuration and database metadata through getName and getDB, so it can run only
    // after the superclass constructor has stored them.
    init();    
  }

  public boolean reinit()
  {
    return true;
  }

  public PrefEngineInfo getInfo()
  {
    return new PrefEngineInfo(getName(),getDescription(),"1","0","SUBST_BUILD_LABEL");
  }

  public boolean hasNewInfo( PrefRater rater)
  {
    return false;
  }

  public void clearNewInfo( PrefRater rater)
  {
  }

  public IntList getRaterSimilarities(PrefRater r, ArrayList a, Properties p)
  {
    return new IntList();
  }

  public boolean isPredictable( PrefRater r,int itemOne,int itemTwo, Properties p)
  {
    return true;
  }

  /**
   * Transactions are expanded before ratings, so for a target item reached from both, the
   * prediction value comes from the transaction side.
   */
  public PrefPredictionList getPredictions(PrefRater rater, Properties p)
    {
      IntObjectTable predictions=new IntObjectTable();

      extrapolateTransactions(rater,p, predictions);
      extrapolateRatings(rater,p, predictions);
      
      return predMapToList(predictions);
    }

  public PrefPredictionList
    getPredictions(ArrayList ratings,  Properties p)
    {
      IntObjectTable predictions=new IntObjectTable();

      Iterator iter = ratings.iterator();
      // All raters share one predictions table, so a target reached from several raters keeps its
      // highest confidence; null or unloaded raters are skipped.
      while (iter.hasNext())
        {
          PrefRater rater = (PrefRater)iter.next();
          if (rater!=null && rater.isLoaded())
            {
              extrapolateTransactions(rater,p, predictions);
              extrapolateRatings(rater,p, predictions);
            }

        }

      return predMapToList(predictions);
    }

  public PrefPredictionList getPredictions(PrefRater rater, IntList itemIds, Properties p)
  {
    IntObjectTable predictions=new IntObjectTable();

    // The explicit item IDs are expanded first, so their pairs set the prediction value for any
    // target item they reach.
    extrapolateItemList(itemIds,predictions);
    extrapolateTransactions(rater,p, predictions);
    extrapolateRatings(rater,p, predictions);

    return predMapToList(predictions);
  }

  public PrefPredictionList getPredictions(ArrayList ratings, IntList itemIds, Properties p)
  {
    IntObjectTable predictions=new IntObjectTable();

    extrapolateItemList(itemIds, predictions);

    Iterator iter = ratings.iterator();
    while (iter.hasNext())
    {
      PrefRater rater = (PrefRater)iter.next();
      if (rater!=null && rater.isLoaded())
      {
        extrapolateTransactions(rater,p, predictions);
        extrapolateRatings(rater,p, predictions);
      }

    }

    return predMapToList(predictions);
  }

  public PrefPredictionList getDefaultPredictions(Properties p)
  {
    // With no seed items there is nothing to expand, so the list is empty.
    return new PrefPredictionList(getDB());
  }
 
  public PrefPredictionList getDefaultPredictions(IntList il, Properties p)
  {
    IntObjectTable predictions=new IntObjectTable();
    
    extrapolateItemList(il, predictions);
    return predMapToList(predictions);
  }

  public int getEngineType()
  {
    return 3;
  }
  /**
   * initialize engine at startup
   *
   */
  private void init()
  {
    // Every later configuration key read here is prefixed by this source name.
    m_strMBA=getStringConfigValue(getName()+".item_affinity.source");

    // create SQL query to get item-item pairs
    // from db
    String strItmPairTableName=getStringConfigValue(m_strMBA+".item_affinity.output.table");
    // The query ends in "item_id_1=" so that loadItemBasket can append an item ID. Its column
    // order of item_id_2, prediction and confidence is what loadItemBasket reads as fields 0, 1
    // and 2.
    m_strItmPairSQL="select "+getDB().getDBFieldName("item_id_2")
      +", "+getDB().getDBFieldName("prediction")
      +", "+getDB().getDBFieldName("confidence")
      +" from  "+getDB().getDBTableName(strItmPairTableName)
      +" where "+getDB().getDBFieldName("item_id_1")+"=";

    // retrieve max number of item-item pairs per item from config-file
    Integer iVal=getIntConfigValue(m_strMBA+".item_affinity.store.topn");
    // Without a configured topn the field keeps its default of 0, which the next check raises to
    // 1.
    if (null!=iVal)
    {
      m_lItemPairs = iVal.intValue();
    }

    // correct n to be positive
    if (m_lItemPairs<1)
    {
      m_lItemPairs=1;
    }

    // compute the max possible improvement
    int nr_items = getDB().getNumItemIDs();
    if (0<nr_items)
    {
        // This is the upper bound on improvement that mapImprovementToConf scales against. With
        // 1000 items it is 2.3734*ln(1000)+0.0473 ≈ 16.44, whose ceiling is 17. When there are no
        // items, a count of 100000 is used instead.
        m_dMaxConfidence=Math.ceil(2.3734 * java.lang.Math.log(nr_items) + 0.0473);
    }
    else
    {
        m_dMaxConfidence=Math.ceil(2.3734 * java.lang.Math.log(100000) + 0.0473);
    }

    // This is an inclusive count: a lowest value of 1 and a highest of 5 give 5 levels.
    m_lConfLevels = getDB().getValHighestConfidence() - getDB().getValLowestConfidence() + 1;
  }


  private HeliosItemData loadItemBasket(PrefItem item)
  {
    String query = m_strItmPairSQL+item.getID();
   
    HeliosItemData  itemBasket = new HeliosItemData();
    ArrayList mbList = itemBasket.getMBList();
    mbList.ensureCapacity(m_lItemPairs);
    int matchCount=0;
     
    PrefGetFieldsIterator iter=getDB().getFields(query, -1*m_lItemPairs);
    PrefRow current=new PrefRow();
    int id;
    
    while (iter!=null && iter.hasMoreRows())
    {
      // One PrefRow is reused for every row, and a row that getRow cannot fill is skipped.
      if (iter.getRow(current))
      {
         id = current.getField(0).getIntValue();
         // A pair that points back to the item itself is dropped, so an item never recommends
         // itself.
         if (id != item.getID()) {      	 	
          mbList.add(new HeliosItemPair(id,current.getField(1).getFloatValue(), current.getField(2).getFloatValue()));
          matchCount++;
         }
      }
    }
    mbList.ensureCapacity(matchCount);
    return itemBasket;
  }

  private boolean cacheItemBasket(PrefItem item, HeliosItemData mbList)
  {
    if (null == mbList)
    {
      return false;
    }
    
    // The basket is stored as this item's engine data, where getCachedMBList finds it on later
    // calls.
    setEngineData(item, mbList);
    return true;
  }
  
  private HeliosItemData getCachedMBList(PrefItem item)
  {
    HeliosItemData mbList = (HeliosItemData) getEngineData(item);
    // Engine data that is present but not flagged as cached counts as a miss, so the basket is
    // reloaded from the database.
    if(null != mbList && mbList.isCached())
    {
      return mbList;
    }

    return null;
  }

  private HeliosItemData getItemBasketPairs(int id)
  {
    PrefItem item =PrefItem.findItem(getDB(), id);

    // An unknown or unloaded item yields null, and updatePredMap then adds nothing for it.
    if (null == item || !(item.isLoaded()))
    {
      return null;
    }
    
    HeliosItemData mbList = getCachedMBList(item);
    if (null == mbList) {
        mbList = loadItemBasket(item);
        cacheItemBasket(item, mbList);
    }
    return mbList;
  }

  private void extrapolateItemList(IntList items, IntObjectTable predictions)
  {
    IntIterator iter =items.iterator();

    int item = 0;

    while (iter.hasNext())
      {
        item=iter.next();
        updatePredMap(item,predictions);
      }
  }

  private void extrapolateRatings(PrefRater rater, Properties p, IntObjectTable predictions)
  {
    int rset = getRatingSet( p);
    // Ratings are used only when "item_affinity.rating.source" names a valid rating set.
    if (rset==-1)
    {
      return;
    }

    synchronized(rater.getMutex())
    {
      PrefIRatingIterator ratings = rater.getRatingsI(rset);

      int itemID;

      while (ratings.hasMoreElements())
      {
        ratings.getRating();
        // Each rated item is expanded whatever its rating value.
        itemID=ratings.nextElement();
        updatePredMap(itemID,predictions);
      }
    }

  }

  private void extrapolateTransactions(PrefRater rater, Properties p, IntObjectTable predictions)
  {
    int tset = getTransactionSet(p);
    if (tset==-1)
    {
      return;
    }

    synchronized (rater.getMutex())
    {
      int activityID = getActivityId(p);
      // The iterator is asked for this activity, and the loop below checks the activity again; -1
      // accepts every activity.
      Iterator ts = rater.getTransactions(tset).getIterator( -1,activityID);
      while (ts.hasNext())
      {
        PrefTransaction t = (PrefTransaction)ts.next();

        // process all items of interest
        if (t.getActivityID()!=activityID && activityID!=-1)
        {
          continue;
        }

        t.getItemID();
        updatePredMap(t.getItemID(), predictions);
      }
    }

  }

  private void updatePredMap(int itemID, IntObjectTable predictions)
  {
   
    HeliosItemData itemBasket = getItemBasketPairs(itemID);
   
    if (null != itemBasket){
     ArrayList elements = itemBasket.getMBList();
     for (int i=0;i<elements.size();i++) {
         HeliosItemPair pair =  (HeliosItemPair)elements.get(i);
         // The first occurrence stores a copy of the pair, so the cached pair is not changed;
         // later ones can only raise the copy's confidence.
         if (!predictions.containsKey(pair.getItemID()))
         {
           predictions.put(pair.getItemID(),new HeliosItemPair(pair.getItemID(),pair.getPrediction(),pair.getConfidence()));
         }
         else
         {
           // this is the merging of recommendations from multiple clicks.
           // the higher confidence is kept
           HeliosItemPair exisitingPair = (HeliosItemPair) predictions.get(pair.getItemID());
           float conf = exisitingPair.getConfidence();
           if (conf < pair.getConfidence() ) {
              exisitingPair.setConfidence(pair.getConfidence());
           }
         }
      } 
    } 
  }

  private int getActivityId(Properties p)
  {
    int tset = getTransactionSet(p);
    PrefTransactionTypeSet ttypes = getDB().getTransactionTypeSet(tset);

    // Missing properties or an unknown transaction set give -1, which means no activity filter.
    if (ttypes==null || p==null)
    {
      return -1;
    }

    int activity = -1;
    // A numeric "clickstream.activityID" takes precedence over names, and it is returned only if
    // the transaction type set accepts it. For example, "abc" fails to parse and leaves -1, so the
    // result is -1 in either branch.
    String act = p.getProperty("clickstream.activityID");
    if (act!=null)
    {
      try
      {
        activity = Integer.parseInt(act);
      }
      catch (NumberFormatException e)
      {
        // do nothing: no activity ID (that's ok)
      }
      if (ttypes.isValid(activity))
      {
        return activity;
      }
      return -1;
    }

    // Otherwise an activity name is looked up by the type set, with "clickstream.activity" tried
    // before "saturn.activity". If neither is set, the result stays -1.
    act = p.getProperty("clickstream.activity");
    if (act==null)
    {
      act = p.getProperty("saturn.activity");
    }
    if (act!=null)
    {
      activity=ttypes.getID(act);
    }

    return activity;
  }

  private int getRatingSet(Properties p)
  {
    if (p==null)
    {
      return -1;
    }

    String setName = p.getProperty("item_affinity.rating.source");
    // The name must be known to the rating set manager; otherwise -1 disables ratings.
    if (setName!=null && getDB().getRatingSetMgr().isValid(setName))
    {
      return getDB().getRatingSetMgr().getInfo(setName).getID();
    }

    return -1;
  }

  private int getTransactionSet(Properties p)
  {
    if (p==null)
    {
      return -1;
    }

    String setName = p.getProperty("item_affinity.transaction.source");
    // The name must be known to the transaction set manager; otherwise -1 disables transactions.
    if (setName!=null && getDB().getTransactionSetMgr().isValid(setName))
    {
      return getDB().getTransactionSetMgr().getInfo(setName).getID();
    }

    return -1;
  }

  private int mapImprovementToConf (float improvement) {
     // Any improvement above the computed bound maps straight to the highest level.
     if (improvement>m_dMaxConfidence)
    {
        return getDB().getValHighestConfidence();
    }

    // Take a bound of 17 and 5 levels: the step is ceil(17/5)=4. An improvement of 9.2 has a
    // ceiling of 10, and 10/4=2.5 truncates to 2. The result is then clamped between the lowest
    // and highest confidence values.
    return java.lang.Math.max(java.lang.Math.min((int)(java.lang.Math.ceil(improvement)/java.lang.Math.ceil((m_dMaxConfidence/m_lConfLevels))),getDB().getValHighestConfidence()),getDB().getValLowestConfidence());
  }

  private PrefPredictionList predMapToList(IntObjectTable predictions)
  {
    IntIterator iter = predictions.keys();
    int item;
    HeliosItemPair itemPair;
    int conf;

    PrefPredictionList res=new PrefPredictionList(getDB());
    res.reserve(predictions.size());

    while (iter.hasNext())
    {
      item=iter.next();
      itemPair=(HeliosItemPair)predictions.get(item);     
      // The prediction value passes through unchanged; only the confidence is mapped to a level.
      conf = mapImprovementToConf(itemPair.getConfidence());
      res.add(new PrefIPrediction(item,itemPair.getPrediction(),conf));
    }

    return res;
  }

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /** name of the item-affinity source configuration */
  String m_strMBA;
  /** string query get item-item pairs */
  String m_strItmPairSQL;
  /** number of items to keep */
  int m_lItemPairs;
  /** maximum confidence */
  double m_dMaxConfidence;
  /** number of confidence levels info */
  int m_lConfLevels;

  Object m_mutex = new Object();

 }
