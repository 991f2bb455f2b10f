// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager;

/**
 * A Runnable that runs another Runnable. Subclasses can add state around the task.
 */
public class RunnableWrapper implements Runnable {

    private final Runnable task;

    public RunnableWrapper(Runnable task) {
        this.task = task;
    }

    public Runnable getRunnable() {
        return task;
    }

    public void run() {
        task.run();
    }
}
