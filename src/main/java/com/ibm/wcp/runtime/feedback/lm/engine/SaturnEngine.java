/*
 * Produces item predictions and rater-to-rater similarity scores from the transactions of one
 * configured transaction family and mentor group. init() reads the engine configuration into
 * fields that every later call depends on, so reinit() re-runs it under the engine mutex.
 * Per-rater results are kept as SaturnRaterData engine data: affinity sets are built on first use
 * by the similarity methods, and prediction lists are reused until the rater's update count
 * reaches the recomputation bound. When a rater has no prediction for an item, the lookup falls
 * back to the defaults drawn from UserZero's transactions or from a summing query. The activity
 * that narrows all of this is taken from optional clickstream properties.
 */
package com.ibm.wcp.runtime.feedback.lm.engine;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngineInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefIPrediction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefPredictionList;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransaction;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionTypeSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.share.XactionIdPair;
import com.ibm.wcp.runtime.feedback.lm.util.IntDoubleTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class SaturnEngine extends PrefEngine {

	/**
	 * The configuration-backed fields are reset to neutral values before init() overwrites them
	 * from the configuration.
	 */
	public SaturnEngine(String name, PrefDB db) {
		super(name, db);

		xactionFamilyId_ = 0;
		xactionTypeMap_ = null;
		mentorGroupId_ = 0;
		minSimilarity_ = 0.0D;
		affinityComparator_ = null;
		m_bUseMentorPoolUsers = false;
		init();
	}

	/**
	 * Order matters here: the transaction type map must be set before SaturnAffinitySet.init
	 * receives it. The map is null when no transaction family is configured, which makes
	 * getActivityId return -1 for every clickstream.
	 */
	public void init() {
		String st = getStringConfigValue("engine.saturn.transactionFamily");
		if (st != null) {
			xactionFamilyId_ = getDB().getTransactionSetID(st);
			xactionTypeMap_ = getDB().getTransactionTypeSet(st);
		} else {
			st = "none";
			xactionFamilyId_ = 0;
			xactionTypeMap_ = null;
		}
		st = getStringConfigValue("engine.saturn.mentorGroup");
		if (st != null)
			mentorGroupId_ = getDB().getMentorSetID(st);
		else {
			st = "none";
			mentorGroupId_ = 0;
		}
		SaturnAffinitySet.init(this, xactionTypeMap_);
		String midAff = getStringConfigValue("engine.saturn.affinity.comparator");
		if (midAff == null)
			midAff = "chisquared";
		if (midAff.equalsIgnoreCase("chisquared")) {
			// The chi-squared comparator is built with the database's current item count.
			double num = getDB().getNumItemIDs();
			affinityComparator_ = new SatAffComparatorChiSquared(num);
		} else if (midAff.equalsIgnoreCase("euclid"))
			affinityComparator_ = new SatAffComparatorEuclid();
		else if (midAff.equalsIgnoreCase("dunning"))
			affinityComparator_ = new SatAffComparatorDunning();
		else if (midAff.equalsIgnoreCase("manhattan"))
			affinityComparator_ = new SatAffComparatorManhattan();
		else if (midAff.equalsIgnoreCase("entropy")) {
			// If the rating-value count is not configured, the entropy comparator is built with 0.
			int numRatingValues = 0;
			Integer iObj = getIntConfigValue("db.applic.param.numratingvalues");
			if (iObj != null)
				numRatingValues = iObj.intValue();
			affinityComparator_ = new SatAffComparatorEntropy(numRatingValues);
		} else {
			// An unrecognised comparator name is logged, and the engine falls back to the same
			// chi-squared comparator as the default.
			Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_SATURNENGINE_UNKNOWN_COMPARATOR));
			double num = getDB().getNumItemIDs();
			affinityComparator_ = new SatAffComparatorChiSquared(num);
		}
		Double dObj = getDoubleConfigValue("engine.saturn.affinity.comparator");
		if (dObj != null)
			minSimilarity_ = dObj.doubleValue();
		// Only a case-insensitive "true" turns mentor pool users on; when the key is absent, the
		// previous setting is kept.
		midAff = getStringConfigValue("engine.saturn.useMentorPoolUsers");
		if (midAff != null)
			m_bUseMentorPoolUsers = midAff.equalsIgnoreCase("true");
	}

	/**
	 * Holding mutex_ keeps two reinitialisations from interleaving their field writes; the result
	 * is always true.
	 */
	public boolean reinit() {
		synchronized (mutex_) {
			init();
		}
		return true;
	}

	/**
	 * Returns false only when there is no database; otherwise it builds a UserZero with the flag
	 * set and reports success.
	 */
	public boolean sync() {
		PrefDB db = getDB();
		if (db != null) {
			new UserZero(db, true);
			return true;
		}
		return false;
	}

	public PrefEngineInfo getInfo() {
		String desc = getDescription();
		return new PrefEngineInfo(getName(), desc, "5", "0", "SUBST_BUILD_LABEL");
	}

	/**
	 * Gives "none" when no mentor group is configured; in that case init leaves the mentor group
	 * ID at 0.
	 */
	public String getMentorSetKey() {
		String mentorSetKey = getStringConfigValue("engine.saturn.mentorGroup");
		if (mentorSetKey == null)
			mentorSetKey = "none";
		return mentorSetKey;
	}

	public int getMentorSetID() {
		return mentorGroupId_;
	}

	public String getTransactionFamilyKey() {
		return getStringConfigValue("engine.saturn.transactionFamily");
	}

	public int getTransactionFamilyID() {
		return xactionFamilyId_;
	}

	/**
	 * Returns 0 when either rater has no transactions in the family for the clickstream's
	 * activity. Otherwise each rater's affinity set is built on first use and stored as new
	 * SaturnRaterData, so repeated calls reuse it, whatever activity the later clickstream names.
	 */
	public int getRaterSimilarity(PrefRater rater, PrefRater other, Properties clickstream) {
		if (rater.getTransactions(xactionFamilyId_).getNumTransactions(-1, getActivityId(clickstream)) == 0
				|| other.getTransactions(xactionFamilyId_).getNumTransactions(-1, getActivityId(clickstream)) == 0)
			return 0;
		SaturnAffinitySet pref = null;
		SaturnAffinitySet otherPref = null;
		SaturnRaterData raterData = (SaturnRaterData) getEngineData(rater);
		if (raterData != null)
			pref = raterData.getAffinitySet();
		if (raterData == null || pref == null) {
			pref = new SaturnAffinitySet(rater, xactionFamilyId_, getActivityId(clickstream));
			setEngineData(rater, new SaturnRaterData(pref));
		}
		SaturnRaterData otherRaterData = (SaturnRaterData) getEngineData(other);
		if (otherRaterData != null)
			otherPref = otherRaterData.getAffinitySet();
		if (otherRaterData == null || otherPref == null) {
			otherPref = new SaturnAffinitySet(other, xactionFamilyId_, getActivityId(clickstream));
			setEngineData(other, new SaturnRaterData(otherPref));
		}
		if (pref != null && otherPref != null)
			return affinityComparator_.similarity(pref, otherPref);
		else
			return 0;
	}

	public int getRaterSimilarity(PrefRater rater, PrefRater other) {
		return getRaterSimilarity(rater, other, null);
	}

	/**
	 * Works like the three-argument version but also copies each rater's stored affinity set into
	 * the caller's pref and otherPref objects through setValue when they are non-null. Existing
	 * rater data is replaced only when it has no affinity set.
	 */
	public int getRaterSimilarity(PrefRater rater, SaturnAffinitySet pref, PrefRater other,
								  SaturnAffinitySet otherPref, Properties clickstream) {
		if (rater.getTransactions(xactionFamilyId_).getNumTransactions(-1, getActivityId(clickstream)) == 0
				|| other.getTransactions(xactionFamilyId_).getNumTransactions(-1, getActivityId(clickstream)) == 0)
			return 0;
		SaturnAffinitySet raterSet = null;
		SaturnAffinitySet otherSet = null;
		SaturnRaterData raterData = (SaturnRaterData) getEngineData(rater);
		if (raterData != null)
			raterSet = raterData.getAffinitySet();
		if (raterSet == null) {
			raterSet = new SaturnAffinitySet(rater, xactionFamilyId_, getActivityId(clickstream));
			setEngineData(rater, new SaturnRaterData(raterSet));
		}
		if (pref != null)
			pref.setValue(raterSet);
		SaturnRaterData otherRaterData = (SaturnRaterData) getEngineData(other);
		if (otherRaterData != null)
			otherSet = otherRaterData.getAffinitySet();
		if (otherSet == null) {
			otherSet = new SaturnAffinitySet(other, xactionFamilyId_, getActivityId(clickstream));
			setEngineData(other, new SaturnRaterData(otherSet));
		}
		if (otherPref != null)
			otherPref.setValue(otherSet);
		return affinityComparator_.similarity(raterSet, otherSet);
	}

	public int getRaterSimilarity(PrefRater rater, SaturnAffinitySet pref, PrefRater other,
								  SaturnAffinitySet otherPref) {
		return getRaterSimilarity(rater, pref, other, otherPref, null);
	}

	/**
	 * The loop header adds each similarity after next() returns, so entry i of the result belongs
	 * to others.get(i).
	 */
	public IntList getRaterSimilarities(PrefRater target, ArrayList others, Properties clickstream) {
		IntList simvals = new IntList();
		simvals.ensureCapacity(others.size() + 1);
		PrefRater rater;
		for (Iterator otherit = others.iterator(); otherit.hasNext(); simvals.add(getRaterSimilarity(target, rater, clickstream)))
			rater = (PrefRater) otherit.next();

		return simvals;
	}

	public IntList getRaterSimilarities(PrefRater target, ArrayList others) {
		return getRaterSimilarities(target, others, null);
	}

	/**
	 * A new predicate object is built on every call. The shorter overloads pass -1 for an omitted
	 * item ID or threshold and a null clickstream.
	 */
	public boolean isPredictable(PrefRater rater, int itemID, int threshold, Properties clickstream) {
		SaturnPredictorPredicate pp = new SaturnPredictorPredicate(this, xactionFamilyId_, mentorGroupId_);
		return pp.isPredictable(rater, getActivityId(clickstream), itemID, threshold);
	}

	public boolean isPredictable(PrefRater rater, int itemID, int threshold) {
		return isPredictable(rater, itemID, threshold, null);
	}

	public boolean isPredictable(PrefRater rater, int itemID) {
		return isPredictable(rater, itemID, -1, null);
	}

	public boolean isPredictable(PrefRater rater) {
		return isPredictable(rater, -1, -1, null);
	}

	/**
	 * A cached list is returned when it is still valid; otherwise the predicate computes a fresh
	 * one and tries to cache it. Empty results are never cached, so they are recomputed on every
	 * call.
	 */
	public PrefPredictionList getPredictions(PrefRater rater, Properties clickstream) {
		PrefPredictionList predictions = getCachedPredictions(rater, clickstream);
		if (predictions != null)
			return predictions;
		SaturnPredictorPredicate pp = new SaturnPredictorPredicate(this, xactionFamilyId_, mentorGroupId_);
		predictions = pp.getPredictions(rater, getActivityId(clickstream));
		cachePredictions(rater, predictions, clickstream);
		return predictions;
	}

	public PrefPredictionList getPredictions(PrefRater rater) {
		return getPredictions(rater, (Properties) null);
	}

	/**
	 * Predictions for a group of raters are computed on each call and are not cached.
	 */
	public PrefPredictionList getPredictions(ArrayList raters, Properties clickstream) {
		SaturnPredictor pp = new SaturnPredictor(this, xactionFamilyId_, mentorGroupId_);
		return pp.getPredictions(raters, getActivityId(clickstream));
	}

	public PrefPredictionList getPredictions(ArrayList raters) {
		return getPredictions(raters, (Properties) null);
	}

	/**
	 * Gives exactly one prediction per requested ID, in request order and duplicates included. For
	 * each ID it tries the rater's predictions, then the defaults, then the database's
	 * unknown-recommendation value and confidence. find can hand back an entry for a different
	 * item, so each lookup compares item IDs.
	 */
	public PrefPredictionList getPredictions(PrefRater rater, IntList itemIDs, Properties clickstream) {
		PrefPredictionList predList = new PrefPredictionList(getDB());
		IntIterator it = itemIDs.iterator();
		PrefPredictionList predictions = getPredictions(rater, clickstream);
		PrefPredictionList defaultPredictions = getDefaultPredictions(clickstream);
		while (it.hasNext()) {
			int itemID = it.next();
			PrefIPrediction ipr = predictions.find(itemID);
			if (ipr.getItemID() != itemID)
				ipr = defaultPredictions.find(itemID);
			if (ipr.getItemID() != itemID) {
				double val = getDB().getValUnknownRecommendation();
				double conf = getDB().getValUnknownConfidence();
				ipr = new PrefIPrediction(itemID, val, conf);
			}
			predList.add(ipr);
		}
		return predList;
	}

	public PrefPredictionList getPredictions(PrefRater rater, IntList itemIDs) {
		return getPredictions(rater, itemIDs, null);
	}

	/**
	 * Only the first rater acts as a guard: an empty list, or a first rater that is not loaded,
	 * yields an empty result.
	 */
	public PrefPredictionList getPredictions(ArrayList raters, IntList itemIDs, Properties clickstream) {
		PrefPredictionList predList = new PrefPredictionList(getDB());
		IntIterator it = itemIDs.iterator();
		PrefPredictionList predictions = getPredictions(raters, clickstream);
		PrefPredictionList defaultPredictions = getDefaultPredictions(clickstream);
		Iterator raterit = raters.iterator();
		PrefRater rater = null;
		if (raterit.hasNext())
			rater = (PrefRater) raterit.next();
		while (rater != null && rater.isLoaded() && it.hasNext()) {
			int itemID = it.next();
			PrefIPrediction ipr = getItemPrediction(rater, itemID, predictions, defaultPredictions);
			predList.add(ipr);
		}
		return predList;
	}

	public PrefPredictionList getPredictions(ArrayList raters, IntList itemIDs) {
		return getPredictions(raters, itemIDs, null);
	}

	/**
	 * A specific activity, or a type map with exactly one type, uses that activity's transactions
	 * directly. Otherwise the adjusted counts are summed across activities: an item with 2.0 under
	 * one activity and 3.0 under another gets 5.0.
	 */
	public PrefPredictionList getDefaultPredictions(Properties clickstream) {
		int activityID = getActivityId(clickstream);
		UserZero defaultRater = new UserZero(getDB());
		// A UserZero ID of -1 is logged and turned into an empty list.
		if (defaultRater == null || defaultRater.getID() == -1) {
			Logger.getLogger("Server").error(LMStrings.getText(LMStrings.IDS_SATURNENGINE_NO_USER_ZERO));
			return new PrefPredictionList(getDB());
		}
		if (activityID != -1 || (xactionTypeMap_ != null && xactionTypeMap_.getSize() == 1))
			return getDefaultPredsForActivity(defaultRater.getUser(), activityID);
		else
			return getSummedDefaultPreds(defaultRater.getUser());
	}

	public PrefPredictionList getDefaultPredictions() {
		return getDefaultPredictions((Properties) null);
	}

	/**
	 * Sums adj_count per requested item in the family's table, restricted to one type when an
	 * activity is known. For items 4 and 9 the query ends "in ( 4, 9 ) group by" the item field.
	 * Items with no rows are absent from the result.
	 */
	public PrefPredictionList getDefaultPredictions(IntList itemIDs, Properties clickstream) {
		int activityID = getActivityId(clickstream);
		if (itemIDs.size() == 0)
			return new PrefPredictionList(getDB());
		PrefTransactionSetInfo info = getDB().getTransactionSetMgr().getInfo(xactionFamilyId_);
		String table = info.getTableName();
		String count = info.getFieldName("adj_count");
		info.getFieldName("time_stamp");
		String item = info.getFieldName("item_id");
		String query = "select " + item + ", sum(" + count + ") from " + table + " where " + item + " in ( ";
		IntIterator it = itemIDs.iterator();
		if (it.hasNext())
			query = query + Integer.toString(it.next());
		for (; it.hasNext(); query = query + ", " + Integer.toString(it.next()))
			;
		query = query + " ) ";
		if (activityID != -1) {
			String typeField = info.getFieldName("type_id");
			query = query + " and " + typeField + " = " + Integer.toString(activityID);
		}
		query = query + " group by " + item;
		// Each value is the item's sum divided by the activity's adjusted total: a count of 30
		// against a total of 120 gives 0.25. Without a type map the total is 0 and every value
		// becomes 0.
		double defaultTotalIncr = xactionTypeMap_ != null ? xactionTypeMap_.getAdjTotal(activityID) : 0.0D;
		PrefGetFieldsIterator gfIt = getDB().getFields(query, itemIDs.size());
		// A failed query is logged and gives null rather than an empty list, so callers must check
		// for it.
		if (gfIt == null) {
			Object args[] = {
					query
			};
			Logger.getLogger("Server").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SATURNENGINE_NIL_QUERY), args));
			return null;
		}
		PrefPredictionList predList = new PrefPredictionList(getDB());
		predList.reserve(itemIDs.size());
		PrefField prefField = new PrefField();
		PrefField prefCount = new PrefField();
		while (gfIt.hasMoreRows()) {
			gfIt.getField(0, prefField);
			gfIt.getField(1, prefCount);
			int itemID = prefField.getIntValue();
			double itemCount = prefCount.getDoubleValue();
			double val = defaultTotalIncr != 0.0D ? itemCount / defaultTotalIncr : 0.0D;
			double conf = 2D;
			predList.add(new PrefIPrediction(itemID, val, conf));
		}
		return predList;
	}

	public PrefPredictionList getDefaultPredictions(IntList itemIDs) {
		return getDefaultPredictions(itemIDs, null);
	}

	public int getXactionFamilyId() {
		return xactionFamilyId_;
	}

	/**
	 * The bound is read from the configuration on each call and defaults to 60. With a bound of
	 * 60, a rater with 59 updates has no new info, and one with 60 does.
	 */
	public boolean hasNewInfo(PrefRater rater) {
		int family = getTransactionFamilyID();
		double recompBound = 60D;
		Double dObj = getDoubleConfigValue("engine.saturn.recomputation_bound");
		if (dObj != null)
			recompBound = dObj.doubleValue();
		return (double) rater.getTransactions(family).getNumUpdated() >= recompBound;
	}

	/**
	 * Resets the update counter that hasNewInfo compares; cachePredictions calls this once it
	 * stores a fresh list.
	 */
	public void clearNewInfo(PrefRater rater) {
		rater.getTransactions(getTransactionFamilyID()).clearNumUpdated();
	}

	public void printStats(PrefRater rater, PrintStream os) {

	}

	/**
	 * The clickstream is ignored; the configured comparator alone computes the value.
	 */
	public double getPredictionValue(SaturnAffinitySet userAff, SaturnAffinitySet mentorAff, XactionIdPair idPair,
									 double itemTotal, Properties clickstream) {
		return affinityComparator_.prediction(userAff, mentorAff, idPair, itemTotal);
	}

	public double getPredictionValue(SaturnAffinitySet userAff, SaturnAffinitySet mentorAff, XactionIdPair idPair,
									 double itemTotal) {
		return getPredictionValue(userAff, mentorAff, idPair, itemTotal, null);
	}

	public Object getMutex() {
		return mutex_;
	}

	public boolean useMentorPoolUsers() {
		return m_bUseMentorPoolUsers;
	}

	/**
	 * Returns -1 when there is no clickstream or no type map. A numeric "clickstream.activityID"
	 * wins whenever it is present: "3" gives 3 if the type map accepts it, while "abc" or an
	 * invalid ID gives -1 without consulting the name properties. Otherwise a name from
	 * "clickstream.activity", then "saturn.activity", is mapped through the type map.
	 */
	private int getActivityId(Properties clickstream) {
		if (clickstream == null || xactionTypeMap_ == null)
			return -1;
		int activityID = -1;
		String clskActivityID_ = "clickstream.activityID";
		String tmpstr = clickstream.getProperty(clskActivityID_);
		if (tmpstr != null) {
			try {
				activityID = Integer.parseInt(tmpstr);
			} catch (NumberFormatException ex) {
				activityID = -1;
			}
			if (xactionTypeMap_.isValid(activityID))
				return activityID;
			else
				return -1;
		}
		String clskActivity_ = "clickstream.activity";
		String saturnActivity_ = "saturn.activity";
		String activity = clickstream.getProperty(clskActivity_);
		if (activity == null)
			activity = clickstream.getProperty(saturnActivity_);
		if (activity != null)
			activityID = xactionTypeMap_.getID(activity);
		return activityID;
	}

	/**
	 * Makes one prediction per matching transaction, using its adjusted count at the database's
	 * lowest confidence, without merging. The user's mutex is held so the transaction set does not
	 * change during iteration.
	 */
	private PrefPredictionList getDefaultPredsForActivity(PrefUser user, int activityID) {
		PrefPredictionList defPredictions = new PrefPredictionList(getDB());
		synchronized (user.getMutex()) {
			PrefTransactionSet transactions = user.getTransactions(xactionFamilyId_);
			defPredictions.reserve(transactions.getSize());
			for (Iterator it = transactions.getIterator(-1, activityID); it.hasNext(); ) {
				PrefTransaction xaction = (PrefTransaction) it.next();
				double conf = getDB().getValLowestConfidence();
				PrefIPrediction pred = new PrefIPrediction(xaction.getItemID(), xaction.getAdjustedCount(), conf);
				defPredictions.add(pred);
			}

		}
		return defPredictions;
	}

	/**
	 * Items seen in several transactions are merged by adding their adjusted counts while the
	 * user's mutex is held; the list is then built from the table with confidence 2.
	 */
	private PrefPredictionList getSummedDefaultPreds(PrefUser user) {
		IntDoubleTable defPredTable = new IntDoubleTable();
		synchronized (user.getMutex()) {
			PrefTransactionSet transactions = user.getTransactions(xactionFamilyId_);
			for (Iterator it = transactions.getIterator(-1, -1); it.hasNext(); ) {
				PrefTransaction xaction = (PrefTransaction) it.next();
				int in = xaction.getItemID();
				// get gives -1 for an item not yet summed, so the sum starts from 0 there.
				double amount = defPredTable.containsKey(in) ? defPredTable.get(in) : 0;
				amount += xaction.getAdjustedCount();
				defPredTable.put(in, amount);
			}

		}
		PrefPredictionList defaults = new PrefPredictionList(getDB());
		defaults.reserve(defPredTable.size());
		for (IntIterator it = defPredTable.keys(); it.hasNext(); ) {
			int key = it.next();
			double d = defPredTable.get(key);
			double conf = 2D;
			PrefIPrediction pred = new PrefIPrediction(key, d, conf);
			defaults.add(pred);
		}

		return defaults;
	}

	/**
	 * Falls back from the rater's predictions to the defaults, then to a value of 1.0 at the
	 * lowest confidence. Unlike the single-rater lookup, it does not use the database's
	 * unknown-recommendation values.
	 */
	private PrefIPrediction getItemPrediction(PrefRater rater, int itemID, PrefPredictionList predictions,
											  PrefPredictionList defaultPredictions) {
		PrefIPrediction ipr = null;
		if (null != predictions) {
			ipr = predictions.find(itemID);
			if (ipr.getItemID() != itemID) {
				ipr = defaultPredictions.find(itemID);
				if (ipr.getItemID() != itemID) {
					ipr = new PrefIPrediction(itemID, 1.0D, getDB().getValLowestConfidence());
				}
			}
		}
		return ipr;
	}

	/**
	 * A forced redo skips the cache. Otherwise the stored list is reused only if the rater has
	 * fewer updates than the bound and the list was cached for the same activity ID, checked under
	 * the rater's mutex.
	 */
	private PrefPredictionList getCachedPredictions(PrefRater rater, Properties clickstream) {
		if (redoPredictions(rater, clickstream))
			return null;
		synchronized (rater.getMutex()) {
			if (!hasNewInfo(rater)) {
				SaturnRaterData raterData = (SaturnRaterData) getEngineData(rater);
				if (raterData != null && raterData.isCached(getActivityId(clickstream)))
					return raterData.getPredictions();
			}
			return null;
		}
	}

	/**
	 * Rebuilds the rater data around the new list and keeps any existing affinity set, so a cached
	 * similarity survives. It also resets the update counter so later calls can reuse the list.
	 */
	private boolean cachePredictions(PrefRater rater, PrefPredictionList pred, Properties clickstream) {
		if (null == pred || pred.getSize() == 0)
			return false;
		synchronized (rater.getMutex()) {
			SaturnRaterData oldraterData = (SaturnRaterData) getEngineData(rater);
			int activityID = getActivityId(clickstream);
			if (oldraterData != null)
				setEngineData(rater, new SaturnRaterData(pred, activityID, oldraterData.getAffinitySet()));
			else
				setEngineData(rater, new SaturnRaterData(pred, activityID));
			clearNewInfo(rater);
		}
		return true;
	}

	public int getEngineType() {
		return 2;
	}

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * Stays 0 when no transaction family is configured.
	 */
	int xactionFamilyId_;
	/**
	 * Null when no transaction family is configured; getActivityId and both kinds of default
	 * prediction test for this.
	 */
	PrefTransactionTypeSet xactionTypeMap_;
	int mentorGroupId_;
	double minSimilarity_;
	/**
	 * Serialises reinit() and is handed out through getMutex().
	 */
	Object mutex_ = new Object();
	/**
	 * Chosen by init from the configured comparator name, with chi-squared as the fallback; it
	 * computes both the similarities and the prediction values.
	 */
	SaturnAffinityComparator affinityComparator_;
	boolean m_bUseMentorPoolUsers;
}
