package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.AppLockListener;
import com.ibm.wcp.runtime.feedback.lm.util.AsyncThreadPool;
import com.ibm.wcp.runtime.feedback.lm.util.BoolContainer;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefAppLock;
import com.ibm.wcp.runtime.feedback.lm.util.SifterLock;
import com.ibm.wcp.runtime.feedback.lm.util.SifterLockListener;
import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * The main class for individual Sifter instances
 * <br>A SifterSlave manages a number of SiftInstances.
 * <br>A SiftInstance is either a RatingSifter or a SaturnSifter.
 * <br>SifterSlave will load the Mentor Pool, and do engine by engine updates of mentors and scores.
 * <br>SifterSlave keeps track of sift_pri in the MentorSet to determine which users to sift.
 * <br>The bulk of this class involves pause(), resume(), and rebuild() controls.
 */

public class SifterSlave implements AlarmListener, AppLockListener, SifterLockListener {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

    /**
     * The default constructor for creating an instance of SifterSlave
     * 
     * @param db the PrefDB connection instance
     * @param siftList ArrayList of engines to be sifted on this SifterSlave instance
     * @param prop Properties of the entire SifterMaster process
     */
    public SifterSlave(PrefDB db, ArrayList siftList, Properties prop) {
        m_db = db;
        m_boolStop = false;
        // Starts in the continue state (6). notify() ignores an event equal to the current one, so
        // a repeat of the last request does nothing.
        m_iNextEvent = 6;
        m_siftList = siftList;
        m_property = prop;
        m_lMaxPerFetch = 0;
        m_lLastMaxSiftPri = 0;
        m_lastMaxCheck = System.currentTimeMillis();
        m_updateInterval = 0;
        m_boolVerbose = false;
        m_boolOnlySiftPri = false;
        m_boolPause = false;
        m_lNumSiftThreads = 0;

        try {
            factory = LMWorkManagerFactory.getThreadFactory();
        }
        catch (Exception e) {
            Logger.getLogger("Server").error(e);
        }

        init();
    }

    /**
     * set the callback master
     * @param disp The dispatcher to callback when the time comes
     */
    public void setCallback(SlaveDispatcher disp) {
        dispatcher = disp;
    }

    /**
     * notify() allows callers to interrupt this worker thread while it is running.
     * If the SifterSlave is sleeping, it will be woken up.
     * 
     * @param iEvent 1 = stop, 2 = pause, 3 = resume, 4 = build mentor pool, 5 = reload mentor pool, 6 = continue
     */

    public void notify(int iEvent) {
        String startTime = new Date().toString();

        // if we receive a stop, we can't pause anymore
        synchronized (m_slaveLock) {
            // A repeated event returns without notifying, so it does not wake a paused thread a
            // second time.
            if (m_iNextEvent == iEvent)
                return;

            m_iNextEvent = iEvent;
            if (m_iNextEvent == 1) {
                // Nothing here ever clears the stop flag, so a stop is final: later pause and
                // resume requests cannot undo it.
                m_boolStop = true;

                if (m_boolVerbose)
                    Logger.getLogger("Sifter").debug("Stop request for instance " + m_strName + " at " + startTime);

                // Each sifter is told to stop as well, so work already running inside a sifter can
                // end early.
                for (int i = 0; m_siftInstance != null && i < m_siftInstance.size(); i++)
                    ((BaseSifter) m_siftInstance.get(i)).notifyStop();
            }
            else if (m_iNextEvent == 2) {
                m_boolPause = true;

                if (m_boolVerbose)
                    Logger.getLogger("Sifter").debug("Pause request for instance " + m_strName + " at " + startTime);

            }
            else if (m_iNextEvent == 3) {
                m_boolPause = false;

                if (m_boolVerbose)
                    Logger.getLogger("Sifter").debug("Resume request for instance " + m_strName + " at " + startTime);

            }
            else if (m_iNextEvent == 4) {
                if (m_boolVerbose)
                    Logger.getLogger("Sifter").debug("Build mentor request for instance " + m_strName + " at " + startTime);

            }
            else if (m_iNextEvent == 5) {
                if (m_boolVerbose)
                    Logger.getLogger("Sifter").debug("Reload mentor pool " + m_strName);

            }
            else {
                if (m_boolVerbose)
                    Logger.getLogger("Sifter").debug("Unknown event " + iEvent + " for instance " + m_strName + " at " + startTime);

            }
            // Wakes the thread blocked in pause(). It must be called while holding m_slaveLock,
            // which the synchronized block provides.
            m_slaveLock.notify();
        }
    }


