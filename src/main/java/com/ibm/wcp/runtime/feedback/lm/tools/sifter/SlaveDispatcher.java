package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.tools.UtilityServlet;

/**
 * Simple callback class for asynchronous SifterSlave's
 * When the slave is finished, it will issue a callback.
 */
public class SlaveDispatcher implements Runnable {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

    /**
     * @param master Reference to the master
     * @param slave Reference to the slave
     */
    public SlaveDispatcher(UtilityServlet master, SifterSlave slave) {
        m_master = master;
        m_slave = slave;
    }

    /**
     * Run method for dispatch logic
     */
    public void run() {
        // The callback must be set before run(), because run()'s stop path calls slaveFinished()
        // on it.
        m_slave.setCallback(this);
        m_slave.run();
    }

    /**
     * Called when the slave has finished; stops the master
     */
    public void slaveFinished() {
        // Stopping one slave stops the whole master.
        m_master.stop();
    }

    UtilityServlet m_master;
    SifterSlave m_slave;
}
