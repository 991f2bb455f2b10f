package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionTypeSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.share.XactionsMentor;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntSet;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.ObjectDoubleTable;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Clickstream sifter class for retrieving valid transaction history rater set
 * and assigning mentors to users based on transaction history data of rater.
 */
public class SaturnSifter extends BaseSifter {
    /** Copyright information */
    private static final String COPYRIGHT = "Licensed Materials - "
            + "Property of ExampleCo, 5724-E76 and 5724-E77, "
            + "(C) Copyright ExampleCo 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with ExampleCo.";

    /**
     * Constructor for Saturn Sifter class.
     * 
     * @param eng
     *            Personalization profile engine for which this sifter is used
     * @param check
     *            boolean selecting whether to check for new data before each
     *            sifter run
     */
    public SaturnSifter(PrefEngine eng, boolean check) {
        // The defaults are 50 to 1000 transactions. They remain in effect when no config value is
        // found.
        super(eng, check);
        minXactions_ = 50;
        maxXactions_ = 1000;
        // The family ID must be set before initParams, which reads it again and uses it for every
        // lookup.
        xactionFamilyId_ = m_pEngine.getTransactionFamilyID();
        m_boolIgnoreCvg = false;
        m_fSimThreshold = 0;
        m_fCvgThreshold = 0;
        initParams();
    }

    /**
     * Initializes the parameters which control the operation of this sifter by
     * getting them from the database and parsing them into numeric values for
     * later execution.
     * 
     * @return boolean indicating success
     */
    public boolean initParams() {
        String temp;

        // Initialize our members with values from the database...
        xactionFamilyId_ = m_pEngine.getTransactionFamilyID();
        PrefMentorSetInfo mentorSetInfo = m_pDB
                .getMentorSetMgr().getInfo(m_pEngine.getMentorSetID());
        PrefTransactionSetInfo trxSetInfo = m_pDB
                .getTransactionSetMgr().getInfo(xactionFamilyId_);

        // Get the min and max transactions needed for a user to be a mentor.
        // This may be expressed as a % or a literal #
        int numItems = m_pDB.getNumItemIDs();
        // The minimum has only two sources, the mentor set and then the sifter config. There is no
        // engine-level fallback here, unlike the maximum.
        temp = mentorSetInfo.getStringAttr("min_mentor_xactions");
        if (temp == null)
            temp = m_pDB
                    .getStringConfigValue("sifter.xactions.tune.min_mentor_xactions");
        if (temp != null) {
            if (temp.lastIndexOf('%') != -1) {
                // A percent is applied to the item count with integer truncation. For example,
                // "5%" with 2000 items gives 100. A parse failure here is not caught and
                // propagates out of initParams.
                minXactions_ = Integer.parseInt(temp.substring(0, temp
                        .lastIndexOf('%')))
                        * numItems / 100;
            } else
                minXactions_ = Integer.parseInt(temp);
        }
        // The minimum is clamped to [1, numItems]. The lower clamp runs last, so with zero items
        // the minimum is still 1.
        if (minXactions_ > numItems)
            minXactions_ = numItems;
        if (minXactions_ < 1)
            minXactions_ = 1;

        temp = mentorSetInfo.getStringAttr("max_mentor_xactions");
        if (temp == null)
            temp = m_pDB
                    .getStringConfigValue("sifter.xactions.tune.max_mentor_xactions");
        if (temp == null)
            temp = m_pDB
                    .getStringConfigValue("db.engine.tune.max_mentor_xactions");
        if (temp != null) {
            if (temp.lastIndexOf('%') != -1) {
                // The number is the text before the first '%'.
                String quant = temp.substring(0, temp.indexOf('%'));
                // An unparsable maximum is ignored, and maxXactions_ keeps its previous value.
                try {
                    maxXactions_ = Integer.parseInt(quant) * numItems / 100;
                } catch (Exception e) {
                }
            } else
                try {
                    maxXactions_ = Integer.parseInt(temp);
                } catch (Exception e) {
                }
        }
        // The maximum is kept strictly above the minimum.
        if (minXactions_ + 1 > maxXactions_)
            maxXactions_ = minXactions_ + 1;

        // This clamp runs after the min+1 adjustment, so the maximum is never below 3. For
        // example, min 1 gives max 2, which is then raised to 3.
        if (maxXactions_ < 3)
            maxXactions_ = 3;

        // Get the ignore low coverage flag.
        temp = mentorSetInfo.getStringAttr("ignore_coverage");
        if (temp != null) {
            m_boolIgnoreCvg = temp.equalsIgnoreCase("true");
        }

        // Get the similarity threshold
        temp = mentorSetInfo.getStringAttr("min_similarity_threshold");
        // A missing attribute makes Float.parseFloat(null) throw NullPointerException. It is
        // caught here, and the previous threshold is kept.
        try {
            m_fSimThreshold = Float.parseFloat(temp);
        } catch (Exception e) {
        }

        // Get the coverage threshold
        Double d = mentorSetInfo.getDoubleAttr("min_coverage_threshold");
        // A null Double throws on doubleValue(). It is caught, and the previous threshold is kept.
        try {
            m_fCvgThreshold = (float) d.doubleValue();
        } catch (Exception e) {
        }

        // Get the target activities
        PrefTransactionTypeSet activities = m_pDB
                .getTransactionTypeSet(xactionFamilyId_);
        // Target activities are a comma-separated list of activity names for this transaction
        // family. A missing value yields no targets.
        temp = m_pDB
                .getStringConfigValue("sifter.xactions.targetActivities");
        if (temp == null)
            temp = "";
        StringTokenizer tokens = new StringTokenizer(temp, ",");
        ArrayList names = new ArrayList();
        while (tokens.hasMoreTokens()) {
            String name = tokens.nextToken();
            names.add(name);
            // Each name is converted to its ID within the family's type set. The set is not
            // cleared here, so a later initParams call adds to the existing IDs.
            int id = activities.getID(name);
            targetActivities_.add(id);
        }

        // Get some db info for the clients to the sifting operation
        m_strTrxTbl = trxSetInfo.getTableName();
        // Both "%ld" placeholders are replaced with the user ID in needSifting. The condition
        // counts the user's transaction rows that are newer than the user's newest mentor-set
        // entry.
        m_strNeedSiftingSQL = " "
                + m_pDB.getDBFieldName("user_id")
                + " = %ld"
                + " and "
                + m_pDB.getDBFieldName("time_stamp")
                + " > all "
                + "( select "
                + m_pDB.getDBFieldName("time_stamp")
                + " from " + mentorSetInfo.getTableName() + " where "
                + m_pDB.getDBFieldName("user_id") + " = %ld"
                + " ) ";
        return true;
    }