    /**
     * Starts this sifter instance.
     */
    public void run() {
        Logger.getLogger("Sifter").debug("\nStarting sifter instance " + m_strName + " at " + new Date());

        // check for the quit flag
        if (stop()) {
            // sift loop was broken by notify(), indicating we are quitting
            if (m_boolVerbose)
                Logger.getLogger("Sifter").debug(" Sifter instance quiting : " + m_strName);

            term();

            // callback to SifterMaster to let him know we're done
            dispatcher.slaveFinished();
            return;
        }
        // Builds the sifters and the mentor pool lock. The lock calls back into lockAcquired() or
        // lockFailed(), and both lead to finishInit().
        initSifter();
    }


    /**
     * Currently does nothing.
     */
    public void updateSiftPriList() {
    }


    // SifterLockListener implementation
    /** 
     * Interface of SifterLock
     * 
     * @param users - IntList of user ids to sift
     */
    public void sifterLockAcquired(IntList users) {
        // Replaces the pending list with the users handed over by the lock. getPrioritySiftee()
        // takes them from the end.
        m_sifteeList.clear();
        m_sifteeList.addAll(users);
        beginSifting();
    }

    /**
     * Keeps whatever is left in m_sifteeList from earlier fetches.
     */
    public void sifterLockFailed() {
        // already in sifting loop, just fall through and continue sifting.
        beginSifting();
    }

    //AppLockListener
    /**
     *    Sets up structures and starts sifting.
     */

    public void finishInit() {
        // A pending build or reload request (4 or 5) is treated as handled once the pool step is
        // done, so it falls back to continue. A pending pause (2) is kept so that pause() below
        // blocks.
        synchronized (m_slaveLock) {
            if (m_iNextEvent != 2)
                m_iNextEvent = 6;
        }

        // A new pool is made on every init, and beginSifting() destroys it when sifting is
        // interrupted.
        siftThreads = new AsyncThreadPool();

        pause();

        if (m_boolVerbose)
            Logger.getLogger("Sifter").debug(" Begin sifting :  " + m_strName);

        initiateSift();
    }

    /**
     * Initiate sifting without the immediate flag
     */
    public void initiateSift() {
        initiateSift(false);
    }

    /**
     * Initiate sifting on this slave
     * @param immediate passed on to the sifter lock when acquiring it
     */
    public void initiateSift(boolean immediate) {
        m_lastMaxCheck = System.currentTimeMillis();
        // Created only once, with the priority field, constraint and fetch size as they are at
        // this moment. Restarts reuse the same lock.
        if (sifterLock == null)
            sifterLock = new SifterLock(m_strSifterPriorityName, m_strSifterConstraint, m_lMaxPerFetch, this);

        sifterLock.acquireLock(immediate);
    }

    /**
     * Used to determine when to sift in response to the pri_check_interval
     * @param alarm the alarm that fired
     */
    public void fired(Alarm alarm) {
        if (m_boolVerbose)
            Logger.getLogger("Sifter").debug("Coming out of sleep to check sift pri");

        siftAlarm = alarm;

        // Wakeups from the alarm always pass immediate = true to the lock.
        initiateSift(true);
    }


