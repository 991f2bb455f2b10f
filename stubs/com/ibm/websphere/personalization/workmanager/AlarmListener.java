// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager;

/**
 * Told when an alarm fires.
 */
public interface AlarmListener {

    void fired(Alarm alarm);
}