    /**
     * Method to determine if a user requires sifting. When checking for new
     * data is enabled, the user needs sifting only if the transaction set has
     * rows for the user with a timestamp newer than the most current timestamp
     * among the user's mentor entries. When checking is disabled, the user is
     * always sifted.
     * 
     * @param user
     *            PrefUser object for current user
     * @return boolean indicating whether or not user requires sifting
     */
    @Override
    public boolean needSifting(PrefUser user) {
        if (checkForNewData() == true) {
            Integer result;
            int numRows = 0;
            String sifterSQL = PrefUtil.str_subst(PrefUtil.str_subst(m_strNeedSiftingSQL, "%ld",
                    String.valueOf(user.getID())), "%ld", String.valueOf(user
                    .getID()));
            // A null count from the database means the user is not sifted.
            result = m_pDB.getNumRows(sifterSQL, m_strTrxTbl);
            if (result != null) {
                numRows = result.intValue();
                if (numRows > 0)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Determines whether to ignore low coverage for the user before sifting. If
     * ignoring coverage is configured, or the user has fewer transactions than
     * the threshold value for the sifter, return true, otherwise return false.
     * 
     * @param user
     *            PrefUser object for current user
     * @return boolean indicating whether or not to ignore low coverage
     */
    @Override
    public boolean ignoreCoverage(PrefUser user) {
        if (m_boolIgnoreCvg == true)
            return m_boolIgnoreCvg;
        // The cutoff is |mean - multiplier * stddev|, truncated to int, and is compared with the
        // user's transaction count. For example, mean 40, multiplier 2 and stddev 15 give 10.
        if (user.getNumTransactions(xactionFamilyId_) >= (int) Math
                .abs(getPoolMeanCvg() - getSiftThresholdMultiplier()
                        * getPoolStdDev())) {
            return false;
        } else
            return true;
    }

    /**
     * Returns low limit threshold of item id intersection used to select
     * mentors for a user. Mentors with fewer items in common will be ignored.
     * 
     * @return float value of low limit threshold
     */
    @Override
    public float getSimilarityThreshold() {
        return m_fSimThreshold;
    }

    /**
     * Returns coverage threshold of item id intersection used to select mentors
     * for a user. Mentors with fewer items in common will be ignored.
     * 
     * @return float value of coverage threshold
     */
    @Override
    public float getCoverageThreshold() {
        return m_fCvgThreshold;
    }

    /**
     * Dump out sifter configuration parameters for the current mentor set.
     * 
     * @return boolean status (false if error encountered)
     */
    @Override
    public boolean dumpConfig() {
        Logger.getLogger("Sifter")
                .debug("\nClickstream sifter configuration");
        Logger.getLogger("Sifter").debug(
                "Engine name: " + m_pEngine.getName());
        Logger.getLogger("Sifter").debug(
                "Mentor set name: " + m_pEngine.getMentorSetKey());
        Logger.getLogger("Sifter").debug(
                "Transaction set name: " + m_pEngine.getTransactionFamilyKey());
        Logger.getLogger("Sifter").debug(
                "Max mentors per user: " + getNumMentorsPerUser());
        Logger.getLogger("Sifter").debug(
                "Check for new data before sifting: " + checkForNewData());
        Logger.getLogger("Sifter").debug(
                "Min transactions to be a mentor: " + minXactions_);
        Logger.getLogger("Sifter").debug(
                "Max transactions to be a mentor: " + maxXactions_);
        Logger.getLogger("Sifter").debug(
                "Ignore coverage for mentor assignment: " + m_boolIgnoreCvg);
        Logger.getLogger("Sifter").debug(
                "Min similartiy for mentor assignment: " + getSimilarityThreshold());
        Logger.getLogger("Sifter").debug(
                "Min coverage for mentor assignment: " + getCoverageThreshold());
        Logger.getLogger("Sifter").debug("");
        return true;
    }

    /**
     * Evaluates whether a user can be a mentor based on his number of
     * transactions and, if target activities are configured, on whether he
     * has performed one of them.
     * 
     * @param rater
     *            Rater profile object
     * @return boolean indicating whether rater can be a mentor
     */
    @Override
    public boolean passMentor(PrefRater rater) {

        int numTrxs = rater.getNumTransactions(xactionFamilyId_);
        // Both bounds are inclusive.
        if (numTrxs >= minXactions_ && numTrxs <= maxXactions_) {
            // A rater in range must also have a target activity, when targets are configured,
            // before the mentor type is checked.
            if (!hasTargetActivity(rater)) {
                return false;
            }
            char ch = rater.getMentorTypeValue(m_lMentorSetID);
            // Only mentor type values 'm', 'n' or an unset char (0) allow the rater to become a
            // mentor.
            return (ch == 'm' || ch == 'n' || ch == 0);
        } else {
            return false;
        }
    }

    /**
     * Creates a mentor object on behalf of a user. The type varies with the
     * type of the concrete subclass of this object.
     * 
     * @param user
     *            PrefUser object for user to get mentor
     * @return mentor Mentor object
     */
    @Override
    public Mentor getMentor(PrefUser user) {
        // A null user is only logged, and a mentor is still built for it.
        if (user == null)
            Logger.getLogger("Sifter")
                    .debug("null mentor passed to getMentor");
        // Every mentor receives the same xactionCountMap_, so transaction counts are shared across
        // the pool.
        return new XactionsMentor(user, xactionFamilyId_, xactionCountMap_);
    }

    /**
     * Returns true if no target activities are configured or the rater has a
     * transaction of at least one target activity.
     */
    private boolean hasTargetActivity(PrefRater rater) {
        // With no configured targets, every rater passes this test.
        if (targetActivities_.size() == 0) {
            return true;
        }
        PrefTransactionSet trxSet = rater
                .getTransactions(xactionFamilyId_);
        boolean result = false;
        // The loop stops at the first target activity the rater has.
        for (IntIterator i = targetActivities_.iterator(); i.hasNext()
                && !result;) {
            int id = i.next();
            // One transaction of this activity is enough.
            if (trxSet.getIterator(-1, id).hasNext()) {
                result = true;
            }
        }
        return result;
    }

    /** Sifter configuration parameters */
    int minXactions_;
    int maxXactions_;
    int xactionFamilyId_; // transaction set id
    boolean m_boolIgnoreCvg; // ignore low coverage param
    float m_fSimThreshold; // lower limit similarity threshold
    float m_fCvgThreshold; // cvg threshold
    /**
     * These are activity IDs filled by initParams. An empty set disables the target-activity
     * requirement.
     */
    IntSet targetActivities_ = new IntSet();

    /** Transaction count table shared between pool and members */
    ObjectDoubleTable xactionCountMap_ = new ObjectDoubleTable();

    /** Database info */
    String m_strTrxTbl; // name of transaction table
    String m_strNeedSiftingSQL; // SQL for determining if a user needs sifting
}