    /**
     * Cycle through users, get the users, and sift them
     */
    public void beginSifting() {
        PrefUser pUser;
        BoolContainer bPriorityUser = new BoolContainer();

        // Must run before the loop, because keepSifting() checks poolBuilding() on every pass.
        sifterLock.determinePoolBuilding();

        pUser = getNextSiftee(bPriorityUser);

        // check for notification to terminate
        while (!stop() && keepSifting() && pUser != null) {
            pause();

            if (pUser != null) {
                if (pUser.isLoaded()) {
                    // Runs on this thread, so each user is sifted and committed before the next
                    // one is fetched.
                    new siftDispatcher(this, pUser, m_siftInstance, bPriorityUser.value).run();
                }
            }
            pUser = getNextSiftee(bPriorityUser);
        }

        // Released on every loop exit, before deciding whether to sleep or restart.
        sifterLock.releaseLock();

        // getNextSiftee() also returns null when stopped; a stop, a pending pool build (4) or a
        // reload (5) goes on below instead. The interval is in seconds: 60
        // gives an alarm after 60000 ms. An existing alarm is reset rather than created again.
        if (pUser == null && !stop() && m_iNextEvent != 4 && m_iNextEvent != 5) {
            // No more users to sift: check again for new tasks after the update interval.
            if (siftAlarm == null)
                siftAlarm = factory.createAlarm(this, (Object) null, m_updateInterval * 1000);
            else
                siftAlarm.reset(m_updateInterval * 1000);

            return;
        }

        // Sifting stopped with a user still pending (because of an event or a pool build), or with
        // no user and a stop, pool build or reload requested. The sifters are dropped and run() rebuilds
        // them, which rebuilds or reloads the mentor pools.
        siftThreads.destroy();

        // Sifting was interrupted: take this SifterSlave out of the framework, then restart

        term();

        Logger.getLogger("Sifter").debug(" Sifter instance " + m_strName + " restarting at " + new Date());

        run();
    }

    /**
     * Used by the SiftDispatcher.
     * @see siftDispatcher
     * @return verbose setting
     */
    public boolean isVerbose() {
        return m_boolVerbose;
    }

    /**
     * Commit the changes when we are done sifting a particular user and notify the lock.
     * @param pu User to commit
     */
    public void doneSifting(PrefUser pu) {
        // After a stop the user is neither committed nor reported to the lock.
        if (stop())
            return;
        pu.commit();
        sifterLock.doneSifting(pu);
    }

    /**
     * @return Group of engines that this slave will be sifting
     */
    public ArrayList getSiftGroup() {
        return m_siftList;
    }

    /**
     * @return true if this SifterSlave instance was stopped
     */
    public boolean stop() {
        return m_boolStop;
    }

    // Get a prioritized user if available, otherwise do random
    /**
     * @param isPriority set to true if this is a priority user
     * @return PrefUser object
     */
    private PrefUser getNextSiftee(BoolContainer isPriority) {

        PrefUser nextSiftee = null;
        boolean foundNonRandom = false;

        // Repeats until a loaded user is found. It gives up early on stop; under a pending event
        // the user is still fetched, so the loop pauses on it or restarts for a pool build/reload.
        while (!stop() && (nextSiftee == null || !nextSiftee.isLoaded())) {
            // this will load it
            nextSiftee = getPrioritySiftee();

            // Priority users always come before random ones. Once any priority user has been
            // fetched, the result is reported as priority.
            if (nextSiftee != null) {
                foundNonRandom = true;
                continue;
            }

            // no sift priorities available
            if (m_boolOnlySiftPri) {
                if (m_boolVerbose)
                    Logger.getLogger("Sifter").debug("No sift pri's going to sleep");

                // With sleep_on_no_sift_pri set, random users are never sifted and isPriority is
                // left unchanged.
                return null;
            }

            // no priority sifting, get a random user
            nextSiftee = m_db.getRandomUser();
        }

        isPriority.value = foundNonRandom;
        return nextSiftee;
    }


    /**
     * Load the next highest priority user.
     * @return PrefUser with highest priority that this SifterSlave knows about
     */
    private PrefUser getPrioritySiftee() {

        PrefUser nextSiftee = null;

        if (m_sifteeList.size() > 0) {
            // Takes from the tail, so users are handled in the reverse of the order the lock
            // supplied them.
            int userID = m_sifteeList.remove(m_sifteeList.size() - 1);
            nextSiftee = PrefUser.findUser(m_db, userID, true);
        }

        return nextSiftee;
    }

