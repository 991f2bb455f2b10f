/*
 * Declares how the recommender maps resource ids of the site to numeric user and item ids, and how
 * it reads and writes ratings, transactions, predictions and user or item fields. Most rating,
 * cache and field methods take the numeric ids that the mapPZNToLM methods return, so a caller
 * holding only resource ids maps them first, as RecommenderExample does before building its
 * prediction query.
 */
package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIRating;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The Java recommender: maps resource ids to numeric ids and serves ratings, transactions and
 * predictions.
 */
public interface IJavaRecommender
{
  PrefDB getDB();

  int mapPZNToLMUser(String puid);

  int mapPZNToLMUser(String puid, boolean isAutoCreate);

  /**
   * The array overloads map a batch of PznLmItem, each naming a resource id and the collection
   * that holds it.
   */
  int[] mapPZNToLMItems(PznLmItem[] pznObjs);

  int[] mapPZNToLMItems(PznLmItem[] pznObjs, boolean isAutoCreate);

  int mapPZNToLMItem(String pznId, String rcName);

  int mapPZNToLMItem(String pznId, String rcName, boolean isAutoCreate);

  int mapPZNToLMItem(String pznId);

  int mapPZNToLMItem(String resourceID, boolean isAutoCreate);

  String getFilterKey(String param);

  String mapColumn(String col);

  boolean getDBNameMapping(String[] source_names, String[] mapped_names);

  boolean addTransactions(String userID, Properties property, String[] items, int value);

  ArrayList queryPredictions(Properties config);

  PrefIRating[] getRatedItems(int userID);

  int[] getItemRatings(int userID, int[] itemIDs);

  int getNumRatings(int userID);

  int[] getItemsToRate(int userID, int k, int algorithm, String[] rule_names, String[] rule_values);

  boolean purgeUserCache(int userID);

  boolean purgeItemCache(int userID);

  boolean[] updateUserFields(int[] userIDs, String[] fieldNames, String[][] fieldValues);

  boolean[] updateItemFields(int[] itemIDs, String[] fieldNames, String[][] fieldValues);
}
