// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager.impl.was;

import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;
import com.ibm.websphere.personalization.workmanager.ThreadAdapter;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;

/**
 * Thread factory backed by plain java.lang.Thread objects.
 */
public class WasThreadFactory implements ThreadFactory {

    public ThreadAdapter createThreadAdapter(Runnable task) {
        return new WasThreadAdapter(task);
    }

    public Alarm createAlarm(AlarmListener listener, Object context, int ms) {
        return new WasAlarm(listener, context, ms);
    }
}