    /**
     * Clear the siftpriority for that user
     * @param prefSiftee sift priority user row
     * @return result of the update
     */
    private boolean clearSiftPri(PrefRowSet prefSiftee) {
        return m_db.updateFields(m_strClearSiftPriSQL, prefSiftee);
    }

    /**
     * Set up the object before doing work
     */
    private void setupInit() {
        currentSifter = 0;
    }

    /**
     * Create the sifters for the engines and the mentor pool lock
     */

    private void initSifter() {
        m_siftInstance = new ArrayList();

        for (int idx = 0; idx < m_siftList.size(); idx++) {
            BaseSifter bSifter = null;
            PrefEngine engine = m_db.getEngine((String) m_siftList.get(idx));

            // Pick the sifter type from the engine (RatingSift or SaturnSift)
            if (-1 != engine.getRatingSetID())
                bSifter = new RatingSifter(engine, m_boolVerbose);
            else if (-1 != engine.getTransactionFamilyID())
                bSifter = new SaturnSifter(engine, m_boolVerbose);
            else {
                Logger.getLogger("Sifter").error(MessageFormat.format(LMStrings.getText(LMStrings.IDS_SIFTERSLAVE_NO_ACCEPTABLE_ENGINE), m_siftList.get(idx)));
                // An unusable engine is logged and skipped, so m_siftInstance can hold fewer
                // entries than m_siftList.
                continue;
            }

            if (m_boolVerbose)
                bSifter.dumpConfig();

            m_siftInstance.add(bSifter);
        }

        mentorPoolLock = new PrefAppLock(4, this, m_strSifterPriorityName);
    }


    /**
     * Called after lock is acquired by PrefAppLock. 
     * @see SifterSlave#finishInit
     */
    public void lockAcquired() {
        // The rebuildmentors property forces a rebuild only until one has happened. term() does
        // not reset poolBuilt, so restarts do not rebuild again.
        boolean reload = (m_property.getProperty("rebuildmentors") != null) && !poolBuilt;

        for (int idx = 0; !stop() && idx < m_siftInstance.size(); idx++) {
            boolean build = false;

            synchronized (m_slaveLock) {
                // event 4 is a build mentor pool request
                build = reload || (m_iNextEvent == 4) || ((BaseSifter) m_siftInstance.get(idx)).doPoolRebuild();
            }

            if (build) {
                Logger.getLogger("Sifter").debug("Starting rebuild mentor pool for " + ((BaseSifter) m_siftInstance.get(idx)).getName() + " at " + new Date());
                if (!((BaseSifter) m_siftInstance.get(idx)).rebuildMentorPool())
                    Logger.getLogger("Sifter").debug("Rebuild mentor pool for " + ((BaseSifter) m_siftInstance.get(idx)).getName() + " aborted at " + new Date());
                else
                    Logger.getLogger("Sifter").debug("Rebuild mentor pool for " + ((BaseSifter) m_siftInstance.get(idx)).getName() + " finished at " + new Date());

                // Set even when the rebuild was aborted.
                poolBuilt = true;
            }

            Logger.getLogger("Sifter").debug("Starting load mentor pool for " + ((BaseSifter) m_siftInstance.get(idx)).getName() + " at " + new Date());

            // The pool is always loaded, whether or not it was rebuilt first.
            if (!((BaseSifter) m_siftInstance.get(idx)).init())
                Logger.getLogger("Sifter").debug("Load mentor pool for " + ((BaseSifter) m_siftInstance.get(idx)).getName() + " aborted at " + new Date());
            else
                Logger.getLogger("Sifter").debug("Load mentor pool for " + ((BaseSifter) m_siftInstance.get(idx)).getName() + " finished at " + new Date());
        }
        // Released before sifting starts, so the pool lock is not held while users are sifted.
        mentorPoolLock.releaseLock();

        finishInit();
    }

