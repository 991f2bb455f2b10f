package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.PrefIMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * <code>TopNMentorAccumulator</code> is used to manage the sort/pick/put of mentors as we work 
 * through them.  Bottom line is we keep the top N mentor candidates per user, by score.
 * 
 * <p>The <code>TopNMentorAccumulator</code> is used by mentor builders, 
 * as they determine what mentors to store.
 */
public class TopNMentorAccumulator {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

    /**
     * Default constructor that requires the user object for which the mentors are maintained, 
     * the setID, and the max number of mentors
     * @param pUser user for which the mentors are acquired
     * @param lSetID mentor set id
     * @param lMaxMentor max number to keep
     */
    public TopNMentorAccumulator(PrefUser pUser, int lSetID, int lMaxMentor) {
        m_lSetID = lSetID;
        m_lMaxMentors = lMaxMentor;
        m_pUser = pUser;
        m_boolDirty = false;
        m_currMentors = new ArrayList(m_lMaxMentors);
        // The user's mentors for this set are cleared immediately. They only come back through
        // flush().
        m_pUser.clearMentors(m_lSetID);
    }

    /**
     * Add the collected mentors to the user
     * @param log log to dump
     */
    public void flush(PrintStream log) {
        // Nothing is added unless some addMentor() call passed the cut. The loop walks from the
        // highest score to the lowest.
        if (m_boolDirty) {
            // iterate, add to user

            if (log != null)
                log.println("Mentor ID           Mentor Value");

            for (int i = (m_currMentors.size() - 1); i >= 0; i--) {
                PrefIMentor mentor = ((PrefIMentor) m_currMentors.get(i));

                if (log != null)
                    log.println(mentor.getMentorUserID() + "         " + mentor.getValue());

                // The score is truncated to int: 3.7 is stored as 3.
                m_pUser.addMentor(mentor.getMentorUserID(), (int) mentor.getValue(), m_lSetID);
            }
        }
    }

    /** sort the mentors so that lowest is at the top  */
    public void orderList() {
        if (m_currMentors.size() == 0)
            return;

        Utilities.sort(m_currMentors, new Comparator() {
            public boolean compare(Object arg1, Object arg2) {
                // Returning true when arg1 is lower gives ascending order, so index 0 always holds
                // the weakest mentor.
                return ((PrefIMentor) arg1).getValue() < ((PrefIMentor) arg2).getValue();
            }
        });
    }

    /**
     * @param mentorUser The prospective mentor to add to the list -- 
     *                  or, if it is only a score update, the method will just update the score
     * @param score score for the mentor
     */
    public void addMentor(PrefUser mentorUser, float score) {
        // whether this goes in depends on if bucket is full and if
        // the score is better than what we've already got in there

        if (m_currMentors.size() == m_lMaxMentors && ((PrefIMentor) m_currMentors.get(0)).getValue() > score)
            return;  // we are smaller than what we already have -- don't store

        // When the list is full, a score equal to the lowest still gets in. For example, with max
        // 3 and [2, 5, 7], a new 2 replaces the old 2. An existing mentor cannot be lowered below
        // the current minimum while the list is full.
        m_boolDirty = true;
        // allow updates in case score is being refined by multiple calls,
        // otherwise ensure each mentor user appears only once

        int idx = find(mentorUser.getID());  // see if already in list

        // A new mentor is appended while there is room. Otherwise it replaces index 0, the lowest,
        // and the list is re-sorted.
        if (idx == -1) {
            PrefIMentor mentor = new PrefIMentor(mentorUser.getID(), score, 0L, true, false);

            if (m_currMentors.size() < m_lMaxMentors)
                m_currMentors.add(mentor);
            else
                // it's bigger here than the lowest mentor on the list, so replace that one
                m_currMentors.set(0, mentor);

            // always order the mentors lowest -> highest
            orderList();
        }
        else if (((PrefIMentor) m_currMentors.get(idx)).getValue() != score) {
            ((PrefIMentor) m_currMentors.get(idx)).setValue(score);
            // Only an actual change in score triggers a re-sort.
            orderList();
        }
    }


    // Utilities

    public int find(int lUserID) {
        // Linear search. Each mentor ID appears at most once, because addMentor() checks here
        // first.
        for (int i = 0; i < m_currMentors.size(); i++)
            if (((PrefIMentor) m_currMentors.get(i)).getMentorUserID() == lUserID)
                return i;

        return -1;
    }

    int m_lSetID;
    int m_lMaxMentors;
    boolean m_boolDirty;
    ArrayList m_currMentors;
    PrefUser m_pUser;
}
