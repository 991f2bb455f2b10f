// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager.impl.was;

import com.ibm.websphere.personalization.workmanager.ThreadAdapter;
import com.ibm.websphere.personalization.workmanager.ThreadEvent;
import com.ibm.websphere.personalization.workmanager.ThreadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one task on its own java.lang.Thread. Listeners hear accepted (or rejected) from start(),
 * then started and completed from the new thread.
 */
public class WasThreadAdapter implements ThreadAdapter {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private final Runnable task;
    private final Thread thread;
    private final List<ThreadListener> listeners = new CopyOnWriteArrayList<ThreadListener>();
    private boolean started;
    private volatile boolean accepted;

    public WasThreadAdapter(Runnable task) {
        this.task = task;
        this.thread = new Thread(new Runnable() {
            public void run() {
                runTask();
            }
        }, "lm-worker-" + COUNT.incrementAndGet());
    }

    /** True once start() has handed the task to a thread. */
    public boolean accepted() {
        return accepted;
    }

    public void setDaemon(boolean on) {
        thread.setDaemon(on);
    }

    public void addThreadListener(ThreadListener listener) {
        listeners.add(listener);
    }

    public void start() {
        synchronized (this) {
            if (started) {
                throw new IllegalThreadStateException("task already started");
            }
            started = true;
        }
        accepted = true;
        for (ThreadListener l : listeners) {
            l.threadAccepted(new ThreadEvent(this, task));
        }
        try {
            thread.start();
        } catch (RuntimeException | Error e) {
            accepted = false;
            for (ThreadListener l : listeners) {
                l.threadRejected(new ThreadEvent(this, task));
            }
            throw e;
        }
    }

    public void join() throws InterruptedException {
        thread.join();
    }

    private void runTask() {
        for (ThreadListener l : listeners) {
            l.threadStarted(new ThreadEvent(this, task));
        }
        try {
            task.run();
        } finally {
            for (ThreadListener l : listeners) {
                l.threadCompleted(new ThreadEvent(this, task));
            }
        }
    }
}
