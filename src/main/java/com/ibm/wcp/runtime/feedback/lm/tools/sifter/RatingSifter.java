package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRatingSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.share.RatingsMentor;
import com.ibm.wcp.runtime.feedback.lm.util.IntDoubleTable;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

/**
 * Ratings sifter class for retrieving valid ratings rater set and assigning
 * mentors to users based on ratings data of rater.
 */
public class RatingSifter extends BaseSifter {
  /** Copyright information */
  private static final String COPYRIGHT = "Licensed Materials - "
      + "Property of ExampleCo, 5724-E76 and 5724-E77, "
      + "(C) Copyright ExampleCo 2001, 2004 - All Rights reserved. "
      + "US Government Users Restricted Rights - "
      + "Use, duplication or disclosure restricted by "
      + "GSA ADP Schedule Contract with ExampleCo.";

  /**
   * Constructor for Ratings Sifter class.
   * 
   * @param eng
   *          profile engine for which this sifter is used
   * @param check
   *          boolean selecting whether to check for new data before each sifter
   *          run
   */
  public RatingSifter(PrefEngine eng, boolean check) {
    // These defaults remain in effect whenever initParams finds no attribute or config value for a
    // setting.
    super(eng, check);
    m_lMinRating = 3;
    m_lMaxRating = 1000;
    m_boolIgnoreCvg = false;
    m_fSimThreshold = 0;
    m_fCvgThreshold = 0;
    // This runs after the defaults are set, so values read here replace them. A non-numeric rating
    // count makes Integer.parseInt throw out of the constructor.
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
    PrefMentorSetInfo mentorSetInfo;
    PrefRatingSetInfo ratingSetInfo;

    // Initialize our members with values from the database...
    m_ratingsSetID = m_pEngine.getRatingSetID();
    mentorSetInfo = m_pDB.getMentorSetMgr().getInfo(
        m_pEngine.getMentorSetID());
    ratingSetInfo = m_pDB.getRatingSetMgr().getInfo(
        m_ratingsSetID);

    // See if the rating set has any valid ratings...
    Integer result;
    int numRows = 0;
    // A null count is treated as zero rows.
    result = m_pDB.getNumRows(null, ratingSetInfo.getTableName());
    if (result != null)
      numRows = result.intValue();
    // An empty rating table is only logged. Initialization continues, and the limits below are
    // still computed.
    if (numRows <= 0)
      Logger.getLogger("Sifter")
          .debug("No ratings in table " + ratingSetInfo.getTableName());

    // Check for stop
    if (stop())
      return false;

    // Get the min and max ratings needed for a user to be a mentor. This
    // may be expressed as a % or a literal #.
    int numItems = m_pDB.getNumItemIDs();
    // The minimum is looked up first on the mentor set, then in the sifter config, then in the
    // engine config. The first non-null value wins.
    String temp = mentorSetInfo.getStringAttr("min_mentor_ratings");
    if (temp == null)
      temp = m_pDB.getStringConfigValue("sifter.ratings.tune.min_mentor_ratings");
    if (temp == null)
      temp = m_pDB
          .getStringConfigValue("db.engine.tune.min_mentor_ratings");
    if (temp != null) {
      // A value ending in '%' is a share of the item count, truncated by integer division. For
      // example, "10%" with 455 items gives 4550 / 100 = 45.
      if (temp.lastIndexOf('%') != -1) {
        m_lMinRating = Integer.parseInt(temp.substring(0, temp
            .lastIndexOf('%'))) * numItems / 100;
      }
      else
        m_lMinRating = Integer.parseInt(temp);
    }
    // The minimum can never exceed the number of items. With no items it becomes 0, so any rater
    // passes the lower bound.
    if (m_lMinRating > numItems)
      m_lMinRating = numItems;

    // The maximum uses the same three-level lookup and percent rule as the minimum.
    temp = mentorSetInfo.getStringAttr("max_mentor_ratings");
    if (temp == null)
      temp = m_pDB.getStringConfigValue("sifter.ratings.tune.max_mentor_ratings");
    if (temp == null)
      temp = m_pDB
          .getStringConfigValue("db.engine.tune.max_mentor_ratings");
    if (temp != null) {
      if (temp.lastIndexOf('%') != -1) {
        m_lMaxRating = Integer.parseInt(temp.substring(0, temp
            .lastIndexOf('%'))) * numItems / 100;
      }
      else
        m_lMaxRating = Integer.parseInt(temp);
    }
    // The maximum is kept strictly above the minimum. For example, min 50 and max 20 becomes max
    // 51.
    if (m_lMaxRating < m_lMinRating + 1)
      m_lMaxRating = m_lMinRating + 1;

    // Get the ignore low coverage flag.
    temp = mentorSetInfo.getStringAttr("ignore_coverage");
    if (temp != null) {
      // Any value other than "true" (case ignored) turns the flag off, even if the default had
      // been left on.
      m_boolIgnoreCvg = temp.equalsIgnoreCase("true");
    }

    // Get the similarity threshold
    temp = mentorSetInfo.getStringAttr("min_similarity_threshold");
    if (temp != null)
      m_fSimThreshold = Float.parseFloat(temp);

    // Get the coverage threshold
    temp = mentorSetInfo.getStringAttr("min_coverage_threshold");
    if (temp != null)
      m_fCvgThreshold = Float.parseFloat(temp);

    // Get some db info for the clients to the sifting operation
    m_strRatingTbl = ratingSetInfo.getTableName();
    // Both "%ld" placeholders are replaced with the user ID in needSifting. The condition counts
    // the user's rating rows that are newer than the user's newest mentor-set entry.
    m_strNeedSiftingSQL = " "
        + m_pDB.getDBFieldName("user_id")
        + " = %ld"
        + " and "
        + m_pDB.getDBFieldName("time_stamp")
        + " > all "
        + "( select "
        + m_pDB
            .getDBFieldName("time_stamp")
        + " from " + mentorSetInfo.getTableName() + " where "
        + m_pDB.getDBFieldName("user_id") + " = %ld"
        + " ) ";
    return true;
  }

