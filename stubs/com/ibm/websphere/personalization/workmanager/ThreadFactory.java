// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager;

/**
 * Creates worker threads and alarms.
 */
public interface ThreadFactory {

    /** Wraps a task in a thread adapter; the task runs once start() is called. */
    ThreadAdapter createThreadAdapter(Runnable task);

    /** Creates an alarm that calls listener.fired once, after ms milliseconds, on another thread. */
    Alarm createAlarm(AlarmListener listener, Object context, int ms);
}
