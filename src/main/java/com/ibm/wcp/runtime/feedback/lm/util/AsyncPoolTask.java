package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.websphere.personalization.workmanager.RunnableWrapper;

/** 
 * AsyncPoolTask is a simple Runnable header for a task to execute in an AsyncThreadPool.
 */
public class AsyncPoolTask extends RunnableWrapper {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; 

    /** id is the hash id for this task*/
    String id;

    /** sequence number appended to each id so that ids are distinct */
    private static long nextId = 0;

    /** Constructor for AsyncPoolTask. Computes the id for this task.
     * @param task is the Runnable task to execute.
     */
    public AsyncPoolTask(Runnable task) {
        super(task);
        // The id is the wrapped task's hash code plus a sequence number, so each task
        // has its own entry in AsyncThreadPool's map.
        synchronized (AsyncPoolTask.class) {
            id = Integer.toString(task.hashCode()) + "-" + (nextId++);
        }
    }

    /** Get the hash id for this task.
     * @return the String hash id for this task
     */
    public String getId() {
        return id;
    }
}
