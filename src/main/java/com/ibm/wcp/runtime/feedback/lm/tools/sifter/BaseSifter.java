package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.MentorVector;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.DoubleIterator;
import com.ibm.wcp.runtime.feedback.lm.util.DoubleList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.io.PrintStream;
import java.util.Iterator;

/**
 *
 *
 * 	The BaseSifter class iterates through a mentor pool in an effort to
 * 	identify new mentors based on user similarity comparisons.  The mentor pool is
 * 	managed by the MentorPoolMgr class.
 *
 * @see MentorPoolMgr
 */
public abstract class BaseSifter {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and "
		+ "5724-E77, (C) Copyright Examplesoft Corp. 2001, 2004 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with Examplesoft Corp.";

	/**
	* general mentor set identification tag
	*/
	int				m_lMentorSetID;
	/**
	* general max mentors per user field.
	*/
	int				m_numMentorsPerUser;
	/**
	* sifter specific mentor threshold.
	*/
	double			m_mentorCutoff;

	/**
	* sifter specific "shutdown" flag.
	*/
	boolean			m_boolStop;
	/**
	* sifter specific "verbose" flag.
	*/
	boolean			m_boolVerbose;
	/**
	* flag used to control whether a sift needs to happen based on any new user data
	* being detected from prior run.
	*/
	boolean			m_boolCheckForNewData;

	/**
	* database interface strategy container tag.
	*/
	PrefDB			m_pDB;
	/**
	* prefEngine interface container tag.
	*/
	PrefEngine		m_pEngine;

	/**
	* mentor type field for differentiating mentor pools.
	*/
	String			m_strFldMentorType;
	/**
	* mentor pool manager runtime instance.
	*/
	MentorPoolMgr	m_pPoolMgr;
	/**
	* Multiplier for the sift threshold.
	*/
	float           m_fSiftThresholdMultiplier;

	/**
	 * @param pEngine    The prefEngine interface for this run.
	 * @param verbose    A boolean indicating whether debug mode is enabled or not.
	 */
	public BaseSifter(PrefEngine pEngine, boolean verbose) {
		m_pDB = pEngine.getDB();
		m_pEngine = pEngine;
		m_mentorCutoff = 4.0;
		// Defaults are a cutoff of 4.0, a multiplier of 0.10 and 50 mentors per user;
		// initBaseParams may replace them.
		m_fSiftThresholdMultiplier = (float) 0.10;
		m_boolStop = false;
		m_boolVerbose = verbose;
		m_lMentorSetID = 0;
		m_numMentorsPerUser = 50;
		m_boolCheckForNewData = false;

		m_pPoolMgr = new MentorPoolMgr(pEngine, this);
		// initBaseParams is public and runs from this constructor, so an override runs before any
		// subclass constructor body.
		initBaseParams();
	}


	public MentorPoolMgr getMentorPoolMgr()
	{

		return m_pPoolMgr;
	}

	/**
	 *	Method that can be overridden for setting up any configuration specific
	 *	to this specific sifter object.  The base class simply initializes the
	 *	generic stuff needed by any implementation.
	 *
	 */
	public boolean initBaseParams() {
		m_lMentorSetID = m_pEngine.getMentorSetID();
		PrefMentorSetInfo 	pMentorInfo = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);

		// If the max_mentors is not explicitly set in the mentor set,
		// look for a global tune num mentors value
		//   first look at the app specific tuning param, and then the engine
		Integer numMentor = pMentorInfo.getIntAttr("max_mentors");
		// Lookup order is the mentor set's max_mentors, then sifter.all.tune.num_mentors, then
		// db.engine.tune.num_mentors.
		if (numMentor == null) {
			numMentor = m_pDB.getIntConfigValue("sifter.all.tune.num_mentors");

			if (numMentor == null) {
				numMentor = m_pDB.getIntConfigValue("db.engine.tune.num_mentors");
			}
		}

		// If none of the three is set, the default of 50 from the constructor stays.
		if (numMentor != null) {
			m_numMentorsPerUser = numMentor.intValue();
		}

		String recompute = pMentorInfo.getStringAttr("recompute_only_on_new_data");
		if (recompute != null) {
			// Any value other than "true" in any case gives false; an absent attribute leaves the
			// current setting.
			m_boolCheckForNewData = recompute.equalsIgnoreCase("true");
		}

		Double mentorCutoff = pMentorInfo.getDoubleAttr("mentor_cutoff");
		if (mentorCutoff == null) {
			// An absent mentor_cutoff resets the cutoff to 4.0 even if it was changed before.
			m_mentorCutoff = 4.0;
		} else {
			m_mentorCutoff = (mentorCutoff.doubleValue());
		}
		m_strFldMentorType = pMentorInfo.getFieldName("mentor_type");

