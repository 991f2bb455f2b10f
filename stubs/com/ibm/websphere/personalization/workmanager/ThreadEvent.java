// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager;

import java.util.EventObject;

/**
 * Event about a thread adapter; the source is the adapter.
 */
public class ThreadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Runnable task;

    public ThreadEvent(ThreadAdapter source, Runnable task) {
        super(source);
        this.task = task;
    }

    /** The Runnable that was given to createThreadAdapter. */
    public Runnable getTask() {
        return task;
    }
}