    /**
     * Without the lock, the pools are neither built nor loaded, and sifting starts directly.
     */
    public void lockFailed() {
        finishInit();
    }

    //
    //   private methods
    //
    private boolean keepSifting() {
        // continue, pause and resume events keep the loop going
        if (!(m_iNextEvent == 6 || m_iNextEvent == 2 || m_iNextEvent == 3)) {
            return false;
        }

        // A pool build ends the loop. The restart then rebuilds through lockAcquired().
        if (sifterLock.poolBuilding()) {
            return false;
        }
        return true;
    }

    /**
     * Initialize parameters for this instance
     */
    private void init() {

        m_boolVerbose = m_property.getProperty("verbose") != null;


        // The name is every engine name followed by a space, for example "A B ".
        for (int idx = 0; idx < m_siftList.size(); idx++) {
            PrefEngine engine = m_db.getEngine((String) m_siftList.get(idx));
            m_strName += engine.getName();
            m_strName += " ";
        }

        // Needs at least one engine. Every engine in the list is treated as sharing the first
        // engine's mentor set.
        int mentorSetID = m_db.getEngine((String) m_siftList.get(0)).getMentorSetID();  // break out instances by mentor set, since that's what there is to compare

        PrefMentorSetInfo mset = m_db.getMentorSetMgr().getInfo(mentorSetID);

        m_strSifterPriorityName = mset.getStringAttr("sift_pri");

        m_strSifterPriorityName = m_db.getDBFieldName(m_strSifterPriorityName);

        m_strClearSiftPriSQL = "update " + m_db.getDBTableName("user_data") +
                " set " + m_strSifterPriorityName + " = 0 " +
                " where " + m_db.getDBFieldName("user_id") + " =  "+
                m_db.getDataSource().getPlaceHolder(1,m_strSifterPriorityName);

        String constraint = " " + m_strSifterPriorityName + " > 0 and " + m_strSifterPriorityName +
                " = ( select max(" + m_strSifterPriorityName + ") from " + m_db.getDBTableName("user_data") + " )";

        m_strGetSiftPri = "select " + m_db.getDBFieldName("user_id") + " from " + m_db.getDBTableName("user_data");

        String whereCrit;

        if (m_strSifterConstraint != null && !m_strSifterConstraint.trim().equals(""))
            whereCrit = " where " + m_strSifterConstraint + " and " + constraint;
        else
            whereCrit = " where  " + constraint + " ";

        m_strGetSiftPri += whereCrit;

        // The value is looked up in order: mentor set attribute, sifter.all config, db.engine
        // config. If none is set it defaults to 60 (seconds).
        Integer paramValue = mset.getIntAttr("pri_check_interval");
        int lValue;

        if (paramValue == null) {
            paramValue = m_db.getIntConfigValue("sifter.all.tune.pri_check_interval");

            if (paramValue == null)
                paramValue = m_db.getIntConfigValue("db.engine.tune.sifter.pri_check_interval");
        }

        if (paramValue != null)
            lValue = paramValue.intValue();
        else
            lValue = 60;

        m_updateInterval = lValue;

        // get the optimized batch size parameter

        m_lMaxPerFetch = 250;
        // Uses the same lookup order as above, with a default of 250. The value is then raised to
        // at least 100, so a configured 50 becomes 100.
        paramValue = mset.getIntAttr("pri_list_size");
        if (paramValue == null) {
            paramValue = m_db.getIntConfigValue("sifter.all.tune.pri_list_size");

            if (paramValue == null)
                paramValue = m_db.getIntConfigValue("db.engine.tune.sifter.pri_list_size");
        }

        if (paramValue != null)
            m_lMaxPerFetch = paramValue.intValue();

        if (m_lMaxPerFetch < 100)
            m_lMaxPerFetch = 100;

        String strConstraint = mset.getStringAttr("constraint");

        if (strConstraint != null)
            m_strSifterConstraint = strConstraint;

        String strSleepOnNoSiftPri = mset.getStringAttr("sleep_on_no_sift_pri");
        if (strSleepOnNoSiftPri == null)
            strSleepOnNoSiftPri = "false";

        // Only "true" (trimmed, any case) enables it. A missing attribute means false.
        m_boolOnlySiftPri = strSleepOnNoSiftPri.trim().equalsIgnoreCase("true");

        paramValue = mset.getIntAttr("num_sift_threads");
        if (paramValue != null)
            m_lNumSiftThreads = paramValue.intValue();

        // Negative values are clamped to 0. The log below reports the value plus one.
        if (m_lNumSiftThreads < 0)
            m_lNumSiftThreads = 0;

        if (m_boolVerbose)
            Logger.getLogger("Sifter").debug("Sifting for engine instances : " + m_strName +
                    "\nnum_sift_threads = " + (m_lNumSiftThreads + 1) +
                    "\npri_check_interval = " + m_updateInterval +
                    "\npri_list_size = " + m_lMaxPerFetch +
                    "\nconstraint = " + m_strSifterConstraint +
                    "\nsleep_on_no_sift_pri = " + strSleepOnNoSiftPri + "\n");
    }