		Double dSiftThresholdMultiplier = pMentorInfo.getDoubleAttr("sift_threshold_multiplier");
		// An absent multiplier leaves the earlier value, 0.10 after construction.
		if (dSiftThresholdMultiplier != null)
			m_fSiftThresholdMultiplier = (dSiftThresholdMultiplier.floatValue());

		return true;
	}

	/**
	 *	Interrupt the Sifter run.
	 *
	 */
	public void notifyStop() {
		m_boolStop = true;
		// The flag is set before the pool manager is told, so sift loops see stop() on their next
		// check.
		m_pPoolMgr.notifyStop();
	}

	/**
	 * Initialize the Sifter, load mentors if necessary and compute stats.
	 */
	public boolean init() {
		// An empty pool returns false without computing pool stats.
		if (m_pPoolMgr.loadMentorPool() > 0) {
			return m_pPoolMgr.updatePoolStats();
		}
		return false;
	}

	/**
	 * Rebuild the mentor pool.
	 */
	public boolean rebuildMentorPool() {
		return m_pPoolMgr.buildMentorPool();
	}


	/**
	*   main runtime methods for a Sifter object.  This routine does the actual work of the sifter
	*	engine.
	*<p>
	*	This routine parses through the raters and does the following:
	*<li>
	*	a.  skips mentored users</li>
	*<li>
	*	b.  sifts unmentored users for mentors.</li>
	*/
	public boolean doPrimeRun() {

		PrefRater	currRater;

		//
		// walk thru the raters and sift the users
		// who have no mentors yet
		//
		Iterator raters = m_pDB.getRaters();
		// A null iterator is treated as no raters at all.
		while ((raters != null) && raters.hasNext()) {
			currRater = (PrefRater)raters.next();
			if ((currRater != null) && currRater.isLoaded()) {
				PrefUser user = PrefUser.findUser(m_pDB, currRater.getID());
				// A user with any mentor in this set is skipped, so a prime run only fills users
				// who have none.
				if (user.getNumMentors(m_lMentorSetID) > 0) {
					if (m_boolVerbose) {
						Logger.getLogger("Sifter").debug("Skipping mentored user "+user.getID()+".");
					}
				} else {
					if (m_boolVerbose) {
						Logger.getLogger("Sifter").debug("Processing unmentored user "+user.getID()+".");
					}
					siftUser(user);
				}
			}

			// Stop is checked after each rater; the method still returns true when stopped early.
			if (stop()) break;
		}

		return true;
	}

	/**
	 *	Get coverage mean value for the current mentor pool.
	 */
	public double getPoolMeanCvg() {
		return m_pPoolMgr.getPoolMeanCvg();
	}

	/**
	 *	Get coverage standard deviation value for the current mentor pool.
	 */
	public double getPoolStdDev() {
		return m_pPoolMgr.getPoolStdDev();
	}


	/**
	 * method that is used to determine if a user requires mentor selection

	 * @return  true if selected user requires mentoring
	 * @param user The user object to be checked for mentors etc.
	 */
	public abstract boolean needSifting(PrefUser user);

	/**
	 * method that is based on the sift strategy and decides whether the
	 * coverage check is bypassed for the user.

	 * @return  true if coverage is to be ignored for the user
	 * @param user The user for the sift.
	 */
	public abstract boolean ignoreCoverage(PrefUser user);

	/**
	 * method for finding and assigning mentors to the user
	 * basic CDF implementation:
	 *	For each rater in the mentor pool {
	 *	  Compute similarity
	 *	  if similarity > similarity threshold
	 *		if coverage is ignored or passes the coverage threshold
	 *		  add the mentor to the accumulator
	 *	  }
	 * @param  user    The user for the sift.
	 * @param  log     Optional stream for logging candidate details, may be null.
	 */
	public void siftUser(PrefUser user, PrintStream log) {
		MentorVector		mentorPool = m_pPoolMgr.getMentorPool();
		Iterator		mit;

		// create a mentor accumulator for this user
		MentorAccumulator ma = new MentorAccumulator(user, getMentorSetID(), m_numMentorsPerUser);

		// The coverage decision is made once per user, not per candidate.
		boolean		boolIgnoreCoverage = ignoreCoverage(user);

		//
		// walk thru the local mentor pool searching for others
		//
		mit = mentorPool.iterator();
		int count = 0;
		while (mit.hasNext() && !stop()) {
			Mentor m = (Mentor)mit.next();
			PrefUser possibleMentor = m.getMentor();

			// A user is never offered as their own mentor.
			if(possibleMentor.getID() != user.getID()) { // not this guy!
				//
				// calculate similarity with this possible mentor
				//
				double similarity = m_pEngine.getRaterSimilarity(user, possibleMentor);
				if(log != null) {
					log.println(possibleMentor.getID()+" "
						+similarity+" "+	m.getCoverage()+" "+
						m.getNumContributed()+" "+
						m.getNumItems()+" "+
						similarity*Math.sqrt(m.getCoverage()));
				}

				// consider this a mentor if sim > cutoff
				if(!(similarity <= getSimilarityThreshold())) {
					// With coverage counted, the score is similarity times the square root of
					// coverage: similarity 0.8 and coverage 0.25 give 0.8 * 0.5 = 0.4.
					double getCandidate = 1.0;
					if (!boolIgnoreCoverage) {
						getCandidate = Math.sqrt(m.getCoverage());
						// The coverage gate compares the square root of coverage, not coverage
						// itself, and must be strictly above the threshold.
						if (!(getCandidate <= getCoverageThreshold())) {
							// save possible mentor in the accumulator
							ma.addMentor(possibleMentor, (float)(similarity*getCandidate));
						}
					} else {
						// save possible mentor in the accumulator
						ma.addMentor(possibleMentor, (float)(similarity*getCandidate));
					}
				}
			}
			count++;
		}

		// make sure we got through the loop
		if (!stop()) {
			// Results are written only after a full pass; the accumulator's constructor already
			// cleared this user's mentors, so a stopped sift leaves them cleared.
			ma.flush();
		}
	}

	/**
	 * commodity function that routes the similarity operation through the standard siftUser process
	 * @param  user    The user for the sift.
	 */
	public void siftUser(PrefUser user)
	{
		siftUser(user, null);
	}

	/**
	 * similarity based sifter for finding similarity candidates in the mentor pool with NO coverage included.  This routine
	 * basically does the following:
	 *	For each rater in the mentor pool {
	 *	  Compute similarity
	 *    if greater than zero, run it through a top-N accumulator
	 *	  }
	 *  @param user The user for the sift.
	 *  @param log  Optional stream for logging, may be null.
	 *
	 */
	public void siftUserBySimilarity(PrefUser user, PrintStream log) {
		double		similarity;

		if(log != null) {
			log.println("Sift by user similarity");
		}

		MentorVector		mentorPool = m_pPoolMgr.getMentorPool();
		Iterator		mit;

		// create a mentor accumulator for this user
		TopNMentorAccumulator ma = new TopNMentorAccumulator(user, getMentorSetID(), m_numMentorsPerUser);

		//
		// walk thru the local mentor pool searching for possible mentor candidates
		//
		mit = mentorPool.iterator();
		int count = 0;
		while (mit.hasNext() && !stop())	{
			Mentor m = (Mentor)mit.next();
			PrefUser possibleMentor = m.getMentor();
			if (possibleMentor.getID() != user.getID())	{ // not this guy!
				//
				// calculate similarity with this possible mentor
				//
				similarity = m_pEngine.getRaterSimilarity(user, possibleMentor);
				// Candidates with zero or negative similarity are dropped; no similarity threshold
				// applies here.
				if (similarity <= 0.0) {
					// if similarity is not positive - don't count
					;
				} else  {
					// save possible mentor in the accumulator
					ma.addMentor(possibleMentor, (float)similarity);
				}

			}
			count++;
		}

		// make sure we got through the loop
		if (!stop()) {
			ma.flush(log);
		}
	}

	/**
	 * commodity function that routes the similarity operation through the standard siftUserBySimilarity process
	 * @param  user    The user for the sift.
	 */
	public void siftUserBySimilarity(PrefUser user) {
		siftUserBySimilarity(user, null);
	}

	/**
	 * similarity based sifter for finding similarity candidates in the mentor pool WITH coverage
	 *	For each rater in the mentor pool {
	 *	  Compute similarity
	 *	  Compute coverage
	 *    Compute a score using similarity and coverage
	 *	  run candidates through a top-N accumulator
	 *	  }
	 *  @param user The user for the sift.
	 *  @param log  Optional stream for logging, may be null.
	 */
	public void siftUserByCoverage(PrefUser user, PrintStream log) {
		double		similarity;
		double		coverage;

		if(log != null) {
			log.println("Sift by coverage + user similarity");
		}

		MentorVector		mentorPool = m_pPoolMgr.getMentorPool();
		Iterator		mit;

		// create a mentor accumulator for this user
		TopNMentorAccumulator ma = new TopNMentorAccumulator(user, getMentorSetID(), m_numMentorsPerUser);

		//
		// walk thru the local mentor pool searching for possible mentor candidates
		//
		mit = mentorPool.iterator();
		int count = 0;
		while (mit.hasNext() && !stop())
		{
			Mentor m = (Mentor)mit.next();
			PrefUser possibleMentor = m.getMentor();

			if(possibleMentor.getID() != user.getID())
			{ // not this guy!
				//
				// calculate similarity with this possible mentor
				//
				similarity = m_pEngine.getRaterSimilarity(user, possibleMentor);

				if(similarity <= 0.0) {
					// if similarity is not positive - don't count
					;
				} else {
					coverage = m.getCoverage();
					// Similarity 0.5 with coverage 0.36 scores 0.5 * 0.6 = 0.3; zero coverage
					// scores 0 but is still added.
					double score = similarity*Math.sqrt(coverage);

					// save possible mentor in the accumulator
					ma.addMentor(possibleMentor, (float)score);

				}
			}
			count++;
		}

		// make sure we got through the loop
		if (!stop()) {
			ma.flush(log);
		}
	}

	/**
	 * commodity function that routes the coverage based operation through the standard siftUserByCoverage process.
	  * @param  user    The user for the sift.
	 */
	public void siftUserByCoverage(PrefUser user) {
		siftUserByCoverage(user, null);
	}


	/**
	 * Rebuilds the mentor pool through the mentor pool manager.
	 */
	public boolean doPoolRebuild()
	{
		return(m_pPoolMgr.doPoolRebuild());
	}

	/**
	 *	Accesor method to obtain certain run-specific
	 *	values.
	 */
	public boolean stop()
	{
		// Nothing here resets the flag once notifyStop sets it, so it stays true for the life of
		// this sifter.
		return(m_boolStop);
	}

	/**
	 *	Accesor method to obtain certain run-specific
	 *	values.
	 */
	public int getMentorSetID()
	{
		return(m_lMentorSetID);
	}

	/**
	 *	Accesor method to obtain certain run-specific
	 *	values.
	 */
	public int getNumMentorsPerUser()
	{
		return(m_numMentorsPerUser);
	}

	/**
	* Abstract interface routine that is implemented to return the similarity threshold
	* for the sifter.
	*/
	public abstract float getSimilarityThreshold();

	/**
	* Abstract interface routine that is implemented to return the coverage threshold for
	* the sifter.
	*/
	public abstract float getCoverageThreshold();
	public abstract boolean dumpConfig();

	public String getName()
	{
		return(m_pEngine.getName());
	}

	/**
	* Routine that sets a fresh cleared mentor pool manager
	*/
	public void clearPool() {
		// The new manager is built fresh, so a stop sent earlier to the old manager is not passed
		// on, though stop() still reports it.
		m_pPoolMgr = new MentorPoolMgr(m_pEngine, this);
	}


	/**
	* Returns the multiplier for the sift threshold.
	*/
	public float getSiftThresholdMultiplier() {
		return m_fSiftThresholdMultiplier;
	}

	protected abstract boolean passMentor(PrefRater r);
	protected abstract Mentor getMentor(PrefUser user);


	/**
	* obtains whether the current sift should be performed based on whether new user has been seen from
	 * the last run until now.
	*/
	protected boolean checkForNewData() {
		return(m_boolCheckForNewData);
	}

	public String typeFieldString()
	{
		return(m_strFldMentorType);
	}

	/**
	* Computes the standard deviation and mean of the given similarity values.
	* @param sims	The DoubleList of similarity values.
	* @param stats		DoubleStats object receiving the mean and std dev values.
	* @return false if the list is empty
	*/
	private boolean getSimilarityStats(DoubleList sims, DoubleStats stats) {
		double	mean;
		double	stdDev;
		double	sim;
		int		count;
		DoubleIterator it;

		// calc mean and stdDev
		count = 0;
		// Sums of values and of squares are kept so a single pass gives both mean and deviation.
		mean = stdDev = 0;
		stats.mean = 0;
		stats.stdDev = 0;
		it = sims.iterator();
		while(it.hasNext()) {
			sim = it.next();
			mean += sim;
			stdDev += sim*sim;
			count++;
		}

		// make sure there's something in the sims
		if (count == 0) return false;

		stats.mean = mean/count;
		// Population deviation as mean of squares minus squared mean: values 1, 2, 3 give 14/3 - 4
		// = 0.667, whose root is about 0.816.
		stats.stdDev = Math.sqrt((stdDev/count)-(stats.mean*stats.mean));

		return true;
	}


}
