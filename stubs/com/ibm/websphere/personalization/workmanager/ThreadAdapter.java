// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager;

/**
 * A task bound to its own thread.
 */
public interface ThreadAdapter {

    void start();

    void setDaemon(boolean on);

    /** Waits for the task to end. Returns at once if it was never started. */
    void join() throws InterruptedException;

    void addThreadListener(ThreadListener listener);
}
