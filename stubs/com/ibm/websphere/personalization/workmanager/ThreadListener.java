// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager;

/**
 * Told about the life of a thread adapter's task.
 */
public interface ThreadListener {

    void threadAccepted(ThreadEvent e);

    void threadRejected(ThreadEvent e);

    void threadStarted(ThreadEvent e);

    void threadCompleted(ThreadEvent e);
}
