package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.lm.LMWorkManagerFactory;
import com.ibm.websphere.personalization.workmanager.ThreadAdapter;
import com.ibm.websphere.personalization.workmanager.ThreadEvent;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;
import com.ibm.websphere.personalization.workmanager.ThreadListener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * AsyncThreadPool is used to submit tasks to the work manager's thread factory for asynchronous execution.
 */
public class AsyncThreadPool implements ThreadListener {

    /** monitor is used to synchronize access to the map object.*/
    Object monitor = new Object();
    /** ending is a flag to indicate if the pool is being shutdown and no more tasks can be accepted.*/
    boolean ending = false;

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

    /** factory is the thread factory to generate new threads for the pool*/
    ThreadFactory factory = null;
    /** taskList is a Map containing the accpted and running tasks, indexed by id*/
    HashMap taskList = new HashMap();

    /** Constructor for AsyncThreadPool*/
    public AsyncThreadPool() {
        try {
            // On failure the error is only logged and factory stays null.
            factory = LMWorkManagerFactory.getThreadFactory();
        } catch (Exception e) { 
            Logger eventLog = Logger.getLogger("Server");
            eventLog.error(e);
        }
    }

    public void threadStarted(ThreadEvent e) {
    }

    /**
     * Entries are removed only while the pool is running. Once ending is set the map is left
     * alone, so destroy can walk it without holding the lock.
     */
    public void threadCompleted(ThreadEvent e) {
        ThreadAdapter adapter = null;
        synchronized(monitor) {
            if (ending == false) {
                adapter = (ThreadAdapter)(taskList.remove(((AsyncPoolTask)e.getTask()).getId()));
            }
        }
    }

    public void threadAccepted(ThreadEvent e) {
    }

    public void threadRejected(ThreadEvent e) {
    }

    /** Add a Runnable task for asynchronous execution.
     * @param task Runnable task to add.
     * @return boolean on whether the task was successfully added. If the task cannot be added (if the pool has been shutdown, then
     * false is returned. true otherwise.
     */
    public boolean addWork(Runnable task) {

        if (factory == null) {
            return false;
        }
        AsyncPoolTask adapt = new AsyncPoolTask(task);
        // The adapter is built outside the lock and before the ending check. If the pool is
        // ending, it is dropped without being started.
        ThreadAdapter newThread = factory.createThreadAdapter(adapt);
        synchronized(monitor) {
            if (ending) {
                return false;
            }
            // The listener and map entry are registered before start, so a completion event always
            // finds its entry.
            newThread.addThreadListener(this);
            taskList.put(adapt.getId(), newThread);
        }

        // Start runs outside the lock. If it throws, the entry stays in taskList and false is
        // returned.
        try {
            newThread.start();
        } catch (Exception e) {
            Logger eventLog = Logger.getLogger("Server");
            eventLog.error(e);
            return false;
        }
        return true;
    }

    /** Shutdown the pool, waiting for any outstanding threads to complete.
     */
    public void destroy() {
        // From here on addWork refuses tasks and threadCompleted stops removing, so taskList does
        // not change while it is walked below.
        synchronized (monitor) {
            ending = true;
        }
        Iterator threads = taskList.values().iterator();
        boolean interrupted = false;
        while (threads.hasNext()) {
            // An interrupted join is retried until that thread ends; the interrupt is restored
            // once all threads have been joined.
            ThreadAdapter adapter = (ThreadAdapter)(threads.next());
            while (true) {
                try {
                    adapter.join();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
