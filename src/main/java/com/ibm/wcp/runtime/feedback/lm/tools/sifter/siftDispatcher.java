package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;

/**
 * User sifter task
 * Sifts only as necessary, or sifts all engines
 */
public class siftDispatcher implements Runnable {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

    SifterSlave m_slave;
    PrefUser m_pUser;
    ArrayList m_siftInst;
    boolean m_boolPrioritySiftee;

    /**
     * @param slave parent 
     * @param pUser the user
     * @param siftInst sifter instances
     * @param prioritySiftee whether this a priority sift task
     */
    public siftDispatcher(SifterSlave slave, PrefUser pUser, ArrayList siftInst, boolean prioritySiftee) {

        m_slave = slave;
        m_pUser = pUser;
        m_siftInst = siftInst;
        m_boolPrioritySiftee = prioritySiftee;
    }

    public void run() {
        BaseSifter sifterIndex;

        if (m_slave.isVerbose())
            if (m_boolPrioritySiftee)
                Logger.getLogger("Sifter").debug("Sifting priority user " + m_pUser.getID());
            else
                Logger.getLogger("Sifter").debug("Sifting user " + m_pUser.getID());

        // For a priority user with several engines, precheck if each engine needs sifting
        // and sift only those. If no engine needs sifting, sift on all engines.

        if (m_boolPrioritySiftee && 1 != m_siftInst.size()) {
            boolean worklist[] = new boolean[m_siftInst.size()];
            int worklistCount = 0;
            int workdoneCount = 0;


            for (int idx = 0; idx < m_siftInst.size(); idx++) {
                worklist[idx] = ((BaseSifter) m_siftInst.get(idx)).needSifting(m_pUser);

                if (worklist[idx])
                    worklistCount++;
            }
            for (int idx = 0; idx < m_siftInst.size(); idx++) {
                // If no engine needs sifting, every engine is sifted. For example, with three
                // engines, needSifting [F,T,F] sifts only the second, and [F,F,F] sifts all three.
                if (!(0 == worklistCount || worklist[idx]))
                    continue;

                if (m_slave.isVerbose())
                    Logger.getLogger("Sifter").debug("Sifting user " + m_pUser.getID() + " for " + m_slave.getSiftGroup().get(idx));

                sifterIndex = (BaseSifter) m_siftInst.get(idx);

                sifterIndex.siftUser(m_pUser);
            }
        }
        else
            for (int idx = 0; idx < m_siftInst.size(); idx++) {
                sifterIndex = (BaseSifter) m_siftInst.get(idx);
                sifterIndex.siftUser(m_pUser);
            }
        // Commits and notifies the lock even when nothing was sifted. doneSifting() skips both
        // after a stop.
        m_slave.doneSifting(m_pUser);
    }
}