  /**
   * Method to determine if a user requires sifting. When checking for new data
   * is enabled, the user needs sifting only if the rating set has rows for the
   * user with a timestamp newer than the most current timestamp among the
   * user's mentor entries. When checking is disabled, the user is always
   * sifted.
   * 
   * @param user
   *          PrefUser object for current user
   * @return boolean indicating whether or not user requires sifting
   */
  @Override
  public boolean needSifting(PrefUser user) {
    if (checkForNewData() == true) {
      Integer result;
      int numRows = 0;
      // Two nested substitutions fill the two "%ld" placeholders, for the outer user_id test and
      // the subquery.
      String sifterSQL = PrefUtil.str_subst(PrefUtil.str_subst(m_strNeedSiftingSQL, "%ld",
          String.valueOf(user.getID())), "%ld", String.valueOf(user
          .getID()));
      // A null count from the database means the user is not sifted.
      result = m_pDB.getNumRows(sifterSQL, m_strRatingTbl);
      if (result != null) {
        numRows = result.intValue();
        if (numRows > 0)
          return true;
        else
          return false;
      }
      else {
        return false;
      }
    }
    else {
      return true;
    }
  }

  /**
   * Evaluates whether a user can be a mentor based on his number of ratings.
   * 
   * @param rater
   *          Rater profile object
   * @return boolean indicating whether rater can be a mentor
   */
  @Override
  public boolean passMentor(PrefRater rater) {

    int numRatings = rater.getNumAllRatings(m_ratingsSetID);
    // Both bounds are inclusive.
    if ((numRatings >= m_lMinRating) && (numRatings <= m_lMaxRating)) {
      // Only mentor type values 'm', 'n' or an unset char (0) allow a rater in range to become a
      // mentor.
      char ch = rater.getMentorTypeValue(m_lMentorSetID);
      return (ch == 'm' || ch == 'n' || ch == 0);
    }
    else {
      return false;
    }
  }

  /**
   * Method to get a reference to a mentor object for a user. The item count
   * table shared across the mentor pool is passed to the mentor object so that
   * correlation can be done.
   * 
   * @param user
   *          PrefUser object for user to get mentor
   * @return mentor object
   */
  @Override
  public Mentor getMentor(PrefUser user) {
    // Every mentor receives the same m_itemCount instance, so item counts are shared across the
    // whole pool.
    return new RatingsMentor(user, m_ratingsSetID, m_itemCount);
  }

  /**
   * Determines whether to ignore low coverage for the user before sifting. If
   * ignoring coverage is configured, or the user has less coverage than the
   * threshold value for the sifter, return true, otherwise return false.
   * 
   * @param user
   *          PrefUser object for current user
   * @return boolean indicating whether or not to ignore low coverage
   */
  @Override
  public boolean ignoreCoverage(PrefUser user) {
    // The configured flag overrides the per-user coverage test.
    if (m_boolIgnoreCvg == true)
      return m_boolIgnoreCvg;
    // The cutoff is |mean - multiplier * stddev|, truncated to int. For example, mean 40,
    // multiplier 2 and stddev 15 give 10. Because of abs, mean 10 with the same values gives 20
    // rather than a negative cutoff. Users below the cutoff return true.
    if (user.getNumAllRatings(m_ratingsSetID) >= (int) Math
        .abs(getPoolMeanCvg() - getSiftThresholdMultiplier()
            * getPoolStdDev())) {
      return false;
    }
    else
      return true;
  }

  /**
   * Returns low limit threshold of item id intersection used to select mentors
   * for a user. Mentors with fewer items in common will be ignored.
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
    Logger.getLogger("Sifter").debug("\nRating sifter configuration");
    Logger.getLogger("Sifter").debug(
        "Engine name: " + m_pEngine.getName());
    Logger.getLogger("Sifter").debug(
        "Mentor set name: " + m_pEngine.getMentorSetKey());
    Logger.getLogger("Sifter").debug(
        "Rating set name: " + m_pEngine.getRatingSetKey());
    Logger.getLogger("Sifter").debug(
        "Max mentors per user: " + getNumMentorsPerUser());
    Logger.getLogger("Sifter").debug(
        "Check for new data before sifting: " + checkForNewData());
    Logger.getLogger("Sifter").debug(
        "Min rating to be a mentor: " + m_lMinRating);
    Logger.getLogger("Sifter").debug(
        "Max rating to be a mentor: " + m_lMaxRating);
    Logger.getLogger("Sifter").debug(
        "Ignore coverage for mentor assignment: " + m_boolIgnoreCvg);
    Logger.getLogger("Sifter").debug(
        "Min similartiy for mentor assignment: " + getSimilarityThreshold());
    Logger.getLogger("Sifter").debug(
        "Min coverage for mentor assignment: " + getCoverageThreshold());
    Logger.getLogger("Sifter").debug("");
    return true;
  }

  /** Sifter configuration parameters */
  int m_lMinRating, m_lMaxRating; // min and max number of ratings to be a mentor
  int m_ratingsSetID; // rating set id
  boolean m_boolIgnoreCvg; // ignore under coverage param
  float m_fSimThreshold; // lower limit similarity threshold
  float m_fCvgThreshold; // cvg threshold

  /** Item ratings count table shared between pool and members */
  IntDoubleTable m_itemCount = new IntDoubleTable();

  /** Database info */
  String m_strRatingTbl; // name of rating table
  String m_strNeedSiftingSQL; // SQL for determining if a user needs sifting
}