    private void term() {

        // Empties the list in place. siftDispatcher holds the same list object, so it sees the
        // change.
        while (m_siftInstance != null && m_siftInstance.size() > 0)
            m_siftInstance.remove(0);
    }


    private void pause() {
        // The flags are checked first without the lock and then again under it, so a resume that
        // lands in between is not missed by wait(). An interrupt only leads to the flags being
        // checked again.
        while (!stop() && m_boolPause) {
            synchronized (m_slaveLock) {
                if (!stop() && m_boolPause) {
                    Logger.getLogger("Sifter").debug("Pausing sifter instance " + m_strName + " at " + new Date());

                    try {
                        m_slaveLock.wait();
                    }
                    catch (InterruptedException e) {
                    }
                }

                if (m_boolPause == false)
                    Logger.getLogger("Sifter").debug("Resuming sifter instance " + m_strName + " at " + new Date());

                // Turning resume (3) back into continue (6) means a later resume is not dropped as
                // a duplicate.
                if (m_iNextEvent == 3)
                    m_iNextEvent = 6;
            }
        }
    }


    int currentSifter;  // index of the current sifter

    boolean poolBuilt = false;
    PrefAppLock mentorPoolLock = null;


    Object m_slaveLock = new Object(); // used for signaling running thread when to pause, continue, terminate
    ArrayList m_siftList; // list of engines to be sifted on this id
    ArrayList m_siftInstance; // sifters for the engines
    boolean m_boolStop; // true: stop requested
    String m_strName = ""; // names of the engines
    String m_strSifterPriorityName; // name of field in userdata that indicates user has qualitative sift priority
    String m_strGetSiftPri; // sql to get a sift pri change
    String m_strClearSiftPriSQL; // sql to clear a sift pri change
    boolean m_boolVerbose; // verbose flag set at processor start
    PrefDB m_db; // the pref db

    Properties m_property; // the process properties

    SifterLock sifterLock = null;
    /**
     * 1 stop, 2 pause, 3 resume, 4 build mentor pool, 5 reload, 6 continue.
     */
    int m_iNextEvent; // last event received

    IntList m_sifteeList = new IntList();

    /**
     * Batch size passed to SifterLock. init() keeps it at 100 or above.
     */
    int m_lMaxPerFetch;
    int m_lLastMaxSiftPri;
    long m_lastMaxCheck;

    /**
     * Seconds between priority checks when idle.
     */
    int m_updateInterval;

    String m_strSifterConstraint;

    boolean m_boolOnlySiftPri;
    boolean m_boolPause;
    int m_lNumSiftThreads;

    SlaveDispatcher dispatcher;

    ThreadFactory factory = null;
    
    AsyncThreadPool siftThreads;
    
    Alarm siftAlarm = null;
}
